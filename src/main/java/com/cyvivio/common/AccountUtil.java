/*
 * Static store for account and server state, kept in one SharedPreferences file through
 * PreferencesUtils. Simple values are written directly. Beans and lists are saved as JSON and read
 * back by helpers that log parse failures and return null or an empty list. The session code is
 * also cached in a volatile field, so repeated reads skip preferences. onLogin and onLogout write
 * their groups of keys while holding LOCK, and nextUrlConfig rewrites the stored server list and
 * index together. SubscribeCache keeps permission beans in memory and in one file per account.
 */
package com.cyvivio.common;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.app.base.BeanCache;
import com.cyvivio.app.main.market.quotation.MarketUtils;
import com.cyvivio.app.main.user.bean.SubscribeConfigBean;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.user.bean.WxUserInfoBean;
import com.cyvivio.app.main.user.model.UserPresenter;
import com.cyvivio.util.ServerManager;
import com.google.gson.reflect.TypeToken;
import com.velvono.common.IUpdatable;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.PreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

/**
 * 账号信息：登录状态、会话、用户信息、服务器与权限配置，保存在 SharedPreferences 中。
 */
public final class AccountUtil {
    private static final String TAG = "AccountUtil";
    /**
     * Every key below is stored in this one preferences file.
     */
    private static final String SP = "account_data";

    private static final String KEY_SESSION = "session_code";
    private static final String KEY_GUEST = "is_guest";
    private static final String KEY_CUSTOMER_ID = "customer_id";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_ACCOUNT_CACHE = "account_cache";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AES_PWD = "aes_password";
    private static final String KEY_SAVE_PWD = "save_password";
    private static final String KEY_LOGIN_MODE = "login_mode";
    private static final String KEY_WX_OPEN_ID = "wx_open_id";
    private static final String KEY_WX_USER = "wx_user_info";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_SERVERS = "url_config";
    private static final String KEY_SERVER_INDEX = "url_config_index";
    private static final String KEY_MARKET = "market_config";
    private static final String KEY_FUN = "fun_subscribe";
    private static final String KEY_PRIVACY = "privacy_status";
    private static final String KEY_PRODUCT_AGREEMENT = "product_agreement";
    private static final String KEY_FIRST_RUNNING = "first_running";

    /** 登录写入与读取账号信息时持有的锁 */
    public static final ReentrantLock LOCK = new ReentrantLock();

    private static final Pattern HK_PHONE = Pattern.compile("^[5689]\\d{7}$");

    private static final SubscribeCache SUBSCRIBE_CACHE = new SubscribeCache();

    /**
     * Null means the value has not been loaded yet, and getSessionCode then fills it from
     * preferences. It is volatile so that a write on one thread is seen by readers on others.
     */
    private static volatile String sSessionCode;
    /**
     * Held only in memory and never saved, so it starts false each time the process starts.
     */
    private static volatile boolean sOutdated;

    private AccountUtil() {
    }

    // ---------------- 会话与登录状态 ----------------

    public static void saveSessionCode(Context context, String sessionCode) {
        sSessionCode = sessionCode;
        // Null is stored as an empty string, but the memory cache keeps null, so the next read
        // reloads the value from preferences.
        PreferencesUtils.putString(context, SP, KEY_SESSION, sessionCode == null ? "" : sessionCode);
    }

    public static String getSessionCode(Context context) {
        String code = sSessionCode;
        if (code == null) {
            // Because the stored default is an empty string, the cache is non-null after the first
            // read.
            code = PreferencesUtils.getString(context, SP, KEY_SESSION, "");
            sSessionCode = code;
        }
        return code == null ? "" : code;
    }

    public static String getSessionCode() {
        return getSessionCode(BUtils.getApp());
    }

    /** 已登录：有会话且不是游客 */
    public static boolean isLogin(Context context) {
        // Guests have a session but do not count as logged in.
        return !TextUtils.isEmpty(getSessionCode(context)) && !isGuest(context);
    }

