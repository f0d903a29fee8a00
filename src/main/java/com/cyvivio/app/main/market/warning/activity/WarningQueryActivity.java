/*
 * Lists the user's price warnings with pull-to-refresh, a tip header, and an add footer that opens
 * search. Several paths run request(), which asks the presenter to query: the first load, a
 * pull-down, a successful presenter response, a RESULT_OK return from WModificationActivity, and
 * the warn_add_success broadcast from WAdditionActivity. Query results replace the adapter
 * contents on the UI thread and end the refresh, and a query error clears the list. The receiver
 * is registered when the view is built and unregistered in onDestroy.
 */
package com.cyvivio.app.main.market.warning.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.quotation.entity.WarningBean;
import com.cyvivio.app.main.market.warning.adapter.WarningQueryAdapter;
import com.cyvivio.app.main.market.warning.presenter.IWarning;
import com.cyvivio.app.main.market.warning.presenter.WarningPresenter;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.widget.RefreshAndLoadView;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class WarningQueryActivity extends AppBaseActivity implements
        IWarning.IQuery, IWarning.IResult{
    /**
     * Must match the literal that WAdditionActivity broadcasts; the receiver compares it ignoring
     * case.
     */
    public static final String ACTION_WARN_ADD_SUCCESS=  "action.warn_add_success";

    private RefreshAndLoadView mRefreshView;

    private WarningPresenter mPresenter;
    private WarningQueryAdapter mAdapter;

    public static void start(Context context, String marketID) {
        Bundle bundle=new Bundle();
        // The title and market id are passed in the bundle under title and arg; initContentView
        // also sets the title directly.
        bundle.putString("title", UIUtils.getString(context,R.string.act_my_warning));
        bundle.putString("arg",marketID);
        start(context, true, bundle, WarningQueryActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_warning_query;
    }

    @Override
    protected void initContentView(View parentView) {
        mPresenter= new WarningPresenter(this);
        mPresenter.setIQueryListener(this);
        mPresenter.setIResultListener(this);

        setTitle(R.string.act_my_warning);
        RefreshAndLoadView rrlv =  parentView.findViewById(R.id.warning_query_root_layout_id);
        // The adapter gets the same presenter instance that has this activity as its query and
        // result listener.
        mAdapter =  new WarningQueryAdapter(this,mPresenter);
        ListView listView = parentView.findViewById(R.id.warning_list_view_id);
        // The header and footer count as list items, so position 0 is the tip header and not the
        // first warning.
        listView.addHeaderView(getHeaderView());
        listView.setAdapter(mAdapter);
        View footer = LayoutInflater.from(this)
                .inflate(R.layout.item_footer_add_warning, listView, false);
        listView.addFooterView(footer);
        // A pull-down only runs the query again; finishRefreshing is called later from the query
        // callbacks.
        AppUtil.getRefreshView(this, rrlv, rrlv.getHandler(),
                (v)-> { request(); });
        mRefreshView = rrlv;
        listView.setOnScrollListener(onScrollListener);

        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText(R.string.act_warning_record);
        mRightTextView.setTextColor(UIUtils.getColorByAttr(this,R.attr.warning_list_right_text));

        footer.setOnClickListener(v -> SearchActivity.startFromAddWarn(this));

        // 注册广播接收者
        mWarnReceiver = new WarnAddUpReceiver();
        // The receiver stays registered until onDestroy, so warnings added while this screen is in
        // the background still trigger a new query.
        IntentFilter warnReceiverFilter = new IntentFilter(ACTION_WARN_ADD_SUCCESS);
        registerReceiver(mWarnReceiver, warnReceiverFilter);
    }

    private WarnAddUpReceiver mWarnReceiver;

    @Override
    protected void initContentData() {
        request();
    }

    public AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View view=absListView.getChildAt(firstVisibleItem);
            // Refresh is enabled only when position 0 is the first visible item and the child at
            // that index is missing or has its top at 0; otherwise a downward drag scrolls the
            // list.
            mRefreshView.setEnabled(firstVisibleItem==0 && (view==null || view.getTop()==0));
        }
    };

    private TextView getHeaderView() {
        TextView textView = new TextView(WarningQueryActivity.this);
        textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.START);
        textView.setText(getString(R.string.act_network_tips));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setTextColor(BUtils.getColorByAttr(this, R.attr.warning_tip_text));
        textView.setBackgroundColor(BUtils.getColorByAttr(this, R.attr.warning_top_tip_bg));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setMinHeight(BUtils.dp2px(50));
        int padding = BUtils.dp2px(13);
        textView.setPadding(padding, padding, padding, padding);
        return textView;
    }

    private void request() {

        // Skips the call when initContentView has not yet created the presenter.
        if (mPresenter!=null)
            mPresenter.query();
    }

    @Override
    protected void onRightTextClicked() {
        WebActivity.startWarningActivity(this);
    }

    @Override
    public void notifyDataSetChanged(List<WarningBean> list) {
        // The adapter and refresh view are updated inside runOnUiThread, so this callback may run
        // on any thread.
        runOnUiThread(()-> {
            mAdapter.replaceAll(list);
            if (mRefreshView!=null)
                mRefreshView.finishRefreshing();
        });
    }

    @Override
    public void onQueryError(int i, String s) {
        runOnUiThread(()-> {
            // On error the list is replaced with an empty one, so old warnings are not kept.
            mAdapter.replaceAll(new ArrayList<>());
            if (mRefreshView!=null)
                mRefreshView.finishRefreshing();
        });
    }

    @Override
    public void onResponse(int i, String s) {
        // Any successful presenter result reloads the list; the message is shown whether it
        // succeeded or not.
        if (i == 0)
            request();

        toast(s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the modify screen reloads the list; all other results go to
        // the base class.
        if (requestCode == WModificationActivity.REQUEST_CODE && resultCode == RESULT_OK){
            request();
        } else super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onDestroy that runs before initContentView has registered the
        // receiver.
        if (mWarnReceiver != null) {
            unregisterReceiver(mWarnReceiver);
        }
    }

    class WarnAddUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_WARN_ADD_SUCCESS.equalsIgnoreCase(action)) {
                request();
            }
        }
    }

}
