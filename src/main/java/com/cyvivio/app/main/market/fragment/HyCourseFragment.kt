/*
 * Builds a two-page course screen: a tabbed ViewPager holding an introduction page and a catalogue
 * list, both nested BaseFragments. The outer fragment reads a course id from its arguments and
 * hands it to the catalogue page. It keeps a reference to the introduction page so that text from
 * the activity-scoped CatalogueViewModel can be pushed into it. The catalogue page shares that
 * ViewModel instance, observes the catalogue list, requests it for the course id, and opens a
 * tapped entry in WebActivity.
 */
package com.cyvivio.app.main.market.fragment

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.base.BaseViewPagerAdapter
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.info.bean.ArticleDetail
import com.cyvivio.app.main.market.viewmodel.CatalogueViewModel
import com.cyvivio.app.main.web.activity.WebActivity
import com.cyvivio.util.setCustomTab
import com.velvono.util.DateTimeUtils
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout

class HyCourseFragment: BaseFragment() {


    /**
     * Scoped to the activity, so this fragment and the nested CourseCatalogueFragment get the same
     * CatalogueViewModel instance and the same LiveData.
     */
    private val courseViewModel by lazy {
        ViewModelProvider(requireActivity()).get(CatalogueViewModel::class.java)
    }
    /**
     * Kept so the observer in initData can forward introduction text; the page is created empty
     * and filled only through updateContent.
     */
    private var introduceFragment: CourseIntroduceFragment? = null
    companion object {
        /**
         * Stores the id under the "what" key that readBundle reads back; CourseCatalogueFragment
         * uses the same key.
         */
        fun create(courseId: Int): HyCourseFragment {
            val fragment = HyCourseFragment()
            val bundle = Bundle()
            bundle.putInt("what", courseId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays 0 when the arguments are null or lack the key, and that 0 is then passed to the
     * catalogue page.
     */
    private var courseId = 0
    override fun readBundle(bundle: Bundle?) {
        bundle?.let {
            courseId = it.getInt("what", 0)
        }
    }

    override fun getLayoutResource(): Int = R.layout.fragment_hy_course_page

    override fun initLayout(view: View) {
        // Starts with empty content; the real text comes later from the ViewModel observer.
        introduceFragment = CourseIntroduceFragment.create("")
        val tabs = resources.getStringArray(R.array.hyCourseTabs)
        // Pages and hyCourseTabs titles go to the adapter as two separate lists, so their orders
        // have to be kept in step.
        val fragments = mutableListOf<Fragment>(
            introduceFragment!!,
            CourseCatalogueFragment.create(courseId)
        )
        // childFragmentManager is used because the pages are nested inside this fragment.
        val adapter = BaseViewPagerAdapter(childFragmentManager, fragments)
        adapter.titleList = tabs.asList()
        requireView().findViewById<ViewPager>(R.id.vp_hy_cp).adapter = adapter
        // setupWithViewPager takes tab titles from the pager adapter; the listener then gives the
        // selected tab a custom view and clears it on unselect, so only the selected tab carries
        // the custom color.
        requireView().findViewById<TabLayout>(R.id.tab_cp).let { tab ->
            tab.setupWithViewPager(requireView().findViewById(R.id.vp_hy_cp))
            tab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    requireContext().setCustomTab(tab, textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text))
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // With the custom view gone, the tab falls back to its default title display.
                    tab?.customView = null
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

            })
        }
        // The listener reacts only to later selection changes, so the first tab, selected from the
        // start, is styled here by hand.
        requireContext().setCustomTab(requireView().findViewById<TabLayout>(R.id.tab_cp).getTabAt(0), textColor = UIUtils.getColorByAttr(context, R.attr.hy_tab_selected_text))
    }

    override fun initData() {
        // Observed with this fragment as lifecycle owner; each emitted string replaces the
        // introduction text.
        courseViewModel.getCourseIntroduction().observe(this, Observer {
            // updateContent stores the text and sets it only if the introduction page already has
            // a view when data arrives.
            introduceFragment?.updateContent(it)
        })
    }

