/*
 * Shows a live-room chat in tabs, and lets the user post text, emoji and uploaded images only
 * while the room's live window is open. Tab views, titles and request handling come first from the
 * host (GetTabView). When the host is absent or returns false, requests go to LivingPresenter
 * instead. Each fetched list is stored in listCache, then filtered into adapterCache, and then
 * posted to tabRecyclerViewHelper for display. A RefreshThread polls the selected tab using a
 * pushTime that doUpdateResult only moves forward. initLayout must run before initData, and
 * onStart/onStop/onDestroy pause, resume and end the polling.
 */
package com.cyvivio.app.main.market.feature.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.base.recycler.SpaceItemDecoration
import com.cyvivio.app.main.market.feature.EmojiHelper
import com.cyvivio.app.main.market.feature.RefreshThread
import com.cyvivio.app.main.market.feature.adapter.ChatImageDownload
import com.cyvivio.app.main.market.feature.adapter.ChatRecyclerViewAdapter
import com.cyvivio.app.main.market.feature.entity.Living
import com.cyvivio.app.main.market.feature.entity.LivingTitle
import com.cyvivio.app.main.market.feature.entity.LivingUploadImage
import com.cyvivio.app.main.market.feature.presenter.LivingPresenter
import com.cyvivio.app.main.market.feature.presenter.NewTabRecyclerViewHelper
import com.cyvivio.app.main.market.feature.widget.EmojiLayout
import com.cyvivio.app.widget.UnderlineTextView
import com.cyvivio.common.AccountUtil
import com.cyvivio.common.ImageHelper
import com.cyvivio.common.PermissionUtils
import com.velvono.common.IUpdatable
import com.velvono.common.TCallback
import com.velvono.common.UpdatableAdapter
import com.velvono.util.BitmapLoader
import com.velvono.util.CommonUtils
import com.velvono.util.DateTimeUtils
import com.velvono.util.LogUtils
import com.velvono.util.NumberUtils
import com.velvono.util.ThreadUtils
import com.velvono.util.UIUtils

import java.io.File

/**
 * Desc: 直播记录
 */
class LivingRecordFragment : BaseFragment(), NewTabRecyclerViewHelper.Creator<LivingTitle, Living> {
    /**
     * One third of the screen width, set in initLayout; each tab view gets this width, so three
     * tabs fill the row.
     */
    private var tabWidth: Int = 0
    private var recyclerView: RecyclerView? = null
    private var loadingView: TextView? = null
    private var errorView: TextView? = null
    /**
     * The attached context cast to GetTabView, or null when it does not implement it; when null,
     * the tab bar views and titles are null and every request goes straight to the presenter.
     */
    private var iGetTabView: GetTabView? = null
    private var inputView: EditText? = null
    private var bottomMarginView: View? = null

    private var bottomOtherLayout: FrameLayout? = null

    internal var tabRecyclerViewHelper: NewTabRecyclerViewHelper<LivingTitle, Living>? = null

    private var emojiView: ImageView? = null
    private var imageView: ImageView? = null
    private var submitView: TextView? = null

    internal var imageLayout: LinearLayout? = null
    internal var imageHelper: ImageHelper? = null

    internal var emojiLayout: EmojiLayout? = null

    private var hasTabTitle = false
    private var isUsingLiving = false

    /**
     * The last layout offset of 200 px or less, treated as the navigation-key height; it is
     * subtracted from larger offsets so the margin view reserves only the keyboard's height.
     */
    private var virtualPhysicalKeyHeight = 0

    /**
     * Mirror of the input text, updated by the TextWatcher; the emoji callback edits this string
     * and writes it back, rather than editing the EditText's text directly.
     */
    private var inputContent = ""
    /**
     * Index of the selected tab; it is also passed as showType when this fragment or the refresh
     * thread reloads records.
     */
    internal var position = 0
    /**
     * listCache holds the full per-type results as received, while adapterCache holds the filtered
     * copies that are actually displayed.
     */
    internal val listCache = MyCache()
    internal val adapterCache = MyCache()

