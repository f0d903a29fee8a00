/*
 * Shows a teacher screen: a row of teacher tabs, a header card for the selected teacher, and a
 * pager of sub pages for that teacher. The teacher list comes from BigViewPointViewModel into
 * TeacherListObserver. The observer adds one tab per teacher, fills the card through
 * updateTeacherViews, and builds the pager through selectTeacherTab. Choosing another teacher tab
 * updates currentPosition and the two current ids, then rebuilds every sub page. The nested
 * article, video, course and web fragments each read their teacher id from their arguments and
 * load their own list through their own view model.
 */
package com.cyvivio.app.main.market.fragment

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.cyvivio.R
import com.cyvivio.app.base.AbsWebFragment
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.viewmodel.BigViewPointViewModel
import com.cyvivio.app.main.market.viewmodel.BvpArticleViewModel
import com.cyvivio.app.main.market.viewmodel.BvpVideoViewModel
import com.cyvivio.app.main.web.activity.LiveClassWebActivity
import com.cyvivio.app.main.web.activity.PdfActivity
import com.cyvivio.app.main.web.activity.SpecialLiveClassWebActivity
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.app.widget.NoScrollViewPager
import com.cyvivio.app.widget.RoundCornerImageView
import com.cyvivio.common.AppUtil
import com.cyvivio.common.Constant
import com.cyvivio.common.SubscribeUtils
import com.cyvivio.common.remote.entity.ArticleIntegrate
import com.cyvivio.common.remote.entity.LiveBean
import com.cyvivio.common.remote.entity.LiveTeacher
import com.cyvivio.common.remote.entity.TeacherArticle
import com.cyvivio.util.AppManager
import com.cyvivio.util.setCustomTab
import com.velvono.util.BitmapLoader
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.tabs.TabLayout

class BigViewPointFragment : BaseFragment() {

    /**
     * Scoped to this fragment; first touched in initData, which registers the teacher list
     * observer and then sends the request.
     */
    private val bvpViewModel by lazy {
        ViewModelProvider(this).get(BigViewPointViewModel::class.java)
    }
    /**
     * The sub page fields stay null until the first teacher list arrives. initTeacherPage replaces
     * them with new instances every time the pager is rebuilt.
     */
    private var articleFragment: BvpArticleFragment? = null
    private var talentShowWebFragment: SelectionWebFragment? = null
    private var productFragment: BigViewProductFragment? = null
    /**
     * Read from the "arg" key in readBundle. 0 means no teacher was passed in. It is overwritten
     * whenever a teacher tab is selected.
     */
    internal var mCurrentTeacherId = 0
    /**
     * Read from "arg_two" and kept in step with mCurrentTeacherId. The article page and the talent
     * page URL use this id.
     */
    internal var mCurrentTeacherUCId = 0
    /**
     * Set by TeacherListObserver before initTeacherPage runs, because initTeacherPage dereferences
     * it with !!.
     */
    internal var teacherList: List<LiveTeacher>? = null
    /**
     * Index into teacherList of the selected teacher tab. Tabs are added in list order, so a tab's
     * position equals its list index.
     */
    var currentPosition: Int = 0
    private var videoFragment: BvpVideoFragment? = null
    /**
     * True while the introduction is expanded. It is toggled by the "more" row and reset when the
     * teacher changes.
     */
    private var isMoreIntroShow: Boolean = false

    /**
     * @description  大视点子页面，作者文章
     */
    class BvpArticleFragment : BaseFragment() {

        /**
         * Scoped to this child fragment, so each article page instance has its own list state.
         */
        private val articleViewModel: BvpArticleViewModel by lazy {
            ViewModelProvider(this).get(BvpArticleViewModel::class.java)
        }
        private var articleAdapter: AbsRecyclerAdapterKt<ArticleIntegrate>? = null
        /**
         * Filled from the "what" argument written by create. It stays 0 when no bundle is given.
         */
        private var teacherId: Int = 0
        private var ucId: Int = 0

        override fun getLayoutResource(): Int {
            return R.layout.item_recycler_view
        }

        companion object {
            /**
             * Stores the id under "what", the same key that readBundle reads back.
             */
            fun create(teacherId: Int): BvpArticleFragment {
                val articleFragment = BvpArticleFragment()
                val bundle = Bundle()
                bundle.putInt("what", teacherId)
                articleFragment.arguments = bundle
                return articleFragment
            }
        }

