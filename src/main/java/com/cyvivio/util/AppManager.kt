/*
 * Per-app configuration keyed on ServerManager.APP_ID. Each function switches on the current app
 * and returns fragments, tab titles, layout ids, feature switches, default indexes or H5 links,
 * with an else branch for any app not listed. The name and flag constants feed getFragmentByName
 * and getFragmentByFlag, which build a new fragment or return null. getMarketPageTabs and
 * getMarketPageFragments must agree in length and order. getH5Url joins the service address, a
 * page path from the app's URL map and the session code, and getContentUrl and getLiveRoomUrl
 * append their own parameters to that result. Nothing is cached, so every call reads APP_ID again.
 */
package com.cyvivio.util

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.home.GddHomeFragment
import com.cyvivio.app.main.home.HomePagerFragment
import com.cyvivio.app.main.home.HomeWebFragment
import com.cyvivio.app.main.home.HyHomeFragment
import com.cyvivio.app.main.home.TdHomeFragment
import com.cyvivio.app.main.index.entity.IndexCacheData
import com.cyvivio.app.main.info.fragment.AStockWebInfoFragment
import com.cyvivio.app.main.info.fragment.HKInfoFragment
import com.cyvivio.app.main.market.chart.utils.IndexMathTool
import com.cyvivio.app.main.market.feature.fragment.StrategyPickingStock
import com.cyvivio.app.main.market.feature.fragment.TdIntelligentSelectionFragment
import com.cyvivio.app.main.market.fragment.AgreementSigningFragment
import com.cyvivio.app.main.market.fragment.BigViewPointFragment
import com.cyvivio.app.main.market.fragment.BvpProductOrderFragment
import com.cyvivio.app.main.market.fragment.BvpProductPayResultFragment
import com.cyvivio.app.main.market.fragment.ChoosePoolFragment
import com.cyvivio.app.main.market.fragment.DragonTigerStockFragment
import com.cyvivio.app.main.market.fragment.FinancialWisdomThrowFragment
import com.cyvivio.app.main.market.fragment.GemMarketFragment
import com.cyvivio.app.main.market.fragment.HSBlockFragment
import com.cyvivio.app.main.market.fragment.HSMarketFragmentKt
import com.cyvivio.app.main.market.fragment.HyCourseFragment
import com.cyvivio.app.main.market.fragment.HyHSMarketFragmentKt
import com.cyvivio.app.main.market.fragment.InvestChanceFragment
import com.cyvivio.app.main.market.fragment.KcMarketFragment
import com.cyvivio.app.main.market.fragment.MarketFragment
import com.cyvivio.app.main.market.fragment.NorthFundFragment
import com.cyvivio.app.main.market.fragment.RealTimeFragment
import com.cyvivio.app.main.market.fragment.RediscFragment
import com.cyvivio.app.main.market.fragment.RiseLimitObserveFragment
import com.cyvivio.app.main.market.fragment.npage.AllHSBlockFragment
import com.cyvivio.app.main.optional.fragment.HyOptionalFragment
import com.cyvivio.app.main.optional.fragment.OptionalFragment
import com.cyvivio.app.main.user.fragment.AccountSecurityFragment
import com.cyvivio.app.main.user.fragment.HyUserFragment
import com.cyvivio.app.main.user.fragment.TdUserFragment
import com.cyvivio.app.main.user.fragment.UserFragment
import com.cyvivio.app.main.user.fragment.VerificationCodeFragment
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.BUtils
import com.velvono.util.EncryptUtil
import com.velvono.util.UIUtils

/**
 * 保存一些在操作中需要用到的Tag
 */
const val INDEX_GGCP = "个股操盘"
/**
 * These values are the exact index names written as literals in getDefaultIndexList, so editing a
 * constant here does not rename the matching list entry.
 */
const val INDEX_JGDP = "机构底牌"
const val INDEX_SYZF = "谁与争锋"
const val INDEX_ZSBD = "钻石波段"

/**
 * 各应用内某些通用的配置
 *
 */
object AppManager {
    /**
     * Names accepted by getFragmentByName. A name not listed there yields null.
     */
    const val SIGN_AGREEMENT = "agreement_signing_fragment"
    const val REAL_TIME_FRAGMENT = "real_time_fragment"
    const val HS_BLOCK = "hs_block_fragment"
    const val BIG_VIEW_PRODUCT_ORDER = "product_order_fragment"
    const val REDISC_FRAGMENT = "redisc_fragment"
    const val ACCOUNT_SECURITY = "account_security_setting"
    const val PRODUCT_PAY_RESULT = "product_pay_result_fragment"

