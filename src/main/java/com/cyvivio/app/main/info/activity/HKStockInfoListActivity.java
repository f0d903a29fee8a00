/*
 * Pages through an HK stock news list on top of the recycler base class. onRefresh resets to page
 * 1, and requestMoreData moves to the next page. Both send the category id, a stock type derived
 * from the market, the request language, the code, the page index and 10 items per page. Each
 * response goes to the base class through onUpdateDataList. Tapping a row opens
 * HKStockInfoContentActivity with that row's newID.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.R;
import com.cyvivio.app.base.recycler.AbsRecyclerViewActivity;
import com.cyvivio.app.base.recycler.AbsRecyclerViewAdapter;
import com.cyvivio.app.main.info.adapter.RVHKStockInfoListAdapter;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.cyvivio.app.main.info.contract.HKStockInfoListContract;
import com.cyvivio.app.main.info.presenter.HKStockInfoListPresenter;
import com.cyvivio.common.ThemeUtil;
import com.velvono.util.CommonUtils;

public class HKStockInfoListActivity extends AbsRecyclerViewActivity<HKStockInfoListBean.NewListBean> implements HKStockInfoListContract.View {

    public static final String MARKET_KEY = "market";
    public static final String CODE_KEY = "code";
    /**
     * The value stored under this key becomes categoryId.
     */
    public static final String TYPE_KEY = "model_type";

    private int market;
    private String code;
    private String categoryId;
    /**
     * 当前页数
     */
    private int pageIndex = 1;
    /**
     * 每页多少条
     */
    private final int pageCount = 10;

    private HKStockInfoListContract.Presenter presenter;

    @Override
    protected void initContentView(View wrapperView) {
        super.initContentView(wrapperView);
        setTitle(R.string.more_news);
    }

    @Override
    protected void initContentData() {
        getIntentData();
        setPresenter(new HKStockInfoListPresenter(this));
        // The first load goes through onRefresh, so it starts at page 1.
        onRefresh();
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if (intent != null){
            code = intent.getStringExtra(CODE_KEY);
            categoryId = intent.getStringExtra(TYPE_KEY);
            // market is 0 when the extra is absent; getStockType maps it to the request type.
            market = intent.getIntExtra(MARKET_KEY, 0);
        }
    }

    @Override
    protected AbsRecyclerViewAdapter<HKStockInfoListBean.NewListBean, ? extends RecyclerView.ViewHolder> createRecyclerViewAdapter() {
        // The adapter starts with no data and is filled through onUpdateDataList.
        RVHKStockInfoListAdapter rvhkStockInfoListAdapter = new RVHKStockInfoListAdapter(this, null);
        rvhkStockInfoListAdapter.setOnItemClickListener((holder, bean, position) -> HKStockInfoContentActivity.startActivity(HKStockInfoListActivity.this, bean.getNewID()));
        return rvhkStockInfoListAdapter;
    }

    @Override
    public void onRefresh() {
        //每次刷新都调用,这样的话会导致刷新之后，当前页又重新变为1
        pageIndex = 1;
        int type = HKStockInfoListPresenter.getStockType(market);
        presenter.requestHKStockInfoList(categoryId, type, ThemeUtil.getLanguageForRequest(this), code, pageIndex, pageCount);
    }

    @Override
    protected void requestMoreData(HKStockInfoListBean.NewListBean newListBean) {
        // The index is raised before the request. After a refresh at page 1, the first load-more
        // asks for page 2, which holds items 11 to 20 at 10 per page.
        pageIndex++;
        int type = HKStockInfoListPresenter.getStockType(market);
        presenter.requestHKStockInfoList(categoryId, type, ThemeUtil.getLanguageForRequest(this), code, pageIndex, pageCount);
    }

    @Override
    public void setPresenter(HKStockInfoListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(final String msg) {
        // The message is shown on the UI thread using the base class's mActivity.
        runOnUiThread(() -> CommonUtils.showToast(mActivity, msg));
    }

    @Override
    public void newsSuccess(HKStockInfoListBean hkStockInfoListBean) {
        // The new page goes to the base class with error 0 and no message.
        onUpdateDataList(hkStockInfoListBean.getNewList(), 0, null);
    }

    /**
     * type is stored under TYPE_KEY and read back as categoryId.
     */
    public static void startActivity(Context context, String code, String type, int market){
        Intent intent = new Intent(context, HKStockInfoListActivity.class);
        intent.putExtra(CODE_KEY, code);
        intent.putExtra(TYPE_KEY, type);
        intent.putExtra(MARKET_KEY, market);
        context.startActivity(intent);
    }
}
