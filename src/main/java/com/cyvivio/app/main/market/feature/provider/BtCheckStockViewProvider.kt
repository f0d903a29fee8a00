/*
 * Drives the broker-tracking tab for one stock held in defaultStock: requests go out through the
 * presenter, and its callbacks fill the counts and the rank or seat-detail fragments. Picking a
 * broker row stores brokerId, which later seat-detail, sort and calculation requests reuse. Rank
 * responses carry a check key of market id, code and day span, so ones that do not match the
 * current key are ignored. A stock chosen in search returns through onActivityResult, which
 * replaces defaultStock and repeats every initial request.
 */
package com.cyvivio.app.main.market.feature.provider

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View

import com.cyvivio.R
import com.cyvivio.app.entity.BaseStock
import com.cyvivio.app.main.market.feature.BtEntrustBuySellLandscapeActivity
import com.cyvivio.app.main.market.feature.entity.BtBrokerRank
import com.cyvivio.app.main.market.feature.fragment.BtBaseRankFragment
import com.cyvivio.app.main.market.feature.fragment.BtBrokerSeatDetailFragment
import com.cyvivio.app.main.market.feature.fragment.BtPhaseBrokerRankFragment
import com.cyvivio.app.main.market.feature.presenter.BrokerTrackingPresenter
import com.cyvivio.app.main.market.util.TransferUtils
import com.cyvivio.app.main.search.activity.SearchActivity
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils

/**
 * 查庄tab视图提供者
 */
class BtCheckStockViewProvider constructor(context: Context) : BtBaseViewProvider(context, null) {

    override fun initData() {
        super.initData()
        mStockNameView!!.text = TransferUtils.transferName(context, defaultStock)
        mStockCodeView!!.text = defaultStock.code

    }

    override fun request() {
        // The two count requests differ only in day span, 1 for the intraday figure and dayCount
        // for the phase figure; onBrokerCountReceived tells them apart by the span at the end of
        // the check key.
        presenter?.requestGettingBrokerCount(defaultStock.marketId, defaultStock.code, 1)
        presenter?.requestGettingBrokerCount(defaultStock.marketId, defaultStock.code, dayCount)
        presenter?.requestGettingBrokerRank(defaultStock.marketId, defaultStock.code)
    }

    override fun onSearchButtonClicked(view: View) {
        if (context is Activity) {
            SearchActivity.startFromBrokerTracking(
                    context as Activity,
                    1002
            )
        }
    }

    override fun onBrokerRankingClicked() {
        super.onBrokerRankingClicked()
        presenter?.requestGettingBrokerRank(defaultStock.marketId, defaultStock.code)
    }

    override fun onBrokerSeatDetailClicked() {
        super.onBrokerSeatDetailClicked()
        presenter?.requestGettingSeatRank(brokerId, defaultStock.marketId, defaultStock.code)
    }

    override fun requestSort() {
        // Re-sorting reloads whichever fragment is shown: the broker rank when isLeftRank is true,
        // otherwise the seat detail for the broker last picked in onItemSelected.
        if (isLeftRank()) {
            mBaseRankFragment?.setLoadingState()
            presenter?.requestGettingBrokerRank(defaultStock.marketId, defaultStock.code)
        } else {
            mSeatDetailFragment?.setLoadingState()
            presenter?.requestGettingSeatRank(brokerId, defaultStock.marketId, defaultStock.code)
        }
    }

    override fun <T> onItemSelected(data: T, position: Int) {
        if (data is BtBrokerRank) {
            // brokerId is stored before the requests because they, and later seat-detail and sort
            // requests, read it.
            brokerId = data.brokerid
            brokerName = data.brokername
            // 获取经纪服务阶段功能
            presenter?.requestGettingSymbolBrokerCalc(
                    brokerId, defaultStock.marketId, defaultStock.code, dayCount
            )
            // 获取经纪服务日内功能
            presenter?.requestGettingSymbolBrokerCalc(
                    brokerId, defaultStock.marketId, defaultStock.code, 1
            )

            // Clears the previous broker's values and shows loading until the two calculation
            // results arrive; both side labels show the broker name in parentheses.
            post {
                cleanBlockValue(true)
                showLoadingView()
                todayTrackingSideView?.text = "(${data.brokername})"
                phaseEntrustSideView?.text = "(${data.brokername})"
            }


        }

    }

