/*
 * Shows the first page of news headlines for one stock and category. A footer opens the full list
 * activity, and each row opens its article. createFragment packs code, category, market and a
 * needRequest flag into the arguments, and the overridden setArguments copies them into fields at
 * once. initData makes the presenter and requests page 1 of 10 right away when needRequest is set;
 * otherwise onFragmentShown makes the request. Results come back through newsSuccess or
 * showMessage, which post their view changes to the handler.
 */
package com.cyvivio.app.main.info.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.info.activity.HKStockInfoContentActivity;
import com.cyvivio.app.main.info.activity.HKStockInfoListActivity;
import com.cyvivio.app.main.info.adapter.HKStockInfoListAdapter;
import com.cyvivio.app.main.info.bean.HKStockInfoListBean;
import com.cyvivio.app.main.info.contract.HKStockInfoListContract;
import com.cyvivio.app.main.info.presenter.HKStockInfoListPresenter;
import com.cyvivio.app.widget.AutoFitListView;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.util.AppManager;
import com.velvono.util.DelayInterval;

import java.util.List;

public class HKStockInfoListFragment extends BaseFragment implements HKStockInfoListContract.View {
    public static final String CODE_KEY = "code";
    public static final String TYPE_KEY = "model_type";
    public static final String MARKET_KEY = "market";
    public static final String NEED_REQUEST = "needRequest";
    /**
     * Only page 1 with 10 items is requested here. pageCount also decides whether the footer link
     * is shown.
     */
    private final int pageIndex = 1;
    private final int pageCount = 10;
    private AutoFitListView list;
    private View view;
    private HKStockInfoListContract.Presenter presenter;
    private HKStockInfoListAdapter mAdapter;
    private String code;
    private String categoryId;
    private int market;
    private View noDataView;
    private View listFooter;
    /**
     * Checked with beyond() in onFragmentShown before a request triggered by showing is sent.
     */
    private final DelayInterval delayInterval = new DelayInterval(300L);
    private boolean needCallRequestWhilingCreating=true;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is reused instead of inflated again. An existing view is first detached
        // from its old parent, so it can be returned to the new container.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_hk_stock_info_list;
    }

    @Override
    protected void initLayout(View view) {
        list = view.findViewById(R.id.list);
        noDataView = view.findViewById(R.id.tv_no);
        initFooter();
    }

    @Override
    protected void initData() {
        setPresenter(new HKStockInfoListPresenter(this));
        if(needCallRequestWhilingCreating){
            presenter.requestHKStockInfoList(categoryId, AppManager.INSTANCE.getStockTypeInStockNews(), ThemeUtil.getLanguageForRequest(getContext()),
                    code, pageIndex, pageCount);
        }
    }

    private void initFooter() {
        // The null check keeps the footer from being inflated and added twice.
        if (listFooter == null) {
            listFooter = LayoutInflater.from(getContext()).inflate(R.layout.list_footer_more, list, false);
            list.addFooterView(listFooter);
            listFooter.setOnClickListener(v ->
                    HKStockInfoListActivity.startActivity(getContext(), code, categoryId, market));
        }
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            code = args.getString(CODE_KEY);
            categoryId = args.getString(TYPE_KEY);
            market = args.getInt(MARKET_KEY);
            // Bundle.getBoolean returns false when the key is missing, which routes loading
            // through onFragmentShown.
            needCallRequestWhilingCreating=args.getBoolean(NEED_REQUEST);
        }
    }

    @Override
    public void setPresenter(HKStockInfoListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void newsSuccess(HKStockInfoListBean infoListBean) {
        getHandler().post(() -> {
            // A null or empty result removes the footer and shows the no-data view; otherwise the
            // rows are shown.
            if (infoListBean.getNewList() == null || infoListBean.getNewList().size() == 0) {
                list.removeFooterView(listFooter);
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
                setAdapter(infoListBean.getNewList());
            }
        });
    }

    private void setAdapter(List<HKStockInfoListBean.NewListBean> list) {
        // Fewer than pageCount items means there is nothing more to see, so the footer is removed.
        // For 7 items, 7 < 10 removes it. With 10 items the footer is added back if an earlier
        // result removed it.
        if (list.size() < pageCount) {
            this.list.removeFooterView(listFooter);
        } else if (this.list.getFooterViewsCount() == 0) {
            this.list.addFooterView(listFooter);
        }
        // The adapter is created once; later results replace its data.
        if (mAdapter == null) {
            mAdapter = new HKStockInfoListAdapter(getContext(), list, pageCount);
            this.list.setAdapter(mAdapter);
        } else {
            mAdapter.replace(list);
        }
        // The click listener is set again on each result. Clicking a row opens the article for
        // that item's news id.
        this.list.setOnItemClickListener((parent, view, position, id) -> HKStockInfoContentActivity.startActivity(getContext(), mAdapter.getItem(position).getNewID()));
    }

    @Override
    public void showMessage(String message) {
        getHandler().post(() -> {
            list.removeFooterView(listFooter);
            noDataView.setVisibility(View.VISIBLE);
        });
    }

    @Override
    protected void onFragmentShown(boolean shown) {
        super.onFragmentShown(shown);
        // Loads on show only for fragments created without needRequest, only when the interval
        // check passes, and only while no rows are loaded. Showing the fragment again after a load
        // sends nothing.
        if (!needCallRequestWhilingCreating&&delayInterval.beyond()&&(mAdapter==null || mAdapter.getCount()==0))
            presenter.requestHKStockInfoList(categoryId, AppManager.INSTANCE.getStockTypeInStockNews(), ThemeUtil.getLanguageForRequest(getContext()),
                    code, pageIndex, pageCount);
    }



    /**
     * typeId is stored under MARKET_KEY and read back into market.
     */
    public static HKStockInfoListFragment createFragment(String code, String categoryId, int typeId, boolean needRequest) {
        HKStockInfoListFragment fragment = new HKStockInfoListFragment();
        Bundle args = new Bundle();
        args.putString(CODE_KEY, code);
        args.putString(TYPE_KEY, categoryId);
        args.putInt(MARKET_KEY, typeId);
        args.putBoolean(NEED_REQUEST,needRequest);
        fragment.setArguments(args);
        return fragment;
    }
}
