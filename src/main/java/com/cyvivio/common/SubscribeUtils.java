/*
 * Decides whether the current user may see market quotes or use a subscribed feature, and turns
 * the outcome into UI action. Market checks go through getMarketDataPermission, which grants every
 * market, so getQuote, needQuote, needLogin and needPayMarket all rest on that fixed result.
 * Feature checks go through getFunPermission. It matches a feature code against the product list
 * in the first entry of AccountUtil's subscribe cache, filling that cache from the stored
 * subscription config when it is empty. checkPermission then shows the contact popup for
 * NO_PERMISSION, opens login for NEED_LOGIN, and otherwise returns true.
 */
package com.cyvivio.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.stats.StatisticsPresenter;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.user.presenter.ConfigPresenter;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.common.listener.Callback;

import java.util.List;

/**
 * 权限工具类，负责所有权限的判定
 */
public final class SubscribeUtils {
    /**
     * Result codes shared by getQuote, getFunPermission and checkPermission; getFunPermission
     * itself only produces the first two.
     */
    public static final int NO_PERMISSION = 0;
    public static final int HAS_PERMISSION = 1;
    public static final int NEED_LOGIN = 2;

    private static final int NO_DATA = 0;
    private static final int HAS_DATA = 1;

    //depth 所有实时行情服务（包括上证、深证、港股）
    public static final int ALL_REAL_TIME_QUOTE = 1;
    public static final int HK_REAL_TIME_QUOTE = 2;

    /**
     * Feature codes are compared case-insensitively against each subscribed product code in
     * getFunPermission; several constants share one code string, so they are granted or denied
     * together.
     */
    public static final String FUNC_AB_HANDICAP = "abpfx";
    public static final String FUNC_AFSA = "zjsd";
    public static final String FUNC_AIZG = "AIzg";
    public static final String FUNC_DKWZ = "dkwz";
    public static final String FUNC_EXPERT_VIEWS = "zjsd";
    public static final String FUNC_HK_OPTION = "xgqq";
    public static final String FUNC_HYZX = "hyzx";
    public static final String FUNC_VIP_PUBLIC = "vip_public";
    public static final String FUNC_VIP_SPECIAL = "vip_special";
    public static final String FUNC_XGC_JGYX = "xgc-jgyx";
    public static final String FUNC_XGC_TSXG_JGLT2 = "xgc-tsxg-jglt2";
    public static final String FUNC_YJSD = "yjsd";//业绩速递
    public static final String FUNC_DKCP = "dkcp";
    public static final String FUNC_SSZX = "sszx";//实时资讯
    public static final String FUNC_RMQL = "rmql";
    public static final String FUNC_QSTZ = "qstz";
    public static final String FUNC_LHBD = "lhbd";//龙虎榜单
    public static final String FUNC_XTXG = "xtxg";//系统选股
    public static final String FUNC_TSXG_CDFT = "tsxg-cdft";
    public static final String FUNC_TSXG_XPJS = "tsxg-xpjs";
    public static final String FUNC_TSXG_YJZT = "tsxg-yjzt";
    public static final String FUNC_TSXG_NSQL = "tsxg-nsql";
    public static final String FUNC_ZTGC = "ztgc";
    public static final String FUNC_BARRICH_SELECTION = "bcjx";
    public static final String FUNC_METHOD = "bcjx";
    public static final String FUNC_DTXG1 = "dtxg";//动态选股1
    public static final String FUNC_DTXG2 = "dtxg";//动态选股2
    public static final String TZBJ = "tzbj";
    public static final String FUNC_FUTURE_INDEX_WARNING = "QZYJ";//期指预警
    public static final String ZBYJ = "yx-zbyj";
    public static final String GPPK = "yx-gppk";
    public static final String WZZBHD = "yx-wzzbhd";
    public static final String FUNC_FINANCIAL_WISDOM_INVESTMENTS ="zx_Financial-wisdom-investments";
    public static final String FUNC_INVESTMENT_OPPORTUNITIES ="zx_InvestmentOpportunities";
    public static final String TZJH ="zx_InvestmentOpportunities";//投资计划
    public static final String FUNC_INTELLIGENT_REVIEWS ="zx_IntelligentReviews";
    public static final String FUNC_UPLOAD_VIDEOS ="zx_Upload-videos";
    public static final String FUNC_THEMATICS ="zx_Thematics";

    /**
     * Sends a diagnostic message through StatisticsPresenter; getFunPermission calls it on every
     * cache refill and every denial.
     */
    private static void statistics(Context ctx, String msg) {
        StatisticsPresenter.statisticsMessage(ctx, msg);
    }

    /**
     * Builds a fresh config whose feature list is the one AccountUtil reads from its stored
     * subscription config, used to seed an empty subscribe cache.
     */
    private static SubscribeConfigBean createSubscribeConfigBean(Context ctx) {
        SubscribeConfigBean config = new SubscribeConfigBean();
        config.setFun(AccountUtil.getFunSubscribeConfig(ctx));
        return config;
    }

