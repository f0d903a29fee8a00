/*
 * Shows a single article fetched through InfoModel by a numeric id taken from the intent. initView
 * binds the views, sets the locale and the risk hint, and wires the back and font buttons.
 * initData reads the ids and the font size, then requests the detail with a callback. That
 * callback renders the first returned item on the UI thread, or shows the error as a toast.
 * requestContentDetail is protected and also receives strId, and startActivity can be given
 * another activity class. Items that carry a URL go to the PDF or web screen instead.
 */
package com.cyvivio.app.main.info.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.info.bean.InfoTabItemBean;
import com.cyvivio.app.main.info.bean.InfoTabItemContentBean;
import com.cyvivio.app.main.info.model.InfoModel;
import com.cyvivio.app.main.web.activity.PdfActivity;
import com.cyvivio.app.main.web.activity.WebActivity;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.common.ThemeUtil;
import com.velvono.common.IUpdatable;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.List;
import java.util.Locale;

public class HKInfoContentActivity extends BaseActivity {

    public static final String NEW_ID = "newId";
    public static final String NEW_ID2 = "newId2";
    /**
     * Filled from the NEW_ID2 extra and passed to requestContentDetail, whose version here does
     * not use it.
     */
    protected String strId;
    private int newId;

    private TextView tvTitle;
    private TextView tvSource;
    private TextView tvTime;
    private WebView wbContent;

    private int fontSize;

    private ImageView ivFontSize;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_hk_info_content;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSource = (TextView) findViewById(R.id.tv_source);
        tvTime = (TextView) findViewById(R.id.tv_time);
        wbContent = (WebView) findViewById(R.id.wb_content);
        ivFontSize = (ImageView) findViewById(R.id.iv_font_size);

        TextView tvInfoRisk = findViewById(R.id.tv_info_risk);

        // A request language of 0 gives simplified Chinese and any other value gives traditional
        // Chinese. This is set before the hint strings below are read.
        UIUtils.updateLocale(this,ThemeUtil.getLanguageForRequest(this) == 0? Locale.SIMPLIFIED_CHINESE:Locale.TRADITIONAL_CHINESE);

        String riskHint = UIUtils.getString(this, R.string.news_risk_hint)
                .replace("company",UIUtils.getString(this, R.string.cyvivio_company_full_name));
        tvInfoRisk.setText(riskHint);

        setBtnBack();
        setCenterTitle(R.string.info_content_center_title);

        setClickListener();
    }

    @Override
    protected void initData() {
        // If the intent has no NEW_ID extra, newId is 0. If the intent is null, both ids keep
        // their defaults.
        getIntentData();
        initFontSize();
        requestContentDetail(newId, strId, new UpdatableAdapter<InfoTabItemContentBean>(){
            @Override
            public void onUpdateDataList(List<InfoTabItemContentBean> datalist, int error, String msg) {
                // Expects at least one item and shows only the first. Rendering is posted to the
                // UI thread because it touches views.
                runOnUiThread(() -> setShowView(datalist.get(0)));
            }

            @Override
            public void onUpdateError(int error, final String msg) {
                // The error message is shown as a toast on the UI thread; the views stay as they
                // were.
                runOnUiThread(() -> toast(msg));
            }
        });
    }

    protected void requestContentDetail(int newId, String strId, IUpdatable<InfoTabItemContentBean> updatable){
        // Only newId reaches InfoModel here. The strId parameter is ignored in this version.
        new InfoModel().requestContentDetail(newId, updatable);
    }

    private void initFontSize(){
        fontSize = ThemeUtil.getFontSize(this);
    }

    private void setClickListener(){
        ivFontSize.setOnClickListener(view ->
                DialogManager.showSetFontWindow(this, ivFontSize, fontSize,
                fontSize -> {
                    // The lambda parameter shadows the field, so the chosen size is stored with
                    // this.fontSize, then saved and applied.
                    this.fontSize = fontSize;
                    ThemeUtil.putFontSizeConfig(this, fontSize);
                    setFontSize();
                }));
    }

    private void getIntentData(){
        Intent intent = getIntent();
        if (intent != null){
            newId = intent.getIntExtra(NEW_ID,0);
            strId = intent.getStringExtra(NEW_ID2);
        }
    }

    private void setShowView(InfoTabItemContentBean contentBean){
        LogUtils.DEBUG.i("老师文章显示数据处理:"+contentBean.time+",content:"+contentBean.content+",img:"+contentBean.img);
        tvTitle.setText(contentBean.title);
        tvSource.setText(contentBean.source);
        tvTime.setText(contentBean.time);
        int contentBgColor = UIUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_bg);
        int contentColor = UIUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_content);
        int contentDivideColor = UIUtils.getColorByAttr(this,R.attr.market_stock_detail_info_hk_news_d_divide);
        // Colours come from the current theme's attributes and are passed to UIUtils.fromHtml
        // together with the body.
        String strText = UIUtils.fromHtml(contentBean.content, contentBgColor, contentColor, contentDivideColor);
        setFontSize();
        // JavaScript is needed so that the script from imgReset runs.
        wbContent.getSettings().setJavaScriptEnabled(true);
        // The script is appended after the body, so the img elements already exist when it runs.
        wbContent.loadDataWithBaseURL(null, strText+imgReset(), "text/html", "utf-8",null);
    }

    private void setFontSize(){
        WebSettings settings = wbContent.getSettings();
        settings.setTextZoom(25 * fontSize + 50);
    }

    private String imgReset() {
        // Loops over all img tags, setting width to 100% and height to auto. Images then fill the
        // page width and keep their proportions.
        String webViewText = "<script type=\"text/javascript\">var imgs = document.getElementsByTagName('img');"

                + "for(var i = 0; i<imgs.length; i++){"

                + "imgs[i].style.width = '100%';"

                + "imgs[i].style.height = 'auto';"

                + "}"

                + "</script>";

        return webViewText;
    }

    public static void startActivity(Context context, InfoTabItemBean itemBean){
        startActivity(context, itemBean, HKInfoContentActivity.class);
    }

    public static void startActivity(Context context, InfoTabItemBean itemBean, Class<?> activityClass){
        // An item with a non-empty URL opens an external viewer: PdfActivity when the URL counts
        // as a PDF by isPdfUrl, otherwise WebActivity. No detail request is made.
        if (!TextUtils.isEmpty(itemBean.url)){
            if (PdfActivity.Companion.isPdfUrl(itemBean.url)){
                PdfActivity.Companion.start(context, itemBean.url, itemBean.title, 0);
            } else {
                WebActivity.startWebActivity(context, itemBean.url, itemBean.title);
            }
        } else {
            Intent intent = new Intent(context, activityClass);
            // The id is narrowed with an int cast to match the getIntExtra read in getIntentData.
            intent.putExtra(NEW_ID, (int)itemBean.id);
            intent.putExtra(NEW_ID2, itemBean.strId);
            // NEW_TASK lets this start from a Context that is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