    override fun <T> onItemCellSelected(view: View?, data: T, position: Int, colPosition: Int) {
        // Only the first column opens the landscape entrust screen; defaultStock must be
        // Parcelable or the cast throws. Extras are the stock under "object", the broker id under
        // "arg" and the day span under "what".
        if (data is BtBrokerRank && colPosition == 0) {
            val intent = Intent(context, BtEntrustBuySellLandscapeActivity::class.java)
            val bundle = android.os.Bundle()
            bundle.putParcelable("object", defaultStock as Parcelable)
            bundle.putInt("arg", data.brokerid)
            bundle.putInt("what", dayCount)
            intent.putExtras(bundle)
            context.startActivity(intent)

        }
    }


    override fun onBrokerCountReceived(count: Int, checkKey: String?, code: Int, message: String?) {
        if (!isInitDone) {
            return
        }

        LogUtils.DEBUG.d("BtCheckStock", "count=$count, $checkKey, code=$code, message=$message")

        // For marketId 1, code "00700" and dayCount 5 the keys are "1|00700|1" and "1|00700|5";
        // doUpdateCount gets both, the incoming key and the two titles.
        val todayCheckKey = "${defaultStock.marketId}|${defaultStock.code}|1"
        val phaseCheckKey = "${defaultStock.marketId}|${defaultStock.code}|$dayCount"

        val todayTitle = UIUtils.getString(context, R.string.broker_tracking_today_broker_num_title)

        val phaseTitle = UIUtils.getString(context, R.string.broker_tracking_phase_broker_num_title)

        doUpdateCount(
                count,
                checkKey,
                todayCheckKey,
                phaseCheckKey,
                todayTitle,
                phaseTitle
        )
    }

    override fun onBrokerRankReceived(list: List<BtBrokerRank>?, checkKey: String?, code: Int, message: String?) {
        LogUtils.DEBUG.d("BtCheckStock", "经纪阶段排名，checkKey=$checkKey，currCheckKey=${getBrokerRankCheckKey()}")
        if (list == null) {
            return
        }
        // Responses whose key differs from getBrokerRankCheckKey, such as ones requested before
        // the stock changed, are skipped.
        if (checkKey == getBrokerRankCheckKey()) {
            // Only a non-empty list with code 0 is shown; code 2018 gives the empty state, and
            // anything else, including an empty list with code 0, gives the error state.
            if (list.isNotEmpty() && code == 0) {
                doUpdateList(mBaseRankFragment as BtPhaseBrokerRankFragment, list, code, message)

            } else {
                if (code == 2018) {
                    post { mBaseRankFragment?.setEmptyState() }
                } else {
                    post { mBaseRankFragment?.setErrorState() }
                }
            }
        }

    }

    override fun createBaseRankFragment(): BtBaseRankFragment<*> {
        return BtPhaseBrokerRankFragment()
    }

    override fun createSeatDetailFragment(): BtBaseRankFragment<*> {
        return BtBrokerSeatDetailFragment()
    }

    override fun createBaseRankLayoutId(): Int {
        return R.id.bt_phase_broker_rank_layout_id
    }

    override fun createSeatDetailLayoutId(): Int {
        return R.id.bt_check_stock_seat_detail_layout_id
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {


        // Any returned intent with a BaseStock under "object" is used, whatever the request and
        // result codes; it is copied into defaultStock, the labels refresh, the rank list shows
        // loading and all initial requests repeat.
        val stock = data?.getParcelableExtra<BaseStock>("object")
        if (stock != null) {
            defaultStock.copy(stock)
            mStockNameView!!.text = TransferUtils.transferName(context, defaultStock)
            mStockCodeView!!.text = defaultStock.code
            mBaseRankFragment?.setLoadingState()
            request()
        }


    }
}
