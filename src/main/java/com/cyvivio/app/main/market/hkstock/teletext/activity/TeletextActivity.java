/*
 * Detail screen that shows a pager with a TeletextPagerFragment for each stock page. start lets
 * only logged-in users with Level 2 access in: guests are sent to login, and other users without
 * Level 2 get no response. initChildData repeats the Level 2 check and closes the screen with a
 * toast if it fails. The bottom menu is cut down to optional, warning and trend chart, handled by
 * position in onBottomMenuClicked. Warrant and option state for the current stock is sent out as a
 * local broadcast.
 */
package com.cyvivio.app.main.market.hkstock.teletext.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.activity.AbsCommonDetailActivity;
import com.cyvivio.app.main.market.activity.StockDetailActivity;
import com.cyvivio.app.main.market.hkstock.teletext.fragment.TeletextPagerFragment;
import com.cyvivio.app.main.market.warning.activity.WAdditionActivity;
import com.cyvivio.app.main.search.activity.SearchActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.Constant;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.util.CommonUtils;

import java.util.List;

public class TeletextActivity extends AbsCommonDetailActivity {

    public static void start(Context context, List<BaseStock> stocks, int position) {
        if (AccountUtil.isGuest(context)) {
            LoginActivity.startActivity(context);
        } else if (SubscribeUtils.isLevel2(context)) {
            Bundle bundle = new Bundle();
            // The stock list is passed through the shared STOCKS_CACHE holder, not the bundle;
            // only the starting index goes in as "arg".
            Constant.STOCKS_CACHE.set(stocks);
            bundle.putInt("arg", position);
            start(context, false, bundle, TeletextActivity.class);
        }
    }

    @Override
    public void onSearchClicked(View view) {
        SearchActivity.startFromTeletext(this);
    }

    @Override
    protected void initChildView() {
        mItemView1.setText(R.string.optional);
        mItemView2.setText(R.string.warning);
        mItemView3.setText(R.string.trend_chart);
        mItemLayout4.setVisibility(View.GONE);
        mItemView5.setVisibility(View.GONE);
    }

    @Override
    protected void updateHKStockBottomMenuState(BaseStock stock) {
        super.updateHKStockBottomMenuState(stock);
        // Forces the three kept entries visible after the parent class has set the menu state for
        // the stock.
        mItemView1.setVisibility(View.VISIBLE);
        mItemView2.setVisibility(View.VISIBLE);
        mItemView3.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleRelativeWarrantOption(String key, WarrantOptionState state) {
        if (state == null) return;
        if (!TextUtils.equals(key, getCurrentItem().getKey())) {
            //过期的数据直接不处理回调
            return;
        }
        // "arg" tells whether the stock is an option, and "arg1" whether related symbols of the
        // matching kind exist: option-related for options, warrant-related otherwise.
        Intent intent = new Intent("action.CHECK_WARRANT_OPTION_STATE");
        intent.putExtra("arg", state.isOption());
        intent.putExtra("arg1", state.isOption() ? state.hasOptionRelativeSymbol()
                : state.hasWarrantRelativeSymbol());
        sendLocalBroadcast(intent);
    }

    @Override
    protected void initChildData() {
        // Checked again here because the screen can be opened without going through start.
        if (!SubscribeUtils.isLevel2(this)) {
            finish();
            CommonUtils.toast(this, R.string.hk_no_level2_permission);
        }
    }

    @Override
    protected BaseFragment createFragment(BaseStock stock, int position) {
        return new TeletextPagerFragment();
    }

    @Override
    protected void onDelayQuoteClicked(View view) {
        if (AccountUtil.isGuest(this)) {
            LoginActivity.startActivity(this);
        } else {
            AppUtil.showSubscribeDialog(this, view);
        }
    }

    @Override
    protected void onBottomMenuClicked(View view, int position) {
        switch (position) {
            case 0:
                doOptionals();
                break;
            case 1:
                WAdditionActivity.start(this, getCurrentItem());
                break;
            case 2:
                // Opens the full detail page for the stock at mPosition and closes this screen, so
                // going back does not return here.
                StockDetailActivity.start(this, mStocks.get(mPosition));
                finish();
                break;
        }
    }
}