    private val presenter = LivingPresenter()

    /**
     * Created in initData; its pushTime is advanced by doUpdateResult and reset on every tab
     * switch.
     */
    private var refreshThread: RefreshThread? = null

    private var livingTitle: LivingTitle? = null

    /**
     * Live window set only through updateLivingTitle; doCheckingLiving compares it with the
     * current time once isUsingLiving is true.
     */
    private var startTime: String? = null
    private var endTime: String? = null


    /**
     * A context that does not implement GetTabView makes the cast throw, and the catch turns that
     * into null so the fragment still works without a host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        iGetTabView = try {
            context as GetTabView
        } catch (e: Exception) {
            null
        }

    }

    /**
     * Reads the room under the same "object" key that getInstance writes.
     */
    override fun readBundle(bundle: Bundle?) {
        super.readBundle(bundle)
        bundle?.run {
            livingTitle = getParcelable("object")
        }
    }

    /**
     * Binds the views and builds the tab helper; initData later dereferences inputView and
     * emojiLayout with !!, so this must run first.
     */
    override fun initLayout(contentView: View) {

        val displayMetrics = resources.displayMetrics
        tabWidth = displayMetrics.widthPixels / 3
        recyclerView = contentView.findViewById(R.id.living_record_recycler_view_id)
        loadingView = contentView.findViewById(R.id.living_record_loading_id)
        errorView = contentView.findViewById(R.id.living_record_result_id)

        inputView = contentView.findViewById(R.id.lrb_edit_id)

        bottomMarginView = contentView.findViewById(R.id.lrb_margin_id)
        bottomOtherLayout = contentView.findViewById(R.id.lrb_other_layout_id)

        emojiLayout = contentView.findViewById(R.id.lrb_other_emoji_layout_id)
        imageLayout = contentView.findViewById(R.id.lrb_other_image_layout_id)

        // The pair's first element is the scroll view and its second is the tab container; both
        // are passed as null when there is no host.
        val item = iGetTabView?.getView()
        tabRecyclerViewHelper = NewTabRecyclerViewHelper<LivingTitle, Living>(
            context!!, item?.first, item?.second, recyclerView!!, this@LivingRecordFragment)

        submitView = contentView.findViewById(R.id.lrb_send_id)
        // doCheckingLiving runs here and again inside send, so outside the live window each tap
        // shows the refusal toast.
        submitView!!.setOnClickListener {
            if (!doCheckingLiving()) {
                send(inputView!!.text.toString(), false)
            }
        }
        emojiView = contentView.findViewById(R.id.lrb_emoji_id)
        imageView = contentView.findViewById(R.id.lrb_image_id)
        emojiView!!.setOnClickListener { showOrHideEmojiLayout() }
        imageView!!.setOnClickListener { showOrHideImageLayout() }
        contentView.findViewById<View>(R.id.layout_photo).setOnClickListener { openPhoto() }
        contentView.findViewById<View>(R.id.layout_camera).setOnClickListener { openCamera() }

        val rootView = contentView.findViewById<View>(R.id.living_record_root_layout_id)
        // Above 200px the soft keyboard is shown; otherwise the height is that of the navigation keys
        UIUtils.addOnGlobalLayoutListener(rootView, object : TCallback<Int> {
            // Example: a first report of 120 is stored as the key height, and the margin is set to
            // 120 and hidden; a later report of 900 sets the margin to 780 and shows the keyboard
            // layout.
            override fun nextStep(integer: Int, arg1: Int, msg: String?) {
                bottomMarginView?.run {
                    if (integer > 200) {
                        layoutParams.height = integer - virtualPhysicalKeyHeight
                        showKeyboardLayout()
                    } else {
                        virtualPhysicalKeyHeight = integer
                        layoutParams.height = integer
                        visibility = View.GONE
                    }
                }
            }
        })

        // Starts with the list visible and the loading and error views hidden.
        showSuccessState()

    }

