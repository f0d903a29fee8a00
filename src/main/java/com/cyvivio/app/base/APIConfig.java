/*
 * Static holder for the app's API paths, server addresses and fixed app settings. The endpoint
 * path constants are appended to getServerPath. The address and org-code getters all read from
 * ServerManager at call time, so no value is cached here.
 */
package com.cyvivio.app.base;

import android.content.pm.PackageInfo;

import com.cyvivio.common.BUtils;
import com.cyvivio.util.ServerManager;

/**
 * 接口地址与应用配置。地址来自 ServerManager 读取的 assets/server.properties。
 */
public final class APIConfig {
    /** 获取验证码 */
    public static final String GET_CODE = "/user/get_code";
    /** 服务器信息 */
    public static final String SERVER_INFO = "/config/server_info";
    /** 权限信息 */
    public static final String SUBSCRIBE_INFO = "/config/subscribe_info";
    /** 应用配置 */
    public static final String APP_CONFIG = "/config/app_config";
    /** 刷新会话 */
    public static final String REFRESH_SESSION = "/user/refresh_session";
    /** 查询版本 */
    public static final String QUERY_PRODUCT = "/product/query_product";

    /** 标题栏渐变方向 */
    private static final int GRADIENT_NONE = 0, GRADIENT_LEFT = 1, GRADIENT_TOP = 2, GRADIENT_RIGHT = 3, GRADIENT_BOTTOM = 4;
    /**
     * Fixed at GRADIENT_NONE, so each of the four isGradientAngleFrom checks below returns false.
     */
    private static final int GRADIENT_ANGLE = GRADIENT_NONE;

    /**
     * The private constructor leaves the class with static members only.
     */
    private APIConfig() {
    }

    /** 业务接口地址，请求路径以 / 开头接在其后 */
    public static String getServerPath() {
        return ServerManager.httpUrl("api");
    }

    /** 大单（行情 PlugIn）websocket 地址 */
    public static String getBigOrderServerWebSocketPath() {
        return ServerManager.INSTANCE.plugInServerValue();
    }

    /** 期指预警接口地址 */
    public static String getFutureIndexWarnUrl() {
        return ServerManager.httpUrl("warn");
    }

    public static String getOrgCode() {
        return ServerManager.INSTANCE.getOrgCode();
    }

    public static String getChannelType() {
        return "android";
    }

    public static String getProductKey() {
        // The org code is appended to a fixed prefix ending in an underscore, so org code abc
        // gives a key ending in _abc.
        return "cyvivio_" + ServerManager.INSTANCE.getOrgCode();
    }

    public static String getUUIDSuffix() {
        // An underscore plus the lowercased name() of the APP_ID value, e.g. a constant named DEMO
        // gives _demo.
        return "_" + ServerManager.INSTANCE.getAPP_ID().name().toLowerCase();
    }

    /** 游客账号 */
    public static String getGuestAccount() {
        return "guest";
    }

    public static String getCustomerServiceTel() {
        return ServerManager.INSTANCE.getCustomerServiceTel();
    }

    /** 港股延时行情的分钟数 */
    public static int getHKDelayQuotationMinutes() {
        // A constant 15, not read from the server.
        return 15;
    }

    /** 应用版本名 */
    public static String getVersion() {
        // Any failure of the package lookup and a null versionName both yield an empty string, so
        // callers never receive null.
        try {
            PackageInfo info = BUtils.getApp().getPackageManager().getPackageInfo(BUtils.getApp().getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isGradientAngleFromLeft() {
        return GRADIENT_ANGLE == GRADIENT_LEFT;
    }

    public static boolean isGradientAngleFromTop() {
        return GRADIENT_ANGLE == GRADIENT_TOP;
    }

    public static boolean isGradientAngleFromRight() {
        return GRADIENT_ANGLE == GRADIENT_RIGHT;
    }

    public static boolean isGradientAngleFromBottom() {
        return GRADIENT_ANGLE == GRADIENT_BOTTOM;
    }
}
