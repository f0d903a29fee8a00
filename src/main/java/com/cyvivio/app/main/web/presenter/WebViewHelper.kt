/*
 * Wraps a jsbridge BridgeWebView. Construction sets up its settings, its chrome and web clients,
 * and one "executeNative" bridge handler that page scripts use to send commands. executeNative
 * parses each command into a CommandBean and routes it first by command ("msg", "url", "view") and
 * then by content. Anything it does not match goes to receiveCommand with a type code: 0 for msg,
 * 1 for view, 2 for url and -1 for any other command. receiveCommand offers it to the optional
 * ViewHandler before trying a shared set of contents. Replies reach the page through the per-call
 * CallBackFunction or through the page's "executeJS" handler. The host Activity must forward
 * activity results, permission results and the back key here.
 */
package com.cyvivio.app.main.web.presenter

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import com.cyvivio.R
import com.cyvivio.app.base.APIConfig
import com.cyvivio.app.base.BaseFragmentActivity
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.activity.StockDetailActivity
import com.cyvivio.app.main.market.entity.LhbStock
import com.cyvivio.app.main.market.feature.FinancePickingStockResultActivity
import com.cyvivio.app.main.market.quotation.SimpleStock
import com.cyvivio.app.main.optional.entity.NewOptionalBean
import com.cyvivio.app.main.optional.entity.NewOptionalGroup
import com.cyvivio.app.main.optional.presenter.NewOptionalPresenter
import com.cyvivio.app.main.optional.presenter.SimpleNewOptionalContract
import com.cyvivio.app.main.share.ShareManager
import com.cyvivio.app.main.user.model.AbstractModel
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.main.web.activity.SpecialLiveClassWebActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.main.web.bean.CommandBean
import com.cyvivio.app.main.web.bean.JsCallBean
import com.cyvivio.app.main.web.bean.JsConfigBean
import com.cyvivio.app.main.web.bean.JsPermission
import com.cyvivio.app.main.web.bean.JsUserInfoBean
import com.cyvivio.app.main.web.contract.WebContract
import com.cyvivio.app.main.web.model.WebUploadFileModel
import com.cyvivio.app.widget.dialog.DialogManager
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.AppUtil
import com.cyvivio.common.Constant
import com.cyvivio.common.FileChooserHelper
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.ThemeUtil
import com.cyvivio.common.listener.Callback
import com.cyvivio.util.AppManager
import com.cyvivio.util.ServerManager
import com.velvono.http.HttpContentParams
import com.velvono.util.CommonUtils
import com.velvono.util.JsonUtil
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.IWebClientInterceptHandler

import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * context must be an Activity, because initFileChooserHelper casts it during construction. handler
 * may be null; then only the built-in branches react to page events and commands.
 */