    /**
     * Page keys passed to getH5Url as api. Each string is looked up in tdUrlMap for CDTD and GDD
     * and in hyUrMap for HUIY, whatever prefix the constant has.
     */
    const val H5_TD_DAILY_REPORTS = "dailyReports"
    const val H5_TD_KLINE = "kline"
    const val H5_TD_PRIVATE_SECRETS = "privateSecrets"
    const val H5_TD_LIMIT_BOARD = "limitBoard"
    const val H5_TD_VIDEO = "video"
    const val H5_TD_INFO_CONTENT = "infoContent"

    /**
     * getLiveRoomUrl uses H5_HY_LIVE_ROOM for every app, so for CDTD and GDD this HY key is looked
     * up in tdUrlMap.
     */
    const val H5_HY_FINANCE_ANALYSIS = "financeAnalysis"
    const val H5_HY_REVIEW_DETAILS = "reviewDetails"
    const val H5_HY_LIVE_ROOM = "liveRoom"
    const val H5_HY_HISTORY = "history"
    const val H5_HY_RECORD_DETAILS = "recordDetails"
    const val H5_HY_TALENT_SHOW = "talentShow"
    const val H5_HY_STOCK_INSPEC = "stockInspec"
    const val H5_HY_MARKET_MOVEMENT = "marketMovement"
    const val H5_HY_LATENT_DIARIES = "latentDiaries"
    /**
     * Same string as H5_TD_INFO_CONTENT, so both resolve the same key in the URL maps.
     */
    const val H5_HY_INFO_CONTENT = "infoContent"
    const val H5_HY_REALTIME = "realTime"
    const val H5_HY_MESSAGE_CENTER = "messageCentre"
    const val H5_HY_MAILBOX = "mailbox"
    const val H5_HY_OFFICE = "office"
    const val H5_HY_DAILY_PICKS = "dailyPicks"
    const val H5_HY_INVESTMENT = "investment"
    const val H5_HY_REDISC = "redisc"
    const val H5_HY_FORWARD_EVENTS = "forwardEvents"
    const val H5_HY_MY_COIN = "myCoin"
    const val H5_HY_MY_ORDER = "myOrder"
    const val H5_HY_NEWS_DETAILS = "newsDetails"
    const val H5_HY_CUSTOMER_SERVICE_MSG = "customerServiceMessage"
    const val H5_HY_VIP_CONSULTATION = "vipConsultation"
    const val H5_HY_PROPOSAL = "proposal"
    const val H5_HY_OPTIONAL_NEWS_BULLETIN = "newsBulletin"
    const val H5_HY_DOWNLOAD = "download"
    // H5地址前缀
    const val H5_SERVICE_PATH = "serviceIp"

    /**
     * 根据名称获取对应的fragment实例
     */
    fun getFragmentByName(name: String): BaseFragment? {
        // Unknown names, including "", return null, so callers must handle null. Each match
        // creates a new instance.
        return when (name) {
            // Only these seven names have branches, and the name constants must stay distinct; if
            // two were equal, the later branch would never be reached.
            BIG_VIEW_PRODUCT_ORDER -> {
                BvpProductOrderFragment()
            }

            SIGN_AGREEMENT -> {
                AgreementSigningFragment()
            }
            REAL_TIME_FRAGMENT -> {
                // REAL_TIME and REDISC are built through a create() factory, not the plain
                // constructor used by the other branches.
                RealTimeFragment.create()
            }
            REDISC_FRAGMENT -> {
                RediscFragment.create()
            }
            ACCOUNT_SECURITY -> {
                AccountSecurityFragment()
            }

            // This is the same fragment class that HUIY places last in getMarketPageFragments;
            // each call still builds its own instance.
            HS_BLOCK -> {
                HSBlockFragment()
            }

            PRODUCT_PAY_RESULT -> {
                BvpProductPayResultFragment()
            }

            else -> null
        }
    }