    public static void saveIsGuest(Context context, boolean guest) {
        PreferencesUtils.putBoolean(context, SP, KEY_GUEST, guest);
    }

    public static boolean isGuest(Context context) {
        return PreferencesUtils.getBoolean(context, SP, KEY_GUEST, false);
    }

    /** 会话是否已过期 */
    public static boolean isOutdated() {
        return sOutdated;
    }

    public static void setOutdated(boolean outdated) {
        sOutdated = outdated;
    }

    /** 审核模式：应用配置关闭了支付开关 */
    public static boolean isChecking(Context context) {
        com.cyvivio.app.main.user.bean.AppConfigBean config = ThemeUtil.getAppConfig(context);
        // Only an explicit "0" counts; a missing config or any other value means not checking.
        return config != null && "0".equals(config.getPAY_SWITCH());
    }

    /** 记录登录信息 */
    public static void onLogin(Context context, UserInfoBean userInfo) {
        if (userInfo == null) {
            return;
        }
        // Held across all the writes, so code that also takes LOCK sees either none of the new
        // login or all of it.
        LOCK.lock();
        try {
            // A login mode of 2 is stored as a guest session.
            saveIsGuest(context, 2 == userInfo.getLoginMode());
            saveSessionCode(context, userInfo.getSessionCode());
            saveCustomerId(context, userInfo.getId());
            putUserInfo(context, userInfo);
            saveAccount(context, userInfo.getLoginName());
            savePassword(context, userInfo.getPwd());
            saveLoginMode(context, userInfo.getLoginMode());
            // Clears the expired flag for the new session.
            setOutdated(false);
        } finally {
            LOCK.unlock();
        }
    }

    /** 退出登录：清除会话、用户信息与权限缓存，保留上次登录的账号 */
    public static void onLogout(Context context) {
        LOCK.lock();
        try {
            // Writing an empty session also sets the in-memory cache to empty, so getSessionCode
            // does not return the old value.
            saveSessionCode(context, "");
            saveIsGuest(context, false);
            saveCustomerId(context, 0);
            PreferencesUtils.remove(context, SP, KEY_USER_INFO);
            // The saved password, login mode and WeChat data are not removed here.
            PreferencesUtils.remove(context, SP, KEY_ACCOUNT);
            PreferencesUtils.remove(context, SP, KEY_FUN);
            // Only the in-memory permission cache is emptied; the per-account permission file is
            // not deleted here.
            SUBSCRIBE_CACHE.clear();
        } finally {
            LOCK.unlock();
        }
    }

    // ---------------- 账号 ----------------

    public static void saveCustomerId(Context context, int customerId) {
        PreferencesUtils.putInt(context, SP, KEY_CUSTOMER_ID, customerId);
    }

    public static int getCustomerId(Context context) {
        return PreferencesUtils.getInt(context, SP, KEY_CUSTOMER_ID, 0);
    }

    public static int getCustomerId() {
        return getCustomerId(BUtils.getApp());
    }

    /** 当前账号；同时记为最近一次登录的账号 */
    public static void saveAccount(Context context, String account) {
        PreferencesUtils.putString(context, SP, KEY_ACCOUNT, account == null ? "" : account);
        // Only a non-empty account replaces the last-account cache, so saving an empty account
        // keeps the previous one.
        if (!TextUtils.isEmpty(account)) {
            PreferencesUtils.putString(context, SP, KEY_ACCOUNT_CACHE, account);
        }
    }

    public static String getAccount(Context context) {
        return PreferencesUtils.getString(context, SP, KEY_ACCOUNT, "");
    }

    /** 最近一次登录的账号，退出登录后仍保留 */
    public static String getAccountCache(Context context) {
        return PreferencesUtils.getString(context, SP, KEY_ACCOUNT_CACHE, "");
    }

    public static String getMobile(Context context) {
        UserInfoBean info = getUserInfo(context);
        // Gives an empty string when no user info or mobile number is stored.
        return info == null || info.getMobile() == null ? "" : info.getMobile();
    }

    public static void savePassword(Context context, String password) {
        PreferencesUtils.putString(context, SP, KEY_PASSWORD, password == null ? "" : password);
    }