	/**
     * 【判断行情权限】返回值：{@link SubscribeUtils#NO_PERMISSION}/{@link SubscribeUtils#HAS_PERMISSION}
     */
    public static int getQuote(Context ctx, int marketId) {
        if (Stocks.isBlockMarket(marketId)) {//板块行情不需验证登录和权限
            return HAS_PERMISSION;
        }
        // Any result other than HAS_PERMISSION, NEED_LOGIN included, collapses to NO_PERMISSION,
        // so callers of getQuote never see NEED_LOGIN.
        int permission = getMarketDataPermission(ctx, marketId);
        if (permission != HAS_PERMISSION) {
            return NO_PERMISSION;
        }
        return permission;
    }

    /**
     * 【判断行情权限】返回值：{@link SubscribeUtils#NO_PERMISSION}/{@link SubscribeUtils#HAS_PERMISSION}
     */
    public static int getQuote(Context ctx, List<SimpleStock> data) {
        // Only the first stock's market decides for the whole list, e.g. a list whose first entry
        // is a block market is granted whatever the rest hold; a null or empty list is denied.
        if (data != null && data.size() > 0) {
            return getQuote(ctx, data.get(0).marketId);
        }
        return NO_PERMISSION;
    }

    public static boolean needQuote(Context ctx, int marketId) {
        int quote = getQuote(ctx, marketId);
        return quote == HAS_PERMISSION;
    }

    /**
     * Asks getMarketDataPermission directly rather than getQuote, because getQuote would fold
     * NEED_LOGIN into NO_PERMISSION; with every market granted, this yields false.
     */
    public static boolean needLogin(Context ctx, int marketId) {
        int permission = getMarketDataPermission(ctx, marketId);
        return permission == NEED_LOGIN;
    }

    /**
     * Opens the login screen only when needLogin holds and reports whether it did, so callers can
     * stop their own flow on true.
     */
    public static boolean toLogin(Context ctx, int marketId) {
        boolean needLogin = needLogin(ctx, marketId);
        if (needLogin) {
            LoginActivity.startActivity(ctx);
            return true;
        }
        return false;
    }

    /**
     * True only for a logged-in user who lacks the market; a logged-out user without it yields
     * false.
     */
    public static boolean needPayMarket(Context ctx, int marketId) {
        int permission = getMarketDataPermission(ctx, marketId);
        return permission == NO_PERMISSION && AccountUtil.isLogin(ctx);
    }

    /**
     * Same rule as needPayMarket, applied to a feature code.
     */
    public static boolean needPayFun(Context ctx, String funCode) {
        int permission = getFunPermission(ctx, funCode);
        return permission == NO_PERMISSION && AccountUtil.isLogin(ctx);
    }

    /**
     * getFunPermission returns only HAS_PERMISSION or NO_PERMISSION, so this comparison is false
     * for any code.
     */
    public static boolean needLogin(Context ctx, String funCode) {
        int permission = getFunPermission(ctx, funCode);
        return permission == NEED_LOGIN;
    }

    private static int getMarketDataPermission(Context context, int marketId) {
        //行情权限不再校验，一律视为有权限
        return HAS_PERMISSION;
    }