    /**
     * 主页项目对应的底部导航栏
     */
    fun getMainMenuFragments(): List<Fragment> {
        // Each call returns new fragment instances in bottom navigation order. Apps not matched
        // below fall back to the standard five-tab set.
        return when (ServerManager.APP_ID){
            // Every app gets five tabs. The fourth CDTD tab is a HomeWebFragment keyed by
            // H5_TD_VIDEO.
            ServerManager.AppId.CDTD ->{
                mutableListOf(
                    TdHomeFragment(),
                    MarketFragment(),
                    TdIntelligentSelectionFragment(),
                    HomeWebFragment.create(
                        H5_TD_VIDEO
                    ),
                    TdUserFragment()
                )
            }

            // HUIY puts HyOptionalFragment second and MarketFragment third, while CDTD and GDD put
            // MarketFragment second.
            ServerManager.AppId.HUIY ->{
                mutableListOf(
                    HyHomeFragment(),
                    HyOptionalFragment(),
                    MarketFragment(),
                    HomeWebFragment.create(H5_HY_VIP_CONSULTATION),
                    HyUserFragment()
                )
            }

            // GDD reuses the HUIY key H5_HY_VIP_CONSULTATION, although getH5Url reads tdUrlMap for
            // GDD; if that key reaches getH5Url, it must exist in tdUrlMap.
            ServerManager.AppId.GDD ->{
                mutableListOf(
                    GddHomeFragment(),
                    MarketFragment(),
                    StrategyPickingStock(),
                    HomeWebFragment.create(H5_HY_VIP_CONSULTATION),
                    UserFragment()
                )
            }
            else -> {//普通版
                // Any APP_ID other than CDTD, HUIY and GDD gets this set, which starts with
                // HomePagerFragment.
                mutableListOf(
                    HomePagerFragment(),
                    HKInfoFragment(),
                    StrategyPickingStock(),
                    MarketFragment(),
                    UserFragment()
                )
            }
        }
    }

    /**
     * 市场页顶部Tab名称列表
     */
    fun getMarketPageTabs(): List<String> {
        // The application context is used only to resolve the title strings, so the titles follow
        // the app's current resources.
        val app = BUtils.getApp()

        // Tab order and count must match getMarketPageFragments for the same app, since tab i is
        // paired with fragment i. HUIY has the block tab last and no optional tab; other apps
        // start with the optional tab.
        return when (ServerManager.APP_ID){
            ServerManager.AppId.HUIY ->{
                mutableListOf(
                    UIUtils.getString(app, R.string.stock_hs2),
                    UIUtils.getString(app, R.string.stock_gem),
                    UIUtils.getString(app, R.string.stock_kc),
                    UIUtils.getString(app, R.string.stock_block)
                )
            }
            else -> {
                // Optional comes first here, matching OptionalFragment at index 0 of the else list
                // in getMarketPageFragments; the HS tab is index 1 in both.
                mutableListOf(
                    UIUtils.getString(app, R.string.stock_optional),
                    UIUtils.getString(app, R.string.stock_hs2),
                    UIUtils.getString(app, R.string.stock_gem),
                    UIUtils.getString(app, R.string.stock_kc)
                )
            }
        }
    }