    public static String getPassword(Context context) {
        return PreferencesUtils.getString(context, SP, KEY_PASSWORD, "");
    }

    public static void saveAESPwd(Context context, String password) {
        PreferencesUtils.putString(context, SP, KEY_AES_PWD, password == null ? "" : password);
    }

    public static String getAESPwd(Context context) {
        return PreferencesUtils.getString(context, SP, KEY_AES_PWD, "");
    }

    public static void setSavePwd(Context context, boolean save) {
        PreferencesUtils.putBoolean(context, SP, KEY_SAVE_PWD, save);
    }

    public static boolean isSavePwd(Context context) {
        return PreferencesUtils.getBoolean(context, SP, KEY_SAVE_PWD, false);
    }

    public static void saveLoginMode(Context context, int loginMode) {
        PreferencesUtils.putInt(context, SP, KEY_LOGIN_MODE, loginMode);
    }

    public static int getLoginMode(Context context) {
        return PreferencesUtils.getInt(context, SP, KEY_LOGIN_MODE, 0);
    }

    public static void saveWxOpenId(Context context, String openId) {
        PreferencesUtils.putString(context, SP, KEY_WX_OPEN_ID, openId == null ? "" : openId);
    }

    public static String getWxOpenId(Context context) {
        return PreferencesUtils.getString(context, SP, KEY_WX_OPEN_ID, "");
    }

    public static void putWxUserInfo(Context context, WxUserInfoBean bean) {
        // Null stores an empty string, which readBean reads back as null.
        PreferencesUtils.putString(context, SP, KEY_WX_USER, bean == null ? "" : JsonUtil.beanToJson(bean));
    }

    public static WxUserInfoBean getWxUserInfo(Context context) {
        return readBean(context, KEY_WX_USER, WxUserInfoBean.class);
    }

    public static void putUserInfo(Context context, UserInfoBean bean) {
        PreferencesUtils.putString(context, SP, KEY_USER_INFO, bean == null ? "" : JsonUtil.beanToJson(bean));
    }

    public static UserInfoBean getUserInfo(Context context) {
        return readBean(context, KEY_USER_INFO, UserInfoBean.class);
    }

    /** 香港手机号：8位，以5、6、8、9开头 */
    public static boolean isHKPhoneLegal(String phone) {
        return phone != null && HK_PHONE.matcher(phone).matches();
    }

    public static void savePrivacyStatus(Context context, boolean agreed) {
        PreferencesUtils.putBoolean(context, SP, KEY_PRIVACY, agreed);
    }

    public static boolean getPrivacyStatus(Context context) {
        return PreferencesUtils.getBoolean(context, SP, KEY_PRIVACY, false);
    }

    public static void saveProductAgreement(Context context, boolean agreed) {
        PreferencesUtils.putBoolean(context, SP, KEY_PRODUCT_AGREEMENT, agreed);
    }

    public static boolean getProductAgreement(Context context) {
        return PreferencesUtils.getBoolean(context, SP, KEY_PRODUCT_AGREEMENT, false);
    }

    public static void saveFirstRunning(Context context, boolean first) {
        PreferencesUtils.putBoolean(context, SP, KEY_FIRST_RUNNING, first);
    }

    // ---------------- 权限 ----------------

    public static SubscribeCache getSubscribeCache() {
        return SUBSCRIBE_CACHE;
    }

    /** 保存功能权限列表 */
    public static void putSubscribeConfig(Context context, SubscribeConfigBean config) {
        List<SubscribeConfigBean.FunBean> fun = config == null ? null : config.getFun();
        // Only the fun list is stored, not the whole config; a null config or a null list stores
        // an empty string.
        PreferencesUtils.putString(context, SP, KEY_FUN, fun == null ? "" : JsonUtil.beanToJson(fun));
    }