    /**
     * When the host supplies titles they go to the helper; only when the list is null or empty
     * does it load type 0 directly through requestAll.
     */
    override fun initData() {
        val titles = iGetTabView?.getTabTitles()
        titles?.run { tabRecyclerViewHelper?.updateTitle(this) }

        hasTabTitle = !(titles == null || titles.isEmpty())
        if (!hasTabTitle) {
            requestAll()
        }
        inputView!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                inputContent = s?.toString() ?: ""
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        // Type -1 removes the last emoji or character through EmojiHelper.delete, and does nothing
        // when the text is empty; type 0 appends the emoji key; other types are ignored. The
        // setText calls also fire afterTextChanged, which re-reads inputContent from the field.
        emojiLayout!!.setCallback(object : TCallback<Pair<String, Int>> {
            override fun nextStep(pair: Pair<String, Int>, type: Int, msg: String?) {
                Log.d("直播互动", "key=" + pair.first + ", value=" + pair.second)
                when (type) {
                    -1 -> if (inputContent.isNotEmpty()) {
                        inputContent = EmojiHelper.delete(inputContent).toString()
                        if (inputView != null) {
                            inputView?.setText(EmojiHelper.transform(mActivity, inputContent))
                        }
                    }
                    0 -> {
                        inputContent += pair.first
                        if (inputView != null) {
                            inputView?.setText(EmojiHelper.transform(mActivity, inputContent))
                            inputView?.setSelection(inputView!!.length() - 1)
                        }
                    }
                }
            }
        })

        // Tapping any chat item closes the keyboard and the bottom panels.
        tabRecyclerViewHelper?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                hideAllBottomLayout()
            }
        })
        imageHelper = ImageHelper(mActivity)

        // The poll callback reloads the current tab with pushTime as sendStartTime; a non-zero
        // time makes doUpdateResult merge into the cache instead of replacing it.
        refreshThread = RefreshThread(getPushName(livingTitle?.name), livingTitle?.id ?: 0, 0) { _: Int, pushTime: Long ->
            LogUtils.DEBUG.i("定时：$pushTime")
            requestChatRoomRecord(position, pushTime, refresh = true)
        }
        refreshThread?.start()

    }


    /**
     * Each tab is tabWidth wide and full height, with a fixed 60 dp by 2 dp underline.
     */
    override fun createTabView(index: Int, item: LivingTitle): UnderlineTextView {
        val textView = UnderlineTextView(context)
        textView.layoutParams = LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        textView.gravity = Gravity.CENTER
        textView.text = item.name
        textView.setStretchMode(2)
        textView.setFixedSize(UIUtils.dp2px(context, 60.0f), UIUtils.dp2px(context, 2.0f))
        return textView
    }

    override fun createParams(): NewTabRecyclerViewHelper.P {
        val defaultTextColor = UIUtils.getColorByAttr(context, R.attr.living_tab_default)
        val selectedTextColor = UIUtils.getColorByAttr(context, R.attr.living_tab_checked)
        return NewTabRecyclerViewHelper.P(defaultTextColor, selectedTextColor, 0, 0, 0, 0, 14.0f, 14.0f)
    }

    /**
     * The image downloader gets a main-looper Handler for its callbacks.
     */
    override fun createAdapter(): AbsRecyclerAdapterKt<Living> {
        val mainHandler = Handler(Looper.getMainLooper())
        val downloader = ChatImageDownload(context!!, mainHandler)
        return ChatRecyclerViewAdapter(context!!, downloader)
    }

    /**
     * Replaces the decoration at index 0 with a 10 dp bottom spacing; removeItemDecorationAt
     * expects at least one decoration to be attached already.
     */
    override fun initRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeItemDecorationAt(0)
        recyclerView.addItemDecoration(SpaceItemDecoration(0, 0, 0, UIUtils.dp2px(context, 10.0f)))
    }

    /**
     * Shows the cached list for the tab at once, then refreshes it. Tab id 3 shows the sender
     * cache, id 2 the teacher cache, and any other id the full list. Resetting pushTime first
     * keeps polling in step with the new tab.
     */
    override fun requestTabContentList(index: Int, tabData: LivingTitle) {
        position = index
        refreshThread?.resetPushTime()
        when (tabData?.id) {
            3 -> tabRecyclerViewHelper?.updateContent(listCache.allSenderChatList)
            2 -> tabRecyclerViewHelper?.updateContent(listCache.allTeacherChatList)
            else -> tabRecyclerViewHelper?.updateContent(listCache.allChatList)
        }
        requestChatRoomRecord(position)
    }

    /**
     * Closes the panel only when it is open on emoji (image panel hidden); in any other state it
     * switches to the emoji panel.
     */
    private fun showOrHideEmojiLayout() {
        bottomOtherLayout?.run {
            if (visibility == View.VISIBLE && imageLayout?.visibility == View.GONE) {
                visibility = View.GONE
                return
            }
            showEmojiLayout()
        }
    }

    private fun showOrHideImageLayout() {
        bottomOtherLayout?.run {
            if (visibility == View.VISIBLE && emojiLayout?.visibility == View.GONE) {
                visibility = View.GONE
                return
            }
            showImageLayout()
        }
    }

    /**
     * A returned file is uploaded directly. With only a bitmap, it is written as a JPEG at quality
     * 60, named by the current time, inside ThreadUtils.doSync and then uploaded. When createFile
     * returns null, nothing is sent.
     */
    private fun openPhoto() {
        imageHelper?.selectImage(object : ImageHelper.OnImageSelectListener {
            override fun onImageSelected(bitmap: Bitmap?, bitmapFile: File?, isCrop: Boolean) {
                if (bitmapFile != null) {
                    cropResult(bitmapFile)
                } else if (bitmap != null) {
                    imageHelper!!.createFile("${DateTimeUtils.getCurrentTime()}.jpeg")?.run {
                        ThreadUtils.doSync(Runnable {
                            BitmapLoader.writeBitmap(bitmap, absolutePath, Bitmap.CompressFormat.JPEG, 60)
                            cropResult(this)
                        })
                    }
                }
            }

            override fun onImageSelectedResult(requestCode: Int, resultCode: Int, data: Intent?) {

            }
        }, false)
    }

    /**
     * Without camera permission it only requests it with code 1, and the user must tap again;
     * results are forwarded to imageHelper in onRequestPermissionsResult.
     */
    private fun openCamera() {
        if (PermissionUtils.hasPermission(mActivity, Manifest.permission.CAMERA)) {
            imageHelper?.captureImage(object : ImageHelper.OnImageCaptureListener {
                override fun onImageCaptured(bitmap: Bitmap?, file: File?, isCrop: Boolean) {
                    cropResult(file)
                }
            }, false)
        } else {
            PermissionUtils.requestPermissions(mActivity, 1, Manifest.permission.CAMERA)
        }
    }

    /**
     * A null file does nothing. After upload, the first returned path is sent as an image message;
     * an empty result shows the server message as a toast instead.
     */
    internal fun cropResult(cropFile: File?) {
        cropFile?.run {
            presenter.uploadFile(context!!, this@run) { result: List<LivingUploadImage>, _: Int, message: String ->
                result.run {
                    if (isNotEmpty()) {
                        send(this[0].path, true)
                    } else post({ CommonUtils.toast(mActivity, message) })
                }
            }
        }
    }


    private fun showSuccessState() {
        recyclerView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        scrollBottom()
    }

    /**
     * Called when the keyboard appears: closes both panels so that only the margin view reserves
     * the keyboard space.
     */
    private fun showKeyboardLayout() {
        bottomOtherLayout?.run {
            visibility = View.GONE
            imageLayout?.visibility = View.GONE
            emojiLayout?.visibility = View.GONE
        }
        bottomMarginView?.visibility = View.VISIBLE
        scrollBottom()
    }

    /**
     * Hides the keyboard and the margin right away, but shows the panel and the emoji grid 100 ms
     * later.
     */
    private fun showEmojiLayout() {
        bottomOtherLayout?.run {
            bottomMarginView?.visibility = View.GONE
            emojiLayout?.refresh()
            UIUtils.hideSoftKeyboard(mActivity)
            postDelayed({
                imageLayout?.visibility = View.GONE
                visibility = View.VISIBLE
                emojiLayout?.visibility = View.VISIBLE
            }, 100)
        }
        scrollBottom()
    }

    /**
     * 显示图片布局
     */
    private fun showImageLayout() {
        bottomOtherLayout?.run {
            bottomMarginView?.visibility = View.GONE
            UIUtils.hideSoftKeyboard(mActivity)
            postDelayed({
                emojiLayout?.visibility = View.GONE
                visibility = View.VISIBLE
                imageLayout?.visibility = View.VISIBLE
            }, 100)
        }
        scrollBottom()
    }

    /**
     * 150 ms after posting, scrolls to the last item; a count of 0 gives -1 and is skipped, and a
     * null adapter skips the scroll too.
     */
    private fun scrollBottom() {
        post({
            recyclerView?.run {
                adapter?.itemCount?.minus(1)?.run {
                    if (this == -1) {
                        return@run
                    }
                    scrollToPosition(this)
                }
            }

        }, 150)
    }

    private fun hideAllBottomLayout() {
        bottomMarginView?.visibility = View.GONE
        bottomOtherLayout?.visibility = View.GONE
        UIUtils.hideSoftKeyboard(mActivity)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_living_record
    }

    /**
     * Polling follows visibility: it is resumed here and paused in onStop.
     */
    override fun onStart() {
        super.onStart()
        refreshThread?.onFragmentShown()
    }

    override fun onStop() {
        super.onStop()
        refreshThread?.onFragmentHidden()
    }

    /**
     * Stops the refresh thread for good and releases the image helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        refreshThread?.onDestroy()
        imageHelper?.release()
    }

    /**
     * Forwards gallery and camera results so the ImageHelper listeners in openPhoto and openCamera
     * fire.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        imageHelper?.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        imageHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


    /**
     * Empty messages and messages outside the live window are dropped. Text sends clear the field
     * and inputContent before the request. On success the current tab is reloaded; on error a
     * non-empty message is shown as a toast.
     */
    internal fun send(message: String, isSendingImage: Boolean) {
        if (message.isNotEmpty() && !doCheckingLiving()) {
            val listener = object : UpdatableAdapter<Living>() {
                override fun onUpdateDataList(list: List<Living>?, code: Int, msg: String?) {
                    requestChatRoomRecord(position)
                }

                override fun onUpdateError(code: Int, msg: String?) {
                    if (!msg.isNullOrEmpty()) {
                        post({ CommonUtils.toast(mActivity, msg) })
                    }
                }
            }
            if (isSendingImage) {
                requestSendingImage(message, listener)
            } else {
                inputView?.setText("")
                inputContent = ""
                requestSending(message, listener)
            }
            showSuccessState()
        }
    }

    /**
     * Loads showType 0 with both times zero, which replaces the full-list cache.
     */
    private fun requestAll() {
        requestChatRoomRecord(0)
    }

    /**
     * Does nothing while livingTitle is null. Results are ignored once the activity is null or
     * finishing, and are routed by showType 0, 1 or 2 to the matching cache pair; any other
     * showType, empty result or error is discarded.
     */
    internal fun requestChatRoomRecord(showType: Int, sendStartTime: Long = 0, sendEndTime: Long = 0, refresh: Boolean = false) {
        livingTitle?.run {
            requestChatRoomRecord(id, showType, sendStartTime, sendEndTime, refresh, object : IUpdatable<Living> {
                override fun onUpdateDataList(list: List<Living>?, code: Int, msg: String?) {
                    if (mActivity == null || mActivity.isFinishing) {
                        return
                    }
                    list?.run {
                        when (showType) {
                            0 -> doUpdateResult(listCache.allChatList, adapterCache.allChatList, this, sendStartTime, sendEndTime)
                            1 -> doUpdateResult(listCache.allTeacherChatList, adapterCache.allTeacherChatList, this, sendStartTime, sendEndTime)
                            2 -> doUpdateResult(listCache.allSenderChatList, adapterCache.allSenderChatList, this, sendStartTime, sendEndTime)
                        }
                        // Scrolls only when this fetch returned items.
                        if (this.isNotEmpty()) {
                            post({ tabRecyclerViewHelper?.scrollBottom() })
                        }
                    }
                }

                override fun onUpdateEmptyList(msg: String?) {

                }

                override fun onUpdateError(code: Int, msg: String?) {

                }
            })
        }
    }

    /**
     * With both times zero the cache is replaced. Otherwise items are merged by id: for cache ids
     * [1,2] and result [2,3], item 2 is updated in place through copy and 3 is appended, giving
     * [1,2,3].
     */
    internal fun doUpdateResult(cacheList: MutableList<Living>, adapterList: MutableList<Living>, resultList: List<Living>, sendStartTime: Long, sendEndTime: Long) {
        if (sendStartTime == 0L && sendEndTime == 0L) {
            cacheList.clear()
            cacheList.addAll(resultList)
        } else {
            val map: MutableMap<Int?, Living> = LinkedHashMap()
            for (living in cacheList) {
                map[living.id ?: 0] = living
            }
            for (living in resultList) {
                val cached = map[living.id]
                if (cached != null) {
                    cached.copy(living)
                } else {
                    cacheList.add(living)
                }
            }
        }
        resultList.run {
            if (isNotEmpty()) {
                // Takes the last result item's pushTime and only moves the poll time forward: with
                // a stored 1000, an item at 1500 sets 1500, while 900 leaves 1000.
                val dataTime = NumberUtils.toLong(this[this.size - 1].pushTime)
                if (dataTime > (refreshThread?.pushTime ?: 0)) {
                    refreshThread?.pushTime = dataTime
                }
            }
        }
        // Shows items for which isPassed is true, plus items whose teacherId equals the current
        // customer id.
        val newList = cacheList.filter { it.isPassed() || it.teacherId == AccountUtil.getCustomerId(context) }
        adapterList.clear()
        adapterList.addAll(newList)
        // adapterList is cleared and refilled in place, so the posted update sees the same list
        // object the cache owns.
        post({ tabRecyclerViewHelper?.updateContent(adapterList) })
    }

    // ------------------------------发送消息-------------------------------
    private fun requestSending(message: String, updatable: IUpdatable<Living>) {
        if (doCheckingLiving()) {
            return
        }
        iGetTabView?.run {
            if (requestSending(presenter, message, updatable)) {
                return
            }
        }
        presenter.requestSendingMessage(context!!, livingTitle?.id ?: 0, message, "", updatable)
    }

    /**
     * Same as requestSending, but sends an empty text with the uploaded image path.
     */
    private fun requestSendingImage(imageUrl: String, updatable: IUpdatable<Living>) {
        if (doCheckingLiving()) {
            return
        }
        iGetTabView?.run {
            if (requestSendingImage(presenter, imageUrl, updatable)) {
                return
            }
        }
        presenter.requestSendingMessage(context!!, livingTitle?.id ?: 0, "", imageUrl, updatable)

    }

    /**
     * The presenter fallback always asks for page 1 with 40 items; the refresh flag reaches only
     * the host, not the presenter.
     */
    private fun requestChatRoomRecord(roomId: Int, showType: Int, sendStartTime: Long = 0, sendEndTime: Long = 0, refresh: Boolean = false, updatable: IUpdatable<Living>) {
        iGetTabView?.run {
            if (requestChatRoomRecord(presenter, roomId, showType, sendStartTime, sendEndTime, refresh, updatable)) {
                return
            }
        }
        presenter.requestChatRoomRecord(context!!, 1, 40,
            roomId, showType, sendStartTime, sendEndTime, updatable)
    }

    /**
     * Switches to another room: renames the refresh thread, points it at the new id, turns on
     * live-window checks and reloads the full list.
     */
    fun updateLivingTitle(livingTitle: LivingTitle?, startTime: String?, endTime: String?) {
        this.livingTitle = livingTitle
        refreshThread?.setName(getPushName(livingTitle?.name))
        refreshThread?.roomId = livingTitle?.id ?: 0
        this.startTime = startTime
        this.endTime = endTime
        isUsingLiving = true
        requestAll()
    }


    /**
     * Posts doChecking at once if BaseFragment reports init done, otherwise after 500 ms so the
     * views exist first.
     */
    fun checkLiving() {
        val delay = 500L
        if (isInitDone) {
            post({
                doChecking()
            })
            return
        }
        post({
            doChecking()
        }, delay)
    }

    /**
     * Enables or disables input, send, emoji and image together, and swaps the send background; a
     * disabled result also shows the toast from doCheckingLiving.
     */
    private fun doChecking() {
        val disable = doCheckingLiving()
        inputView?.isEnabled = !disable
        if (!disable) {
            submitView?.setBackgroundResource(R.drawable.selector_living_record_send)
        } else {
            submitView?.setBackgroundResource(R.drawable.selector_living_record_send_false)
        }
        submitView?.isEnabled = !disable
        emojiView?.isEnabled = !disable
        imageView?.isEnabled = !disable
    }

    /**
     * Returns true when interaction is blocked. Before updateLivingTitle it is always false. After
     * that it is true when either time is null or isLiving reports the current time outside the
     * window, and every true result shows a toast.
     */
    private fun doCheckingLiving(): Boolean {
        val currentTime = DateTimeUtils.getCurrentTime()
        var flag = true
        if (isUsingLiving) {
            val startTime = this.startTime
            val endTime = this.endTime
            if (startTime == null || endTime == null) {
                flag = true
            } else if (LivingPresenter.isLiving(currentTime, startTime, endTime)) {
                flag = false
            }
        } else {
            flag = false
        }
        if (flag) {
            CommonUtils.toast(context, "非直播时段不支持互动")
        }
        return flag
    }

    /**
     * A null name gives "null-直播互动", because the string template prints null.
     */
    private fun getPushName(name: String?): String {
        return "$name" + "-直播互动"
    }

    /**
     * Three per-type lists that are mutated in place and never replaced, so references given to
     * the helper stay valid.
     */
    internal class MyCache {
        val allChatList: MutableList<Living> = ArrayList()
        val allTeacherChatList: MutableList<Living> = ArrayList()
        val allSenderChatList: MutableList<Living> = ArrayList()
    }

    /**
     * Host hooks: titles and tab bar views for the helper, plus three request methods that return
     * true when the host has handled the request, so the fragment skips its presenter.
     */
    interface GetTabView {
        fun getTabTitles(): List<LivingTitle>?

        fun getView(): Pair<HorizontalScrollView, LinearLayout>?

        fun requestSending(presenter: LivingPresenter, message: String, listener: IUpdatable<Living>?): Boolean

        fun requestSendingImage(presenter: LivingPresenter, imageUrl: String, listener: IUpdatable<Living>?): Boolean

        fun requestChatRoomRecord(presenter: LivingPresenter, roomId: Int, showType: Int, sendStartTime: Long = 0, sendEndTime: Long = 0, refresh: Boolean = false, listener: IUpdatable<Living>?): Boolean
    }

    companion object {
        /**
         * Stores the room under "object", which readBundle reads back.
         */
        fun getInstance(livingTitle: LivingTitle?): LivingRecordFragment {
            val fragment = LivingRecordFragment()
            val bundle = Bundle()
            bundle.putParcelable("object", livingTitle)
            fragment.arguments = bundle
            return fragment
        }
    }


}
