/*
 * Lets the user pick a broker from a filtered list and returns the pick as the activity result.
 * readBundle takes the current broker's id and name before the views are built. initContentView
 * wires the list and a text watcher that waits for typing to pause, and initContentData creates
 * the presenter and sends the first request. Every request shows a loading line; the presenter's
 * reply is moved to the UI thread, where showBrokers replaces the list and sets the status line.
 */
package com.cyvivio.app.main.market.feature

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cyvivio.R
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.base.recycler.AbsRecyclerAdapterKt
import com.cyvivio.app.main.market.feature.entity.BtBroker
import com.cyvivio.app.main.market.feature.presenter.BrokerTrackingContractAdapter
import com.cyvivio.app.main.market.feature.presenter.BrokerTrackingPresenter
import com.cyvivio.common.ThemeUtil
import com.velvono.util.UIUtils

/**
 * 券商搜索: lists the brokers whose name or id holds the typed text (all brokers while the box is
 * empty); a tap returns the broker to the caller under "object". The current broker comes in
 * under "arg" (id) and "arg1" (name) and is marked in the list.
 */
class BrokerSearchActivity : AppBaseActivity() {

    /**
     * Compared as text with each BtBroker.brokerId to tint the current broker's row; it is 0 when
     * the caller gave no id.
     */
    private var currentBrokerId = 0
    private var currentBrokerName: String? = null

    private var inputView: EditText? = null
    private var resultView: TextView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: AbsRecyclerAdapterKt<BtBroker>? = null

    private var presenter: BrokerTrackingPresenter? = null
    private var language: String = ""
    private var lastInput = ""

    /**
     * Reads lastInput when it runs rather than when it is posted, so the delayed request always
     * carries the newest text.
     */
    private val requestRunnable = Runnable { request(lastInput) }

    override fun readBundle(extras: Bundle?) {
        super.readBundle(extras)
        currentBrokerId = extras?.getInt("arg") ?: 0
        currentBrokerName = extras?.getString("arg1")
    }

    override fun getContentLayoutResource(): Int = R.layout.activity_broker_search

    override fun initContentView(contentView: View?) {
        setTitle("券商搜索")
        inputView = findViewById(R.id.broker_search_input_id)
        resultView = findViewById(R.id.broker_search_result_id)
        recyclerView = findViewById(R.id.broker_search_list_id)
        // The current broker's name appears only as a hint, so the box starts empty and the first
        // search has no filter.
        inputView!!.hint = currentBrokerName ?: ""

        val checkedColor = UIUtils.getColorByAttr(this, R.attr.broker_tracking_list_item_selected)
        adapter = AbsRecyclerAdapterKt(this, R.layout.item_broker_search, ArrayList(), { view, broker, _ ->
            view.findViewById<TextView>(R.id.broker_search_item_name_id).text = broker.name
            view.findViewById<TextView>(R.id.broker_search_item_code_id).text = broker.brokerId
            // Colour 0 is transparent, which clears a tint left on a recycled row.
            view.setBackgroundColor(if (broker.brokerId == currentBrokerId.toString()) checkedColor else 0)
        })
        adapter!!.setOnItemClickListener { _, _, position, _ ->
            adapter?.getItem(position)?.let { choose(it) }
        }
        recyclerView!!.layoutManager = LinearLayoutManager(this)
        recyclerView!!.adapter = adapter

        inputView!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                lastInput = s?.toString()?.trim() ?: ""
                // typing quickly sends one request, 300 ms after the last key
                recyclerView?.removeCallbacks(requestRunnable)
                recyclerView?.postDelayed(requestRunnable, 300)
            }
        })
    }

    override fun initContentData() {
        language = ThemeUtil.getLanguageForParams(this)
        presenter = BrokerTrackingPresenter(object : BrokerTrackingContractAdapter() {
            override fun onBrokerReceived(list: MutableList<BtBroker>?, code: Int, message: String?) {
                // The reply may come from another thread, so the list is shown through
                // runOnUiThread; a null list counts as empty.
                runOnUiThread { showBrokers(list ?: mutableListOf(), code) }
            }
        })
        request("")
    }

    private fun request(content: String) {
        resultView?.visibility = View.VISIBLE
        resultView?.setText(R.string.loading_data_in_child)
        presenter?.requestGettingBroker(content, language)
    }

    private fun showBrokers(list: List<BtBroker>, code: Int) {
        adapter?.setList(list)
        if (list.isEmpty()) {
            resultView?.visibility = View.VISIBLE
            // An empty reply with code 2018 means no broker matched; any other code with an empty
            // list is shown as a load failure.
            resultView?.setText(if (code == 2018) R.string.no_data else R.string.loading_fail_in_child)
        } else {
            resultView?.visibility = View.GONE
        }
    }

    private fun choose(broker: BtBroker) {
        val data = Intent()
        // BtBroker is Parcelable, so the caller reads it back with getParcelableExtra under the
        // same key.
        data.putExtra("object", broker)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