    /** 读出保存的功能权限列表，没有时为空列表 */
    public static List<SubscribeConfigBean.FunBean> getFunSubscribeConfig(Context context) {
        String json = PreferencesUtils.getString(context, SP, KEY_FUN, "");
        List<SubscribeConfigBean.FunBean> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The TypeToken keeps the element type, so Gson builds FunBean objects rather than
                // generic maps.
                list = JsonUtil.jsonToBeanList(json, new TypeToken<List<SubscribeConfigBean.FunBean>>() {
                }.getType());
            } catch (Exception e) {
                LogUtils.ERROR.e(TAG, "读取权限缓存失败>>" + e);
            }
        }
        // Missing or unparsable data returns a new empty list, so callers never get null.
        return list == null ? new ArrayList<>() : list;
    }

    // ---------------- 服务器与市场配置 ----------------

    public static void putAllUrlConfig(Context context, List<UrlConfigBean.Server> servers) {
        PreferencesUtils.putString(context, SP, KEY_SERVERS, servers == null ? "" : JsonUtil.beanToJson(servers));
        // Any new server list resets the current index to the first quote server.
        PreferencesUtils.putInt(context, SP, KEY_SERVER_INDEX, 0);
    }

    /** 全部服务器，没有时为空列表 */
    public static List<UrlConfigBean.Server> getServers(Context context) {
        String json = PreferencesUtils.getString(context, SP, KEY_SERVERS, "");
        List<UrlConfigBean.Server> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                list = JsonUtil.jsonToBeanList(json, new TypeToken<List<UrlConfigBean.Server>>() {
                }.getType());
            } catch (Exception e) {
                LogUtils.ERROR.e(TAG, "读取服务器配置失败>>" + e);
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    /** 行情服务器（serverType 为 1） */
    public static List<UrlConfigBean.Server> getQuoteServers(Context context) {
        List<UrlConfigBean.Server> quotes = new ArrayList<>();
        for (UrlConfigBean.Server server : getServers(context)) {
            // Null entries are skipped, and only servers with type 1 are kept.
            if (server != null && server.getServerType() == 1) {
                quotes.add(server);
            }
        }
        return quotes;
    }

    /** 当前使用的行情服务器，没有时为 null */
    public static UrlConfigBean.Server getUrlConfig(Context context) {
        List<UrlConfigBean.Server> quotes = getQuoteServers(context);
        if (quotes.isEmpty()) {
            return null;
        }
        int index = PreferencesUtils.getInt(context, SP, KEY_SERVER_INDEX, 0);
        // A stored index that is out of range falls back to the first quote server. Example: index
        // 3 with 2 quote servers gives 0.
        return quotes.get(index >= 0 && index < quotes.size() ? index : 0);
    }

    /**
     * 当前行情服务器出错：标记为出错并切换到下一台未出错的服务器；全部出错时清除标记重新轮换。
     * 没有其他服务器时返回 null。
     */
    public static synchronized UrlConfigBean.Server nextUrlConfig(Context context) {
        // Reads the full list, so that the error marks can be saved back with servers of every
        // type kept.
        List<UrlConfigBean.Server> all = getServers(context);
        List<UrlConfigBean.Server> quotes = new ArrayList<>();
        for (UrlConfigBean.Server server : all) {
            if (server != null && server.getServerType() == 1) {
                quotes.add(server);
            }
        }
        // With one quote server or none there is nowhere to switch to, so nothing is marked or
        // saved.
        if (quotes.size() < 2) {
            return null;
        }
        int index = PreferencesUtils.getInt(context, SP, KEY_SERVER_INDEX, 0);
        if (index < 0 || index >= quotes.size()) {
            index = 0;
        }
        // quotes holds the same objects as all, so this mark also ends up in the list saved below.
        quotes.get(index).setErrServer(true);
        int next = -1;
        // Checks the servers after the current one in circular order. Example: with 3 servers and
        // index 2, the candidates are 0 and then 1.
        for (int i = 1; i < quotes.size(); i++) {
            int candidate = (index + i) % quotes.size();
            if (!quotes.get(candidate).isErrServer()) {
                next = candidate;
                break;
            }
        }
        // Every other server has already failed, so their marks are cleared, the current one stays
        // marked, and the next server in order is chosen. Example: 3 servers all marked with index
        // 1 clear 0 and 2 and pick 2.
        if (next < 0) {
            for (int i = 0; i < quotes.size(); i++) {
                if (i != index) {
                    quotes.get(i).setErrServer(false);
                }
            }
            next = (index + 1) % quotes.size();
        }
        // Saves the marks and the index together; the index counts quote servers only, as
        // getUrlConfig expects.
        PreferencesUtils.putString(context, SP, KEY_SERVERS, JsonUtil.beanToJson(all));
        PreferencesUtils.putInt(context, SP, KEY_SERVER_INDEX, next);
        return quotes.get(next);
    }

    /** url 所属的行情服务器是否已标记出错 */
    public static boolean isErrServer(Context context, String url) {
        for (UrlConfigBean.Server server : getQuoteServers(context)) {
            // Matches on the full HTTP address built by getQuotationUrl; a url that matches no
            // server reports false.
            if (TextUtils.equals(getQuotationUrl(server), url)) {
                return server.isErrServer();
            }
        }
        return false;
    }

    /** 行情 HTTP 地址 */
    public static String getQuotationUrl(UrlConfigBean.Server server) {
        // Always a plain http address built from the server's ip and HTTP port.
        return "http://" + server.getIp() + ":" + server.getHttpPort() + ServerManager.path("quote");
    }

    /** 当前行情 HTTP 地址；未下发服务器时取设置文件中的地址 */
    public static String getQuotationUrl() {
        UrlConfigBean.Server server = getUrlConfig(BUtils.getApp());
        // When no quote server is stored, ServerManager supplies the address.
        return server == null ? ServerManager.httpUrl("quote") : getQuotationUrl(server);
    }

    /** 当前行情推送 websocket 地址 */
    public static String getQuotationPushUrl() {
        UrlConfigBean.Server server = getUrlConfig(BUtils.getApp());
        if (server == null) {
            return ServerManager.wsUrl("quote.ws");
        }
        // Uses the server port, not the HTTP port.
        return "ws://" + server.getIp() + ":" + server.getServerPort() + ServerManager.path("quote.ws");
    }

    /** 预警接口地址 */
    public static String getWarningUrl() {
        return ServerManager.httpUrl("warn");
    }

    /** 保存服务器下发的市场配置原文 */
    public static void putAllMarketConfig(Context context, String responseString) {
        PreferencesUtils.putString(context, SP, KEY_MARKET, responseString == null ? "" : responseString);
    }

    /** 读出保存的市场配置并填入 MarketUtils */
    public static void readMarketConfig(Context context) {
        String json = PreferencesUtils.getString(context, SP, KEY_MARKET, "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            UrlConfigBean bean = JsonUtil.jsonToBean(json, UrlConfigBean.class);
            if (bean != null) {
                // A parse error is logged and leaves MarketUtils unchanged.
                MarketUtils.fill(bean.getBms(), bean.getUms());
            }
        } catch (Exception e) {
            LogUtils.ERROR.e(TAG, "读取市场配置失败>>" + e);
        }
    }

    // ---------------- H5 ----------------

    /** H5 服务器地址：应用配置下发的优先，否则取设置文件中的地址 */
    public static String getH5ServerUrl(Context context) {
        com.cyvivio.app.main.user.bean.AppConfigBean config = ThemeUtil.getAppConfig(context);
        if (config != null && !TextUtils.isEmpty(config.getH5_SERVER())) {
            return config.getH5_SERVER();
        }
        return ServerManager.httpUrl("h5");
    }

    /** H5 页面地址，带上会话、主题与语言参数 */
    public static String getH5ServerCompleteUrl(Context context, String page) {
        // A page starting with "http" is used as it is; any other page is appended to the H5 base
        // address, and a null page gives the base alone.
        String url = page != null && page.startsWith("http") ? page : getH5ServerUrl(context) + (page == null ? "" : page);
        // Adds "?" or "&" depending on whether the url already has a query.
        return url + (url.contains("?") ? "&" : "?")
                + "sessionCode=" + getSessionCode(context)
                + "&theme=" + ThemeUtil.getThemeForHtml(context)
                + "&language=" + ThemeUtil.getLanguageForParams(context);
    }

    /** 广告页地址 */
    public static String getH5AdServerUrl(Context context, String page) {
        return getH5ServerUrl(context) + (page == null ? "" : page);
    }

    /**
     * Shared reader for JSON beans: an empty stored value and a parse failure both give null.
     */
    private static <T> T readBean(Context context, String key, Class<T> cls) {
        String json = PreferencesUtils.getString(context, SP, key, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonUtil.jsonToBean(json, cls);
        } catch (Exception e) {
            LogUtils.ERROR.e(TAG, "读取缓存失败>>" + e);
            return null;
        }
    }

    /**
     * 权限缓存：按账号写入文件，并可向服务器重新请求。
     */
    public static class SubscribeCache extends BeanCache<SubscribeConfigBean> {

        private static File file(Context context, String account) {
            // One file per account in the app's files directory, named after the account string
            // passed in.
            return new File(context.getFilesDir(), account + "_subscribe.txt");
        }

        @Override
        public synchronized void writeFileCache(Context context, String fileNameOnly) {
            try (FileOutputStream out = new FileOutputStream(file(context, fileNameOnly))) {
                // Writes a copy of beanList as one JSON array, taken while this method holds the
                // object's lock.
                out.write(JsonUtil.beanToJson(new ArrayList<>(beanList)).getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                LogUtils.ERROR.e(TAG, "写入权限缓存失败>>" + e);
            }
        }

        @Override
        public synchronized void readFileCache(Context context, String fileNameOnly) {
            File f = file(context, fileNameOnly);
            if (!f.exists()) {
                return;
            }
            try (FileInputStream in = new FileInputStream(f)) {
                // Reads the whole file; the loop handles short reads and stops early at the end of
                // the stream.
                byte[] data = new byte[(int) f.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) break;
                    read += n;
                }
                List<SubscribeConfigBean> list = JsonUtil.jsonToBeanList(new String(data, 0, read, StandardCharsets.UTF_8),
                        new TypeToken<List<SubscribeConfigBean>>() {
                        }.getType());
                // An empty or unparsable file leaves the current beans in place.
                if (list != null && !list.isEmpty()) {
                    beanList.clear();
                    beanList.addAll(list);
                }
            } catch (Exception e) {
                LogUtils.ERROR.e(TAG, "读取权限缓存失败>>" + e);
            }
        }

        /** 向服务器重新请求权限，成功后替换缓存并写入文件 */
        public void requestSubscriptionFromInternet(final Context context, final String account, String sessionCode, int mode) {
            LogUtils.DEBUG.d(TAG, "请求权限数据 mode=" + mode);
            new UserPresenter().requestSubscriptionConfig(sessionCode, new IUpdatable<SubscribeConfigBean>() {
                @Override
                public void onUpdateDataList(List<SubscribeConfigBean> list, int errorCode, String message) {
                    // Only the first bean of the response is used, and an empty response changes
                    // nothing.
                    if (list == null || list.isEmpty() || list.get(0) == null) {
                        return;
                    }
                    // Clear and add run under the same lock as the file read and write methods, so
                    // those never see the cache empty between the two steps.
                    synchronized (SubscribeCache.this) {
                        clear();
                        add(list.get(0));
                    }
                    // Runs after the lock is released; writeFileCache takes the lock again for its
                    // own copy.
                    writeFileCache(context, account);
                    // The preferences copy keeps only the fun list from this bean.
                    putSubscribeConfig(context, list.get(0));
                }

                @Override
                public void onUpdateEmptyList(String message) {
                    LogUtils.ERROR.e(TAG, "权限数据为空>>" + message);
                }

                @Override
                public void onUpdateError(int errorCode, String message) {
                    LogUtils.ERROR.e(TAG, "请求权限数据失败>>" + errorCode + "," + message);
                }
            });
        }
    }
}
