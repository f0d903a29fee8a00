/*
 * Shows a collapsible list of top-ten rankings, with one group per big-order statistic type,
 * filled from a websocket that the hosting activity supplies. initLayout builds one group per type
 * with a header row, requests the current type and expands the first group. Expanding a group
 * makes its type current and requests it, and nextStep changes the time base and requests again.
 * Replies come through the Observer update, are matched against mType, and are turned into rows in
 * a posted runnable. Under the TW theme, a second symbol-detail lookup fills in the row details.
 * collapseMap records which groups are open.
 */
package com.cyvivio.app.main.market.feature.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ExpandableListView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.market.feature.adapter.BigOrderRankingAdapter;
import com.cyvivio.app.main.market.feature.entity.BigOrderRanking;
import com.cyvivio.app.main.market.feature.entity.StockFundBlock;
import com.cyvivio.app.main.market.feature.interfaces.IGetWebSocketManager;
import com.cyvivio.app.main.market.feature.presenter.ResponseUtils;
import com.cyvivio.app.main.market.quotation.QuotationPresenter;
import com.cyvivio.app.main.market.quotation.RequestUtils;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.listener.Callback;
import com.velvono.common.UpdatableAdapter;
import com.velvono.http.JSONObjectWebSocketManager;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class BigOrderRankingFragment extends BaseFragment implements Callback, Observer {


    /**
     * Set in onAttach; null when the host does not supply one, and in that case sendTextMessage
     * sends nothing.
     */
    private JSONObjectWebSocketManager mAnalysisManager;
    private String mBlockIds;
    private int mTimeBase = 1;
    /**
     * The type of the group that was last requested. It starts as the first entry of mTypes and is
     * also the ReqID that a reply must carry to be applied.
     */
    private int mType = 125;
    private BigOrderRankingAdapter mAdapter;
    private static final int DESC = 1;
    /**
     * Number of ranking rows asked for per request; each child list holds these plus one header
     * row.
     */
    private static final int COUNT = 10;
    private List<String> mTitleList;
    /**
     * Keyed by the localized group title, so getTitleBy must return exactly the string used when
     * the map was built.
     */
    private Map<String,List<BigOrderRanking>> mChildMap;

    /**
     * Paired with mTypeNames by index; only the first min(lengths) pairs become groups.
     */
    private final int[] mTypes = new int[]{125,126,111,113,128,129,130,131};//大单统计类型
    private final int[] mTypeNames = new int[]{R.string.big_order_super_hsl_top10,//超大单换手率
        R.string.big_order_big_hsl_top10,//大单换手率
        R.string.big_order_super_amount_top10,
        R.string.big_order_big_amount_top10,
        R.string.big_order_deal_volume_top10,
        R.string.big_order_each_amount_top10,
        R.string.big_order_each_volume_top10,
        R.string.big_order_buy_rate_top10//大单买入率
    };

    /**
     * Maps group position to "1" when expanded or "-1" when collapsed.
     */
    private  SparseArray<String> collapseMap;
    private ExpandableListView mExpandableListView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface throws ClassCastException here, which
            // the catch turns into a null manager.
            IGetWebSocketManager manager = (IGetWebSocketManager) context;
            if (manager != null) mAnalysisManager = manager.getWebSocketManager();
            else mAnalysisManager = null;
        }catch (Exception e){
            mAnalysisManager = null;
        }
    }

    @Override
    protected void readBundle(Bundle extras) {
        super.readBundle(extras);
        // The block ids are fixed whatever the arguments hold; a non-null bundle with no "what"
        // key sets the time base to 0.
        mBlockIds= "1999,2040";
        if (extras != null) mTimeBase = extras.getInt("what");
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_big_order_ranking;
    }

    @Override
    protected void initLayout(View view) {
        ExpandableListView listView = view.findViewById(R.id.expandable_list_view_id);
        listView.setOnGroupExpandListener(
                 groupPosition -> {
                collapseMap.put(groupPosition,"1");
                mType = mTypes[groupPosition];
                sendTextMessage(getRequest());
            });
        listView.setOnGroupCollapseListener(groupPosition -> collapseMap.put(groupPosition,"-1"));
        mExpandableListView = listView;
        int sizeTitle = mTypeNames.length;
        int sizeType = mTypes.length;
        int size = Math.min(sizeTitle,sizeType);

        // Must be filled before checkCollapseState(0) at the end of this method reads it.
        collapseMap = new SparseArray<>(size);
        for (int i = 0; i < size; i++) {
            collapseMap.put(i,"-1");
        }

        List<String> titleList = new ArrayList<>(size);
        Map<String,List<BigOrderRanking>> childMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String title = getString(mTypeNames[i]);
            titleList.add(title);

            List<BigOrderRanking> rankingList = new ArrayList<>(COUNT+1);
            // Each list starts with a header row built from its type, which is why the capacity is
            // COUNT+1.
            rankingList.add(new BigOrderRanking(mTypes[i]));
            childMap.put(title,rankingList);
        }

        this.mTitleList = titleList;
        this.mChildMap = childMap;
        listView.setAdapter(mAdapter = new BigOrderRankingAdapter(getContext(),titleList,childMap));
        // The first request uses the initial mType, the first group's type; checkCollapseState(0)
        // then opens group 0.
        sendTextMessage(getRequest());
        checkCollapseState(0);
    }

    /**
     * Expands the given group only when no group is marked "1". At startup every entry is "-1", so
     * group 0 opens.
     */
    private void checkCollapseState(int groupPosition) {
        int sizeTitle = mTypeNames.length;
        int sizeType = mTypes.length;
        int size = Math.min(sizeTitle,sizeType);
        boolean open = true;
        for (int i = 0; i < size; i++) {
            int state = NumberUtils.toInt(collapseMap.get(i));
            if(state == 1) {
                open = false;
            }
        }

        if (open) {
            mExpandableListView.expandGroup(groupPosition,true);
            collapseMap.put(groupPosition,"1");
        }
    }

    private void sendTextMessage(String request){
        if (mAnalysisManager != null) {
            mAnalysisManager.sendRequest(request);
        }
    }

    @Override
    public void nextStep(int what, String value) {
        // Only the time base changes; the block ids and the current type are kept.
        mTimeBase = what;
        sendTextMessage(getRequest());
    }

    private String getRequest() {
        // Ranks the blocks in mBlockIds by mType, using the DESC flag, from offset 0 for COUNT
        // rows.
        String request = RequestUtils.getBlockSymbolRankingByCycle(mBlockIds,mType, DESC, 0, COUNT, mTimeBase);
        LogUtils.DEBUG.i("ranking","request>>"+request);
        return request;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof JSONObject) {
            JSONObject object = (JSONObject) arg;
            int rtp = object.optInt("ReqType");
            final int reqId = object.optInt("ReqID");
            // Only replies with ReqType 1225 whose ReqID equals the current type are applied;
            // every reply is logged.
            if (rtp == 1225 && reqId == mType) {
                final List<StockFundBlock> fundBlockList = ResponseUtils.handleBlockSymbolRankingByCycle2(object);


                // Market/code pairs for the detail lookup, collected only when the group's list
                // exists; otherwise the list stays empty.
                List<SimpleStock> betchList = new ArrayList<>(fundBlockList.size());
                String titleBy = getTitleBy(reqId);
                List<BigOrderRanking> rankingList = mChildMap.get(titleBy);
                StringBuilder stringBuilder = new StringBuilder();
                if (rankingList != null) {
                    for (StockFundBlock block : fundBlockList) {
                        betchList.add(new SimpleStock(block.maket,block.code));
                        stringBuilder.append(block.name).append(", ");
                    }
                    LogUtils.DEBUG.i("ranking",Thread.currentThread().getName()+", "+stringBuilder.toString());
                }
                // The runnable resets the list to a header row plus one row per block and then
                // hands the titles and map to the adapter.
                post(() -> {
                    if (rankingList != null) {
                        rankingList.clear();
                        rankingList.add(new BigOrderRanking(reqId));
                        for (StockFundBlock block : fundBlockList) {
                            rankingList.add(block.toBigOrderRanking(reqId));
                        }
                    }
                    mAdapter.replace(mTitleList,mChildMap);
                });
                // Only under the TW theme is the detail lookup run through
                // ThreadUtils.requestSync, with the captured reqId passed on to updateRankingName.
                if (ThemeUtil.isTW(getContext()))
                ThreadUtils.requestSync(() -> {new QuotationPresenter().requestSymbolDetail(betchList, false, new UpdatableAdapter<Symbol>() {
                    @Override
                    public void onUpdateDataList(List<Symbol> list, int what, String message) {
                        updateRankingName(list,reqId);
                    }
                });
                });
            }
            LogUtils.DEBUG.i("ranking",">>"+arg.toString());
        }
    }

    /**
     * Indexes the symbols by key, then in a runnable posted on the handler copies details into
     * each row whose key matches, header included if it matches. Unmatched rows keep their data,
     * and an empty or missing list skips the update.
     */
    final void updateRankingName(List<Symbol> list,int reqId) {
        HashMap<String,Symbol> map = new HashMap<>(list.size());
        //noinspection Convert2streamapi
        for (Symbol symbol : list) {
            map.put(symbol.getKey(),symbol);
        }

        List<BigOrderRanking> rankingList = mChildMap.get(getTitleBy(reqId));
        if (rankingList != null && rankingList.size() > 0) {
            getHandler().post(() -> {
                for (BigOrderRanking ranking : rankingList) {
                    Symbol symbol = map.get(ranking.getKey());
                    if (symbol != null) ranking.copySymbolDetail(symbol);
                }
                mAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Linear search for the index of the type. An unknown id leaves index 0, so it returns the
     * first group's title; null comes back only if mTypeNames is shorter than mTypes.
     */
    private String getTitleBy(int id) {
        int size = mTypes.length;
        int index = 0;
        for (int i = 0; i < size; i++) {
            if(mTypes[i] == id) {
                index = i;
                break;
            }
        }

        if (index < mTypeNames.length) return getString(mTypeNames[index]);
        else return null;
    }

    /**
     * Empty, because all setup happens in initLayout.
     */
    @Override
    protected void initData() {
    }
}
