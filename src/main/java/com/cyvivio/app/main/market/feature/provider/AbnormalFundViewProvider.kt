/*
 * Shows a ranking panel with three filter radio buttons and a drop-down of extra types, and hosts
 * an AbnormalFundListFragment that loads the list for the active filter. The constructor loads
 * display texts and their numeric values from two string arrays. onViewCreated finds the views and
 * adds the fragment, and initData, which relies on those views, wires the clicks. Choosing a
 * button or a drop-down entry writes requestType and checkValue, restyles the type label, clears
 * the other choices and makes the fragment reload from 0.
 */
package com.cyvivio.app.main.market.feature.provider

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cyvivio.R
import com.cyvivio.app.base.AbstractViewProvider
import com.cyvivio.app.main.market.entity.Field
import com.cyvivio.app.main.market.feature.fragment.AbnormalFundListFragment
import com.cyvivio.app.main.market.widget.DropDownViewHelper
import com.velvono.common.OnItemSelectedListener
import com.velvono.util.UIUtils

class AbnormalFundViewProvider : AbstractViewProvider {

    private var fragment: AbnormalFundListFragment? = null

    private var hsiStockRb: RadioButton? = null
    private var optionalRb: RadioButton? = null
    private var optionSourceRb: RadioButton? = null
    private var typeView: TextView? = null
    private var typeContentView: FrameLayout? = null

    private val dropDownViewHelper = DropDownViewHelper()
    /**
     * items and itemValues are parallel: the text at index i maps to itemValues[i], which getType
     * parses with toInt, so that entry must be an integer string.
     */
    private val items = ArrayList<String>()
    private val itemValues = ArrayList<String>()

    /**
     * Starts at HSI_STOCKS to match hsiStockRb being checked in initData, and is sent to the
     * fragment as its "type" argument.
     */
    private var requestType: Int = HSI_STOCKS
    /**
     * Holds the text of the chosen drop-down entry, or null while a radio button is the active
     * filter. It is passed to the helper so the helper can mark that entry.
     */
    private var checkValue: String? = null

    constructor(context: Context, parentView: ViewGroup?) : super(context, parentView) {
        items.addAll(context.resources.getStringArray(R.array.abnormal_fun_types))
        itemValues.addAll(context.resources.getStringArray(R.array.abnormal_fun_type_values))
        checkValue = null

        dropDownViewHelper.setLeftPadding(UIUtils.dp2px(context, 30f))
        dropDownViewHelper.setCanSelectedItemNull(true)
    }

