/*
 * Shows one stock's quote page: a price header drawn by a BaseStockHelper, plus two child
 * fragments for basic quotation and broker data, and three flag views switched by local
 * broadcasts. Push callbacks merge matching data into the shared mStock and post the UI work to
 * the UI thread, where the header and children are redrawn. Market-phase changes reported through
 * mCleanLimitAdapter make both children refresh. The broadcast receiver is registered in onAttach
 * and unregistered in onDetach. The push handlers use mStockHelper and the child fragments, which
 * initLayout creates.
 */
package com.cyvivio.app.main.market.hkstock.teletext.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.fragment.page.AbsCommonStockFragment;
import com.cyvivio.app.main.market.hkstock.teletext.Interaction;
import com.cyvivio.app.main.market.presenter.QuotationContract;
import com.cyvivio.app.main.market.quotation.CleanContract;
import com.cyvivio.app.main.market.quotation.CleanLimitAdapter;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.WebSocketContract;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.MarketInfo;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.TickPush;
import com.cyvivio.app.main.market.util.BaseStockHelper;
import com.cyvivio.app.main.market.util.TransferUtils;
import com.cyvivio.common.BroadcastRegister;

import java.util.List;

public class TeletextPagerFragment extends AbsCommonStockFragment implements
        Interaction, WebSocketContract.Push, BroadcastRegister.Callback {

    private BroadcastRegister mRegister;

    /**
     * These hold the latest flag state from broadcasts, so initLayout can apply it if a broadcast
     * arrived before the views existed.
     */
    private boolean showHSHKFlag = false;
    private boolean showOptionFlag = false;
    private boolean showWarrantFlag = false;

    /**
     * Kept so that onReceive can toggle the flags later; they stay null until initLayout runs, and
     * onReceive checks for that.
     */
    private View mHSHKFlag;
    private View mOptionFlag;
    private View mWarrantFlag;
    /**
     * Set only when the host context implements the listener; otherwise it is null and
     * updateSymbol forwards nothing.
     */
    private QuotationContract.OnPushTriggerListener mPushTriggerListener;

    private BaseStockHelper mStockHelper;

    private BasicQuotationFragment mBasicQuotationFragment;
    private BusinessBrokerFragment mBusinessBrokerFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listens for two local actions, both handled in onReceive; the returned register is kept
        // so onDetach can unregister it.
        BroadcastRegister mRegister = BroadcastRegister.registerLocal(context, this,
                "action.CHECK_WARRANT_OPTION_STATE",
                "action.CHECK_HSHK_STATE");
        this.mRegister = mRegister;
        try {
            // A host that does not implement the listener throws ClassCastException here, which is
            // caught and leaves the listener null.
            mPushTriggerListener = (QuotationContract.OnPushTriggerListener) context;
        } catch (Exception e) {
            mPushTriggerListener = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in onAttach, so this relies on onAttach having run first.
        mRegister.unregisterLocal();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_market_teletext;
    }

    @Override
    protected void initLayout(View rootView) {
        mStockHelper = new BaseStockHelper(mActivity,
                (TextView) rootView.findViewById(R.id.price_id),
                (TextView) rootView.findViewById(R.id.stock_change_id),
                (TextView) rootView.findViewById(R.id.stock_change_pct_id));
        // Both children get the same bundle: the page position, the stock and the
        // needGetDataCreating flag.
        Bundle bundle = createBundle();

        mBasicQuotationFragment = new BasicQuotationFragment();
        mBusinessBrokerFragment = new BusinessBrokerFragment();
        mBasicQuotationFragment.setArguments(bundle);
        mBusinessBrokerFragment.setArguments(bundle);

        // commitAllowingStateLoss lets the add go through even after state is saved, so a later
        // restore may not include these children.
        getChildFragmentManager().beginTransaction()
                .add(R.id.basic_quotation_layout_id, mBasicQuotationFragment, "Basic")
                .add(R.id.business_broker_layout_id, mBusinessBrokerFragment, "Broker")
                .commitAllowingStateLoss();

        View hshkView = rootView.findViewById(R.id.hshk_id);
        View putOptionView = rootView.findViewById(R.id.put_option_id);
        View warrantView = rootView.findViewById(R.id.warrant_id);
        View optionalView = rootView.findViewById(R.id.optional_id);
        View optionalListTopWarningView = rootView.findViewById(R.id.optional_list_top_warning_id);

        mHSHKFlag = hshkView;
        mWarrantFlag = warrantView;
        mOptionFlag = putOptionView;

        // Warrant stocks hide all three flags and show the optional view and its warning; other
        // stocks show each flag according to its stored state.
        if (Stocks.isWarrant(mStock.marketId)) {
            hshkView.setVisibility(View.GONE);
            putOptionView.setVisibility(View.GONE);
            warrantView.setVisibility(View.GONE);
            optionalView.setVisibility(View.VISIBLE);
            optionalListTopWarningView.setVisibility(View.VISIBLE);
        } else {
            putOptionView.setVisibility(showOptionFlag ? View.VISIBLE : View.GONE);
            warrantView.setVisibility(showWarrantFlag ? View.VISIBLE : View.GONE);
            hshkView.setVisibility(showHSHKFlag ? View.VISIBLE : View.GONE);
        }

        // When data is loaded at creation, the clean adapter is registered now; otherwise
        // registration waits for onFragmentShown.
        if (needGetDataCreating) {
            setCleanableCallback();
        }
    }

    private void setCleanableCallback() {
        // This only works when the host activity implements CleanableCallback; otherwise phase
        // changes never reach refresh.
        if (mActivity != null && (mActivity instanceof CleanContract.CleanableCallback)) {
            ((CleanContract.CleanableCallback) mActivity).setCleanable(mCleanLimitAdapter);
        }
    }

    @Override
    protected void initData() {
        mStockHelper.updateView(mStock);
    }

    private Bundle createBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("arg", mPosition);
        bundle.putParcelable("object", mStock);
        bundle.putBoolean("what", needGetDataCreating);
        return bundle;
    }

    @Override
    protected void onFragmentShown(boolean isFirstShown) {
        super.onFragmentShown(isFirstShown);
        setCleanableCallback();
    }

    @Override
    public void updateSymbol(Symbol symbol) {
        // The symbol is merged into the shared stock before the header is redrawn, so the listener
        // sees a view that is already up to date.
        mStock.copy(symbol);
        mStockHelper.updateView(mStock);

        QuotationContract.OnPushTriggerListener listener = mPushTriggerListener;
        if (listener != null) {
            listener.onPushTriggered(symbol);
        }
    }

    @Override
    public void onQuoteListPush(final List<Symbol> list, int delayTime) {
        // Merging runs on the calling thread before the post, and only entries that match this
        // stock are copied in.
        for (Symbol symbol : list) {
            if (mStock.isSameAs(symbol)) {
                mStock.copyPush(symbol);
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // basic
                    if (mBasicQuotationFragment != null) {
                        mBasicQuotationFragment.updatePushList(list);
                    }

                    mStockHelper.updateView(mStock);
                } finally {
                    // The finally block cleans the list only after the child and the header are
                    // done with it, even if one of them throws.
                    TransferUtils.cleanSymbolPushList(list);
                }
            }
        });
    }

    @Override
    public void onTickListPush(final List<TickPush> list, int delayTime) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mBasicQuotationFragment != null) {
                    mBasicQuotationFragment.updateTickPushList(list);
                }
                // Unlike quote pushes, ticks are merged inside the posted runnable, after the
                // child has consumed the list.
                for (TickPush push : list) {
                    if (mStock.isSameAs(push)) {
                        mStock.copyPush(push);
                    }
                }
                mStockHelper.updateView(mStock);
            }
        });
    }

    @Override
    public void onBrokerSetPush(final BrokerSet brokerSet) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mBusinessBrokerFragment != null) {
                    mBusinessBrokerFragment.updateBrokerPush(brokerSet);
                }
            }
        });
    }

    @Override
    public void onServerTimePush(String time) {
    }

    /**
     * Called by all four phase callbacks; each child is skipped if it was never created.
     */
    private void refresh() {
        if (mBasicQuotationFragment != null) {
            mBasicQuotationFragment.refresh();
        }
        if (mBusinessBrokerFragment != null) {
            mBusinessBrokerFragment.refresh();
        }
    }

    /**
     * Every market phase (clean, call auction, after call auction, trade) handles the change the
     * same way, by refreshing both children.
     */
    private final CleanLimitAdapter mCleanLimitAdapter = new CleanLimitAdapter() {

        @Override
        protected void inCleanTimeImpl(Context context, MarketInfo marketInfo, String marketId) {
            refresh();
        }

        @Override
        protected void inCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String marketId) {
            refresh();
        }

        @Override
        protected void inAfterCallAuctionTimeImpl(Context context, MarketInfo marketInfo, String marketId) {
            refresh();
        }

        @Override
        protected void inTradeTimeImpl(Context context, MarketInfo marketInfo, String marketId) {
            refresh();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // Example: arg=true with arg1=true sets the option flag to true, and arg=true with
        // arg1=false clears it. arg=false with arg1=true turns the warrant flag on, and a later
        // arg1=false leaves it on because of the OR.
        if ("action.CHECK_WARRANT_OPTION_STATE".equals(intent.getAction())) {
            // Warrant stocks are skipped, matching initLayout, which hides these flags for them.
            if (!Stocks.isWarrant(mStock.marketId)) {
                final String paramName = "arg";
                final String paramName1 = "arg1";
                boolean isVisible = intent.getBooleanExtra(paramName, false);
                if (isVisible) {
                    showOptionFlag = intent.getBooleanExtra(paramName1, false);
                } else {
                    boolean visible = intent.getBooleanExtra(paramName1, false);
                    showWarrantFlag = showWarrantFlag || visible;
                }

                if (mWarrantFlag != null) {
                    mWarrantFlag.setVisibility(showWarrantFlag ? View.VISIBLE : View.GONE);
                }
                if (mOptionFlag != null) {
                    mOptionFlag.setVisibility(showOptionFlag ? View.VISIBLE : View.GONE);
                }
            }
        } else if ("action.CHECK_HSHK_STATE".equals(intent.getAction())) {
            // Unlike the branch above, this one has no warrant check, so it can show the HSHK view
            // even for a warrant stock.
            showHSHKFlag = intent.getBooleanExtra("arg", false);
            if (mHSHKFlag != null) {
                mHSHKFlag.setVisibility(showHSHKFlag ? View.VISIBLE : View.GONE);
            }
        }
    }
}
