/*
 * Shows one HK stock news article identified by an int id. startActivity puts the id in the
 * intent. initData reads it, loads the saved font size, creates the presenter and calls
 * getContent. The presenter answers through contentSuccess, which stores the bean in a field and
 * posts setShowView to the UI thread. The view count is shown only when it is not -1. The body is
 * rendered as themed HTML in a WebView whose zoom follows the saved font size, which the font
 * button can change and save.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.info.bean.HKStockInfoContentBean;
import com.cyvivio.app.main.info.contract.HKStockInfoContentContract;
import com.cyvivio.app.main.info.presenter.HKStockInfoContentPresenter;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.common.ThemeUtil;
import com.velvono.util.UIUtils;

import java.util.Locale;

public class HKStockInfoContentActivity extends BaseActivity implements HKStockInfoContentContract.View {

    public static final String NEWID_KEY = "newid";
    /**
     * 0 when the intent is null or has no NEWID_KEY extra.
     */
    private int newId;

    private TextView tvTitle;
    private TextView tvSource;
    private TextView tvTime;
    private TextView tvViewCount;
    private WebView wbContent;

    /**
     * Holds the latest result between contentSuccess and the posted setShowView, which reads this
     * field rather than a parameter.
     */
    private HKStockInfoContentBean hkStockInfoContentBean;
    private HKStockInfoContentContract.Presenter presenter;

    private int fontSize;

    private ImageView ivFontSize;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_stock_info_content;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSource = (TextView) findViewById(R.id.tv_source);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvViewCount = findViewById(R.id.tv_view_count);
        wbContent = (WebView) findViewById(R.id.wb_content);
        ivFontSize = (ImageView) findViewById(R.id.iv_font_size);

        UIUtils.updateLocale(this,ThemeUtil.getLanguageForRequest(this) == 0? Locale.SIMPLIFIED_CHINESE:Locale.TRADITIONAL_CHINESE);

        TextView tvInfoRisk = findViewById(R.id.tv_info_risk);
        String riskHint = UIUtils.getString(this, R.string.news_risk_hint)
                .replace("company",UIUtils.getString(this, R.string.cyvivio_company_full_name));
        tvInfoRisk.setText(riskHint);

        setBtnBack();
        setCenterTitle(R.string.info_content_center_title);

        setClickListener();
    }

    @Override
    protected void initData() {
        getIntentData();
        initFontSize();
        // The presenter must be stored before getContent is called through it.
        setPresenter(new HKStockInfoContentPresenter(this));
        presenter.getContent(newId);
    }

    private void initFontSize(){
        fontSize = ThemeUtil.getFontSize(this);
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if (intent != null){
            newId = intent.getIntExtra(NEWID_KEY,0);
        }
    }

    @Override
    public void setPresenter(HKStockInfoContentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void contentSuccess(HKStockInfoContentBean hkStockInfoContentBean) {
        // Stored on the calling thread before the runnable is posted, so setShowView finds it set.
        this.hkStockInfoContentBean = hkStockInfoContentBean;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setShowView();
            }
        });
    }

    private void setShowView(){
        tvTitle.setText(hkStockInfoContentBean.getData().getNewTitle());
        tvSource.setText(hkStockInfoContentBean.getData().getSourceName());
        tvTime.setText(hkStockInfoContentBean.getData().getCreateTime());
        int viewCount = hkStockInfoContentBean.getData().getViewCount();
        // -1 means no count. In that case this code does not touch the view, which keeps whatever
        // visibility the layout gives it.
        if (viewCount != -1){
            tvViewCount.setVisibility(View.VISIBLE);
            // The count becomes text by concatenation before formatting; for example, 1234 is
            // passed as "1234" into the info_view_count string.
            String strViewCount = String.format(getString(R.string.info_view_count),"" + viewCount);
            tvViewCount.setText(strViewCount);
        }

        int contentBgColor = UIUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_bg);
        int contentColor = UIUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_content);
        int contentDivideColor = UIUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_divide);
        // Theme colours from attributes are passed with the body to UIUtils.fromHtml.
        String strText = UIUtils.fromHtml(hkStockInfoContentBean.getData().getNewContent(), contentBgColor, contentColor, contentDivideColor);
        // The zoom is set before loading. This screen adds no image script and does not enable
        // JavaScript.
        setFontSize();
        wbContent.loadDataWithBaseURL(null, strText, "text/html", "utf-8",null);
    }

    private void setClickListener(){
        ivFontSize.setOnClickListener(view ->
                DialogManager.showSetFontWindow(this, ivFontSize, fontSize,
                        fontSize -> {
                            this.fontSize = fontSize;
                            ThemeUtil.putFontSizeConfig(this, fontSize);
                            setFontSize();
                        }));
    }

    private void setFontSize(){
        WebSettings settings = wbContent.getSettings();
        // Worked example: a step of 1 gives 25 * 1 + 50 = 75 percent, and 3 gives 125 percent.
        settings.setTextZoom(25 * fontSize + 50);
    }

    /**
     * Only the id is passed; NEWID_KEY is the key getIntentData reads.
     */
    public static void startActivity(Context context, int newId){
        Intent intent = new Intent(context, HKStockInfoContentActivity.class);
        intent.putExtra(NEWID_KEY, newId);
        context.startActivity(intent);
    }
}
