/*
 * Shows one A-share information list for a symbol and, when a row is tapped, opens either the full
 * list or a single item. Arguments from createFragment supply the symbol, a title resource and two
 * request types. initData reads them, installs a presenter and asks it for the list, and the
 * result arrives in newsSuccess. Only the first result is kept and the adapter is built once; the
 * "more" footer is removed when fewer than ten rows, or none, come back. The root view is cached
 * and reused when the view is recreated.
 */
package com.cyvivio.app.main.info.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.info.activity.AStockInfoContentActivity;
import com.cyvivio.app.main.info.activity.AStockInfoListActivity;
import com.cyvivio.app.main.info.adapter.AStockInfoListAdapter;
import com.cyvivio.app.main.info.bean.AStockInfoListBean;
import com.cyvivio.app.main.info.contract.AStockInfoListContract;
import com.cyvivio.app.main.info.presenter.AStockInfoListPresenter;
import com.cyvivio.app.widget.AutoFitListView;

public class AStockInfoListFragment extends BaseFragment implements AStockInfoListContract.View {

    /**
     * Keys under which createFragment stores the arguments; the host fragment also uses
     * SYMBOLS_KEY for its funds page.
     */
    public static final String SYMBOLS_KEY = "symbols";
    public static final String TITLE_KEY = "name";
    public static final String TYPE_LIST_KEY = "typelist";
    public static final String TYPE_CONTENT_KEY = "typecontent";
    public static final String TAG = "NewFragment";

    private View view;
    private AutoFitListView list;
    /**
     * 列表底部
     */
    private View listFooter;
    private TextView tvMore;
    private AStockInfoListBean newsBean;
    private AStockInfoListAdapter adapter;
    /**
     * 内容为空
     */
    private TextView tvNo;
    /**
     * 主布局
     */
    private View layout;
    AStockInfoListContract.Presenter presenter;

    private String symbols;
    private String typeList;
    private int titleId;
    private String typeContent;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_a_stock_info_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Reuses the first inflated view by detaching it from its old parent so it can be attached
        // again; super.onCreateView runs only when no view is cached yet.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    protected void initLayout(View view) {
        list = view.findViewById(R.id.list);
        tvNo = view.findViewById(R.id.tv_no);
        layout = view.findViewById(R.id.layout);
        initFooter();
        setListener();
    }

    private void initFooter() {
        // The null check stops the footer from being added twice if initLayout runs again.
        if (listFooter == null) {
            listFooter = LayoutInflater.from(getContext()).inflate(R.layout.list_footer_more, list, false);
            tvMore = listFooter.findViewById(R.id.tv_more);
            list.addFooterView(listFooter);
        }
    }

    @Override
    protected void initData() {
        getArgumentData();
        // The presenter must be set before the request, because the request is made through this
        // field.
        setPresenter(new AStockInfoListPresenter(this));
        presenter.requestAStockInfoList(typeList,symbols);
    }

    @Override
    public void setPresenter(AStockInfoListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    private void setListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the data size belong to the footer, which opens the full
                // list screen; with 10 rows, for example, position 10 is the footer.
                if(position >= newsBean.getList().size()){
                    AStockInfoListActivity.startActivity(getContext(),symbols,typeList,typeContent,titleId);
                }else{
                    AStockInfoListBean.DataBean dataBean = newsBean.getList().get(position);
                    // Opens the article with its id, the symbol and the content request type.
                    AStockInfoContentActivity.startActivity(getContext(), dataBean.getId(), symbols,
                            typeContent);
                }
            }
        });
    }

    /**
     * 设置List数据
     */
    private void setAdapter() {
        // Builds the adapter only once; after that the call does nothing, so later data does not
        // refresh the list.
        if (adapter == null && getContext() != null && newsBean != null && newsBean.getList() != null) {
            adapter = new AStockInfoListAdapter(getContext(),
                    newsBean.getList());
            list.setAdapter(adapter);
            // With fewer than ten rows the footer is removed, so 7 rows leave no "more" entry
            // while 10 or more keep it.
            if(newsBean.getList().size() < 10){
                list.removeFooterView(listFooter);
            }
        }
    }

    private void getArgumentData() {
        Bundle bundle = getArguments();
        // Expects arguments set through createFragment; the title is read back as an int resource
        // id.
        symbols = bundle.getString(SYMBOLS_KEY);
        titleId = bundle.getInt(TITLE_KEY);
        typeList = bundle.getString(TYPE_LIST_KEY);
        typeContent = bundle.getString(TYPE_CONTENT_KEY);
    }


    @Override
    public void newsSuccess(AStockInfoListBean newsBean) {
        // Only the first bean is kept; later results are dropped but still run setAdapter and
        // setNoData.
        if (this.newsBean == null) {
            this.newsBean = newsBean;
        }
        setAdapter();
        setNoData();
    }

    private void setNoData() {
        // A null bean, a null list or zero rows shows the empty text and drops the footer.
        if (newsBean == null || newsBean.getList() == null || newsBean.getList().size() == 0) {
            tvNo.setVisibility(View.VISIBLE);
            list.removeFooterView(listFooter);
        } else {
            tvNo.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the arguments that getArgumentData reads; titleRes is later passed unchanged to the
     * full list screen.
     */
    public static AStockInfoListFragment createFragment(String symbols, @StringRes int titleRes,String typelist,String typecontent) {
        Bundle bundle = new Bundle();
        bundle.putString(SYMBOLS_KEY, symbols);
        bundle.putInt(TITLE_KEY, titleRes);
        bundle.putString(TYPE_LIST_KEY,typelist);
        bundle.putString(TYPE_CONTENT_KEY,typecontent);
        AStockInfoListFragment fragment = new AStockInfoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