        override fun readBundle(bundle: Bundle?) {
            if (bundle != null) {
                teacherId = bundle.getInt("what", 0)
            }
        }

        /**
         * The adapter starts with an empty list. Rows appear only when the articleList observer in
         * initData calls setList.
         */
        override fun initLayout(view: View) {
            // 设置初始化界面
            requireView().findViewById<RecyclerView>(R.id.recycle_view_id).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // 初始化文章
            articleAdapter = object : AbsRecyclerAdapterKt<ArticleIntegrate>(
                    requireContext(), R.layout.item_hy_bvp_article,
                    ArrayList(), ArticleItemBinder
            ) {}
            // 设置监听事件
            articleAdapter?.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                if (0 == SubscribeUtils.getFunPermission(context, "dkwz")) {
                    // A permission value of 0 for "dkwz" means the reader may not open articles,
                    // so the subscribe dialog is shown instead.
                    SubscribeUtils.showSubscribeDialog(context, view)
                } else {
                    val articleIntegrate = articleAdapter?.getItem(position)
                    if (articleIntegrate != null) {
                        LogUtils.DEBUG.i("文章Json：" + articleIntegrate.key)
                        // The page is chosen by two fields. It opens PdfActivity only when
                        // content_2 is non-empty and extContent is exactly ".pdf". Every other
                        // case opens a web page built from key and id. For example, content_2 "x"
                        // with extContent ".doc" opens the web page.
                        if (!TextUtils.isEmpty(articleIntegrate.content_2)) {
                            if (".pdf" == articleIntegrate.extContent) {
                                PdfActivity.start(requireContext(), articleIntegrate.pdfContent, articleIntegrate.title, 0)
                            } else {
                                //html内容
                                WebActivity.startWebActivity(context, AppManager.getContentUrl(articleIntegrate.key, articleIntegrate.id.toString()),
                                        articleIntegrate.title)
                            }
                        } else {
                            //html内容
                            WebActivity.startWebActivity(context, AppManager.getContentUrl(articleIntegrate.key, articleIntegrate.id.toString()),
                                    articleIntegrate.title)
                        }
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.recycle_view_id).adapter = articleAdapter
        }

        override fun initData() {
            // The observer is registered before the first request, so the reply is always shown.
            articleViewModel.articleList.observe(this, Observer { list: List<ArticleIntegrate>? ->
                if (list == null || list.isEmpty()) {
                    // A null or empty list shows the empty hint and hides the list.
                    requireView().findViewById<TextView>(R.id.tv_result_id).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recycle_view_id).visibility = View.GONE
                    // Clears the rows so the previous teacher's articles do not stay visible
                    // behind the hint.
                    articleAdapter?.setList(ArrayList())
                } else {
                    requireView().findViewById<TextView>(R.id.tv_result_id).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.recycle_view_id).visibility = View.VISIBLE
                    articleAdapter?.setList(list)
                }
            })
            articleViewModel.requestArticleList(teacherId)
        }