    /**
     *  市场页面各个Tab对应的Fragment列表
     */
    fun getMarketPageFragments(): List<BaseFragment> {
        val bundle = Bundle()
        // Each call builds new fragment instances and a new Bundle. Only the HS market fragment
        // gets "need_request_data" = true.
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY -> {
                // HUIY places HyHSMarketFragmentKt at index 0, where its tab list puts stock_hs2.
                val hsMarketFragment = HyHSMarketFragmentKt()
                // The Bundle is set as arguments before the fragment is placed in the list, so it
                // is present when the fragment is first created.
                bundle.putBoolean("need_request_data", true)
                hsMarketFragment.arguments = bundle
                mutableListOf(
                    hsMarketFragment,
                    GemMarketFragment(),
                    KcMarketFragment(),
                    HSBlockFragment()
                )
            }
            else -> {
                // Here the HS fragment sits at index 1, after OptionalFragment, matching stock_hs2
                // at index 1 of the tab list.
                val hsMarketFragment = HSMarketFragmentKt()
                bundle.putBoolean("need_request_data", true)
                hsMarketFragment.arguments = bundle
                mutableListOf(
                    OptionalFragment(),
                    hsMarketFragment,
                    GemMarketFragment(),
                    KcMarketFragment()
                )
            }
        }
    }

    /**
     * Only HUIY uses its own optional layout. All other apps share the default layout.
     */
    fun getOptionalLayoutId(): Int =
            when (ServerManager.APP_ID) {

                ServerManager.AppId.HUIY -> R.layout.fragment_hy_optional

                else -> R.layout.fragment_optional
            }

    /**
     * Returns 10 for every app, GDD included.
     */
    fun getChartMarginRightScale(): Int {
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.GDD -> 10
            else -> 10
        }
    }

    fun isOptionalPctBackgroundPaint(): Boolean {
        return when (ServerManager.APP_ID) {
            // Only HUIY turns this off; unknown apps fall into else and get true.
            ServerManager.AppId.HUIY -> false
            else -> true
        }
    }

    fun isOptionalTitleVisible(): Boolean {
        return when (ServerManager.APP_ID) {
            // This is the inverse of isOptionalPctBackgroundPaint, with only HUIY getting true.
            ServerManager.AppId.HUIY -> true
            else -> false
        }
    }

    //是否显示所有周期的K线
    fun isShowAllKline(): Boolean {
        // Returns false for every app.
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY -> false
            else -> false
        }
    }

    /**
     * Returns a new AStockWebInfoFragment for every app.
     */
    fun getHSStockInfoPage(): BaseFragment {
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.GDD -> AStockWebInfoFragment()

            else -> AStockWebInfoFragment()
        }
    }

    fun isStockNewsTabUseRadio(): Boolean {
        return when (ServerManager.APP_ID) {
            // CDTD, GDD and HUIY all get false, and any other app gets true.
            ServerManager.AppId.CDTD,
            ServerManager.AppId.GDD,
            ServerManager.AppId.HUIY -> false

            else -> true
        }
    }

    /**
     * 股票新闻列表中的股票类型，0：无，1：沪深，2：港股
     */
    fun getStockTypeInStockNews(): Int {
        // Returns 1 for every app, which is the Shanghai/Shenzhen type in the doc above.
        return when (ServerManager.APP_ID) {
            else -> 1
        }
    }

    /**
     * 根据flag获取对应的fragment实例
     */
    fun getFragmentByFlag(flag: Int): BaseFragment? {
        // Any flag without a case returns null. Each FLAG_ value must stay distinct, or a later
        // branch becomes unreachable.
        return when (flag) {
            // 涨停观察
            FLAG_RISE_LIMIT_OBSERVE -> RiseLimitObserveFragment()
            // 北向资金
            FLAG_NORTH_FUND -> NorthFundFragment()
            // 龙虎榜
            FLAG_HY_DRAGON_TIGER_STOCK -> DragonTigerStockFragment()
            // 投资机会
            FLAG_HY_INVEST_CHANCE -> InvestChanceFragment()
            // 重大观点
            FLAG_HY_BIG_VIEW_POINT -> BigViewPointFragment()
            // 课程分享
            FLAG_HY_COURSE -> HyCourseFragment()
            // 选池
            FLAG_HY_PATTERN_CHOOSE -> ChoosePoolFragment()
            // 验证码
            FLAG_INPUT_VERIFICATION -> VerificationCodeFragment()
            // 所有沪深板块
            FLAG_ALL_HS_BLOCK -> AllHSBlockFragment()
            // 财智投掷
            FLAG_HY_WEALTH_WISDOM_INVESTMENT -> FinancialWisdomThrowFragment()

            else -> null
        }
    }

    /**
     * Same values as the literals in isHSBlockID.
     */
    const val BLOCK_ID_HS_AREA: Int = 31000
    const val BLOCK_ID_HS_CONCEPT: Int = 32000
    const val BLOCK_ID_HS_INDUSTRY = 33000

    // 是否启用自定义配色
    fun isCustomStyleEnable(): Boolean {
        // Returns true for every app.
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.CDTD,
            ServerManager.AppId.GDD -> true

            else -> true
        }
    }

    /**
     * 获取指标中文名称：By指标的key
     */
    fun getIndexName(key: String): String {
        // Keys are case-sensitive and the expected case differs per app: HUIY uses lower case, the
        // others upper case. Any unmatched key, including "", gives "".
        return when (ServerManager.APP_ID) {
            // For example, "DXCZ" gives the CDTD name here, but under HUIY it gives "" because
            // only "dxcz" matches there.
            ServerManager.AppId.CDTD -> {
                when (key) {
                    "DXCZ" -> "短线掘金"
                    "ZXCZ" -> "波段王者"
                    else -> ""
                }
            }
            // HUIY's name for dxcz differs from the default branch's name for DXCZ, while its zxcz
            // name matches the default. The string "dxcz" is also the code given to SKILL_DXCP in
            // every branch of getIndexPermissionMap.
            ServerManager.AppId.HUIY -> {
                when (key) {
                    "dxcz" -> "短线操盘"
                    "zxcz" -> "中线操作"
                    else -> ""
                }
            }
            // GDD knows only "ZXCZ", so "DXCZ" returns "" for this app.
            ServerManager.AppId.GDD -> {
                when (key) {
                    "ZXCZ" -> "中线操作"
                    else -> ""
                }
            }
            else -> {
                // Unknown apps use the same upper-case keys as CDTD, but their DXCZ name differs
                // from the CDTD one.
                when (key) {
                    "DXCZ" -> "短线操作"
                    "ZXCZ" -> "中线操作"
                    else -> ""
                }
            }
        }
    }

    /**
     * These flag values are matched in getFragmentByFlag and must not collide with each other.
     */
    const val FLAG_RISE_LIMIT_OBSERVE = 70555
    const val FLAG_NORTH_FUND = 70777
    const val FLAG_HY_DRAGON_TIGER_STOCK = 70999

    const val FLAG_HY_INVEST_CHANCE = 71111
    const val FLAG_HY_BIG_VIEW_POINT = 71333
    const val FLAG_HY_COURSE = 71555
    const val FLAG_HY_PATTERN_CHOOSE = 71777
    const val FLAG_INPUT_VERIFICATION = 71999
    /**
     * The flag values are not in numeric order, and this one is the lowest; getFragmentByFlag
     * relies only on them being distinct.
     */
    const val FLAG_ALL_HS_BLOCK = 70333
    const val FLAG_HY_WEALTH_WISDOM_INVESTMENT = 72333

    /**
     * 获取默认指标
     */
    fun getDefaultIndexList(): MutableList<IndexCacheData> {
        // List order is the order returned to callers. The second argument is a per-index boolean
        // flag, set separately for each app.
        return when (ServerManager.APP_ID) {
            // Each CDTD entry beyond MA through WR (个股操盘, 庄家抬轿, the two SKILL_ names, 机构底牌, 三线狙底
            // and 红黄共振) has a code in the CDTD branch of getIndexPermissionMap. MA through WR have
            // no code there.
            ServerManager.AppId.CDTD -> {
                mutableListOf(
                    IndexCacheData("MA", true),
                    IndexCacheData("MACD", false),
                    IndexCacheData("KDJ", false),
                    IndexCacheData("BOLL", false),
                    IndexCacheData("成交量", false),
                    IndexCacheData("RSI", false),
                    IndexCacheData("BIAS", false),
                    IndexCacheData("WR", false),
                    IndexCacheData("个股操盘", false),
                    IndexCacheData("庄家抬轿", false),
                    IndexCacheData(IndexMathTool.SKILL_DXCP, true),
                    IndexCacheData("机构底牌", true),
                    IndexCacheData(IndexMathTool.SKILL_ZXCP, true),
                    IndexCacheData("三线狙底", false),
                    IndexCacheData("红黄共振", false)
                )
            }

            // Under HUIY, 谁与争锋 and 钻石波段 are listed with true but have no entry in the HUIY
            // permission map. SKILL_DXCP, 箱体, 三线狙底, 红黄共振 and 趋势跟踪 do have entries.
            ServerManager.AppId.HUIY -> {
                mutableListOf(
                    IndexCacheData("MA", true),
                    IndexCacheData("MACD", false),
                    IndexCacheData("KDJ", false),
                    IndexCacheData("BOLL", false),
                    IndexCacheData("成交量", false),
                    IndexCacheData("RSI", false),
                    IndexCacheData("BIAS", false),
                    IndexCacheData("WR", false),
                    IndexCacheData(IndexMathTool.SKILL_DXCP, true),
                    IndexCacheData("箱体", true),
                    IndexCacheData("三线狙底", false),
                    IndexCacheData("红黄共振", false),
                    IndexCacheData("趋势跟踪", false),
                    IndexCacheData("谁与争锋", true),
                    IndexCacheData("钻石波段", true)
                )
            }

            else -> {
                // The default list places KDJ before MACD, unlike CDTD and HUIY. Every entry
                // except MA, KDJ, MACD and 成交量 has a code in the default permission map.
                mutableListOf(
                    IndexCacheData("MA", true),
                    IndexCacheData("KDJ", false),
                    IndexCacheData("MACD", false),
                    IndexCacheData(IndexMathTool.SKILL_DXCP, true),
                    IndexCacheData(IndexMathTool.SKILL_ZXCP, true),
                    IndexCacheData("操盘提醒", false),
                    IndexCacheData("庄家抬轿", false),
                    IndexCacheData("成交量", false),
                    IndexCacheData("主力吸筹", false),
                    IndexCacheData("箱体", true),
                    IndexCacheData("金盾指标", true),
                    IndexCacheData("机构拉抬", false),
                    IndexCacheData("超跌反弹", false),
                    IndexCacheData("洗盘结束", false),
                    IndexCacheData("游击涨停", false),
                    IndexCacheData("逆势强龙", false),
                    IndexCacheData("主战系统", true)
                )
            }
        }
    }

    /**
     * 获取指标权限映射
     */
    fun getIndexPermissionMap(): MutableMap<String, String> {
        // A linked map keeps insertion order, so iteration follows the order of the put calls
        // below. Each key is an index display name and each value is its permission code. Names
        // missing here have no entry, and a repeated put would overwrite the earlier code.
        return linkedMapOf<String, String>().apply {
            // APP_ID is read once while the new map is filled; the when only decides which put
            // calls run.
            when (ServerManager.APP_ID) {
                ServerManager.AppId.CDTD -> {
                    put("个股操盘", "ZB_GGCP")
                    put("庄家抬轿", "zjtj")
                    put(IndexMathTool.SKILL_DXCP, "dxcz")
                    put("机构底牌", "ZB_GGJGCB")
                    // CDTD gives SKILL_ZXCP the code "ZXCZ", while the default branch gives it
                    // "zxcz"; each code is stored exactly as written.
                    put(IndexMathTool.SKILL_ZXCP, "ZXCZ")
                    put("三线狙底", "sxzd")
                    put("红黄共振", "hhgz")

                }

                ServerManager.AppId.HUIY -> {
                    put(IndexMathTool.SKILL_DXCP, "dxcz")
                    put("箱体", "jt")
                    put("三线狙底", "sxzd")
                    put("红黄共振", "hhgz")
                    put("趋势跟踪", "qsgz")
                }

                else -> {
                    put(IndexMathTool.SKILL_DXCP, "dxcz")
                    put(IndexMathTool.SKILL_ZXCP, "zxcz")
                    put("操盘提醒", "cptx")
                    put("庄家抬轿", "zjtj")
                    put("三线狙底", "sxzd")
                    put("趋势跟踪", "qsgz")
                    // 拐点预测, 三线狙底, 趋势跟踪 and 红黄共振 have codes here but do not appear in the default
                    // branch of getDefaultIndexList.
                    put("拐点预测", "gdyc")
                    put("红黄共振", "hhgz")
                    put("金盾指标", "jdzb")
                    put("箱体", "jt")
                    put("主力吸筹", "zlxc")
                    put("机构拉抬", "tszb-jglt")
                    put("洗盘结束", "tszb-xpjs")
                    put("游击涨停", "tszg-yjzt")
                    put("逆势强龙", "tszg-nsql")
                    put("超跌反弹", "tszg-cdft")
                    put("主战系统", "zzxt")
                }
            }
        }
    }

    /**
     * 指标衍生域tab是否显示边角
     */
    fun isTabUnderlineHasCorner(): Boolean {
        return when (ServerManager.APP_ID) {
            // Only CDTD returns false; an unknown app gets true, like HUIY and GDD.
            ServerManager.AppId.CDTD -> false
            else -> true
        }
    }

    /**
     * 免责声明是否只显示在关于里面
     */
    fun isDisclaimersOnlyInAbout(): Boolean {
        return when (ServerManager.APP_ID) {
            // Only the three named apps return true, and any other APP_ID falls into else and gets
            // false.
            ServerManager.AppId.CDTD,
            ServerManager.AppId.GDD,
            ServerManager.AppId.HUIY -> true

            else -> false
        }
    }

    //注册按钮默认不可点击
    fun isRegisterEnable(): Boolean {
        return when (ServerManager.APP_ID) {
            // HUIY and GDD get true and all other apps get false. The mobile login, registration
            // protocol, area choice, one-key login and protocol check switches below give these
            // two apps the opposite value, false.
            ServerManager.AppId.HUIY,
            ServerManager.AppId.GDD -> true

            else -> false
        }
    }

    //登录界面的验证码登录是否开放
    fun isMobileLoginEnable(): Boolean {
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY,
            ServerManager.AppId.GDD -> false

            else -> true
        }
    }

    /**
     * Returns true regardless of app.
     */
    fun isUseUnifyAuthService():Boolean{
        return true
    }

    //注册提交时是否需要同意协议
    fun isRegisterProtocolEnable(): Boolean {
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY,
            ServerManager.AppId.GDD -> false

            else -> true
        }
    }

    //注册界面是否可以选择手机号归属地
    fun isChooseAreaSupport(): Boolean {
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY,
            ServerManager.AppId.GDD -> false

            else -> true
        }
    }

    //忘记密码的页面
    fun getForgetPwdLayout(): Int {
        return when (ServerManager.APP_ID) {
            // Only HUIY has its own forget-password layout; every other app shares
            // activity_forget_password.
            ServerManager.AppId.HUIY -> R.layout.activity_hy_modify_forget_pwd

            else -> R.layout.activity_forget_password
        }
    }

    //CustomCircleButton控件默认的高度
    fun getCustomCircleButtonHeightInDp(): Int {
        // Only HUIY sets a height of 38. Other apps get 0.
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY -> 38
            else -> 0
        }
    }

    //一键登录是否可用
    fun isOneKeyLoginEnable(): Boolean {
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY,
            ServerManager.AppId.GDD -> false

            else -> true
        }
    }

    //登录是否需要勾选协议
    fun isProtocolCheckNeeded(): Boolean {
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY,
            ServerManager.AppId.GDD -> false

            else -> true
        }
    }

    //进入登录页后，整个流程是否要忽略权限申请
    //true:直接去登录
    fun ignorePermission(): Boolean {
        // Returns true for every app, so login goes straight ahead.
        return when (ServerManager.APP_ID) {
            else -> true
        }
    }

    //自动登录开关
    fun isAutoLoginEnable(context: Context): Boolean {
        // For HUIY and GDD, auto login follows the saved-password setting. Other apps always
        // return true.
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY -> {
                //如果保存了密码
                AccountUtil.isSavePwd(context)
            }
            ServerManager.AppId.GDD -> {
                //如果保存了密码
                AccountUtil.isSavePwd(context)
            }

            else -> true
        }
    }

    /**
     * 沪股通客户端是否默认登录
     * true：交易密码方式默认登录
     * false： 选择账号登录
     */
    fun isHKMobileDefault(): Boolean {
        // Returns false for every app.
        return when (ServerManager.APP_ID) {
            else -> false
        }
    }

    //密码是否MD5加密
    fun isPwdInMd5(): Boolean {
        // Returns false for every app.
        return when (ServerManager.APP_ID) {
            else -> false
        }
    }

    //登录页面密码文本框默认字符串
    fun getDefaultPwd(context: Context, account: String): String {
        // Only HUIY and GDD prefill the password, and only when saving is switched on. Every other
        // app, and the not-saved case, gets "".
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY -> {
                //如果保存了密码
                if (AccountUtil.isSavePwd(context)) {
                    val pwd = AccountUtil.getAESPwd(context)
                    // The saved password is decrypted with the MD5 of the account as the key. So
                    // the same account string used when saving must be passed here, or decryption
                    // will not restore it.
                    AppUtil.simpleDecryptAES(EncryptUtil.encryptByMd5(account), pwd)
                } else {
                    ""
                }
            }

            ServerManager.AppId.GDD -> {
                //如果保存了密码
                if (AccountUtil.isSavePwd(context)) {
                    // This uses the same key derivation as the HUIY branch, so the same account
                    // string must be passed here as when the password was saved.
                    val pwd = AccountUtil.getAESPwd(context)
                    AppUtil.simpleDecryptAES(EncryptUtil.encryptByMd5(account), pwd)
                } else {
                    ""
                }
            }

            else -> ""
        }
    }

    //十字星是否要再收盘价处(true)，还是实际值处(false)
    fun isCrossLineInClose(): Boolean {
        // Returns true for every app, placing the crosshair at the close price.
        return when (ServerManager.APP_ID) {
            else -> true
        }
    }

    //获取H5链接
    fun getH5Url(api: String): String {
        // Without an H5 address source every link is an empty string, and callers that append
        // "&..." get a string that starts with "&".
        ServerManager.h5AddressImp ?: return ""

        // Link format is the base address (the H5_SERVICE_PATH entry), then the page path for api,
        // then "?t=" and the current session code. For example, base "B" and path "/p.html" give
        // "B/p.html?t=<session>". Apps not listed get "".
        return when (ServerManager.APP_ID) {
            ServerManager.AppId.HUIY -> {
                // HUIY reads from hyUrMap, while CDTD and GDD both read from tdUrlMap. Adding a
                // page for one app family means adding its key to the matching map.
                ServerManager.h5AddressImp?.hyUrMap!!.get(H5_SERVICE_PATH) +
                        ServerManager.h5AddressImp?.hyUrMap!!.get(api) +
                        "?t=" +
                        AccountUtil.getSessionCode()
            }
            ServerManager.AppId.CDTD -> {
                // CDTD and GDD build identical links from tdUrlMap. A key absent from the map
                // yields null, which string concatenation writes as "null". If tdUrlMap itself is
                // null, !! throws NullPointerException.
                ServerManager.h5AddressImp?.tdUrlMap!!.get(H5_SERVICE_PATH) +
                        ServerManager.h5AddressImp?.tdUrlMap!!.get(api) +
                        "?t=" +
                        AccountUtil.getSessionCode()
            }
            ServerManager.AppId.GDD -> {
                ServerManager.h5AddressImp?.tdUrlMap!!.get(H5_SERVICE_PATH) +
                        ServerManager.h5AddressImp?.tdUrlMap!!.get(api) +
                        "?t=" +
                        AccountUtil.getSessionCode()
            }
            else -> ""
        }
    }

    //根据id和key获取详情的H5地址
    fun getContentUrl(key: String, id: String): String {
        return when (ServerManager.APP_ID) {
            else -> {
                "${getH5Url(H5_TD_INFO_CONTENT)}&url=${key}&id=${id}"
            }
        }
    }

    /**
     * 根据liveId/roomId和状态判断当前直播预约状态，获取详情的H5地址
     * @param status 1 直播预约 其他 直播
     * @param liveId 直播ID
     * @param liveRoomId 直播间ID
     */
    fun getLiveRoomUrl(status: Int, liveId: String, liveRoomId: String): String {
        // For status 1, liveId "L" and liveRoomId "R", the link built from the H5_HY_LIVE_ROOM key
        // gets "&roomType=1&roomId=R&liveId=L" appended.
        return when (ServerManager.APP_ID) {
            else -> {
                // Status 1 (live booking) maps to roomType 1. Any other status, including 0 or
                // negative values, maps to roomType 2.
                val roomType = if (status == 1) 1 else 2
                "${getH5Url(H5_HY_LIVE_ROOM)}&roomType=$roomType&roomId=$liveRoomId&liveId=$liveId"
            }
        }
    }

    fun isFullScreenNeeded(url: String): Boolean {
        // Every app takes the else branch, and the inner return leaves the function with the
        // substring result.
        return when (ServerManager.APP_ID) {
            else -> {
                // Plain substring match on the page path, so any URL that contains one of these
                // paths anywhere counts, including in query parameters.
                return url.contains("/info-content.html") ||
                        url.contains("/news-details.html") ||
                        url.contains("/history.html") ||
                        url.contains("/office.html") ||
                        url.contains("/my-coin.html") ||
                        url.contains("/interact-live.html") ||
                        url.contains("/display-setup.html") ||
                        url.contains("/download.html")
            }
        }
    }

    /**
     * These literals equal BLOCK_ID_HS_AREA, BLOCK_ID_HS_CONCEPT and BLOCK_ID_HS_INDUSTRY.
     * Changing a constant does not change this check, so keep both in step.
     */
    fun isHSBlockID(blockID: Int): Boolean {
        // Every app takes the else branch, so APP_ID does not change the result.
        return when (ServerManager.APP_ID) {
            else -> blockID == 31000 || blockID == 32000 || blockID == 33000
        }
    }
}
