/*
 * Shows one A-share news article. startActivity packs an id, symbols and a type as intent extras,
 * and initView reads them back while it binds the views. initData then loads the saved font size,
 * creates the presenter and asks it for the article. The presenter answers through contentSuccess,
 * emptyContent or errorContent, and each of these moves its work onto the UI thread with
 * runOnUiThread before touching views. The body is rendered as themed HTML in a WebView whose text
 * zoom follows the saved font size, which the font button can change and save.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.info.bean.AStockInfoContentBean;
import com.cyvivio.app.main.info.contract.AStockInfoContentContract;
import com.cyvivio.app.main.info.presenter.AStockInfoContentPresenter;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import java.util.Locale;

public class AStockInfoContentActivity extends BaseActivity implements AStockInfoContentContract.View{


    public static final String SYMBOLS_KEY = "symbols";
    public static final String ID_KEY = "id";
    public static final String TYPE_KEY = "key";

    private View backLayout;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvSource;
    private WebView wvContent;
    private String symbols;
    private String id;
    private String type;

    private AStockInfoContentContract.Presenter presenter;

    /**
     * Font size step from ThemeUtil. setFontSize turns it into a WebView text zoom of 25 *
     * fontSize + 50 percent.
     */
    private int fontSize;

    private ImageView ivFontSize;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_stock_info_content;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected void initView() {
        // Fills id, symbols and type from the launching intent; getInfo later sends exactly these
        // three fields to the presenter.
        getIntentData();
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTime = (TextView) findViewById(R.id.tv_time);
        wvContent = (WebView) findViewById(R.id.wb_content);
        tvSource = (TextView) findViewById(R.id.tv_source);
        ivFontSize = (ImageView) findViewById(R.id.iv_font_size);
        backLayout = findViewById(dz.astock.huiyang.R.id.btn_back);

        // A request language of 0 selects simplified Chinese and any other value selects
        // traditional Chinese. This is set before the risk hint string is read below.
        UIUtils.updateLocale(this,ThemeUtil.getLanguageForRequest(this) == 0? Locale.SIMPLIFIED_CHINESE:Locale.TRADITIONAL_CHINESE);

        TextView tvInfoRisk = findViewById(R.id.tv_info_risk);
        // The hint template holds the literal word "company", and String.replace swaps every
        // occurrence for the full company name string.
        String riskHint = getString(R.string.news_risk_hint)
                .replace("company",getString(R.string.cyvivio_company_full_name));
        tvInfoRisk.setText(riskHint);

        setCenterTitle(R.string.info_content_center_title);
        setClickListener();
    }

    @Override
    protected void initData() {
        initFontSize();
        // The presenter must be stored before getInfo, because getInfo calls through the presenter
        // field.
        setPresenter(new AStockInfoContentPresenter(this));
        getInfo();
    }

    @Override
    public void setPresenter(AStockInfoContentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void initFontSize(){
        fontSize = ThemeUtil.getFontSize(this);
    }

    private void setClickListener(){
        ivFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens with the current size. The listener stores the chosen size,
                // saves it through ThemeUtil so initFontSize reads it next time, and applies the
                // zoom at once.
                DialogManager.showSetFontWindow(AStockInfoContentActivity.this,
                        ivFontSize,
                        fontSize,
                        new DialogManager.FontSizeChangeListener() {
                            @Override
                            public void onFontSizeChange(int fontSize) {
                                AStockInfoContentActivity.this.fontSize = fontSize;
                                ThemeUtil.putFontSizeConfig(AStockInfoContentActivity.this,
                                        AStockInfoContentActivity.this.fontSize);
                                setFontSize();
                            }
                        });
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setFontSize(){
        WebSettings settings = wvContent.getSettings();
        // Worked example: fontSize 2 gives 25 * 2 + 50 = 100 percent, the WebView's normal zoom.
        // Each step adds 25 percent, so 0 gives 50 and 4 gives 150.
        settings.setTextZoom(25 * fontSize + 50);
    }

    private void getIntentData(){
        Intent intent = getIntent();
        id = intent.getStringExtra(ID_KEY);
        symbols = intent.getStringExtra(SYMBOLS_KEY);
        type = intent.getStringExtra(TYPE_KEY);
    }

    @Override
    public void contentSuccess(final AStockInfoContentBean contentBean) {
        // runOnUiThread posts the view updates to the main thread, or runs them at once if this is
        // already the main thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTitle.setText(Html.fromHtml(contentBean.getTitle()));
                // The publication date is used when it is non-empty; otherwise the plain date
                // field is shown.
                tvTime.setText(TextUtils.isEmpty(contentBean.getPubl_date())?
                        contentBean.getDate():contentBean.getPubl_date());
                // In the call below, only a null content falls back to conclusion. An empty
                // content string is passed on as it is and gives an empty page.
                tvSource.setText(contentBean.getMedia());
                //有些新闻的内容在content字段中，有些新闻的简讯在conclusion字段中
                AStockInfoContentActivity.this.setContent(contentBean.getContent() == null? contentBean.getConclusion():contentBean.getContent());
            }
        });
    }

    @Override
    public void emptyContent(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Falls back to the application context from BUtils.getApp when the base class's
                // mActivity is null.
                CommonUtils.toast(mActivity == null? BUtils.getApp(): mActivity, msg);
            }
        });
    }

    @Override
    public void errorContent(final String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Like emptyContent, this only shows the message and leaves any views already
                // filled unchanged.
                CommonUtils.toast(mActivity == null? BUtils.getApp(): mActivity, msg);
            }
        });
    }

    private void setContent(String content){
        // The zoom is set before loading, so the page first appears at the chosen size.
        setFontSize();
        // Null or empty content becomes "", so fromHtml always receives a non-null string.
        String data = TextUtils.isEmpty(content) ? "" : content;
        int contentBgColor = BUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_bg);
        int contentColor = BUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_content);
        int contentDivideColor = BUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_divide);
        // Three colours are read from the current theme's attributes and passed with the body to
        // UIUtils.fromHtml. Its result is the page loaded below.
        data = UIUtils.fromHtml(data, contentBgColor, contentColor, contentDivideColor);
        wvContent.getSettings().setDefaultTextEncodingName("utf-8");
        // The page has no base URL or history URL, and it is declared as UTF-8 HTML.
        wvContent.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
    }

    /**
     * 获取消息内容
     */
    public void getInfo(){
        // Sends the id, symbols and type taken from the intent.
        presenter.requestAStockInfoContent(id,symbols,type);
    }

    /**
     * Puts the three extras under the same keys that getIntentData reads back.
     */
    public static void startActivity(Context context,String id,String symbols,String type){
        Intent intent = new Intent(context,AStockInfoContentActivity.class);
        intent.putExtra(ID_KEY,id);
        intent.putExtra(SYMBOLS_KEY,symbols);
        intent.putExtra(TYPE_KEY,type);
        context.startActivity(intent);
    }
}