    /**
     * 【判断功能权限】返回值：{@link SubscribeUtils#NO_PERMISSION}/{@link SubscribeUtils#HAS_PERMISSION}
     */
    public static int getFunPermission(Context ctx, String funCode) {
        // The feature list is fetched or refilled under a lock on the object getSubscribeCache
        // returns, and the scan for a match runs after the lock is released.
        List<SubscribeConfigBean.FunBean> data = null;
        try {
            synchronized (AccountUtil.getSubscribeCache()) {
                // An empty cache is seeded with a config built from the stored subscription, so
                // later calls reuse item 0 instead of reading storage again.
                if (AccountUtil.getSubscribeCache().isEmpty()) {
                    SubscribeConfigBean config = createSubscribeConfigBean(ctx);
                    AccountUtil.getSubscribeCache().add(config);
                    data = config.getFun();
                    statistics(ctx, "[判断功能权限：" + funCode + "] 无权限信息，使用SP缓存读取权限信息");
                } else {
                    SubscribeConfigBean item = AccountUtil.getSubscribeCache().getItem(0);
                    data = item.getFun();
                    // A cached entry with a null or empty list is refilled from storage in place,
                    // so the next call finds it populated if storage had data.
                    if (null == data || data.isEmpty()) {
                        List<SubscribeConfigBean.FunBean> sp = AccountUtil.getFunSubscribeConfig(ctx);
                        data = sp;
                        item.setFun(sp);
                        statistics(ctx, "[判断功能权限：" + funCode + "] 使用SP缓存读取权限信息");
                    }
                }
            }

            // A null or empty funCode or list skips the scan; e.g. funCode "lhbd" matches a
            // product code "LHBD" because the comparison ignores case.
            if (data != null && data.size() > 0 && !TextUtils.isEmpty(funCode)) {
                for (SubscribeConfigBean.FunBean fun : data) {
                    if (funCode.equalsIgnoreCase(fun.getProductCode())) {
                        return HAS_PERMISSION;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading or matching is logged and treated as a denial; control
            // then falls through to the second denial log below.
            e.printStackTrace();
            statistics(ctx, "[判断功能权限：" + funCode + "，无权限] 原因>>" + e.toString());
        }
        // Reached on no match, empty data, empty funCode or after an exception, each ending in
        // NO_PERMISSION.
        statistics(ctx, "[判断功能权限：" + funCode + "，无权限] 原因>>当前没有权限信息");
        return NO_PERMISSION;
    }

    /**
     * Looks up the feature and hands the result to the UI-acting overload, so a denied user sees
     * the contact popup shown over the given view.
     */
    public static boolean checkPermission(Context ctx, View anchor, String funCode) {
        int permission = getFunPermission(ctx, funCode);
        return checkPermission(ctx, anchor, permission);
    }

    /**
     * Returns true whenever the value is neither NO_PERMISSION nor NEED_LOGIN, so unknown values
     * pass as well.
     */
    public static boolean checkPermission(Context ctx, View anchor, int permission) {
        if (permission == NO_PERMISSION) {
            showSubscribeDialog(ctx, anchor);
            return false;
        }
        if (permission == NEED_LOGIN) {
            LoginActivity.startActivity(ctx);
            return false;
        }
        return true;
    }

    /**
     * Variant without UI: no popup and no login screen, just whether the feature is granted.
     */
    public static boolean checkPermission(Context ctx, String funCode) {
        int permission = getFunPermission(ctx, funCode);
        return permission == HAS_PERMISSION;
    }

    /**
     * Calls back nextStep(0, "continue") once the agreement is signed or was already signed, and
     * nextStep(-1, "to login") when the risk dialog answers with anything but -1.
     */
    public static void checkRiskProtocolAgreement(final Context ctx, final Callback callback) {
        int signAgreement = AccountUtil.getUserInfo(ctx).getSignAgreement();
        if (signAgreement == 0) {
            DialogManager.showRiskProtocolDialog(ctx, new Callback() {
                @Override
                public void nextStep(int type, String msg) {
                    if (type == -1) {
                        // The dialog's -1 answer sends the sign-agreement request with the session
                        // code; the caller is told to continue whatever result that request
                        // reports.
                        new ConfigPresenter().requestSignAgreement(ctx, AccountUtil.getSessionCode(ctx), (result, code, message) -> {
                            if (callback != null) {
                                callback.nextStep(0, "continue");
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.nextStep(-1, "to login");
                        }
                    }

                }
            });
        } else {
            if (callback != null) {
                callback.nextStep(0, "continue");
            }
        }
    }

    /**
     * True for server types 1 and 2; a missing server config or any other type gives false.
     */
    public static boolean isLevel2(Context mContext) {
        UrlConfigBean.Server server = AccountUtil.getUrlConfig(mContext);
        if (server != null) {
            int type = server.getType();
            if (type == 1 || type == 2) {
                return true;
            }
        }
        return false;
    }

    //0-免费，1-mis立即，2-md立即
    public static int getQuoteServerType(Context mContext) {
        // A missing server config reports type 0.
        UrlConfigBean.Server config = AccountUtil.getUrlConfig(mContext);
        if (config != null) {
            return config.getType();
        }
        return 0;
    }

    /**
     * Returns the raw permission code, HAS_PERMISSION or NO_PERMISSION, for the future index
     * warning feature.
     */
    public static int getFutureIndexWarningPermission(Context mContext) {
        return getFunPermission(mContext, FUNC_FUTURE_INDEX_WARNING);
    }

    /**
     * Shows a full-screen popup centered in the anchor's window; the OK button, the content area
     * and the root area each dismiss it.
     */
    public static void showSubscribeDialog(Context mContext, View anchor) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_contact_us, null);
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        View rootLayout = view.findViewById(R.id.contact_us_root_layout_id);
        View contentLayout = view.findViewById(R.id.layout_contact_us);
        TextView tvOk = view.findViewById(R.id.tv_ok);

        DisplayMetrics resources = mContext.getResources().getDisplayMetrics();
        String openTime = mContext.getString(R.string.contact_us_available_time);

        View.OnClickListener dismiss = v -> {
            popupWindow.dismiss();
        };
        tvOk.setOnClickListener(dismiss);
        contentLayout.setOnClickListener(dismiss);
        rootLayout.setOnClickListener(dismiss);

        // Focusable plus outside-touchable, with a transparent background drawable, lets a touch
        // outside the popup or the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            if (popupWindow.isShowing()) popupWindow.dismiss();
        });
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

}
