/*
 * Lists A-share news items and opens the one tapped in AStockInfoContentActivity. startActivity
 * packs symbols, a list type, a content type and a title string resource id. initView reads these
 * back and sets the title. initData builds a presenter with a page count of 99 and requests the
 * list. newsSuccess keeps the first result and attaches the adapter and the click handler once. A
 * tapped row's id, together with this screen's symbols and content type, becomes the extras of the
 * content screen.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.info.adapter.AStockInfoListAdapter;
import com.cyvivio.app.main.info.bean.AStockInfoListBean;
import com.cyvivio.app.main.info.contract.AStockInfoListContract;
import com.cyvivio.app.main.info.presenter.AStockInfoListPresenter;

public class AStockInfoListActivity extends BaseActivity implements AStockInfoListContract.View{


    public static final String SYMBOLS_KEY = "symbols";
    public static final String TOKEN_KEY = "token";
    public static final String TYPE_LIST_KEY = "typelist";
    public static final String TYPE_CONTENT_KEY = "typecontent";
    public static final String TITLE_KEY = "name";

    private ListView list;

    private AStockInfoListAdapter adapter;

    private String symbols;
    private String token;
    private String typeList;
    private String typeContent;
    /**
     * String resource id for the centre title; it is 0 when the extra is absent.
     */
    private int titleId;

    private AStockInfoListBean newsBean;

    private AStockInfoListContract.Presenter presenter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_newlist;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected void initView() {
        getIntentData();
        list = (ListView) findViewById(R.id.list);
        setCenterTitle(titleId);
        setBtnBack();
    }

    @Override
    protected void initData() {
        AStockInfoListPresenter presenter = new AStockInfoListPresenter(this);
        // The page count is set on the concrete presenter before it is stored behind the contract
        // type, which is used from then on.
        presenter.setPageCount(99);
        setPresenter(presenter);
        getNews();
    }

    @Override
    public void setPresenter(AStockInfoListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void getIntentData(){
        Intent intent = getIntent();
        symbols = intent.getStringExtra(SYMBOLS_KEY);
        token = intent.getStringExtra(TOKEN_KEY);
        typeList = intent.getStringExtra(TYPE_LIST_KEY);
        typeContent = intent.getStringExtra(TYPE_CONTENT_KEY);
        titleId = intent.getIntExtra(TITLE_KEY,0);
    }


    private void getNews(){
        presenter.requestAStockInfoList(typeList,symbols);
    }

    @Override
    public void newsSuccess(AStockInfoListBean newsBean) {
        // Only the first result is kept. setAdapter also builds its adapter only once, so later
        // results change nothing on screen.
        if (this.newsBean == null){
            this.newsBean = newsBean;
        }
        setAdapter();
    }

    private void setAdapter(){
        if (adapter == null){
            // The adapter and the click handler read the same newsBean list, so click position i
            // refers to the row shown at i.
            adapter = new AStockInfoListAdapter(this,newsBean.getList());
            list.setAdapter(adapter);
            setListener();
        }
    }

    private void setListener(){
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AStockInfoListBean.DataBean dataBean = newsBean.getList().get(i);
                // Opens the content screen with the row's id, this screen's symbols, and
                // typeContent as its type.
                AStockInfoContentActivity.startActivity(AStockInfoListActivity.this,dataBean.getId(),symbols, typeContent);
            }
        });
    }

    /**
     * name is a string resource id stored under TITLE_KEY and shown as the centre title.
     */
    public static void startActivity(Context context,String symbols,String typeList,String typeContent,int name){
        Intent intent = new Intent(context,AStockInfoListActivity.class);
        intent.putExtra(SYMBOLS_KEY,symbols);
        intent.putExtra(TYPE_LIST_KEY,typeList);
        intent.putExtra(TYPE_CONTENT_KEY,typeContent);
        intent.putExtra(TITLE_KEY,name);
        context.startActivity(intent);
    }
}