class WebViewHelper(
    val context: Context,
    var bridgeWebView: BridgeWebView,
    var handler: WebContract.ViewHandler?
) : WebContract.View {

    /**
     * Fullscreen video state. A non-null customView means a fullscreen view is showing;
     * defaultShowCustomView fills these fields and defaultHideCustomView clears the view and the
     * container.
     */
    private var customView: View? = null
    private var fullscreenContainer: FrameLayout? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Built in init from the context cast to Activity. Camera, album and file-chooser requests,
     * and their activity and permission results, are all delegated to it.
     */
    private var mFileChooserHelper: FileChooserHelper? = null
    /**
     * One MATCH_PARENT params object is shared by the video view and its fullscreen container.
     */
    private val coverScreenParams =
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    /**
     * Index of the current font size. It is read from ThemeUtil at construction and then changed
     * by the font dialogs or setFontSize. The AlertDialog uses it as the checked item index.
     */
    private var fontSize: Int
    private val webUploadFileModel: WebUploadFileModel

    override fun getFontSize(): Int = fontSize

    override fun setFontSize(i: Int) {
        fontSize = i
    }

    override fun getViewContext(): Context = context

    /**
     * fontSize is assigned first so it holds a value before anything reads it. The file chooser
     * callbacks installed by initData read mFileChooserHelper only when they run, so creating the
     * helper afterwards is enough.
     */
    init {
        fontSize = ThemeUtil.getFontSize(context)
        initData()
        initFileChooserHelper()
        webUploadFileModel = WebUploadFileModel()
    }

    /**
     * Turns on scripts, DOM storage and file access and sets LOAD_NO_CACHE so pages are not served
     * from cache. It then installs the chrome client, the web client, the tel: intercept and the
     * bridge handler.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initData() {
        val settings = bridgeWebView.settings
        settings.javaScriptEnabled = true
        settings.useWideViewPort = false
        settings.allowFileAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.loadsImagesAutomatically = true
        settings.domStorageEnabled = true
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Sends file chooser requests to mFileChooserHelper, title and progress to handler, and
        // fullscreen video requests to showCustomView and hideCustomView.
        bridgeWebView.webChromeClient = object : WebChromeClient() {
            override fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
                openFileChooserImpl(uploadMsg, acceptType, capture)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // Returning false tells WebView the chooser was not shown. When the helper exists,
                // its return value decides whether it has taken over filePathCallback.
                return if (mFileChooserHelper != null) {
                    mFileChooserHelper!!.onShowFileChooserImpl(webView, filePathCallback, fileChooserParams)
                } else false
            }

            // Not an override: this is the one-argument openFileChooser form. It defaults the
            // accept type to images and passes an empty capture value.
            fun openFileChooser(uploadMsg: ValueCallback<Uri>?) {
                openFileChooserImpl(uploadMsg, "image/*", "")
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                handler?.onReceivedTitle(view, title)
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                handler?.onProgressChanged(view, newProgress)
            }

            // Supplies an empty full-size FrameLayout as the view shown while a video loads.
            override fun getVideoLoadingProgressView(): View? {
                val frameLayout = FrameLayout(context)
                frameLayout.layoutParams =
                    FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                return frameLayout
            }

            override fun onShowCustomView(view: View, callback: CustomViewCallback) {
                showCustomView(view, callback)
            }

            override fun onHideCustomView() {
                hideCustomView()
            }
        }

        // BridgeWebViewClient stays the base class so its jsbridge handling keeps working. Each
        // override here calls super first.
        bridgeWebView.webViewClient = object : BridgeWebViewClient(bridgeWebView) {
            @TargetApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // WebView calls the request-based variant only on API 23 and later. The version
                // check also guards the WebResourceError getters.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    LogUtils.ERROR.e(TAG, "2、code=" + error.errorCode + ", desc=" + error.description)
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                LogUtils.ERROR.e(TAG, "1、code=$errorCode, desc=$description")
            }

            // handler decides first. If it returns true the load is cancelled; otherwise the
            // jsbridge base class decides.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (handler == null || !handler!!.shouldOverrideUrlLoading(view, request)) {
                    return super.shouldOverrideUrlLoading(view, request)
                }
                return true
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                handler?.onPageFinished(view, url)
            }
        }

        // Runs when a page starts loading. A URL starting with tel: in any letter case is reported
        // to handler.onCallPhone. The method returns false in every case.
        bridgeWebView.setWebClientInterceptHandler(object : IWebClientInterceptHandler {
            override fun interceptOnPageStarted(view: WebView?, url: String, bitmap: Bitmap?): Boolean {
                if (!TextUtils.isEmpty(url)) {
                    if (url.lowercase(Locale.ROOT).startsWith("tel:")) {
                        if (handler != null) {
                            handler!!.onCallPhone(url)
                        }
                    }
                }
                return false
            }
        })

        // The single entry point for page-to-native calls. data is the raw command JSON, and
        // function, when the page supplied one, carries a reply back to it.
        bridgeWebView.registerHandler("executeNative") { data, function ->
            LogUtils.DEBUG.d(TAG, "handler() $data")
            executeNative(data, function)
        }
    }

    /**
     * Because of the cast, the helper can only be built with an Activity context. When photo
     * selection fails, the page gets the "deselectPhoto" event with an empty parameter.
     */
    private fun initFileChooserHelper() {
        val activity = context as Activity
        mFileChooserHelper = FileChooserHelper(activity)
        mFileChooserHelper
            ?.setErrorSelectedCallback(object : Callback {
                override fun nextStep(type: Int, obj: String?) {
                    callBackJs("deselectPhoto", "")
                }
            })
    }

    /**
     * Clears both the background color and the alpha of any background drawable, so content
     * beneath the WebView shows through.
     */
    fun setWebViewTransparent() {
        bridgeWebView.setBackgroundColor(Color.TRANSPARENT)
        val background = bridgeWebView.background
        background?.alpha = 0

    }

    /**
     * Wraps name and param in a JsCallBean, serializes it with JsonUtil and calls the page's
     * "executeJS" handler without asking for a reply. For example, callBackJs("deselectPhoto", "")
     * sends name "deselectPhoto" with empty params.
     */
    override fun <T> callBackJs(name: String?, param: T) {
        val bean = JsCallBean<T>()
        bean.name = name
        bean.params = param
        bridgeWebView.callHandler("executeJS", JsonUtil.beanToJson(bean), null)
    }

    /**
     * Sends to the same "executeJS" handler as callBackJs, but builds the payload with
     * HttpContentParams. The photo, subscription and stock-search replies in this class use this
     * form and pass JSONObject or params data.
     */
    override fun callBackJs2(name: String?, data: Any?) {
        val params = HttpContentParams()
        params.put("name", name)
        params.put("params", data)
        LogUtils.DEBUG.i("调用js看看:" + params.get().toString())
        bridgeWebView.callHandler("executeJS", params.get().toString(), null)

    }

    /**
     * Branches on command first and then on content. Built-in msg contents are answered here.
     * Unmatched msg, view and url commands go to receiveCommand as types 0, 1 and 2, and unknown
     * commands go as -1.
     */
    private fun executeNative(data: String, function: CallBackFunction?) {
        val bean = CommandBean(data)
        val command = bean.getCommand()
        val content = bean.getContent()
        LogUtils.DEBUG.i("监听Web：" + JsonUtil.beanToJson(bean))
        if (TextUtils.equals(command, "msg")) {
            // Replies with the current theme, raise, language and font size. The font size is the
            // stored value from ThemeUtil, not the fontSize field.
            if (TextUtils.equals(content, "getUserConfiguration")) {
                if (function != null) {
                    val configBean = createConfigJson(ThemeUtil.getFontSize(context))
                    function.onCallBack(JsonUtil.beanToJson(configBean))
                }
            } else if (TextUtils.equals(content, "makeACall")) {
                //电话方法
                AppUtil.call(context as Activity, 103, bean.getParamsElement("tel"))
            } else if (TextUtils.equals(content, "sessionCodeExpire")) { //被挤 异地登录
                (object : AbstractModel() {}).handleForceOffline(
                    context,
                    1031,
                    bean.getParamsElement("message")
                )
            } else if (TextUtils.equals(content, "userInfo") //获取用户信息
                || TextUtils.equals(content, "updateUserInfo") //更新用户信息
            ) {
                // User info, which includes the session code and mobile number, is returned only
                // when the loaded page's origin matches one of the app's own H5 addresses.
                // Otherwise the callback is never invoked.
                if (function != null && isOwnH5Page()) {
                    function.onCallBack(JsonUtil.beanToJson(getUserInfoJsonBean()))
                }
            } else if (TextUtils.equals(content, "takePhotos")) { //拍照选择

                // Mode 1 is the photo-taking path; the album branch below passes 0. A non-empty
                // base64 result goes to the page as chooseAPhoto with data and, when known, type.
                // An empty result sends nothing, and exceptions are only logged.
                try {
                    mFileChooserHelper?.openPhotoSelectImpl(
                        1
                    ) { base64, type ->
                        if (base64 != "") {
                            LogUtils.DEBUG.e("openPhotoSelectImpl", "拍照==>>base64=$base64")
                            val jsonObject =
                                JSONObject()
                            if (type != "") {
                                jsonObject.put("type", type)
                            }
                            jsonObject.put("data", base64)
                            callBackJs2("chooseAPhoto", jsonObject)
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.DEBUG.e(TAG, e.message)
                }
            } else if (TextUtils.equals(content, "openAlbum")) { //打开相册选择图片
                // Same flow as the camera branch, but opens the album with mode 0.
                try {
                    mFileChooserHelper?.openPhotoSelectImpl(
                        0
                    ) { base64, type ->
                        if (base64 != "") {
                            LogUtils.DEBUG.e("openPhotoSelectImpl", "相册==>>base64=$base64")
                            val jsonObject =
                                JSONObject()
                            if (type != "") {
                                jsonObject.put("type", type)
                            }
                            jsonObject.put("data", base64)
                            callBackJs2("chooseAPhoto", jsonObject)
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.DEBUG.e(TAG, e.message)
                }
            } else if (TextUtils.equals(content, "goToOneOnOne")) { //去一对一 - 权限不足时弹出订阅提示
                // A permission of 0 shows the subscribe dialog and answers goToResult with data
                // false; any other value answers true. An empty code sends no answer at all.
                val code = bean.getParamsElement("code")
                if (!TextUtils.isEmpty(code)) {
                    val funPermission = SubscribeUtils.getFunPermission(context, code)
                    val jsonObject = JSONObject()
                    if (funPermission == 0) {
                        SubscribeUtils.showSubscribeDialog(context, bridgeWebView)
                        jsonObject.put("data", false)
                    } else {
                        jsonObject.put("data", true)
                    }
                    callBackJs2("goToResult", jsonObject)
                }
            } else if (TextUtils.equals(content, "goToTeacherPage")) { //老师页面
                // The id is skipped when it is empty or the literal string "null". Otherwise it is
                // parsed to an int and passed as "arg_two" to the page started with id 71333.
                val ucId = bean.getParamsElement("ucId")
                if (ucId.length > 0 && "null" != ucId) {
                    val bundle = Bundle()
                    bundle.putInt("arg_two", Integer.parseInt(ucId))
                    BaseFragmentActivity.start(context, 71333, bundle)
                }
            } else if (TextUtils.equals(content, "goToKline")) { //股票详情
                val market = bean.getParamsElement("market")
                val code = bean.getParamsElement("code")
                // market arrives as a string and is converted to the numeric market id that
                // BaseStock takes.
                val stock = BaseStock(market.toInt(), code)
                StockDetailActivity.start(context, stock)
            } else if (TextUtils.equals(content, "goToLongHu")) {
                val market = bean.getParamsElement("market")
                val code = bean.getParamsElement("code")
                val lhbId = bean.getParamsElement("lhbId")
                val type = bean.getParamsElement("type")
                val date = bean.getParamsElement("date")
                // Builds an LhbStock from type, market, code, lhbId and date, with an empty string
                // in its fifth argument. date is also passed separately under "arg".
                val bundle = Bundle()
                bundle.putParcelable(
                    "object",
                    LhbStock(type.toInt(), market.toInt(), code, lhbId.toInt(), "", date)
                )
                bundle.putString("arg", date)
                BaseFragmentActivity.start(context, 70999, bundle)
            } else if (TextUtils.equals(content, "share")) { //分享
                val title =
                    bean.getParamsElement("title")
                val c_text =
                    bean.getParamsElement("content_text")
                bean.getParamsElement("sourceType")
                val newUrl = bean.getParamsElement("url")
                val mode = bean.getParamsElement("mode")
                // Text of 300 characters or more is cut to its first 250 before HTML is stripped.
                // For example, a 320-character text shares characters 0 to 249, while a
                // 299-character text is shared whole. A null text shares nothing.
                if (c_text != null) {
                    if (c_text.length >= 300) {
                        ShareManager.share(
                            context,
                            0,
                            mode,
                            newUrl,
                            title,
                            Html.fromHtml(c_text.substring(0, 250)).toString()
                        )
                    } else {
                        ShareManager.share(
                            context,
                            0,
                            mode,
                            newUrl,
                            title,
                            Html.fromHtml(c_text).toString()
                        )
                    }
                }
            } else if (TextUtils.equals(content, "getOptionalStock")) {
                // Queries the watchlist groups and flattens every stock of every group into
                // [{code, market}] for the callback. Groups with null stocks are skipped, and a
                // stock held in two groups appears twice.
                val presenter = NewOptionalPresenter(
                    AccountUtil.getSessionCode(),
                    object : SimpleNewOptionalContract() {
                        override fun onQueryGroup(
                            list: List<NewOptionalGroup>,
                            code: Int,
                            message: String?
                        ) {
                            val jsonArray = JSONArray()
                            for (group in list) {
                                val beans = group.stocks ?: continue
                                for (bean in beans) {
                                    val jsonObject = JSONObject()
                                    jsonObject.put("code", bean.stockCode)
                                    jsonObject.put("market", bean.marketCode)
                                    jsonArray.put(jsonObject)
                                }
                            }
                            //回调js
                            function?.onCallBack(jsonArray.toString())
                            LogUtils.DEBUG.i("监听getOptionalStock:" + jsonArray.toString())
                        }
                    })
                presenter.queryGroup()
            } else {
                receiveCommand(0, bean, function) //用于处理更多的同类命令
            }
        } else if (TextUtils.equals(command, "url")) {
            // Relative paths are prefixed with the H5 server base. The first three paths must
            // start content and open the prefixed URL with a fixed title. The later ones match
            // anywhere in content and open content itself, without the prefix. Anything else goes
            // to receiveCommand as type 2.
            val newUrl = AccountUtil.getH5ServerUrl(context) + content
            if (content.startsWith("/message-detail.html")) {
                WebActivity.startWebActivity(context, newUrl, R.string.new_content_center_title)
            } else if (content.startsWith("/message-list.html")) {
                WebActivity.startWebActivity(context, newUrl, R.string.news_list_center_title)
            } else if (content.startsWith("/help-detail.html")) {
                WebActivity.startWebActivity(context, newUrl, R.string.help_details_title)
            } else if (content.indexOf("/office.html") != -1) {
                WebActivity.startWebActivity(context, content, "")
            } else if (content.indexOf("/info-content.html") != -1) {
                WebActivity.startWebActivity(context, content, R.string.info_content_center_title)
            } else if (content.indexOf("/my-coin.html") != -1) {
                WebActivity.startWebActivity(context, content, "")
            } else if (content.indexOf("/interact-live.html") != -1) {
              WebActivity.startWebActivity(context, content, "")
            } else if (content.indexOf("/display-setup.html") != -1) {
                WebActivity.startWebActivity(context, content, "")
            } else if (content.indexOf("/download.html") != -1) {
                WebActivity.startWebActivity(context, content, "")
            } else {
                receiveCommand(2, bean, function) //URL可能会存在其他的命令
            }
        } else if (TextUtils.equals(command, "view")) {
            // Prefers a popup window anchored to the Activity's root view. The AlertDialog is used
            // when context is not an Activity or there is no root view. Either way the chosen
            // index is saved, kept in fontSize and pushed to the page as updateUserConfiguration.
            if (TextUtils.equals(content, "openFontConfiguration")) {
                var isDialog = true
                if (context is Activity) {
                    val window = (context as Activity).window
                    val rootView = window.decorView.rootView
                    if (rootView != null) {
                        DialogManager.showSetFontWindow(
                            context,
                            rootView,
                            fontSize,
                            object : DialogManager.FontSizeChangeListener {
                                override fun onFontSizeChange(newSize: Int) {
                                    fontSize = newSize
                                    ThemeUtil.putFontSizeConfig(context, newSize)
                                    callBackJs("updateUserConfiguration", createConfigJson(newSize))
                                }
                            })
                        isDialog = false //打开一个window的窗口
                    }
                }
                if (isDialog) {
                    // fontSize doubles as the checked index into R.array.font_size, so stored
                    // values must be valid positions in that array.
                    val dialogBuilder =
                        AlertDialog.Builder(context)
                    dialogBuilder.setTitle(R.string.dialog_font_size)
                        .setSingleChoiceItems(R.array.font_size, fontSize) { di, which ->
                            fontSize = which
                            ThemeUtil.putFontSizeConfig(context, which)
                            callBackJs("updateUserConfiguration", createConfigJson(which))
                        }
                    val dialog = dialogBuilder.create()
                    dialog.show()
                }
            } else { //定义需要进行扩展的一些command
                receiveCommand(1, bean, function)
            }
        } else {
            receiveCommand(-1, bean, function)
        }
    }

    /**
     * handler decides first, and a true return stops here. Otherwise the contents are checked in
     * order. The cmdType == 2 test sits midway, so for url commands the menu, addStockToOptional
     * and doRotate branches still apply, but every later content is opened as a URL.
     */
    override fun receiveCommand(cmdType: Int, bean: CommandBean, function: CallBackFunction?) {
        // 没有handler或handler已处理时不再继续
        if (handler == null || handler!!.receiveCommand(cmdType, bean, function)) return
        val content = bean.getContent()
        // All three menu kinds pass the button text and the whole bean to
        // handler.onReceivedRightTitle. handler is known to be non-null at this point.
        if (TextUtils.equals(content, "urlMenu") || TextUtils.equals(
                content,
                "nativeMenu"
            ) || TextUtils.equals(content, "eventMenu")
        ) {
            val title = bean.getParamsElement("text")
            handler?.onReceivedRightTitle(title, bean)
        } else if (TextUtils.equals(content, "addStockToOptional")) {
            // data is a JSON array string such as [{"market":1,"code":"000001"}]. Stocks already
            // in the default group are dropped, and the rest are added in one addStocks call, even
            // when the list ends up empty. The toast reports success only for result code 0. Parse
            // errors are logged and nothing is added.
            try {
                val data = bean.getParamsElement("data")
                val jsonArray = JSONArray(data)
                val len = jsonArray.length()
                val beans =
                    ArrayList<SimpleStock>(len)
                val groupId =
                    NewOptionalPresenter.helper.findDefaultGroupId()
                for (i in 0 until len) {
                    val jsonObject =
                        jsonArray.optJSONObject(i)
                    // Missing keys give market 0 and code "". An element that is not an object
                    // makes optJSONObject return null, and the following call throws into the
                    // catch below.
                    val market = jsonObject.optInt("market")
                    val code = jsonObject.optString("code")
                    val stock = BaseStock(market, code)
                    val exist: Boolean =
                        NewOptionalPresenter.helper.exist(
                            groupId,
                            stock.marketId,
                            stock.code
                        )
                    if (!exist) {
                        beans.add(stock.simpleStock)
                    }
                    LogUtils.DEBUG.i(TAG, "market=$market, code=$code")

                }
                val presenter =
                    NewOptionalPresenter(
                        AccountUtil.getSessionCode(context),
                        object : SimpleNewOptionalContract() {
                            override fun onAddStock(
                                list: List<NewOptionalBean>,
                                code: Int,
                                message: String?
                            ) {
                                if (code == 0) {
                                    CommonUtils.showToast(context, R.string.optional_add_success)
                                } else {
                                    CommonUtils.showToast(context, R.string.optional_add_failed)
                                }
                            }
                        }
                    )
                presenter.addStocks(groupId, beans)
            } catch (e: Exception) {
                LogUtils.ERROR.e(TAG, "H5通知添加自选失败", e)
            }
        } else if (TextUtils.equals(content, "doRotate")) { //自由旋转
            // String.toBoolean() is true only for "true" in any letter case, so any other value,
            // including an empty one, is passed as false.
            val isLandscape =
                bean.getParamsElement("isLandscape").toBoolean()
            handler?.onLandscapeChanged(isLandscape)
        } else if (cmdType == 2) {
            var newUrl = content
            if (!newUrl.lowercase(Locale.getDefault()).startsWith("http")) {
                newUrl = AccountUtil.getH5ServerUrl(context) + content
            }
            if (!TextUtils.isEmpty(newUrl)) {
                if (PdfActivity.isPdfUrl(newUrl)) {
                    PdfActivity.start(context, newUrl, "", 0)
                } else {
                    WebActivity.startWebActivity(context, newUrl, -1)
                }
            }
            LogUtils.DEBUG.d(TAG, "content=$content, newUrl=$newUrl")
        } else if (TextUtils.equals(
                content,
                "openFinancialStockPickingStockTable"
            )
        ) { // 财经选股
            FinancePickingStockResultActivity.start(context, bean)
        } else if (TextUtils.equals(content, "vipPower")) { // 用户等级
            // Replies with funCode and its permission level, wrapped in JsPermission.
            val mTrailKey =
                bean.getParamsElement("funCode")
            val mPower = SubscribeUtils.getFunPermission(context, mTrailKey)
            val jsPermission = JsPermission(mTrailKey, mPower)
            if (function != null) {
                function.onCallBack(JsonUtil.beanToJson(jsPermission))
            }
        } else if (TextUtils.equals(content, "log")) {  //打印日志
            val message = bean.getParamsElement("message")
            LogUtils.DEBUG.d(TAG, "message>>" + message)
        } else if (TextUtils.equals(content, "getStatusHeight")) { //获取状态栏高度
            if (function != null) {
                // Converts the notch height from px to dp and replies with that number followed by
                // the text "px".
                val statusBarHeightDp: String =
                    UIUtils.px2dp(context, Constant.iNotchHeight2 * 1.0f).toString() + "px"
                function.onCallBack(statusBarHeightDp)
            }
        } else { //需要将前面处理好的数据，继续传递下去处理
            // Reached only when no content above matched.
            handleMsgTypeContent(cmdType, bean, function)
        }
    }

    /**
     * 前面未处理的数据，更换前进行二次分发处理
     * @param cmdType
     * @param bean
     * @param function
     */
    private fun handleMsgTypeContent(cmdType: Int, bean: CommandBean, function: CallBackFunction?): Boolean {
        // A chain of per-type steps: type 0 is handled here, 1 in handleViewTypeContent, 2 in
        // handleURLTypeContent and -1 in handleUnknownTypeContent, and each step passes other
        // types onward. Types 0, 1, 2 and -1 return true, and any other type returns false.
        // receiveCommand does not use the result.
        var ret = false
        if (cmdType == 0) {
            if ("playVideo" == bean.getContent()) {
                val url = bean.getParamsElement("url")
                if (url != null) {
                    // A screenshot of the current Activity is stored in Constant.ACTIVITY_CUT
                    // before the video page opens. This requires context to be an Activity.
                    Constant.ACTIVITY_CUT.set(UIUtils.screenShots(context as Activity))
                    SpecialLiveClassWebActivity.startSelf(context, url)
                }
            }
            ret = true
        } else {
            ret = handleViewTypeContent(cmdType, bean, function)
        }
        return ret
    }

    /**
     * Type 1 ends here with true, and other types move on to handleURLTypeContent.
     */
    private fun handleViewTypeContent(cmdType: Int, bean: CommandBean, function: CallBackFunction?): Boolean {
        var ret = true
        if (cmdType != 1) {
            ret = handleURLTypeContent(cmdType, bean, function)
        }
        return ret
    }

    /**
     * Type 2 ends here with true, and other types move on to handleUnknownTypeContent.
     */
    private fun handleURLTypeContent(cmdType: Int, bean: CommandBean, function: CallBackFunction?): Boolean {
        var ret = true
        if (cmdType != 2) {
            ret = handleUnknownTypeContent(cmdType, bean, function)
        }
        return ret
    }

    private fun handleUnknownTypeContent(cmdType: Int, bean: CommandBean, function: CallBackFunction?): Boolean {
        // -1 yields true and any other value yields false; for example, cmdType 5 returns false.
        var ret = false
        if (cmdType == -1) {
            ret = true
        }
        return ret
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request 2189 with RESULT_OK and a BaseStock under "object" is a stock picked for the
        // page. It is sent as selectStockInSearchPage with market, code and name, and the method
        // returns early. Every other result, including 2189 without a BaseStock, goes to the file
        // chooser helper.
        if (requestCode == 2189 && resultCode == Activity.RESULT_OK) {
            val `object` = if (data == null) null else data.getSerializableExtra("object")
            if (`object` != null && `object` is BaseStock) {
                val params = HttpContentParams()
                params.put("market", `object`.marketId)
                params.put("code", `object`.code)
                params.put("name", `object`.name)
                callBackJs2("selectStockInSearchPage", params.get())
                return
            }
        }
        if (mFileChooserHelper != null) {
            mFileChooserHelper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun openFileChooserImpl(uploadMsg: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        // Called by the chrome client's legacy openFileChooser forms; does nothing before the
        // helper exists.
        if (mFileChooserHelper != null) {
            mFileChooserHelper!!.openFileChooserImpl(uploadMsg, acceptType, capture)
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // The host Activity must forward permission results here so the helper can continue a
        // pending camera or file request.
        if (mFileChooserHelper != null) {
            mFileChooserHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun showCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
        // Fullscreen video is delegated to handler. Without one the request is dropped and
        // callback is never called.
        if (handler != null) {
            handler!!.onShowCustomView(view, callback)
        }
    }

    fun hideCustomView() {
        if (handler != null) {
            // The WebView is made visible again even when no handler is set.
            handler!!.onHideCustomView()
        }
        //显示bridgeWebView
        bridgeWebView.setVisibility(View.VISIBLE)
    }

    fun loadUrl(url: String) {
        bridgeWebView.loadUrl(url)
    }

    fun goBack() {
        bridgeWebView.goBack()
    }

    fun canGoBack(): Boolean {
        return bridgeWebView.canGoBack()
    }

    fun defaultShowCustomView(activity: Activity?, view: View?, callback: WebChromeClient.CustomViewCallback?) {
        // 如果一个视图已经存在，那么立刻终止
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }
        if (activity == null) return
        val mLayoutTransition = LayoutTransition()
        mLayoutTransition.setAnimator(LayoutTransition.APPEARING, WebActivity.getAppearingAnimation())
        mLayoutTransition.setDuration(LayoutTransition.APPEARING, 500)
        mLayoutTransition.setAnimator(LayoutTransition.DISAPPEARING, WebActivity.getDisappearingAnimation())
        mLayoutTransition.setDuration(LayoutTransition.DISAPPEARING, 500)
        mLayoutTransition.setStartDelay(LayoutTransition.APPEARING, 0)
        mLayoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0)
        val decorView = activity.window.decorView
        val frameLayout = decorView as FrameLayout
        frameLayout.layoutTransition = mLayoutTransition

        fullscreenContainer = WebActivity.FullscreenHolder(context)
        fullscreenContainer!!.addView(view, coverScreenParams)
        frameLayout.addView(fullscreenContainer, coverScreenParams)
        customView = view
        setStatusBarVisibility(activity, false)
        customViewCallback = callback
    }

    /**
     * JvmOverloads gives Java callers a one-argument overload that exits fullscreen. Passing
     * exitFullScreen false keeps the status bar hidden after the view is removed.
     */
    @JvmOverloads
    fun defaultHideCustomView(activity: Activity?, exitFullScreen: Boolean = true) {
        // Does nothing when no view is showing. Otherwise it removes the container, clears the
        // state and then notifies WebView through the callback saved by defaultShowCustomView.
        if (customView == null) {
            return
        }
        if (activity == null) {
            return
        }
        setStatusBarVisibility(activity, exitFullScreen)
        val decorView = activity.window.decorView
        val frameLayout = decorView as FrameLayout
        frameLayout.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        customViewCallback!!.onCustomViewHidden()
    }

    private fun isVideoFullScreen(): Boolean {
        return customView != null
    }

    fun onKeyDown(activity: Activity, keyCode: Int, event: KeyEvent): Boolean {
        // Back closes fullscreen video first, and otherwise steps back in WebView history. false
        // means neither applied, so the caller handles the key itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isVideoFullScreen()) {
                defaultHideCustomView(activity)
                return true
            } else if (canGoBack()) {
                goBack()
                return true
            }
        }
        return false
    }

    private fun setStatusBarVisibility(activity: Activity, visible: Boolean) {
        // setFlags with the FLAG_FULLSCREEN mask changes only that bit: value 0 clears it and
        // shows the status bar.
        val flag = if (visible) 0 else WindowManager.LayoutParams.FLAG_FULLSCREEN
        activity.window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * 当前页面是否来自应用自己的H5地址（H5服务地址或静态地址的serviceIp，同协议、主机与端口），
     * 只有这些页面能取到用户信息（会话、用户id、手机号）
     */
    fun isOwnH5Page(): Boolean {
        val page = Uri.parse(bridgeWebView.url ?: return false)
        return listOf(
            AccountUtil.getH5ServerUrl(context),
            ServerManager.h5AddressImp?.hyUrMap?.get(AppManager.H5_SERVICE_PATH),
            ServerManager.h5AddressImp?.tdUrlMap?.get(AppManager.H5_SERVICE_PATH)
        ).any {
            val own = Uri.parse(it ?: "")
            own.host != null && TextUtils.equals(own.scheme, page.scheme)
                    && TextUtils.equals(own.host, page.host) && own.port == page.port
        }
    }

    fun getUserInfoJsonBean(): JsUserInfoBean {
        // Gathers id, mobile, nickname, login flag, org code and session code. In this class, the
        // userInfo branch sends it only after isOwnH5Page succeeds.
        val userInfo = AccountUtil.getUserInfo(context)
        val bean = JsUserInfoBean()
        bean.userId = userInfo.customerId.toString()
        bean.mobile = userInfo.mobile
        bean.nickName = userInfo.nickName
        bean.login = AccountUtil.isLogin(context)
        bean.orgCode = APIConfig.getOrgCode()
        bean.sessionCode = AccountUtil.getSessionCode()
        return bean
    }

    /**
     * 获取用户配置--主题/字体大小
     * @param fontSize
     * @return
     */
    private fun createConfigJson(fontSize: Int): JsConfigBean {
        // Theme, raise and language are read from ThemeUtil at call time. Only the font size is
        // passed in, so the dialogs can report the newly chosen size before anything else reads it
        // back.
        val bean = JsConfigBean()
        val theme = ThemeUtil.getThemeForHtml(context)
        val raise = ThemeUtil.getRaiseForHtml(context)
        val language = ThemeUtil.getLanguageForParams(context)
        bean.theme = theme
        bean.language = language
        bean.font_size = fontSize
        bean.raise = raise
        return bean
    }

    companion object {
        const val TAG = "WebViewHelper"
    }

}
