/*
 * Shows a quote handicap panel made of a fixed common block and an optional "more" section. The
 * more section is built as rows of three titles supplied by the subclass. In portrait, the more
 * section expands and collapses inline, and the state is saved in StatePreference and re-applied
 * on show and resume. In landscape, the more container is moved into a reused dialog. Every
 * updateView overload and push callback merges data into mSymbol, mFinance and mStock, then
 * funnels into updateSymbolFinance, which refreshes the common block and calls updateMoreHandicap
 * once per row. The update paths dereference views found in initLayout, so they rely on it having
 * run.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.cyvivio.R;
import com.cyvivio.app.entity.BaseStock;
import com.cyvivio.app.main.market.entity.CasStock;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.cyvivio.app.main.market.quotation.entity.Finance;
import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.app.main.market.quotation.entity.SymbolWarrant;
import com.cyvivio.app.main.market.quotation.entity.UpDownNum;
import com.cyvivio.app.main.market.util.IUpdateQuotePushView;
import com.cyvivio.app.main.market.util.IUpdateServerTimePushView;
import com.cyvivio.app.main.market.widget.CommonHandicap;
import com.cyvivio.app.main.market.widget.HandicapLine;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.preference.StatePreference;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.common.BUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 买卖盘口面板-抽象类
 * <p>
 * 买卖盘口面板分默认部分和更多两部分，默认的六个盘口数据是公用的(a股、港股).其他的更多数据分别由不同的子类实现
 */