        /**
         * Reloads for another teacher. The result arrives only through the observer registered in
         * initData, so this must run after initData.
         */
        fun setTeacherId(teacherId: Int) {
            this.teacherId = teacherId
            articleViewModel.requestArticleList(this.teacherId)
        }
    }

    /**
     * @description  大视点视频
     */
    class BvpVideoFragment : BaseFragment() {
        private val videoViewModel: BvpVideoViewModel by lazy {
            ViewModelProvider(this).get(BvpVideoViewModel::class.java)
        }

        private var teacherId = 0
        /**
         * Read from "notify.what" and passed with teacherId to requestTypeList.
         */
        private var ucId = 0

        private var videoAdapter: AbsRecyclerAdapterKt<LiveBean>? = null

        override fun initLayout(view: View) {
            // 设置适配器
            requireView().findViewById<RecyclerView>(R.id.rv_bvp_video).layoutManager = LinearLayoutManager(
                    context, RecyclerView.VERTICAL, false)
            videoAdapter = object : AbsRecyclerAdapterKt<LiveBean>(requireContext(), R.layout.item_hy_bvp_video,
                    ArrayList(), VideoItemBinder(this)) {}
            videoAdapter?.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
                if (0 == SubscribeUtils.getFunPermission(context, "zx_Upload-videos")) {
                    // A permission value of 0 for "zx_Upload-videos" blocks playback and shows the
                    // subscribe dialog.
                    SubscribeUtils.showSubscribeDialog(context, view)
                } else {
                    val liveBean = videoAdapter?.getItem(position)
                    if (liveBean != null) {
                        // A non-null url is an external link. A screenshot of the current screen
                        // is stored in Constant.ACTIVITY_CUT before SpecialLiveClassWebActivity
                        // starts. Otherwise a room URL is built with type 2 from the video id and
                        // liveRoomId.
                        if (liveBean.url != null) {
                            //外链
                            Constant.ACTIVITY_CUT.set(UIUtils.screenShots(requireContext() as Activity))
                            SpecialLiveClassWebActivity.startSelf(requireContext(), liveBean.url)
                        } else {
                            //内链
                            val url = AppManager.getLiveRoomUrl(2, liveBean.id.toString(), liveBean.liveRoomId.toString())
                            LogUtils.DEBUG.i("录播视频地址：$url")
                            LiveClassWebActivity.startLiveClassWebActivity(context, url, liveBean.theme, true)
                        }
                    }
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rv_bvp_video).adapter = videoAdapter
        }

        override fun initData() {
            // Each type list rebuilds the radio group from scratch. Button ids are RADIO_FIRST_ID
            // plus the index, so three types get ids 11001, 11002 and 11003. The first button
            // checks itself in createVideoRadioButton, and that check triggers the first video
            // request.
            videoViewModel.videoTypeList.observe(this, Observer { list ->
                run {
                    requireView().findViewById<RadioGroup>(R.id.rg_bvp_video).removeAllViews()
                    for ((index, item) in list.withIndex()) {
                        requireView().findViewById<RadioGroup>(R.id.rg_bvp_video).addView(createVideoRadioButton(RADIO_FIRST_ID + index, item.name, item.id))
                    }
                }
            })

            videoViewModel.videoList.observe(this, Observer { videoList ->
                run {
                    // The rows are replaced before visibility is set. Only an empty list shows the
                    // no-data text; a null list falls to the else branch and keeps the list
                    // visible.
                    videoAdapter?.setList(videoList)
                    if (videoList != null && videoList.isEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_bvp_no_data).visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.rv_bvp_video).visibility = View.GONE
                    } else {
                        requireView().findViewById<TextView>(R.id.tv_bvp_no_data).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rv_bvp_video).visibility = View.VISIBLE
                    }
                }
            })

            // Only the type list is requested here. The video list follows from the first radio
            // button being checked.
            videoViewModel.requestTypeList(teacherId, ucId)
        }

        override fun getLayoutResource(): Int {
            return R.layout.fragment_bvp_video
        }

        override fun readBundle(bundle: Bundle?) {
            if (null != bundle) {
                teacherId = bundle.getInt("what", 0)
                ucId = bundle.getInt("notify.what", 0)
            }
        }

        /**
         * Builds one pill-shaped type button: wrap-content width, 24dp tall, 11dp side padding and
         * a 6dp end margin, each converted to pixels by dp2px.
         */
        private fun createVideoRadioButton(id: Int, name: String, newType: Int): RadioButton {
            val radioButton = RadioButton(context)
            radioButton.buttonDrawable = null
            radioButton.text = name
            radioButton.textSize = 14f
            radioButton.setTextColor(ContextCompat.getColorStateList(requireContext(), R.color.selector_rb_text_blue_gray))
            radioButton.gravity = Gravity.CENTER
            radioButton.setBackgroundResource(R.drawable.selector_hy_video_rb_14dp)
            radioButton.id = id
            val layoutParams = RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    UIUtils.dp2px(context, 24f)
            )
            val margin = UIUtils.dp2px(context, 6f)
            val horizontalMargin = UIUtils.dp2px(context, 11f)
            radioButton.setPadding(horizontalMargin, 0, horizontalMargin, 0)
            layoutParams.marginEnd = margin
            radioButton.layoutParams = layoutParams

            // Acts only when a button becomes checked, not when it is unchecked. It requests the
            // videos for the type id captured as newType.
            radioButton.setOnCheckedChangeListener { button, checked ->
                run {
                    if (checked) {
                        LogUtils.DEBUG.e("selection_ai", "$name-type=[$newType]")
                        videoViewModel.requestVideoList(newType)
                    }
                }
            }
            // Checking happens after the listener is attached, so the first button fires
            // requestVideoList for the first type.
            if (id == RADIO_FIRST_ID) radioButton.isChecked = true
            return radioButton
        }

        companion object {
            /**
             * Base for the generated radio ids. Buttons take consecutive ids from here, and only
             * this id is checked at creation.
             */
            private const val RADIO_FIRST_ID = 11001
            /**
             * Packs teacherId under "what" and ucId under "notify.what", matching readBundle.
             */
            fun create(teacherId: Int, ucId: Int): BvpVideoFragment {
                val videoFragment = BvpVideoFragment()
                val bundle = Bundle().apply {
                    putInt("what", teacherId)
                    putInt("notify.what", ucId)
                }
                videoFragment.arguments = bundle
                return videoFragment
            }
        }
    }

    /**
     * 课程
     */
    class BvpCourseFragment : BaseFragment() {

        /**
         * Reuses the article view model type. Its articleList feeds CourseListObserver, while the
         * rows are bound with TeacherArticle items.
         */
        private val courseViewModel by lazy {
            ViewModelProvider(this).get(BvpArticleViewModel::class.java)
        }
        private var teacherId: Int = 0
        private var courseAdapter: AbsRecyclerAdapterKt<TeacherArticle>? = null

        override fun readBundle(bundle: Bundle?) {
            if (bundle != null) {
                teacherId = bundle.getInt("what", 0)
            }
        }

        /**
         * Uses the same list layout and row layout as the article page, but binds rows with
         * CourseItemBinder.
         */
        override fun initLayout(view: View) {
            // 设置初始化界面
            requireView().findViewById<RecyclerView>(R.id.recycle_view_id).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // 初始化文章
            courseAdapter = object : AbsRecyclerAdapterKt<TeacherArticle>(
                    requireContext(), R.layout.item_hy_bvp_article, ArrayList(), CourseItemBinder(this)
            ) {}
            requireView().findViewById<RecyclerView>(R.id.recycle_view_id).adapter = courseAdapter
        }

        override fun initData() {
            courseViewModel.articleList.observe(this, CourseListObserver)
            courseViewModel.requestArticleList(teacherId)
        }

        /**
         * Same contract as the article page: the new list arrives only through the observer
         * registered in initData.
         */
        fun setTeacherId(teacherId: Int) {
            this.teacherId = teacherId
            courseViewModel.requestArticleList(this.teacherId)
        }

        override fun getLayoutResource(): Int {
            return R.layout.item_recycler_view
        }

        companion object {
            fun create(teacherId: Int): BvpCourseFragment {
                val courseFragment = BvpCourseFragment()
                val bundle = Bundle()
                bundle.putInt("what", teacherId)
                courseFragment.arguments = bundle
                return courseFragment
            }
        }
    }

    /**
     * @description  人才秀
     */
    class SelectionWebFragment : AbsWebFragment() {

        /**
         * Left empty; this page adds no data loading of its own.
         */
        override fun initChildData() {
        }

        override fun initChildLayout() {
        }

        companion object {
            /**
             * The page address is passed only through the "url" argument.
             */
            fun create(url: String): SelectionWebFragment {
                val webFragment = SelectionWebFragment()
                val bundle = Bundle()
                bundle.putString("url", url)
                webFragment.arguments = bundle
                return webFragment
            }
        }
    }

    /**
     * The back button closes the whole host activity, not just this fragment.
     */
    override fun initLayout(view: View) {
        requireView().findViewById<LinearLayout>(R.id.btn_back).setOnClickListener {
            activity?.finish()
        }
        // The listener keeps a custom view only on the selected sub tab: it styles a tab when
        // selected and clears it when unselected.
        requireView().findViewById<TabLayout>(R.id.tab_hy_bvp_sub).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view returns the tab to its default look.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                requireContext().setCustomTab(tab, textColor = UIUtils.getColorByAttr(context, R.attr.home_section_title))
            }
        })

    }

    /**
     * Both ids default to 0. A 0 teacher id is what lets TeacherListObserver fall back to the
     * teacher at currentPosition.
     */
    override fun readBundle(bundle: Bundle?) {
        if (bundle != null) {
            mCurrentTeacherId = bundle.getInt("arg", 0)
            mCurrentTeacherUCId = bundle.getInt("arg_two", 0)
        }
    }

    /**
     * Holds the fragment directly and writes its fields. A null or empty list changes nothing, so
     * no teacher tabs appear.
     */
    internal class TeacherListObserver(private val fragment: BigViewPointFragment) : Observer<List<LiveTeacher?>?> {
        override fun onChanged(o: List<LiveTeacher?>?) {
            val teacherList = o as List<LiveTeacher>?
            if (teacherList != null && teacherList.isNotEmpty()) {
                fragment.run {
                    this.teacherList = teacherList
                    // Order matters here. teacherList is set first, because initTeacherPage reads
                    // it; then the tabs exist before any tab is selected.
                    setupTeacherTabs(teacherList)
                    initTeacherPage()

                    // An id of 0 means the bundle gave no teacher, so the teacher at
                    // currentPosition becomes current. The sub pages are built once the current
                    // ids are filled in.
                    if (0 == mCurrentTeacherId) {
                        updateTeacherViews(teacherList[currentPosition])
                        mCurrentTeacherId = teacherList[currentPosition].id
                        mCurrentTeacherUCId = teacherList[currentPosition].ucId
                        selectTeacherTab(teacherList[currentPosition])
                    } else {
                        // The card and pager are first built for currentPosition, which is 0 on
                        // the first load. The loop then selects the tab whose id matches the
                        // passed-in id. For ids [5, 9, 12] and an incoming 9, count reaches 1 and
                        // tab 1 is selected, which fires onTabSelected and rebuilds everything for
                        // that teacher. If nothing matches, no tab is selected and the passed-in
                        // id stays current.
                        updateTeacherViews(teacherList[currentPosition])
                        selectTeacherTab(teacherList[currentPosition])
                        var count = 0
                        for (teacher in teacherList) {
                            if (mCurrentTeacherId == teacher.id) {
                                requireView().findViewById<TabLayout>(R.id.tab_hy_bvp_teacher).getTabAt(count)?.select()
                                // Gives the matched tab the selected look: 18sp white text.
                                requireContext().setCustomTab(
                                        requireView().findViewById<TabLayout>(R.id.tab_hy_bvp_teacher).getTabAt(count),
                                        textSize = 18f,
                                        textColor = UIUtils.getColor(context, R.color.white))
                                break
                            }
                            count++
                        }
                    }
                }
            }
        }

    }

    override fun initData() {
        // The observer is registered before the request, so the first reply is not missed.
        bvpViewModel.teacherList.observe(this, TeacherListObserver(this))
        bvpViewModel.requestTeacherList()
    }

    /**
     * Creates fresh sub pages from the current ids. The video page gets both ids, the article page
     * gets the UC id, and the product page gets the teacher id. The talent page URL appends the
     * id, imRoomId, imId, name and imGroupChatRoomId of the teacher at currentPosition to the
     * "talentShow" H5 address.
     */
    internal fun initTeacherPage() {
        videoFragment = BvpVideoFragment.create(mCurrentTeacherId, mCurrentTeacherUCId)
        articleFragment = BvpArticleFragment.create(mCurrentTeacherUCId)
        talentShowWebFragment = SelectionWebFragment.create(
                AppManager.getH5Url("talentShow") + "&id=" + teacherList!![currentPosition].id +
                        "&imRoomId=" + teacherList!![currentPosition].imSoloRoomId +
                        "&imId=" + teacherList!![currentPosition].ucId +
                        "&name=" + teacherList!![currentPosition].name +
                        "&imGroupChatRoomId=" + teacherList!![currentPosition].imGroupChatRoomId
        )
        productFragment = BigViewProductFragment.create(mCurrentTeacherId)
    }

    /**
     * Rebuilds the sub tabs and pager for one teacher. A non-null soloRoomName puts the talent
     * page first, and productTabShow adds or drops the product page. With both there are four
     * pages; with only the room name there are three; with only the product flag there are the
     * default three; with neither there are two, article and video.
     */
    internal fun selectTeacherTab(teacher: LiveTeacher) {
        requireView().findViewById<TabLayout>(R.id.tab_hy_bvp_sub).removeAllTabs()
        initTeacherPage()
        var titles = mutableListOf("文章", "视频", "产品")
        var fs = mutableListOf<BaseFragment>(articleFragment!!, videoFragment!!, productFragment!!)
        if (teacher.soloRoomName != null) {
            //有人才秀
            titles = if (teacher.productTabShow) {
                mutableListOf(teacher.soloRoomName!!, "文章", "视频", "产品")
            } else {
                mutableListOf(teacher.soloRoomName!!, "文章", "视频")
            }
            fs = if (teacher.productTabShow) {
                mutableListOf(
                        talentShowWebFragment!!, articleFragment!!, videoFragment!!, productFragment!!)
            } else {
                mutableListOf(
                        talentShowWebFragment!!, articleFragment!!, videoFragment!!)
            }
        } else {
            if (!teacher.productTabShow) {
                titles = mutableListOf("文章", "视频")
                fs = mutableListOf(articleFragment!!, videoFragment!!)
            }
        }
        // The pages belong to childFragmentManager. titles runs parallel to fs, so index 0 of each
        // names the same page.
        val adapter = BaseViewPagerAdapter(childFragmentManager, fs).apply {
            this.titleList = titles
        }
        // The TabLayout is linked before the adapter is set. The link tracks adapter changes on
        // the pager, so the tabs are filled from the adapter titles once the adapter is assigned.
        requireView().findViewById<TabLayout>(R.id.tab_hy_bvp_sub).setupWithViewPager(requireView().findViewById(R.id.vp_hy_bvp_article))
        requireView().findViewById<NoScrollViewPager>(R.id.vp_hy_bvp_article).adapter = adapter
        // A limit of 4 keeps up to five pages alive, more than the four pages the pager can ever
        // hold, so pages are not recreated while switching.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_hy_bvp_article).offscreenPageLimit = 4
        // All callbacks of this listener are empty.
        requireView().findViewById<NoScrollViewPager>(R.id.vp_hy_bvp_article).addOnPageChangeListener(TeacherPageChangeListener())
    }

    /**
     * Adds tabs in list order, so a tab's position can index the teachers list directly.
     */
    internal fun setupTeacherTabs(teachers: List<LiveTeacher>) {
        for (teacher in teachers) {
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_hy_bvp_teacher)
            tabLayout.addTab(tabLayout.newTab().setText(teacher.name))
        }
        requireView().findViewById<TabLayout>(R.id.tab_hy_bvp_teacher).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab falls back to position 0.
                currentPosition = tab?.position ?: 0
                val teacher = teachers[currentPosition]
                updateTeacherViews(teacher)
                mCurrentTeacherId = teacher.id
                mCurrentTeacherUCId = teacher.ucId
                // An expanded introduction is collapsed on teacher change. Flipping the flag back
                // to false makes switchMoreIntroduction run its collapse branch.
                if (isMoreIntroShow) {
                    isMoreIntroShow = !isMoreIntroShow
                    switchMoreIntroduction()
                }
                // teacherList here is the same list the observer passed in as teachers, so both
                // give the same teacher at currentPosition.
                selectTeacherTab(teacherList!!.get(currentPosition))
                requireContext().setCustomTab(tab, textSize = 18f, textColor = UIUtils.getColor(context, R.color.white))
            }

            override fun onTabReselected(p0: TabLayout.Tab?) {}
            // Only the selected teacher tab keeps the custom 18sp white view.
            override fun onTabUnselected(p0: TabLayout.Tab?) {
                p0?.customView = null
            }
        })
        // The first tab is styled by hand. It was selected when it was added, before this listener
        // was attached, so onTabSelected never ran for it (its teacher's card is filled by TeacherListObserver).
        requireContext().setCustomTab(requireView().findViewById<TabLayout>(R.id.tab_hy_bvp_teacher).getTabAt(0),
                textSize = 18f,
                textColor = UIUtils.getColor(requireContext(), R.color.white))
    }

    /**
     * Fills the header card for one teacher. It is called again for each teacher change, so every
     * field and listener it sets is overwritten rather than added to.
     */
    internal fun updateTeacherViews(info: LiveTeacher) {
        requireView().findViewById<View>(R.id.ly_hy_teacher)
        val llStatus = requireView().findViewById<LinearLayout>(R.id.ll_hy_ibv_status)
        val tvStatus = requireView().findViewById<TextView>(R.id.tv_ibv_status)
        val ivImg = requireView().findViewById<RoundCornerImageView>(R.id.iv_ibv_img)
        val tvName = requireView().findViewById<TextView>(R.id.tv_ibv_name)
        val tvCertificate = requireView().findViewById<TextView>(R.id.tv_ibv_certificate)
        val tvIntro = requireView().findViewById<TextView>(R.id.tv_ibv_introduce)
        val llMore = requireView().findViewById<LinearLayout>(R.id.ll_ibv_more)
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_personal_tab)
        // ruleNumber is inserted into the hy_certificate_no format string. A null introduction is
        // shown as empty text.
        tvCertificate.text = String.format(getString(R.string.hy_certificate_no), info.ruleNumber)
        tvIntro.text = info.introduction ?: ""
        tvName.text = info.name
        // The badge is an end drawable chosen by personalTag through theme attributes. Any other
        // tag clears the drawables, so a badge does not carry over from the previous teacher.
        when (info.personalTag) {
            "首席投顾" -> tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    UIUtils.getResourceIdByAttr(mActivity, R.attr.hy_personal_tag_1_icon), 0)
            "金牌投顾" -> tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    UIUtils.getResourceIdByAttr(mActivity, R.attr.hy_personal_tag_2_icon), 0)
            "投研新锐" -> tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    UIUtils.getResourceIdByAttr(mActivity, R.attr.hy_personal_tag_3_icon), 0)
            else -> tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Status 1 shows the in-progress label and status 2 shows the advance notice. Every other
        // value hides the status row.
        when (info.status) {
            1 -> {
                llStatus.visibility = View.VISIBLE
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = getString(R.string.home_live_in_progress)
            }
            2 -> {
                llStatus.visibility = View.VISIBLE
                tvStatus.visibility = View.VISIBLE
                tvStatus.text = getString(R.string.home_live_announce_advance)
            }
            else -> {
                llStatus.visibility = View.GONE
                tvStatus.visibility = View.GONE
            }
        }

        // The avatar is loaded into ivImg through TeacherHeaderListener. A null header is passed
        // as an empty string.
        BitmapLoader.downloadImage(info.header ?: "", TeacherHeaderListener(this, ivImg))

        // A new listener replaces the old one on each call and captures this teacher. Taps open
        // the live room, built with type 1 from liveId and liveRoomId, only while status is 1.
        requireView().findViewById<TextView>(R.id.tv_ibv_status).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (info.status == 1) {
                    val url = AppManager.getLiveRoomUrl(1, info.liveId.toString(), info.liveRoomId.toString())
                    LogUtils.DEBUG.i("直播间路径：$url")
                    LiveClassWebActivity.startLiveClassWebActivity(context, url, info.theme, true)
                }
            }
        })
        // Toggles the flag first, so switchMoreIntroduction reads the new state.
        llMore.setOnClickListener {
            isMoreIntroShow = !isMoreIntroShow
            switchMoreIntroduction()
        }

        val list = mutableListOf<String>()
        // Style tags are split on commas, so "a,b" gives two tags. A null tag string gives no
        // tags.
        val itemList = info.investStyleTag?.split(",")?.toMutableList() ?: ArrayList<String>()
        val layoutManager = FlexboxLayoutManager(context)
        layoutManager.flexDirection = FlexDirection.ROW
        layoutManager.flexWrap = FlexWrap.WRAP
        rv.layoutManager = layoutManager
        // A new layout manager and adapter are made on every call. The rows come from itemList
        // through setList, which replaces the empty starting list.
        rv.adapter = object : AbsRecyclerAdapterKt<String>(requireContext(), R.layout.item_hy_personal_tab, list, PersonalTagItemBinder) {}.apply {
            this.setList(itemList)
        }
    }

    /**
     * When expanded, the introduction shows up to 100 lines, the label reads close, and the arrow
     * rotates from 0 to 180. When collapsed, it goes back to 3 lines and the arrow rotates from
     * 180 to 360. Both rotations pass 200 as the last argument.
     */
    private fun switchMoreIntroduction() {
        if (isMoreIntroShow) {
            requireView().findViewById<TextView>(R.id.tv_ibv_introduce).maxLines = 100
            requireView().findViewById<TextView>(R.id.tv_ibv_more).text = getString(R.string.bt_close)
            AppUtil.startAnimationByRotating(
                    requireView().findViewById<ImageView>(R.id.iv_ibv_more), 0, 180, 200)
        } else {
            requireView().findViewById<TextView>(R.id.tv_ibv_introduce).maxLines = 3
            requireView().findViewById<TextView>(R.id.tv_ibv_more).text = getString(R.string.more)
            AppUtil.startAnimationByRotating(
                    requireView().findViewById<ImageView>(R.id.iv_ibv_more), 180, 360, 200)
        }
    }

    /**
     * All callbacks are empty; page changes drive nothing on this screen.
     */
    internal class TeacherPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(p0: Int) {
        }

        override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
        }

        override fun onPageSelected(position: Int) {
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_hy_big_view_point
    }

    override fun isIgnoreActivityTitle(): Boolean {
        return true
    }
}
