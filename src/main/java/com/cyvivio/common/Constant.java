/*
 * Holds app-wide string keys, broadcast action names, request codes and error codes, plus a few
 * helpers that read or set shared state. Most of that state sits in ThreadLocal fields: a value
 * set on one thread is seen only by later calls on that same thread, and an unset boolean flag
 * reads as false. Error handling pairs isUnknownErrorCode with checkErrorMessageByCode, and both
 * recognise the same ten codes. The nested SymbolComparator orders quote rows by a numeric sort
 * type and a direction flag.
 */
package com.cyvivio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.market.quotation.entity.BSSymbol;
import com.cyvivio.app.main.market.quotation.entity.BSTitle;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.widget.TouchInterceptHelper;
import com.cyvivio.app.main.user.bean.OptionStock;
import com.velvono.util.QuoteUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Constant {
    public static final String INFO = "information";
    public static final String MARKET = "market";
    public static final String HOME = "home";
    public static final String USER = "user";
    public static int iNotchHeight = 0;
    public static int iNotchHeight2 = 0;
    /**
     * 首页策略选股tag
     */
    public static final String STRATEGY_PICKING_STOCK = "strategyPickingStock";
    /**
     * 是否有动态消息判断
     */
    public static final String SPNAME_PUSH_MSG = "new_msg";
    /**
     * Builds a preferences key scoped to the current customer, so each account keeps its own
     * new-message flag; for a customer id of 42 the key is "42_has_new_msg".
     */
    public static String getSPKeyHasNewMsg() {
        return AccountUtil.getCustomerId() + "_has_new_msg";
    }
    /**
     * Uses the same per-customer scheme as getSPKeyHasNewMsg with a different suffix, so the two
     * flags never share a key.
     */
    public static String getSPKeyHasFiwNewMsg() {
        return AccountUtil.getCustomerId() + "_has_fiw_new_msg";
    }
    /**
     * 获取主菜单的tag
     * @return tag
     */
    public static String[] getMainMenuTags() {
        // Returns a new array on each call, so a caller that edits it cannot change the order seen
        // by other callers; the order is home, information, strategy picking, market, user.
        return new String[] {
                HOME,
                INFO,
                STRATEGY_PICKING_STOCK,
                MARKET,
                USER
        };
    }

    /**
     * request code
     */
    public interface RequestCode {
        int OPTION = 1000;
        int AB_HANDICAP = 1001;
        int BROKER_TRACKING = 1002;
        int BROKER_TRACKING2 = 1003;
    }

    public static final int DEC = 2; // 数据精度

    public static final boolean DEBUG_CHART = true;

    public static final HashMap<String, OptionStock> OPTIONS_STOCK_MAP = new HashMap<>();

    public static String whatsappLink = null;

    /**
     * 个股列表缓存
     */
    public static final ThreadLocal<List<BaseStock>> STOCKS_CACHE = new ThreadLocal<>();
    /**
     * Works like STOCKS_CACHE: a list set here is visible only to the thread that set it, and the
     * two slots are independent of each other.
     */
    public static final ThreadLocal<List<BaseStock>> STOCKS_CACHE2 = new ThreadLocal<>();
    /**
     * 方法页当前个股
     */
    public static final ThreadLocal<BaseStock> METHOD_STOCK_TL = new ThreadLocal<>();
    public static final ThreadLocal<BSTitle> METHOD_FIW_TL = new ThreadLocal<>();

    /**
     * 界面截图
     */
    public static final ThreadLocal<Bitmap> ACTIVITY_CUT = new ThreadLocal<>();

    /** touch intercept **/
    //横屏
    private static final ThreadLocal<TouchInterceptHelper> TOUCH_INTERCEPT_HELPER_TL_LANDSCAPE = new ThreadLocal<>();
    /**
     * Does nothing when no helper has been registered on the calling thread, so
     * setLandscapeScrollViewTouchInterceptHelper must run on the same thread before this has any
     * effect.
     */
    public static void setLandscapeScrollViewNeedIntercept(boolean needIntercept) {
        TouchInterceptHelper helper = TOUCH_INTERCEPT_HELPER_TL_LANDSCAPE.get();
        if (helper != null) {
            helper.setNeedIntercept(needIntercept);
        }
    }
    /**
     * Passing null clears the registration, after which setLandscapeScrollViewNeedIntercept does
     * nothing on this thread.
     */
    public static void setLandscapeScrollViewTouchInterceptHelper(TouchInterceptHelper helper) {
        TOUCH_INTERCEPT_HELPER_TL_LANDSCAPE.set(helper);
    }

    public static final int MARKET_DISPLAY_SETTING_ON = 0;

    /**
     * 过滤特定市场ID
     *
     * @param market 市场ID
     * @return true-过滤，false-不过滤
     */
    public static boolean filterSpecifiedMarket(int market, String code) {
        // needShownHSMarketUI returns true, so this method returns false for every market and
        // code, and the checks below are not reached.
        if (needShownHSMarketUI())
            return false;

        // With the guard off, any market that MarketUtils classes as HS would be filtered whatever
        // its code.
        if (MarketUtils.isHSMarket(market))
            return true;

        // 30002 市场下的沪、深代码同样过滤
        if (market == 30002 && !TextUtils.isEmpty(code)) {
            // For example, market 30002 with code "SH123" or "SZ123" would be filtered while
            // "HK123" would not; a null or empty code falls through to false.
            return code.startsWith("SH") || code.startsWith("SZ");
        }

        return false;

    }

    /**
     * 是否显示沪深市场界面，当前固定为true
     * @return
     */
    public static boolean needShownHSMarketUI() {
        // Fixed at true, which turns off the filtering in filterSpecifiedMarket.
        return true;
    }

    public static final double MAX_PRICE = 8388607.0;


    public static final String WECHAT_OAUTHED = "wechat_oauthed";
    public static final String WECHAT_OAUTHED_BIND = "wechat_oauthed_bind";

    // 登录成功
    public static final String LOGIN_SUCCESS = "login.success";
    public static final String TRADE_LOGIN_SUCCESS = "trade_login.success";
    public static final String EXIT_TRADE = "trade_login.exit";
    public static final String FINISH_TRADE_ORDER = "trade_order.done";
    public static final String WECHAT_SCOPE = "snsapi_userinfo";

    // 注册成功
    public static final String BROADCAST_REGISTER_SUCCESS = "broadcast.register_success";
    public static final String BROADCAST_RESET_PWD_SUCCESS = "broadcast.reset_pwd_success";

    // 填入验证码成功
    public static final String BROADCAST_FILL_VERIFICATION_CODE = "broadcast.fill_verification_code";

    // 是否获取到推送Id
    public static final String BROADCAST_GET_PUSH_CID = "action.get_push_cid";
    public static final String BROADCAST_NEW_PUSH_MSG = "action.new_push_msg";

    public static final String BROADCAST_CLEAR_PUSH_RED_POINT = "action.clear_msg_push_red_point";
    public static final String BROADCAST_CLEAR_FIWARN_RED_POINT = "action.clear_fiwarn_push_red_point";
    public static final String BROADCAST_CLEAR_AFSA_PUSH_RED_POINT = "action.clear_afsa_msg_push_red_point"; // 牛散推送

    public static final String BROADCAST_CHECK_MAIN_ACTIVITY_RESULT_OK = "action.CHECK_MAIN_ACTIVITY_RESULT_OK";
    public static final String BROADCAST_CHECK_MAIN_ACTIVITY_RUNNABLE = "action.CHECK_MAIN_ACTIVITY_RUNNABLE";

    public static final String BROADCAST_FINISH_MAIN_ACTIVITY_FROM_LAUNCHER = "action.FINISH_MAIN_ACTIVITY_FROM_LAUNCHER";

    public static final String BROADCAST_FINISH_ACTIVITY_WITH_HASHCODE = "action.FINISH_ACTIVITY_WITH_HASHCODE";

    public static final String BROADCAST_CHECK_WARRANT_OPTION_STATE = "action.CHECK_WARRANT_OPTION_STATE";
    public static final String BROADCAST_CHECK_DELAY_QUOTE_TIP = "action.CHECK_DELAY_QUOTE_TIP";
    public static final String BROADCAST_CHECK_HSHK_STATE = "action.CHECK_HSHK_STATE";

    public static final String BROADCAST_CHECK_NOTICE = "action.CHECK_NOTICE";

    public static final String BROADCAST_CHANGE_QUOTE_URL = "broadcast.change.quote.url";
    public static final String BROADCAST_NO_OPTIONAL_GROUP_CACHE = "action.NO_OPTIONAL_GROUP_CACHE";

    // 更改自选股分组及列表的广播
    public static final String BROADCAST_ADD_OPTIONAL_GROUP = "action.ADD_OPTIONAL_GROUP";
    public static final String BROADCAST_DELETE_OPTIONAL_GROUP = "action.DELETE_OPTIONAL_GROUP";
    public static final String BROADCAST_MOVE_OPTIONAL_GROUP = "action.MOVE_OPTIONAL_GROUP";
    public static final String BROADCAST_RENAME_OPTIONAL_GROUP = "action.RENAME_OPTIONAL_GROUP";

    public static final String BROADCAST_ADD_OPTIONAL_STOCKS = "action.ADD_OPTIONAL_STOCKS";
    public static final String BROADCAST_DELETE_OPTIONAL_STOCKS = "action.DELETE_OPTIONAL_STOCKS";
    public static final String BROADCAST_MOVE_OPTIONAL_STOCKS = "action.MOVE_OPTIONAL_STOCKS";
    public static final String BROADCAST_TOP_OPTIONAL_STOCKS = "action.TOP_OPTIONAL_STOCKS";
    public static final String BROADCAST_MOVE_GROUP_OPTIONAL_STOCKS = "action.MOVE_GROUP_OPTIONAL_STOCKS";

    public static final String[] BROADCAST_GROUP_OPTIONAL_AND_STOCKS = new String[] {
            BROADCAST_ADD_OPTIONAL_GROUP,
            BROADCAST_DELETE_OPTIONAL_GROUP,
            BROADCAST_MOVE_OPTIONAL_GROUP,
            BROADCAST_RENAME_OPTIONAL_GROUP,
            BROADCAST_ADD_OPTIONAL_STOCKS,
            BROADCAST_DELETE_OPTIONAL_STOCKS,
            BROADCAST_MOVE_OPTIONAL_STOCKS,
            BROADCAST_TOP_OPTIONAL_STOCKS,
            BROADCAST_MOVE_GROUP_OPTIONAL_STOCKS
    };

    // 行情被踢下线
    public static final String KICK_QUOTE_OFFLINE = "kick_quote_offline";

    public static final int MSG_ERR_CODE = 5000; //通讯失败错误码

    public static final String KEY_TYPE = "key.type";
    public static final String FROM_METHOD = "Methods";
    public static final String FROM_AB_HANDICAP = "ABHandicap";

    public static final String NONE2 = "--";
    public static final double DEFAULT_DOUBLE = -999999.99;

    // 定义没有标准错误码的错误码
    public static final int EVENT_JSON_EXCEPTION_ERROR = -3; //JSONException
    /**
     * Neither -3 nor -4 appears in isUnknownErrorCode, so both count as unknown there and map to
     * err_unknown_err_code in checkErrorMessageByCode.
     */
    public static final int EVENT_RESULT_IS_EMPTY = -4; //空

    /**
     * 判断是否未定义的错误码
     */
    public static boolean isUnknownErrorCode(int code) {
        // Returns false for exactly the ten codes that checkErrorMessageByCode maps to a specific
        // message, and true for everything else, including 0, 5000 and the local codes -3 and -4.
        switch (code) {
            case -102024: { /** JSONException -102024 **/
                return false;
            }
            case -102023: { /** 连接超时 -102023 **/
                return false;
            }
            case -102022: { /** 无网络 -102022 **/
                return false;
            }
            case -102021: { /** 地址错误 -102021 **/
                return false;
            }
            case -102025: { /** 认证错误 -102025 **/
                return false;
            }
            case -102026: { /** 服务器错误 -102026 **/
                return false;
            }
            case -102027: { /** 网络错误 -102027 **/
                return false;
            }
            case -1: { /** 无标准错误码 -1 **/
                return false;
            }
            case 2018: { /**2018 查询结果为空**/
                return false;
            }
            case -2018: { /** -2018 错误 **/
                return false;
            }
        }
        return true;
    }

    /**
     * 判断错误信息
     *
     * @param errno 错误状态码，约定：负数表示网络或接口访问失败错误码之类，正数表示服务器反馈具体错误信息
     * @return 错误信息String资源ID
     */
    public static int checkErrorMessageByCode(int errno) {
        // Each case returns a string resource id. -102027 and -2018 share the generic error text,
        // and 2018 maps to the empty-result text. Any code not listed, such as MSG_ERR_CODE 5000,
        // falls through to err_unknown_err_code.
        switch (errno) {
            case -102024: { /** JSONException -102024 **/
                return R.string.err_parse;
            }
            case -102023: { /** 连接超时 -102023 **/
                return R.string.err_timeout;
            }
            case -102022: { /** 无网络连接 -102022 **/
                return R.string.err_no_connection;
            }
            case -102021: { /** 地址错误 -102021 **/
                return R.string.err_bad_url;
            }
            case -102025: { /** 认证错误 -102025 **/
                return R.string.err_auth_failure;
            }
            case -102026: { /** 服务器错误 -102026 **/
                return R.string.err_server;
            }
            case -102027: { /** 网络错误 -102027 **/
                return R.string.error;
            }
            case -2018: { /** -2018 错误 **/
                return R.string.error;
            }
            case -1: { /** 无错误码 **/
                return R.string.err_response;
            }
            case 2018: { /** 查询结果为空 **/
                return R.string.empty;
            }
        }
        return R.string.err_unknown_err_code;
    }

    // 交易页tag
    public static final String TRADE = "trade";

    public static boolean doNotShowTradeEnter() {
        // Fixed at true for every caller.
        return true;
    }

    /**
     * Per-thread flag: a thread that never called the setter reads false.
     */
    private static final ThreadLocal<Boolean> KLINE_MOVING = new ThreadLocal<>();
    public static void doNotReceiveKlinePushing(boolean doNotReceive) {
        KLINE_MOVING.set(doNotReceive);
    }

    public static boolean doNotReceiveKlinePushing() {
        Boolean falg = KLINE_MOVING.get();
        // A null Boolean, from a thread that never set the flag, counts as false, and checking it
        // first avoids unboxing null.
        return falg != null && falg;
    }

    /**
     * 主技能更新标记
     */
    private static boolean isUpdateMainSkill = false;
    /**
     * Unlike the ThreadLocal flags, this one is shared by all threads. Both accessors synchronize
     * on the class, so a value written on one thread is seen by the next reader on another.
     */
    public static synchronized void setUpdateMainSkill(boolean isUpdate) {
        isUpdateMainSkill = isUpdate;
    }
    public static synchronized boolean isUpdateMainSkill() {
        return isUpdateMainSkill;
    }

    /**
     * 标记是否是退到后台再进入APP的
     */
    private static final ThreadLocal<Boolean> ACTIVITY_RESUME_TL = new ThreadLocal<>();

    public static void setActivityResumeAfterPause(boolean isResume) {
        ACTIVITY_RESUME_TL.set(isResume);
    }

    public static boolean isActivityResumeAfterPause() {
        Boolean flag = ACTIVITY_RESUME_TL.get();
        // As with the kline flag, a null from a thread that never set it reads as false.
        return flag != null && flag;
    }

    /**
     * Orders Symbol rows by one numeric key chosen by sortType, in the direction chosen by desc;
     * the Context is passed through to the change and change-percent getters.
     */
    public static final class SymbolComparator implements Comparator<Symbol> {

        private final Context context;
        private final int sortType;
        private final int desc;

        /**
         * sortType picks the key, for example 1 price, 2 change percent, 3 change, 4 amount, 5
         * volume, 0 code. desc is 1 for descending, 0 for ascending and 2 for code order.
         */
        public SymbolComparator(Context context, int sortType, int desc) {
            this.context = context;
            this.sortType = sortType;
            this.desc = desc;
        }

        /**
         * Compares two {@code Symbol} objects to calculate which of them is smaller.
         *
         * @param symbol1 First {@code Symbol} object.
         * @param symbol2 Second {@code Symbol} object.
         *
         * @return Value 0 if both {@code Symbol} are equal, value less than 0 if
         * the first {@code Symbol} object is smaller than second, greater
         * than 0 if second {@code Symbol} is smaller than the first one.
         */
        @Override
        public int compare(Symbol symbol1, Symbol symbol2) {
            // Both keys start at 0. A sortType that matches no branch, or a BSSymbol-only type
            // applied to plain Symbols, therefore compares every pair as equal under desc 0 or 1.
            double result1 = 0, result2 = 0;
            if (1 == this.sortType) { // 最新价
                result1 = symbol1.price;
                result2 = symbol2.price;
            } else if (2 == this.sortType) { // 涨跌幅
                result1 = symbol1.getChangePct(context);
                result2 = symbol2.getChangePct(context);
            } else if (3 == this.sortType) { // 涨跌
                result1 = symbol1.getChange(context);
                result2 = symbol2.getChange(context);
            } else if (48 == this.sortType) { // 买入价
                result1 = symbol1.buyPrice0;
                result2 = symbol2.buyPrice0;
            } else if (49 == this.sortType) { // 卖出价
                result1 = symbol1.sellPrice0;
                result2 = symbol2.sellPrice0;
            } else if (4 == this.sortType) { // 成交额
                result1 = symbol1.amount;
                result2 = symbol2.amount;
            } else if (5 == this.sortType) { // 成交量
                result1 = symbol1.volume;
                result2 = symbol2.volume;
            } else if (6 == this.sortType) { // 换手率
                result1 = symbol1.tradeRate;
                result2 = symbol2.tradeRate;
            } else if (7 == this.sortType) { // 市盈率(动)
                // Derived keys are recomputed on every comparison, so sorting n rows calls these
                // QuoteUtils helpers about n log n times.
                result1 = QuoteUtils.getPe(symbol1.price, symbol1.getFinance().perIncome);
                result2 = QuoteUtils.getPe(symbol2.price, symbol2.getFinance().perIncome);
            } else if (8 == this.sortType) { // 振幅
                result1 = QuoteUtils.getAmplitude(symbol1.high, symbol1.low, symbol1.lastClose);
                result2 = QuoteUtils.getAmplitude(symbol2.high, symbol2.low, symbol2.lastClose);
            } else if (9 == this.sortType) { // 总市值
                result1 = QuoteUtils.getMv(symbol1.price, symbol1.getFinance().allCapital);
                result2 = QuoteUtils.getMv(symbol2.price, symbol2.getFinance().allCapital);
            } else if (10 == this.sortType) { // 量比
                result1 = symbol1.volumeRate;
                result2 = symbol2.volumeRate;
            } else if (11 == this.sortType) { // 委比
                result1 = QuoteUtils.getWbPct(symbol1.getFiveBuyVolume(), symbol1.getFiveSellVolume());
                result2 = QuoteUtils.getWbPct(symbol2.getFiveBuyVolume(), symbol2.getFiveSellVolume());
            } else if (50 == this.sortType) { // 上榜时间
                // Both rows must be BSSymbol; otherwise both keys stay 0.
                if (symbol1 instanceof BSSymbol && symbol2 instanceof BSSymbol) {
                    BSSymbol bsSymbol1 = (BSSymbol) symbol1;
                    BSSymbol bsSymbol2 = (BSSymbol) symbol2;
                    result1 = bsSymbol1.selectedTime;
                    result2 = bsSymbol2.selectedTime;
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
                        // selectedTime is multiplied by 1000 as seconds to milliseconds. The
                        // formatter uses the device's default time zone, so the day boundary
                        // follows local time.
                        String time1 = simpleDateFormat.format(new Date(bsSymbol1.selectedTime * 1000L));
                        String time2 = simpleDateFormat.format(new Date(bsSymbol2.selectedTime * 1000L));
                        // Example: two rows selected 3600 seconds apart on the same local day are
                        // ordered by optimized count instead of by time; on different days the raw
                        // selectedTime values decide.
                        if (TextUtils.equals(time1, time2)) { // 同一天，按优选次数排序
                            result1 = bsSymbol1.optimized;
                            result2 = bsSymbol2.optimized;
                        }
                    } catch (Exception e) {
                        // If formatting throws, the raw selectedTime keys set above are kept.
                        e.printStackTrace();
                    }
                }
            } else if (51 == this.sortType) { // 综合评分
                if (symbol1 instanceof BSSymbol && symbol2 instanceof BSSymbol) {
                    BSSymbol bsSymbol1 = (BSSymbol) symbol1;
                    BSSymbol bsSymbol2 = (BSSymbol) symbol2;
                    result1 = bsSymbol1.maxRate;
                    result2 = bsSymbol2.maxRate;
                }
            } else if (0 == this.sortType)  { // 0 按代码排序
                if (1 == this.desc) { // 降序
                    return symbol2.code.compareTo(symbol1.code);
                } else if (0 == this.desc) { // 升序
                    return symbol1.code.compareTo(symbol2.code);
                } else { // 其他按sortId升序
                    return Double.compare(symbol1.sortId, symbol2.sortId);
                }
            }
            // 其他排序类型（包括-1）按0比较
            // NaN 按 0 处理
            if (Double.isNaN(result1)) {
                // Double.compare would otherwise rank NaN above every other value; mapping it to 0
                // places such rows among the zero values.
                result1 = 0;
            }
            if (Double.isNaN(result2)) {
                result2 = 0;
            }
            if (1 == this.desc) { // 降序
                // Example: with desc 1, keys 3.5 and 2.0 give Double.compare(2.0, 3.5) < 0, so the
                // larger value sorts first.
                return Double.compare(result2, result1);
            } else if (0 == this.desc) { // 升序
                return Double.compare(result1, result2);
            } else if (2 == this.desc) { // 按代码
                // desc 2 ignores the computed keys and sorts by code ascending; any other desc
                // value returns 0, leaving every pair equal.
                return symbol1.code.compareTo(symbol2.code);
            }
            return 0;
        }
    }

}
