/*
 * Hosts one HSBlockStockQuoteFragment under a three-tab bar and maps tab positions 0, 1 and 2 to
 * block ids 33000, 32000 and 31000. The id read in readBundle decides both the list's first block
 * and the tab selected at start. After that, each tab selection passes the new id to switchBlock,
 * which reloads the ranking through HSBlockListViewModel. The selected tab is styled with
 * setCustomTab, and its custom view is cleared when it is unselected.
 */
package com.cyvivio.app.main.market.fragment.npage

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.cyvivio.R
import com.cyvivio.app.base.BaseFragment
import com.cyvivio.app.main.market.fragment.MoreHotStockQuoteFragment
import com.cyvivio.app.main.market.viewmodel.HSBlockListViewModel
import com.cyvivio.util.setCustomTab
import com.velvono.util.UIUtils
import com.google.android.material.tabs.TabLayout

class AllHSBlockFragment : BaseFragment() {

    override fun getLayoutResource(): Int {
        return R.layout.fragment_all_hs_block
    }

    override fun initData() {

    }

    /**
     * Stays 0 until readBundle finds "type"; any value other than 32000 or 31000 is treated as
     * 33000.
     */
    private var mBlockId = 0
    private var blockListFragment: Fragment? = null
    override fun readBundle(bundle: Bundle?) {
        if (bundle != null) {
            mBlockId = bundle.getInt("type")
        }
    }

    override fun initLayout(view: View?) {
        blockListFragment = HSBlockStockQuoteFragment()
        val bundle = Bundle()
        // Normalises the id, so 0 or 12345 becomes 33000 while 32000 stays 32000.
        bundle.putInt("type", if (mBlockId == 32000 || mBlockId == 31000) mBlockId else 33000)
        blockListFragment?.arguments = bundle
        // The list gets the block id of the tab chosen below, so its first load matches that tab.
        childFragmentManager.beginTransaction().add(R.id.fragment_all_block, blockListFragment!!).commit()

        // 设置 顶部tab 标题
        val titleList = mutableListOf(
                this.getString(R.string.hot_industry),
                this.getString(R.string.hot_hs_concept),
                this.getString(R.string.hot_hs_area)
        )
        // Position of the tab to style first; it stays 0 unless mBlockId picks tab 1 or 2.
        var temp = 0
        for (item in titleList) {
            this.view!!.findViewById<TabLayout>(R.id.tab_all_hs_block).addTab(this.view!!.findViewById<TabLayout>(R.id.tab_all_hs_block).newTab().setText(item))
        }

        // 32000 为概念板块，31000 为地区板块
        when (mBlockId) {
            32000 -> {
                temp = 1
                // Selected before the listener is added below, so this does not call switchBlock;
                // the list already has this id from its arguments.
                this.view!!.findViewById<TabLayout>(R.id.tab_all_hs_block).getTabAt(1)?.select()
            }
            31000 -> {
                temp = 2
                this.view!!.findViewById<TabLayout>(R.id.tab_all_hs_block).getTabAt(2)?.select()
            }
        }

        this.view!!.findViewById<TabLayout>(R.id.tab_all_hs_block).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view returns the tab to plain text, so only the selected tab
                // keeps the custom style.
                tab?.customView =null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                mBlockId = when (tab?.position) {
                    1 -> 32000
                    2 -> 31000
                    else -> 33000
                }
                // 进行数据切换
                if (blockListFragment is AllHSBlockFragment.HSBlockStockQuoteFragment) {
                    (blockListFragment as AllHSBlockFragment.HSBlockStockQuoteFragment).switchBlock(mBlockId)
                }
                // Styling is applied after the block switch; tabs lose it again in
                // onTabUnselected.
                requireContext().setCustomTab(tab,0,0f,UIUtils.getColorByAttr(context,R.attr.hy_tab_selected_text))
            }

        })
        // onTabSelected never ran for the first tab, because TabLayout selects the first added tab
        // by itself and tabs 1 and 2 were selected before the listener was added, so the style is
        // applied here directly.
        requireContext().setCustomTab(this.view!!.findViewById<TabLayout>(R.id.tab_all_hs_block).getTabAt(temp),0,0f,UIUtils.getColorByAttr(context,R.attr.hy_tab_selected_text))
    }

    class HSBlockStockQuoteFragment : MoreHotStockQuoteFragment() {
        /**
         * Created lazily and scoped to this fragment, so the observer and request share one
         * instance.
         */
        private val blockViewModel by lazy {
            ViewModelProvider(this).get(HSBlockListViewModel::class.java)
        }
        /**
         * Used until readBundle or switchBlock replaces it.
         */
        private var blockId = 33000
        override fun readBundle(bundle: Bundle?) {
            super.readBundle(bundle)
            if (bundle != null) {
                blockId = bundle.getInt("type")
            }
        }

        override fun initChildData() {
            // Registered before super.initChildData, so responses to any request started there are
            // observed.
            blockViewModel.blockList.observe(this, Observer {
                // Null or empty data shows the empty state with the message; otherwise the rows
                // are passed on with offset 0.
                if (it.data.isNullOrEmpty()) {
                    onUpdateEmptyList(it.message)
                } else {
                    onUpdateDataList(it.data!!, 0, it.message)
                }
            })
            super.initChildData()
        }

        /**
         * 切换板块
         */
        fun switchBlock(blockID: Int) {
            // The id must be set before request reads it.
            blockId = blockID
            request(0)
        }

        override fun request(begin: Int, count: Int) {
            // A begin of 0 asks for a new ranking, and any other begin asks for more rows from
            // that offset; both use the current blockId and the sort field.
            if (begin != 0) {
                blockViewModel.requestMoreBlockRanking(begin, blockId, mField.sortType,mField.desc)
            } else {
                blockViewModel.requestBlockRanking(blockId, mField.sortType,mField.desc)
            }
        }
    }
}