    override fun onCreateView(inflater: LayoutInflater): View {
        return inflater.inflate(R.layout.item_abnormal_fund_ranking, parentView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 1.恒指股
        hsiStockRb = view.findViewById(R.id.abnormal_fund_hsi_stocks_id)

        // 2.自选
        optionalRb = view.findViewById(R.id.abnormal_fund_optionals_id)

        // 3.港股期权标的
        optionSourceRb = view.findViewById(R.id.abnormal_fund_hk_option_source_id)

        // 4.文本
        typeView = view.findViewById(R.id.abnormal_fund_type_id)
        typeContentView = view.findViewById(R.id.abnormal_fund_type_content_id)
        dropDownViewHelper.inflate(context, typeContentView, items, checkValue)
        // Tapping the open drop-down area itself closes it without changing the selection.
        typeContentView!!.setOnClickListener {
            if (typeContentView!!.visibility == View.VISIBLE) {
                typeContentView!!.visibility = View.GONE
            }
        }

        // The fragment is only created when the context is a FragmentActivity. Otherwise fragment
        // stays null, and the fragment?. calls in both handlers do nothing.
        if (context is FragmentActivity) {
            fragment = AbnormalFundListFragment()
            val bundle = Bundle()
            bundle.putParcelable("object", Field(1, 1))
            bundle.putInt("type", requestType)
            fragment!!.arguments = bundle

            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    .add(R.id.abnormal_fund_list_layout_id, fragment!!)
                    .commitAllowingStateLoss()
        }

    }

    override fun initData() {
        hsiStockRb!!.isChecked = true
        hsiStockRb!!.setOnClickListener {
            onRadioButtonChecked(HSI_STOCKS, hsiStockRb!!)
        }
        optionalRb!!.setOnClickListener {
            onRadioButtonChecked(OPTIONAL, optionalRb!!)
        }
        optionSourceRb!!.setOnClickListener {
            onRadioButtonChecked(OPTION_SOURCE, optionSourceRb!!)
        }

        typeView!!.setOnClickListener {
            if (typeContentView!!.visibility == View.VISIBLE) {
                typeContentView!!.visibility = View.GONE
            } else {
                typeContentView!!.visibility = View.VISIBLE
            }
        }
        // A null or empty entry is possible because setCanSelectedItemNull(true) allows no
        // selection. Such an entry leaves requestType unchanged, but the panel still closes.
        dropDownViewHelper.setOnItemSelectedListener(object : OnItemSelectedListener<String> {
            override fun onItemSelected(itemView: View?, t: String?, pos: Int) {
                if (!TextUtils.isEmpty(t)) {
                    onMoreButtonChecked(t!!)
                }

                typeContentView!!.visibility = View.GONE
            }
        })

    }

    override fun onViewShown() {
        typeContentView?.visibility = View.GONE
    }

    /**
     * Clears the drop-down choice by nulling checkValue and refreshing the helper list, resets the
     * label to its default text and style, reloads from 0, and unchecks every button other than rb
     * by comparing references.
     */
    private fun onRadioButtonChecked(type: Int, rb: RadioButton) {
        checkValue = null
        requestType = type

        typeView!!.setText(R.string.feature_ab_abnormal_fund4)
        typeView!!.setTextColor(UIUtils.getColorByAttr(context, R.attr.feature_ab_cycle_rb_normal))
        typeView!!.setBackgroundResource(R.drawable.shape_rb_normal)
        typeContentView!!.visibility = View.GONE
        dropDownViewHelper.updateList(items, checkValue)

        fragment?.setType(requestType)
        fragment?.request(0)

        if (hsiStockRb != rb) {
            hsiStockRb!!.isChecked = false
        }

        if (optionalRb != rb) {
            optionalRb!!.isChecked = false
        }

        if (optionSourceRb != rb) {
            optionSourceRb!!.isChecked = false
        }
    }

    private fun onMoreButtonChecked(text: String) {
        checkValue = text
        // Example: with items ["A","B"] and itemValues ["3","4"], picking "B" gives type 4. Text
        // not found in items keeps the current requestType.
        requestType = getType(text, requestType)

        typeView!!.text = text
        typeView!!.setTextColor(UIUtils.getColorByAttr(context, R.attr.feature_ab_cycle_rb_checked))
        typeView!!.setBackgroundResource(R.drawable.shape_rb_checked)

        // All three buttons are unchecked, so only the highlighted label shows the active filter.
        hsiStockRb!!.isChecked = false
        optionalRb!!.isChecked = false
        optionSourceRb!!.isChecked = false

        fragment?.setType(requestType)
        fragment?.request(0)
    }

    // Maps the selected item text to its request type value
    private fun getType(checkValue: String, defaultType: Int): Int {
        // Linear search that returns the value at the first index whose text equals checkValue.
        // Duplicate texts resolve to the earliest one.
        for (i in 0 until items.size) {
            if (items[i] == checkValue) {
                return itemValues[i].toInt()
            }
        }

        return defaultType
    }


    /**
     * Type codes sent to the fragment via setType and the "type" argument. Drop-down types come
     * from itemValues instead.
     */
    companion object {
        const val HSI_STOCKS = 1
        const val OPTIONAL = -1
        const val OPTION_SOURCE = 2
    }
}
