/*
 * Big-order analysis screen with two pages in a ViewSwitcher: statistics at child 0 and ranking at
 * child 1. initContentData opens the websocket manager and loads the industry block list, falling
 * back to resource arrays when the list is empty or the request fails, and then shows the
 * requested page. The page, block and cycle (day) selections all go through setDisplayedChild. It
 * creates that page's fragment with arguments the first time, and later calls nextStep on the
 * existing fragment. Fragments receive data as observers of the manager, and only the fragment of
 * the page just shown is registered after a switch.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.base.recycler.SpaceItemDecoration;
import com.cyvivio.app.main.market.entity.Field;
import com.cyvivio.app.main.market.feature.adapter.BigOrderBlockAdapter;
import com.cyvivio.app.main.market.feature.fragment.BigOrderRankingFragment;
import com.cyvivio.app.main.market.feature.fragment.BigOrderStatisticsFragment;
import com.cyvivio.app.main.market.feature.interfaces.IGetWebSocketManager;
import com.cyvivio.app.main.market.feature.presenter.BigOrderAnalysisManager;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.entity.Block;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.listener.ValueCallback;
import com.velvono.common.UpdatableAdapter;
import com.velvono.http.JSONObjectWebSocketManager;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.ThreadUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BigOrderAnalysisActivity extends AppBaseActivity implements RadioGroup.OnCheckedChangeListener,
		IGetWebSocketManager {

	/**
	 * BOS and BOR serve both as ViewSwitcher child indexes and as the page type given to the cycle
	 * listeners.
	 */
	private final static int BOS = 0;
	private final static int BOR = 1;
	private final static String TAG = "BigOrderAnalysis";

	// ViewSwitcher切换Statistics和Ranking
	private ViewSwitcher mSwitcher;
	/**
	 * Kept so the ranking tab can be checked once the block list arrives.
	 */
	RadioGroup mTitleRadioGroup;
	private RecyclerView mRecyclerView;
    private BigOrderBlockAdapter mRecyclerAdapter;
    private QuotationPresenter mPresenter;
	private BigOrderStatisticsFragment mBOSFragment;
	private BigOrderRankingFragment mBORFragment;
	// 显示所选区域的TextView
	TextView mBlockView;
	// 所选区域在列表中的位置
	int mBlockPosition = 0;
	// 区域列表及其名字
	List<Block> mBlockList;
	/**
	 * Block names in the same order as mBlockList; mBlockPosition indexes both.
	 */
	String[] mBlockItems;
	String mBlockString;

	/**
	 * Cycle length in days (1, 3, 5 or 10), stored separately for each page.
	 */
	private int mBOSCycleId = 1;
	private int mBORCycleId = 1;

	// recyclerView的Layout
	private View mRecyclerViewLayout;

	private BigOrderAnalysisManager mAnalysisManager;
    /**
     * Set in onDestroy so the CLOSE observer stops reconnecting.
     */
    private boolean isDestroy = false;

    /**
     * defaultPageType 0 opens the statistics page; any other value selects the ranking tab after
     * blocks load.
     */
    public static void start(Context context, String title, int defaultPageType) {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putInt("type", defaultPageType);
		start(context, false, bundle, BigOrderAnalysisActivity.class);
	}

	int defaultPageType = 0;

	@Override
	protected void readBundle(Bundle bundle) {
		super.readBundle(bundle);
		if (bundle != null) {
			defaultPageType = bundle.getInt("type", 0);
		}
	}

	@Override
	protected void initContentView(View contentView) {
		// 大单分析(初始界面)
		RadioGroup radioGroup = (RadioGroup) contentView.findViewById(R.id.big_order_title_layout_id);
		radioGroup.setOnCheckedChangeListener(this);
		mTitleRadioGroup = radioGroup;

		mSwitcher = (ViewSwitcher) contentView.findViewById(R.id.big_order_view_switcher_id);
		// 板块的点击事件
		TextView areaView = (TextView) contentView.findViewById(R.id.bos_block_id);
		// Each click toggles the shared block list under the selector.
		areaView.setOnClickListener(v -> {
		    showBigOrderBlockDialog(areaView);
        });
		mBlockView = areaView;
		RadioGroup bosRadioGroup = (RadioGroup) contentView.findViewById(R.id.bos_cycle_layout_id);
		RadioGroup borRadioGroup = (RadioGroup) contentView.findViewById(R.id.bor_cycle_layout_id);

		bosRadioGroup.setOnCheckedChangeListener(createBigOrderCycleSelectionListener(BOS));
		borRadioGroup.setOnCheckedChangeListener(createBigOrderCycleSelectionListener(BOR));

		// 选择区域 recyclerView
		mRecyclerViewLayout = contentView.findViewById(R.id.bos_recycler_view_layout_id);
		mRecyclerView = (RecyclerView) contentView.findViewById(R.id.bos_recycler_view_id);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 0, UIUtils.dp2px(this, 1)));
		// The block list stays hidden until the selector is clicked.
		mRecyclerViewLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initContentData() {
		//创建BigOrderManager
		mAnalysisManager = new BigOrderAnalysisManager(TAG);
		//设置公共回调
		mAnalysisManager.addObserver((o, arg) -> {
			// OPEN is only logged. On CLOSE the manager reconnects only if it is still
			// disconnected and the screen is not destroyed.
			if (JSONObjectWebSocketManager.WSCState.OPEN.equals(arg)){
				LogUtils.DEBUG.i(TAG, ">>open()");
			}else if (JSONObjectWebSocketManager.WSCState.CLOSE.equals(arg)){
				//连接断开且页面未销毁时重连
				if (!mAnalysisManager.isConnected() && !isDestroy) {
					mAnalysisManager.reconnect();
				}
				LogUtils.DEBUG.i(TAG, ">>close()");
			}
		});
		//开启长链接
		mAnalysisManager.connect();
		mPresenter = new QuotationPresenter();
        ThreadUtils.requestSync(() -> {
            mPresenter.requestIndustryBlockList(new UpdatableAdapter<Block>() {
                @Override
                public void onUpdateDataList(List<Block> dataList, int markets, String updateType) {
                    // Copies the result so the selection arrays do not depend on the list the
                    // presenter delivered.
                    mBlockList = filterHKStockFirst(dataList);
                    int length = mBlockList.size();
                    mBlockItems = new String[length];
                    for (int i = 0; i < length; i++) {
                        Block entity = mBlockList.get(i);
                        mBlockItems[i] = entity.name;
                    }
                    mBlockString = mBlockItems[0];
                    mBlockPosition = 0;
                    // View work is posted to the UI thread, since the block data is filled in from
                    // the request callback.
                    runOnUiThread(() -> {
                        mBlockView.setText(mBlockString);
                        if (defaultPageType == 0) {
                            // Needed because setDisplayedChild returns before creating any
                            // fragment while mBlockList is null, so the page stays empty until
                            // this call.
                            setDisplayedChild(mSwitcher.getDisplayedChild());
                        } else {
                            // Checking the ranking tab fires onCheckedChanged, which calls
                            // setDisplayedChild(1).
                            mTitleRadioGroup.check(R.id.big_order_ranking_id);
                        }
                    });
                }

                @Override
                public void onUpdateEmptyList(String updateType) {
                    setDefaultBlocks();
                }

                @Override
                public void onUpdateError(int markets, String updateType) {
                    setDefaultBlocks();
                }
            }, ThemeUtil.getLanguageForRequest(BigOrderAnalysisActivity.this));
        });
		StatisticsPresenter.statisticsBehavior(this, R.string.stat_big_order_analysis);
	}

    /**
     * 复制区域列表
     *
     * @param industry 区域列表
     * @return 新的区域列表
     */
    final List<Block> filterHKStockFirst(List<Block> industry) {
        ArrayList<Block> blockList = new ArrayList<>(industry.size());
        blockList.addAll(industry);
        return blockList;
    }

	/**
	 * 设置大单分析块的默认值, 当请求结果为空或出错时
	 */
	final void setDefaultBlocks() {
		String[] items = getResources().getStringArray(R.array.big_order_blocks);
		String[] ids = getResources().getStringArray(R.array.big_order_block_ids);
		// Uses the shorter of the two resource arrays so every name has an id.
		int length = Math.min(ids.length, items.length);
		mBlockList = new ArrayList<>(length);
		mBlockItems = new String[length];
		for (int i = 0; i < length; i++) {
			Block block = new Block();
			block.name = items[i];
			block.blockId = NumberUtils.toInt(ids[i]);
			block.type = 0;
			block.parentId = 76;
			mBlockList.add(block);

			mBlockItems[i] = items[i];
			// The first default block becomes the selection; with empty arrays the earlier
			// selection text is kept.
			if (i == 0) {
				mBlockString = mBlockItems[i];
				mBlockPosition = i;
			}
		}
		runOnUiThread(() -> {
			mBlockView.setText(mBlockString);
			// Always redisplays the current page, whatever defaultPageType holds.
			setDisplayedChild(mSwitcher.getDisplayedChild());
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the statistics tab is treated as ranking. The underline drawable moves
		// to the checked tab and the block list is closed.
		if (R.id.big_order_statistics_id == checkedId) {
			setDisplayedChild(0);
			RadioButton radioButton0 = (RadioButton) group.findViewById(checkedId);
			RadioButton radioButton1 = (RadioButton) group.findViewById(R.id.big_order_ranking_id);
			radioButton0.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,R.drawable.bg_shape_underline_checked);
			radioButton1.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
		} else {
			setDisplayedChild(1);
			RadioButton radioButton0 = (RadioButton) group.findViewById(R.id.big_order_statistics_id);
			RadioButton radioButton1 = (RadioButton) group.findViewById(checkedId);
			radioButton0.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,0);
			radioButton1.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,0,R.drawable.bg_shape_underline_checked);
		}
		mRecyclerViewLayout.setVisibility(View.GONE);
	}

	/**
	 * 切换ViewSwitcher
	 *
	 * @param id 所需要切到的ViewSwitcher的下标
	 */
	final void setDisplayedChild(int id) {
		// Out-of-range ids are ignored. Both fragments are removed as observers first, so after a
		// switch only the shown page's fragment is registered.
		if (id < mSwitcher.getChildCount() && id >= 0) {
            if (mBORFragment != null) {
                mAnalysisManager.removeObserver(mBORFragment);
            }
            if (mBOSFragment != null) {
                mAnalysisManager.removeObserver(mBOSFragment);
            }
			mSwitcher.setDisplayedChild(id);
			// Before the blocks load, only the view switches; no fragment is created or
			// registered.
			if (mBlockList == null) {
				return;
			}
			if (id == BOS) {
				// First display: the fragment gets the cycle under "what" and the block id under
				// "type". The statistics page also gets a ranking Field made by the two-argument
				// constructor, which carries the -1 placeholder entry.
				if (getSupportFragmentManager().findFragmentById(R.id.bos_fragment_id) == null) {
					mBOSFragment = new BigOrderStatisticsFragment();
					mAnalysisManager.addObserver(mBOSFragment);
					Bundle args = new Bundle();
					args.putInt("what", mBOSCycleId);
					args.putInt("type",
							mBlockList.get(mBlockPosition).blockId);
					Field field = new Field(119, 1);
					args.putParcelable("object", field);
					mBOSFragment.setArguments(args);
					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.bos_fragment_id, mBOSFragment)
							.commitAllowingStateLoss();
				} else {
					mBOSFragment = (BigOrderStatisticsFragment) getSupportFragmentManager()
							.findFragmentById(R.id.bos_fragment_id);
					mAnalysisManager.addObserver(mBOSFragment);
					// Reuses the attached fragment and passes the cycle and the block id as a
					// string. For example, checking 5 days on statistics gives
					// handleBigOrderCycleSelection(0, 5), then mBOSCycleId = 5, then nextStep(5,
					// blockId).
					mBOSFragment.nextStep(mBOSCycleId,  "" + mBlockList.get(mBlockPosition).blockId);
				}
			} else if (id == BOR) {
				if (getSupportFragmentManager().findFragmentById(R.id.bor_fragment_id) == null) {
					mBORFragment = new BigOrderRankingFragment();
					mAnalysisManager.addObserver(mBORFragment);
					Bundle args = new Bundle();
					args.putInt("what", mBORCycleId);
					args.putInt("type",
							mBlockList.get(mBlockPosition).blockId);
					mBORFragment.setArguments(args);
					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.bor_fragment_id, mBORFragment)
							.commitAllowingStateLoss();

				} else {
					mBORFragment = (BigOrderRankingFragment) getSupportFragmentManager()
							.findFragmentById(R.id.bor_fragment_id);
					mAnalysisManager.addObserver(mBORFragment);
					mBORFragment.nextStep(mBORCycleId, "" + mBlockList.get(mBlockPosition).blockId);
				}
			}
		}
	}

	/*BOS和BOR的共用区域选择recyclerView*/

	/**
	 * 调用recyclerView
	 */
	private void showBigOrderBlockDialog(TextView areaView){
        // The adapter is built on the first call and only updated afterwards; each call also
        // toggles the list's visibility.
        final String[] items = mBlockItems;
        List<String> datas = new ArrayList<>(items.length);
        datas.addAll(Arrays.asList(items));
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new BigOrderBlockAdapter(this, datas, new ValueCallback<Integer>() {
                @Override
                public Integer getValue() {
                    // Lets the adapter read the current selection each time it asks.
                    return mBlockPosition;
                }
            }, (v) -> {
                // The clicked item view's tag holds its position in the list.
                int position = NumberUtils.toInt("" + v.getTag());
                areaView.setText(items[position]);
                mBlockString = items[position];
                mBlockPosition = position;
                // Reloads through the statistics path with its current cycle, which switches the
                // ViewSwitcher to child 0.
                handleBigOrderCycleSelection(BOS, mBOSCycleId);
                mRecyclerViewLayout.setVisibility(View.GONE);
            });
            mRecyclerAdapter.setLoadMoreEnable(false);
            mRecyclerView.setAdapter(mRecyclerAdapter);
        } else {
            mRecyclerAdapter.update(datas);
        }
        showOrHideRecyclerViewLayout();
    }

	private void showOrHideRecyclerViewLayout() {
		if (mRecyclerViewLayout.getVisibility() == View.VISIBLE) {
			mRecyclerViewLayout.setVisibility(View.GONE);
		} else {
			mRecyclerViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 根据所选天数查看不同的最新大单
	 *
	 * @param type BOS0和BOR1
	 * @return 周期选择的监听器
	 */
	private RadioGroup.OnCheckedChangeListener createBigOrderCycleSelectionListener(final int type) {
		// Checked ids other than the four cycle buttons are ignored.
		return (RadioGroup group, int checkedId) -> {
			switch (checkedId) {
				case R.id.big_order_cycle_1day_id:
					handleBigOrderCycleSelection(type, 1);
					break;
				case R.id.big_order_cycle_3day_id:
					handleBigOrderCycleSelection(type, 3);
					break;
				case R.id.big_order_cycle_5day_id:
					handleBigOrderCycleSelection(type, 5);
					break;
				case R.id.big_order_cycle_10day_id:
					handleBigOrderCycleSelection(type, 10);
					break;
			}
		};
	}

	/**
	 * Stores the cycle for the given page and redisplays that page; type values other than BOS and
	 * BOR do nothing.
	 */
	private void handleBigOrderCycleSelection(int type, int value) {
		if (type == BOS) {
			mBOSCycleId = value;
			setDisplayedChild(type);
		} else if (type == BOR) {
			mBORCycleId = value;
			setDisplayedChild(type);
		}
	}

    @Override
    public JSONObjectWebSocketManager getWebSocketManager() {
        return mAnalysisManager;
    }

    @Override
	protected int getContentLayoutResource() {
		return R.layout.activity_big_order_analysis;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before disconnect, so a CLOSE notice raised by the disconnect does not
        // trigger a reconnect.
        isDestroy = true;
        mAnalysisManager.disconnect();
    }
}
