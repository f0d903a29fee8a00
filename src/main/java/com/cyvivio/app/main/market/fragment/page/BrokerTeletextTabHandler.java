/*
 * Displays buy-side and sell-side broker queues for one symbol through a BusinessBrokerHelper
 * subclass, with ten rows per side and each row half the screen wide. getTabResourceId creates the
 * helper as a side effect, so it has to run before initView, which lays out the helper and starts
 * its data. The first updateSymbol call with a non-null symbol triggers a single broker request.
 * Later symbol updates are merged into the stored symbol, and broker pushes are forwarded to the
 * helper.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.hkstock.teletext.BusinessBrokerHelper;
import com.cyvivio.app.main.market.quotation.SimpleStock;
import com.cyvivio.app.main.market.quotation.entity.Broker;
import com.cyvivio.app.main.market.quotation.entity.BrokerSet;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.util.IUpdateBrokerPushView;
import com.cyvivio.common.BUtils;

public class BrokerTeletextTabHandler extends AbsTeletextTabHandler<Broker> implements IUpdateBrokerPushView {

    private BusinessBrokerHelper mBrokerHelper;

    private Symbol mSymbol;

    BrokerTeletextTabHandler(Context context) {
        super(context);
    }

    @Override
    int getTabResourceId() {

        // The helper is created here and not in the constructor. initView and updateBrokerPush
        // depend on this method having run first.
        mBrokerHelper = new BusinessBrokerHelper(mContext) {
            @Override
            protected View createItemView(Object item, boolean isBuy) {
                LinearLayout brokerLayout = createColumnLayout();
                brokerLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The item object is stored as the row's tag.
                brokerLayout.setTag(item);


                // Code takes a third of the item width and name takes two thirds. On a 1080px-wide
                // screen that gives a 540px item split into 180px and 360px.
                TextView codeView = createItemView(getItemWidth() / 3, getItemHeight());
                TextView nameView = createItemView(getItemWidth() * 2 / 3, getItemHeight());
                if (item instanceof Broker) {
                    Broker broker = (Broker) item;
                    codeView.setText(String.valueOf(broker.code));
                    // When the broker has no name, its code is shown in the name column too.
                    nameView.setText(!TextUtils.isEmpty(broker.name) ? broker.name : String.valueOf(broker.code));
                    nameView.setPadding(BUtils.dp2px(10), 0, 0, 0);

                    int brokerColor = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_text);
                    codeView.setTextColor(brokerColor);
                    nameView.setTextColor(brokerColor);
                    int noneColor = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_text_none);
                    codeView.setBackgroundColor(noneColor);
                    nameView.setBackgroundColor(noneColor);
                } else if (item instanceof Integer) {
                    Integer broker = (Integer) item;
                    if (isBuy) {
                        codeView.setText("-" + broker + "s");
                        int bColor = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_buy);
                        codeView.setTextColor(bColor);
                        int bBgColor = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_buy_bg);
                        codeView.setBackgroundColor(bBgColor);
                        nameView.setBackgroundColor(bBgColor);
                    } else {
                        codeView.setText("+" + broker + "s");
                        int sColor = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_sell);
                        codeView.setTextColor(sColor);
                        int sBgColor = BUtils.getColorByAttr(mContext, R.attr.market_stock_detail_teletext_broker_sell_bg);
                        codeView.setBackgroundColor(sBgColor);
                        nameView.setBackgroundColor(sBgColor);
                    }

                }

                brokerLayout.addView(codeView);
                brokerLayout.addView(nameView);
                return brokerLayout;
            }

            @Override
            protected int getItemWidth() {
                return mContext.getResources().getDisplayMetrics().widthPixels / 2;
            }

            @Override
            protected int getMaxRow(int rate) {
                // Always ten rows, whatever rate is passed.
                return 10;
            }

            @Override
            protected void handlerItemView(LinearLayout layout, int rate) {

            }
        };
        return mBrokerHelper.getLayoutResource();
    }

    @Override
    void initView(View view) {
        mBrokerHelper.initLayout(view);
        mBrokerHelper.initData();
        mNoDataView = view.findViewById(R.id.stats_no_data_id);
    }

    @Override
    public void updateSymbol(Symbol symbol) {
        // A null first symbol is stored without a request, so the next call is still treated as
        // the first. Once a symbol is stored, later calls only merge via copyPush and send no new
        // request.
        if (mSymbol == null) {
            mSymbol = symbol;
            if (symbol != null) {
                mBrokerHelper.requestBrokerData(new SimpleStock(symbol.market, symbol.code));
            }
        } else {
            mSymbol.copyPush(symbol);
        }
    }

    @Override
    public void updateBrokerPush(BrokerSet push) {
        // Pushes that arrive before getTabResourceId has created the helper are dropped.
        if (null != mBrokerHelper) {
            mBrokerHelper.updateBrokerPush(push);
        }
    }
}