public abstract class AbsHandicapFragment extends AbsCommonStockFragment
        implements IUpdateQuotePushView, IUpdateServerTimePushView {
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;


    /** 默认盘口值 */
    protected CommonHandicap mCommonHandicap;
    /** 除默认之外的其他盘口值容器 */
    protected LinearLayout mMoreContentLayout;
    protected LinearLayout mCasContentLayout;
    protected View mArrowLayout;
    protected ImageView mArrowView;
    /** 更多盘口值容器(父容器、方便切换) */
    protected FrameLayout mMoreContentParentLayout;
    /** 根布局 */
    protected View mHandicapRootLayout;
    /**
     * Starts as PORTRAIT. initLayout replaces it with the "type" argument, or with
     * getOrientationMode when the fragment has no arguments.
     */
    protected int orientation = PORTRAIT;

    /**
     * Latest symbol seen by updateView or push. Push data is merged into this object in place
     * rather than replacing it.
     */
    protected Symbol mSymbol;
    protected Finance mFinance;
    protected SymbolWarrant mWarrant;
    protected UpDownNum mUpDownNum;
    protected String serverTime;//服务器时间

    /**
     * NaN until setWeek52HighLow is called. This class only stores these values and triggers a
     * refresh.
     */
    protected Double week52High = Double.NaN;
    protected Double week52Low = Double.NaN;

    /**
     * Final so that every subclass uses the same layout, whose ids initLayout looks up.
     */
    @Override
    protected final int getLayoutResource() {
        return R.layout.fragment_market_stock_detail_handicap;
    }


    @Override
    protected final void initLayout(View view) {
        mHandicapRootLayout = view.findViewById(R.id.handicap_root_layout_id);
        mCasContentLayout = view.findViewById(R.id.cas_content_layout_id);

        mMoreContentLayout = view.findViewById(R.id.handicap_content_layout_id);
        mMoreContentParentLayout = view.findViewById(R.id.handicap_content_parent_layout_id);
        mArrowLayout = view.findViewById(R.id.handicap_arrow_layout_id);
        mArrowView = view.findViewById(R.id.handicap_arrow_id);

        mCommonHandicap = new CommonHandicap(mActivity, view);

        Bundle arguments = getArguments();
        if (arguments != null) {
            orientation = arguments.getInt("type", PORTRAIT);
        } else {
            orientation = getOrientationMode();
        }

        String[] titles = getDefaultTitles();
        // Empty default titles fail fast here, because the common block cannot be laid out without
        // them.
        if (titles == null || titles.length == 0) {
            throw new NullPointerException("handicap title is null or size is 0");
        }
        mArrowLayout.setVisibility(orientation == LANDSCAPE ? View.GONE : View.VISIBLE);
        mCommonHandicap.setTitles(titles);
        // Taps only toggle when at least one more row exists, so a subclass without more titles
        // ignores them.
        View.OnClickListener listener = v -> {
            if (mMoreContentLayout.getChildCount() > 0) {
                performClick();
            }
        };
        view.findViewById(R.id.line_layout_id).setOnClickListener(listener);
        view.findViewById(R.id.line2_layout_id).setOnClickListener(listener);
        mArrowLayout.setOnClickListener(listener);
        mArrowView.setOnClickListener(listener);
        // The more section itself only toggles in portrait; in landscape its content lives in the
        // dialog.
        mMoreContentParentLayout.setOnClickListener(v -> {
            //横屏模式禁止点击十档详情
            if (orientation == PORTRAIT && mMoreContentLayout.getChildCount() > 0) {
                performClick();
            }
        });

        createMoreHandicap();
        setHandicapDensity();

        //展开状态检查
        if (isAdded()) {
            checkExpandedState();
        } else {
            post(this::checkExpandedState, 500);
        }

        if (orientation == LANDSCAPE) {
            if (mHandicapRootLayout != null) {
                mHandicapRootLayout.setBackgroundColor(
                        UIUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_handicap_land_bg));
            }
        }
    }

    /**
     * Only expands and never collapses, and only in portrait; it relies on hideMore being the
     * default look.
     */
    private void checkExpandedState() {
        if (orientation == PORTRAIT) {
            //检查收缩还是展开状态
            boolean handicapExpanded = Preferences.get().getStatePreference().isHandicapExpanded();
            if (handicapExpanded) {
                post(this::showMore);
            }
        }
    }

    @Override
    public void onResume() {
        // Re-applies the saved state before the base resume runs, and only when returning from a
        // pause while shown.
        if (isPaused() && isFragmentShown) {
            //检查收缩还是展开状态
            if (Preferences.get().getStatePreference().isHandicapExpanded()) {
                showMore();
            } else {
                hideMore();
            }
        }
        super.onResume();
    }

    private void setHandicapDensity() {
        mCommonHandicap.setDensity(UIUtils.getDensity(getContext()));
    }

    /**
     * Does nothing before initialisation finishes or while detached. In portrait, the current
     * visibility decides the direction, and the finally block writes the preference even if
     * showing or hiding throws.
     */
    public void performClick() {
        if (!isInitDone() || !isAdded()) {
            return;
        }
        if (orientation == PORTRAIT) {
            //点击收缩或者展开盘口
            StatePreference spf = Preferences.get().getStatePreference();
            try {
                if (mMoreContentLayout.getVisibility() != View.VISIBLE) {
                    spf.setHandicapExpanded(true);
                    showMore();
                } else {
                    spf.setHandicapExpanded(false);
                    hideMore();
                }
            } finally {
                spf.write(getContext());
            }
        } else {
            // Landscape never collapses here; closing happens through the dialog's close button.
            mMoreContentLayout.setVisibility(View.VISIBLE);
            showMoreArrow();
            show();
        }

    }

    private void showMore() {
        mMoreContentLayout.setVisibility(View.VISIBLE);
        showMoreArrow();
        try {
            ViewGroup.LayoutParams layoutParams = mMoreContentParentLayout.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mMoreContentParentLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMore() {
        mMoreContentLayout.setVisibility(View.GONE);
        hideMoreArrow();
        try {
            ViewGroup.LayoutParams layoutParams = mMoreContentParentLayout.getLayoutParams();
            // The parent is shrunk to 1 pixel instead of being hidden, so it stays in the layout.
            layoutParams.width = 1;
            mMoreContentParentLayout.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建更多盘口数据
     */
    private void createMoreHandicap() {
        String[] moreTitles = getMoreTitles();
        if (moreTitles == null || moreTitles.length <= 0) {
            //无更多盘口数据
            //展示默认数据
            if (orientation != LANDSCAPE) {
                mArrowLayout.setVisibility(View.GONE);
            }
            mArrowView.setVisibility(View.GONE);
        } else {
            mMoreContentLayout.removeAllViews();
            // Titles are split into rows of three. For example, 7 titles give rows [0,3), [3,6)
            // and [6,7), while 6 titles give exactly two rows.
            int fixColumnSize = 3;
            int startIndex = 0;
            int endIndex;

            List<String> titles = new ArrayList<>(moreTitles.length);
            titles.addAll(Arrays.asList(moreTitles));

            int size = titles.size();
            while (true) {
                endIndex = startIndex + fixColumnSize;
                HandicapLine line = new HandicapLine(mActivity);
                List<String> subList = titles.subList(startIndex, endIndex < size ? endIndex : size);
                line.setTitles(subList.toArray(new String[subList.size()]));
                mMoreContentLayout.addView(line.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BUtils.dp2px(25)));
                if (endIndex >= size) {
                    break;
                }
                startIndex = endIndex;
            }

            if (orientation != LANDSCAPE) {
                mArrowLayout.setVisibility(View.VISIBLE);
            }
            mArrowView.setVisibility(View.VISIBLE);

        }
        if (orientation == LANDSCAPE) {
            mDialog = createMoreDialog();
        }
    }

    /**
     * The arrow is visible only while the more section is collapsed, so "show more" hides it.
     */
    private void showMoreArrow() {
        mArrowView.setVisibility(View.GONE);
    }

    private void hideMoreArrow() {
        mArrowView.setVisibility(View.VISIBLE);
    }

    /**
     * A view can have only one parent, so the container must be detached before it is added to the
     * dialog's frame.
     */
    private void removeMoreLayoutParent() {
        ViewParent parent = mMoreContentLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(mMoreContentLayout);
        }
    }

    /**
     * Built once in landscape and reused by later show calls.
     */
    private AlertDialog mDialog;

    private void show() {
        mMoreContentLayout.setVisibility(View.VISIBLE);
        mDialog = createMoreDialog();
        if (mDialog != null) {
            mDialog.show();
        }
    }


    /**
     * Returns null in portrait. Because the dialog is not cancelable, only the close button
     * dismisses it, and both the close button and dismiss restore the arrow.
     */
    private AlertDialog createMoreDialog() {
        if (orientation != LANDSCAPE) return null;
        if (mDialog == null) {
            View root = LayoutInflater.from(mActivity).inflate(R.layout.dialog_landscape_handicap, null);
            View close = root.findViewById(R.id.close_id);
            FrameLayout mFrameLayout = root.findViewById(R.id.dialog_more_layout_id);

            close.setOnClickListener(v -> {
                hideMoreArrow();
                if (mDialog != null) {
                    mDialog.cancel();
                }
            });

            removeMoreLayoutParent();
            // The same mMoreContentLayout is moved into the dialog, so updateSymbolFinance keeps
            // filling its rows.
            mFrameLayout.addView(mMoreContentLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            mDialog = new AlertDialog.Builder(mActivity)
                    .setView(root)
                    .setOnDismissListener(dialog -> {
                        hideMoreArrow();
                        dialog.cancel();
                    })
                    .setCancelable(false)
                    .create();
            DialogManager.setDialogWidth(mActivity, mDialog.getWindow(), 60);
            Window window = mDialog.getWindow();
            if (window != null) {
                window.getDecorView().setBackgroundColor(mActivity.getResources().getColor(android.R.color.transparent));
            }
        }
        return mDialog;
    }


    /**
     * Fills the common block from the bundle stock before any quote arrives.
     */
    @Override
    protected void initData() {
        updateView(mStock);
    }

    protected abstract void updateCommonHandicap(Symbol symbol, Finance finance, CommonHandicap commonHandicap);

    protected abstract void updateMoreHandicap(Symbol symbol, Finance finance, HandicapLine line, int position);

    /**
     * A null symbol is ignored. The symbol's data is copied into mStock and the held finance into
     * the symbol before the refresh. For HK stocks, a CasStock built from the reference fields is
     * then passed on.
     */
    public final void updateView(Symbol symbol) {
        if (symbol == null) {
            return;
        }
        this.mSymbol = symbol;
        if (mStock != null) {
            mStock.copy(symbol);
        }
        if (mFinance != null) {
            symbol.copy(mFinance);
        }

        updateSymbolFinance(symbol, mFinance);
        if (Stocks.isHKStock(symbol.market)) {
            updateView(getCasStock(symbol));
        }
    }

    /**
     * Maps the symbol's reference price, bounds and order imbalance into a fresh CasStock.
     */
    private CasStock getCasStock(Symbol symbol) {
        CasStock casStock = new CasStock();
        casStock.copyOnly(symbol);
        casStock.price = symbol.referencePrice;
        casStock.high = symbol.referenceUpperPrice;
        casStock.low = symbol.referenceLowerPrice;
        casStock.balance = symbol.orderImbQuantity;
        casStock.balanceDirection = symbol.orderImbDirection;
        return casStock;
    }

    public final void updateView(SymbolWarrant symbolWarrant) {
        this.mWarrant = symbolWarrant;
        if (mSymbol != null) {
            mSymbol.copy(symbolWarrant);
        }

        updateSymbolFinance(mSymbol, mFinance);
    }

    /**
     * A null finance clears mFinance, and the refresh then falls back to the symbol's own finance.
     */
    public final void updateView(Finance finance) {
        this.mFinance = finance;
        if (finance != null) {
            if (mSymbol != null) {
                mSymbol.copy(finance);
            }
        }

        updateSymbolFinance(mSymbol, finance);
    }

    /**
     * 更新涨跌家数盘口
     */
    public final void updateView(UpDownNum upDownNum) {
        this.mUpDownNum = upDownNum;

        updateHandicapUpDownNum(upDownNum, mCommonHandicap);
    }

    /**
     * Posted to the handler, so updateCasStock runs after the current message has finished.
     */
    public final void updateView(final CasStock casStock) {
        getHandler().post(() -> updateCasStock(casStock));
    }

    protected void updateCasStock(CasStock casStock) {
        //空实现
    }

    protected void updateHandicapUpDownNum(UpDownNum upDownNum, CommonHandicap commonHandicap) {
        //空实现
    }

    /**
     * A null symbol is replaced by an empty Symbol, so subclasses always receive non-null values.
     * A null finance becomes symbol.getFinance(); otherwise mFinance is used.
     */
    private void updateSymbolFinance(Symbol symbol, Finance finance) {
        if (symbol == null) {
            symbol = new Symbol();
        }
        if (finance == null) {
            finance = symbol.getFinance();
        } else {
            finance = this.mFinance;
        }

        updateView(mStock);

        updateCommonHandicap(symbol, finance, mCommonHandicap);

        // The loop expects each row's tag to be the HandicapLine that created it, and passes its
        // index as the position.
        int childCount = mMoreContentLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            updateMoreHandicap(symbol, finance, (HandicapLine) mMoreContentLayout.getChildAt(i).getTag(), i);
        }
    }

    /**
     * 把基本数据更新到默认盘口
     */
    public void updateView(BaseStock stock) {
        mCommonHandicap.updateView(stock);
    }

    /**
     * 默认盘口 titles
     *
     * @return 各自盘口titles
     */
    protected abstract String[] getDefaultTitles();

    /**
     * 更多盘口 titles
     *
     * @return 各自盘口titles
     */
    protected abstract String[] getMoreTitles();

    /**
     * 小数保留位
     */
    public final int getDec() {
        if (mSymbol != null) {
            return mSymbol.getDec();
        }
        // Returns 2 until a symbol arrives.
        return 2;
    }


    /**
     * @param pushList 获取实时推送
     */
    @Override
    public void updatePushList(List<Symbol> pushList) {
        // Pushed quotes are merged into mStock and mSymbol on the calling thread. The view refresh
        // is then posted, and skipped when isNeedInterceptPush says so.
        LogUtils.DEBUG.d("AbsHandicapFragment", "当前股票：" + mStock.toString());
        for (Symbol s : pushList) {
            LogUtils.DEBUG.d("AbsHandicapFragment", "推送股票：" + s.toString());
            if (mStock.isSameAs(s)) {
                this.mStock.copyPush(s);
            }

            if (mSymbol != null && mSymbol.isSameAs(s)) {
                LogUtils.DEBUG.d("AbsHandicapFragment", "当前商品：" + mSymbol.toString());
                this.mSymbol.copyPush(s);
            }
        }

        post(() -> {
            if (!isNeedInterceptPush()) {
                updateSymbolFinance(mSymbol, mFinance);

                if (mSymbol != null && Stocks.isHKStock(mSymbol.market)) {
                    updateView(getCasStock(mSymbol));
                }}
        });
    }

    /**
     * @param time 获取服务器时间推送
     */
    @Override
    public void updateServerTimePush(String time) {
        serverTime = time;
    }

    /**
     * Stores the values, then refreshes every cell with the current symbol and finance.
     */
    public void setWeek52HighLow(double high, double low) {
        this.week52High = high;
        this.week52Low = low;

        updateSymbolFinance(mSymbol, mFinance);
    }

    /**
     * 获取当前屏幕模式
     *
     * @return 如果横屏，返回1，如果竖屏，返回0
     */
    protected int getOrientationMode() {
        // Returns PORTRAIT; it is only consulted when the fragment has no arguments.
        return 0;
    }

    @Override
    protected void onFragmentShown(boolean isVisible) {
        super.onFragmentShown(isVisible);

        if (isVisible) {
            // 0 is PORTRAIT. On becoming visible, the saved expanded state is re-applied either
            // way.
            if (orientation == 0) {
                //检查收缩还是展开状态
                if (Preferences.get().getStatePreference().isHandicapExpanded()) {
                    showMore();
                } else {
                    hideMore();
                }
            }
        }
    }
}