    /**
     * Returns the same fixed title whatever the course id.
     */
    override fun getPageTitle(): String {
        return "财务分析训练营"
    }

    /**
     * Shows one block of text, taken either from the "arg" argument at creation or later from
     * updateContent.
     */
    class CourseIntroduceFragment: BaseFragment() {
        private var mContentText: String = ""
        companion object {
            fun create(content: String): CourseIntroduceFragment {
                val fragment = CourseIntroduceFragment()
                val bundle = Bundle()
                bundle.putString("arg", content)
                fragment.arguments = bundle
                return fragment
            }
        }

        override fun getLayoutResource(): Int =  R.layout.fragment_hy_course_introdution

        /**
         * Applies whatever text is held at layout time, so content passed to updateContent before
         * the view existed still appears.
         */
        override fun initLayout(view: View) {
            requireView().findViewById<TextView>(R.id.tv_hyc_introduction).text = mContentText
        }

        override fun initData() {}
        override fun readBundle(bundle: Bundle?) {
            bundle?.let {
                mContentText = it.getString("arg", "")
            }
        }

        /**
         * The text is always kept in mContentText for a later initLayout; the TextView is written
         * only when view is non-null.
         */
        fun updateContent(content: String) {
            mContentText = content
            view?.findViewById<TextView>(R.id.tv_hyc_introduction)?.text = content
        }

    }
    /**
     * Lists the catalogue articles of one course, loaded through the shared ViewModel.
     */
    class CourseCatalogueFragment: BaseFragment() {
        private val courseViewModel by lazy {
            ViewModelProvider(requireActivity()).get(CatalogueViewModel::class.java)
        }

        private var courseId: Int = 0

        companion object {
            fun create(courseId: Int): CourseCatalogueFragment {
                val fragment = CourseCatalogueFragment()
                val bundle = Bundle()
                bundle.putInt("what", courseId)
                fragment.arguments = bundle
                return fragment
            }
        }

        override fun readBundle(bundle: Bundle?) {
            bundle?.let {
                courseId = it.getInt("what", 0)
            }
        }

        override fun getLayoutResource(): Int = R.layout.item_recycler_view

        override fun initLayout(view: View) {
            val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycle_view_id)
            recyclerView.layoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)

            // Each row shows the article title and its createTime, parsed with the "yyyy-MM-dd
            // HH:mm:ss" pattern and re-shown as year, month and day only, after a fixed prefix.
            catalogueAdapter = object : AbsRecyclerAdapterKt<ArticleDetail>(requireContext(), R.layout.item_hy_course_catalogue, mutableListOf(), { viewHolder, itemData, position ->
                val title = viewHolder.findViewById<TextView>(R.id.tv_icc_title)
                val time = viewHolder.findViewById<TextView>(R.id.tv_icc_time)
                val timeText = DateTimeUtils.formatDate(
                    itemData.createTime, "yyyy-MM-dd HH:mm:ss", "更新时间  yyyy-MM-dd"
                )
                title.text = itemData.article
                time.text = timeText
            }){}
            // The clicked position is looked up in the adapter; a null item opens nothing,
            // otherwise its content goes to WebActivity with an empty second argument.
            catalogueAdapter?.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                catalogueAdapter?.getItem(position)?.let {
                    WebActivity.startWebActivity(context, it.content, "")
                }
            }

            requireView().findViewById<RecyclerView>(R.id.recycle_view_id).adapter = catalogueAdapter
        }

        /**
         * Null until initLayout builds it; the observer in initData uses a safe call, so it does
         * nothing while this is still null.
         */
        private var catalogueAdapter: AbsRecyclerAdapterKt<ArticleDetail>? = null



        /**
         * The observer is registered before the request is sent, and every list it receives is
         * handed to setList.
         */
        override fun initData() {
            courseViewModel.getCatalogueList().observe(this, Observer {
                catalogueAdapter?.setList(it)
            })
            courseViewModel.requestCourseCatalogueList(courseId)
        }
    }
}
