/*
 * settings() loads server.properties from assets once and caches it, and every address is built
 * from its host, port and path.<key> entries. Setters can override the info and plug-in servers,
 * whose getters otherwise fall back to the configured host. The brand picked at build time chooses
 * the organisation code.
 */
package com.cyvivio.util

import com.cyvivio.app.main.user.bean.H5AddressBean
import com.cyvivio.common.BUtils
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Properties

/**
 * 服务器地址、各平台密钥与应用品牌。
 * 地址全部读自随应用发布的 assets/server.properties（host、port 与各服务的路径前缀）。
 */
object ServerManager {

    /**
     * APP_ID is AppId.valueOf of the build flavor, which throws IllegalArgumentException when the
     * object is first used if no constant has that name.
     */
    enum class AppId { DEFAULT, CDTD, HUIY, GDD }

    const val SETTINGS_FILE = "server.properties"

    /** 当前应用品牌：构建时选定（-Dbrand，生成的 BuildConfig.FLAVOR） */
    var APP_ID: AppId = AppId.valueOf(com.cyvivio.BuildConfig.FLAVOR)

    /**
     * Stays null until a load succeeds, so a failed read is tried again on the next call.
     */
    private var settings: Properties? = null

    /** 读取设置文件；文件或 host、port 缺失时抛出 IllegalStateException */
    @Synchronized
    @JvmStatic
    fun settings(): Properties {
        settings?.let { return it }
        val p = try {
            BUtils.getApp().assets.open(SETTINGS_FILE).use { parse(it) }
        } catch (e: java.io.IOException) {
            throw IllegalStateException("cannot read $SETTINGS_FILE", e)
        }
        settings = p
        return p
    }

    /** 解析设置内容，必须给出 host 与 port */
    @JvmStatic
    fun parse(input: InputStream): Properties {
        val p = Properties()
        // Read as UTF-8, because Properties.load with a bare stream would decode as ISO-8859-1.
        p.load(InputStreamReader(input, Charsets.UTF_8))
        check(!p.getProperty("host").isNullOrBlank() && !p.getProperty("port").isNullOrBlank()) {
            "$SETTINGS_FILE must give host and port"
        }
        return p
    }

    /**
     * Both values are trimmed, so host=h and port=8080 give 'h:8080'; every call goes through
     * settings(), so an unreadable file throws here.
     */
    @JvmStatic
    fun host(): String = settings().getProperty("host").trim() + ":" + settings().getProperty("port").trim()

    @JvmStatic
    fun path(key: String): String = settings().getProperty("path.$key", "").trim()

    @JvmStatic
    fun httpUrl(key: String): String = "http://" + host() + path(key)

    @JvmStatic
    fun wsUrl(key: String): String = "ws://" + host() + path(key)

    /** 统一认证接口地址（以 / 结尾） */
    @get:JvmName("serverPathValue")
    val serverPath: String get() = httpUrl("auth")

    fun getServerPath(): String = serverPath

    /**
     * The renamed getters avoid a JVM signature clash with the explicit getServerPath and
     * getUnifyAuthUrl functions; both return httpUrl("auth").
     */
    @get:JvmName("unifyAuthUrlValue")
    val unifyAuthUrl: String get() = httpUrl("auth")

    fun getUnifyAuthUrl(): String = unifyAuthUrl

    private var mInfoServer: String? = null

    /** 资讯服务器（登录配置下发的 http://ip:port） */
    @get:JvmName("infoServerValue")
    @set:JvmName("infoServerValue")
    var infoServer: String
        get() = mInfoServer ?: ("http://" + host())
        set(value) {
            mInfoServer = value
        }

    fun setInfoServer(server: String) {
        infoServer = server
    }

    /** 资讯接口地址（以 / 结尾） */
    fun getInfoServiceUrl(): String = infoServer.trimEnd('/') + path("info")

    private var mPlugInServer: String? = null
    private var mLHBPlugInServer: String? = null

    /** 行情 PlugIn（大单）websocket */
    @get:JvmName("plugInServerValue")
    @set:JvmName("plugInServerValue")
    var plugInServer: String
        get() = mPlugInServer ?: wsUrl("plugin.ws")
        set(value) {
            mPlugInServer = value
        }

    fun setPlugInServer(server: String) {
        plugInServer = server
    }

    /** 龙虎榜 PlugIn websocket */
    @get:JvmName("lHBPlugInServerValue")
    @set:JvmName("lHBPlugInServerValue")
    var lHBPlugInServer: String
        get() = mLHBPlugInServer ?: wsUrl("lhb.ws")
        set(value) {
            mLHBPlugInServer = value
        }

    fun setLHBPlugInServer(server: String) {
        lHBPlugInServer = server
    }

    val lhbWSServer: String get() = lHBPlugInServer

    /** H5 各品牌页面地址，由服务器下发 */
    @set:JvmName("h5AddressImpValue")
    var h5AddressImp: H5AddressBean? = null

    fun setH5AddressImp(bean: H5AddressBean?) {
        h5AddressImp = bean
    }

    /**
     * Only 'true' in any letter case turns logging on; a missing key or any other value gives
     * false.
     */
    fun isPrintLog(): Boolean = settings().getProperty("print.log", "false").trim().toBoolean()

    /** 机构编码，按品牌区分 */
    fun getOrgCode(): String = when (APP_ID) {
        AppId.CDTD -> "cdtd"
        AppId.HUIY -> "huiy"
        AppId.GDD -> "gdd"
        else -> "cyvivio"
    }

    @get:JvmName("customerServiceTelValue")
    val customerServiceTel: String get() = "400-000-0000"

    fun getCustomerServiceTel(): String = customerServiceTel

    // 第三方平台密钥：此处不带真实密钥，使用时由发布配置填入
    val wxAppId: String = "YOUR_WX_APP_ID"

    fun getWxSecretId(): String = "YOUR_WX_SECRET"

    val wxWorkCorpid: String = "YOUR_WXWORK_CORPID"
    val wxWorkSecret: String = "YOUR_WXWORK_SECRET"
    val wxWorkAgentId: String = "YOUR_WXWORK_AGENTID"
    val wxWorkSchema: String = "YOUR_WXWORK_SCHEMA"

    fun getOneKeyLoginSecret(): String = "YOUR_ONE_KEY_LOGIN_SECRET"
}
