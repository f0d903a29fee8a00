/*
 * Shows how money moves in and out of the symbols passed under SYMBOLS_KEY, split into super,
 * large, medium and little groups, as a pie chart, side figures, a table and two bar charts.
 * initData reads the argument, builds a FundPresenter over a FundModel and asks it for data, which
 * comes back through the FundContract.View callbacks onFundSnapShotBean and onDay.
 * onFundSnapShotBean first turns the raw snapshot into the shared fundBean field, and the pie, the
 * text views and the first bar chart are then all drawn from that field. onDay draws the second
 * bar chart and writes its date labels into pieLabels2, which the axis formatter registered in
 * initLayout reads on each draw. Colors are read once from the up_color and down_color attributes
 * and shared by pie slices, hint swatches and bars.
 */
package com.cyvivio.app.main.info.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.info.bean.DayBean;
import com.cyvivio.app.main.info.bean.FundBean;
import com.cyvivio.app.main.info.bean.FundSnapShotBean;
import com.cyvivio.app.main.info.bean.GrpBean;
import com.cyvivio.app.main.info.contract.FundContract;
import com.cyvivio.app.main.info.model.FundModel;
import com.cyvivio.app.main.info.presenter.FundPresenter;
import com.cyvivio.common.BUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view side of FundContract: it keeps the presenter, receives snapshot and per-day
 * results, and renders them into views that initLayout binds, so the callbacks rely on initLayout
 * having run first.
 */
public class FundsFragment extends BaseFragment implements FundContract.View {
    /**
     * Bundle key under which the caller passes the symbol string; getArgumentData reads it and it
     * is handed unchanged to the presenter.
     */
    public static final String SYMBOLS_KEY = "symbols";

    private FundContract.Presenter presenter;

    protected LinearLayout mMyRootView;
    protected TextView mFirstTableTitle;
    protected TextView mSecondTableTitle;
    protected TextView mThirdTableTitle;
    protected View mThirdLayout;

    /**
     * Derived figures for the latest snapshot, built by calculateSnapShotData; setPieChartData,
     * isAllNaN, setPieChartRightData and onFundSnapShotBean all read it, so it must be set before
     * any of them run.
     */
    private FundBean fundBean;

    // 饼图
    private PieChart pieChart;
    // 条形图
    private BarChart barChart1;
    /**
     * Shows the five-day series from onDay; hideChart3 can hide it together with its title and
     * layout.
     */
    protected BarChart barChart2;

    // 右侧统计数据
    private TextView superInRatio;
    private TextView largeInRatio;
    private TextView mediumInRatio;
    private TextView littleInRatio;

    private TextView superOutRatio;
    private TextView largeOutRatio;
    private TextView mediumOutRatio;
    private TextView littleOutRatio;

    private TextView superInHint;
    private TextView largeInHint;
    private TextView mediumInHint;
    private TextView littleInHint;

    private TextView superOutHint;
    private TextView largeOutHint;
    private TextView mediumOutHint;
    private TextView littleOutHint;

    // 表格的统计数据
    private TextView superTurnoverIn;
    private TextView largeTurnoverIn;
    private TextView mediumTurnoverIn;
    private TextView littleTurnoverIn;

    private TextView superTurnoverOut;
    private TextView largeTurnoverOut;
    private TextView mediumTurnoverOut;
    private TextView littleTurnoverOut;

    private TextView tableSuperInRatio;
    private TextView tableLargeInRatio;
    private TextView tableMediumInRatio;
    private TextView tableLittleInRatio;

    private TextView tableSuperOutRatio;
    private TextView tableLargeOutRatio;
    private TextView tableMediumOutRatio;
    private TextView tableLittleOutRatio;

    // 传参
    private String symbols;

    /**
     * Latest raw snapshot from the presenter; only calculateSnapShotData reads it.
     */
    private FundSnapShotBean fundSnapShotBean;

    /**
     * Holds two colors: index 0 is the up color and index 1 the down color, in the order they are
     * requested in initColor.
     */
    private int[] colorsByAttr;

    /**
     * pieLabels2存放5日的XAxis的label
     */
    private final String[] pieLabels2 = new String[5];

    /**
     * Eight slice colors whose order matches the slice order in setPieChartData: indexes 0 to 3
     * are outflow super to little, and 4 to 7 are inflow little to super; the hint swatches in
     * setPieChartRightData use the same indexes.
     */
    private final ArrayList<Integer> pieColor = new ArrayList<>();

    /**
     * Binds every view, then sets up the charts; initColor has to come first because the pie setup
     * and later data calls read colorsByAttr and pieColor.
     */
    @Override
    protected void initLayout(View view) {
        initColor();
        mMyRootView = (LinearLayout) view.findViewById(R.id.fund_root_layout_id);
        mFirstTableTitle = (TextView) view.findViewById(R.id.tv_title1);
        mSecondTableTitle = (TextView) view.findViewById(R.id.tv_title2);
        mThirdTableTitle = (TextView) view.findViewById(R.id.tv_title3);
        mThirdLayout = view.findViewById(R.id.fund_layout3);

        pieChart = (PieChart) view.findViewById(R.id.pie_chart);
        barChart1 = (BarChart) view.findViewById(R.id.bar_chart1);
        barChart2 = (BarChart) view.findViewById(R.id.bar_chart2);

        // 初始化右侧统计
        superInRatio = (TextView) view.findViewById(R.id.super_in_ratio);
        largeInRatio = (TextView) view.findViewById(R.id.large_in_ratio);
        mediumInRatio = (TextView) view.findViewById(R.id.medium_in_ratio);
        littleInRatio = (TextView) view.findViewById(R.id.little_in_ratio);
        superOutRatio = (TextView) view.findViewById(R.id.super_out_ratio);
        largeOutRatio = (TextView) view.findViewById(R.id.large_out_ratio);
        mediumOutRatio = (TextView) view.findViewById(R.id.medium_out_ratio);
        littleOutRatio = (TextView) view.findViewById(R.id.little_out_ratio);

        superInHint = (TextView) view.findViewById(R.id.super_in_hint);
        largeInHint = (TextView) view.findViewById(R.id.large_in_hint);
        mediumInHint = (TextView) view.findViewById(R.id.medium_in_hint);
        littleInHint = (TextView) view.findViewById(R.id.little_in_hint);

        superOutHint = (TextView) view.findViewById(R.id.super_out_hint);
        largeOutHint = (TextView) view.findViewById(R.id.large_out_hint);
        mediumOutHint = (TextView) view.findViewById(R.id.medium_out_hint);
        littleOutHint = (TextView) view.findViewById(R.id.little_out_hint);

        // 表格数据
        superTurnoverIn = (TextView) view.findViewById(R.id.super_turnover_in);
        largeTurnoverIn = (TextView) view.findViewById(R.id.large_turnover_in);
        mediumTurnoverIn = (TextView) view.findViewById(R.id.medium_turnover_in);
        littleTurnoverIn = (TextView) view.findViewById(R.id.little_turnover_in);
        superTurnoverOut = (TextView) view.findViewById(R.id.super_turnover_out);
        largeTurnoverOut = (TextView) view.findViewById(R.id.large_turnover_out);
        mediumTurnoverOut = (TextView) view.findViewById(R.id.medium_turnover_out);
        littleTurnoverOut = (TextView) view.findViewById(R.id.little_turnover_out);

        tableSuperInRatio = (TextView) view.findViewById(R.id.table_super_in_ratio);
        tableLargeInRatio = (TextView) view.findViewById(R.id.table_large_in_ratio);
        tableMediumInRatio = (TextView) view.findViewById(R.id.table_medium_in_ratio);
        tableLittleInRatio = (TextView) view.findViewById(R.id.table_little_in_ratio);

        tableSuperOutRatio = (TextView) view.findViewById(R.id.table_super_out_ratio);
        tableLargeOutRatio = (TextView) view.findViewById(R.id.table_large_out_ratio);
        tableMediumOutRatio = (TextView) view.findViewById(R.id.table_medium_out_ratio);
        tableLittleOutRatio = (TextView) view.findViewById(R.id.table_little_out_ratio);

        // Sets up the pie's look only; slices arrive later in setPieChartData.
        setPieChart();

        String[] barLabels1 = {
                UIUtils.getString(getContext(), R.string.info_fund_title8_1),
                UIUtils.getString(getContext(), R.string.info_fund_title9),
                UIUtils.getString(getContext(), R.string.info_fund_title10),
                UIUtils.getString(getContext(), R.string.info_fund_title11)
        };
        setBarChart(barChart1, barLabels1);
        // The second chart gets the pieLabels2 array itself rather than a copy of its values, so
        // labels that onDay writes into it later show up on this axis without setting the chart up
        // again.
        setBarChart(barChart2, pieLabels2);
    }

    /**
     * Leaves symbols null when no arguments were given, and that null is passed on to the
     * presenter as is.
     */
    private void getArgumentData() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            symbols = arguments.getString(SYMBOLS_KEY);
        }
    }

    /**
     * The presenter is stored through setPresenter before getData is called, so the field is set
     * by the time data is requested.
     */
    @Override
    protected void initData() {
        getArgumentData();


        FundModel model = new FundModel();
        setPresenter(new FundPresenter(this, model));
        presenter.getData(symbols);
    }

    @Override
    public void setPresenter(FundContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Each call appends eight entries to pieColor; the slice and swatch code reads indexes 0 to 7
     * only.
     */
    private void initColor() {
        colorsByAttr = BUtils.getColorsByAttr(mActivity, new int[]{R.attr.up_color, R.attr.down_color});

        // Outflow shades use the down color and fade from full strength for super to alpha 0.5 for
        // little.
        pieColor.add(colorsByAttr[1]);
        pieColor.add(UIUtils.getColorWithAlpha(0.8f, colorsByAttr[1]));
        pieColor.add(UIUtils.getColorWithAlpha(0.6f, colorsByAttr[1]));
        pieColor.add(UIUtils.getColorWithAlpha(0.5f, colorsByAttr[1]));

        // Inflow shades use the up color and go from alpha 0.5 for little up to full strength for
        // super, so the ring's two ends meet at the super slices.
        pieColor.add(UIUtils.getColorWithAlpha(0.5f, colorsByAttr[0]));
        pieColor.add(UIUtils.getColorWithAlpha(0.6f, colorsByAttr[0]));
        pieColor.add(UIUtils.getColorWithAlpha(0.8f, colorsByAttr[0]));
        pieColor.add(colorsByAttr[0]);
    }

    /**
     * Percent mode makes the chart scale slices to their share of the total, and touch and
     * rotation are turned off so the ring stays fixed.
     */
    private void setPieChart() {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);

        pieChart.setDrawCenterText(false);
        pieChart.setRotationEnabled(false);
        pieChart.setTouchEnabled(false);

        pieChart.getLegend().setEnabled(false);
        pieChart.setHoleRadius(70f);
        //0.背景色
        pieChart.setHoleColor(BUtils.getColorByAttr(mActivity, R.attr.market_stock_detail_fund_bg));
        pieChart.animateY(500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Shared setup for both bar charts; axisLabels maps each bar's x index to its label.
     */
    private void setBarChart(BarChart barChart, final String[] axisLabels) {
        barChart.getDescription().setEnabled(false);
        barChart.setTouchEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setTextColor(BUtils.getColorByAttr(mActivity, R.attr.market_stock_detail_fund_title1));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        // The formatter casts the axis value to an int and uses it as an index into axisLabels,
        // matching the x values 0, 1, 2 and so on given to the bars in setBarChartData.
        xAxis.setValueFormatter(((value, axis) ->
                axisLabels[(int) value]
        ));
        // Granularity 1 keeps axis labels on whole numbers only, so each label lands under one
        // bar.
        xAxis.setGranularity(1f);

        barChart.getAxisLeft().setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        // Both y axes are hidden, but the left axis still sets the scale; the 25 percent space
        // above and below leaves room for the value text on tall positive and negative bars.
        barChart.getAxisLeft().setSpaceTop(25f);
        barChart.getAxisLeft().setSpaceBottom(25f);
        barChart.getLegend().setEnabled(false);
        barChart.animateY(500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Each value becomes a bar at x = its list index and is colored by sign; the data set label is
     * only the chart's toString and is not shown because the legend is off.
     */
    private void setBarChartData(BarChart barChart, List<Integer> data) {
        ArrayList<BarEntry> entries = new ArrayList<>();
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            int item = data.get(i);
            entries.add(new BarEntry(i, item));
            // Zero counts as inflow, so a value of 0 gets the up color and -1 gets the down color.
            if (item >= 0) {
                colors.add(colorsByAttr[0]);
            } else {
                colors.add(colorsByAttr[1]);
            }
        }
        BarDataSet barDataSet = new BarDataSet(entries, barChart.toString());
        barDataSet.setColors(colors);

        BarData barData = new BarData(barDataSet);
        barData.setBarWidth(0.5f);
        //1.统计字体颜色
        barData.setValueTextColor(BUtils.getColorByAttr(mActivity, R.attr.market_stock_detail_fund_title1));
        barChart.setData(barData);

        barChart.invalidate();
    }

    /**
     * Draws either a grey placeholder ring, when no ratio is known, or eight slices from
     * fundBean's out and in ratios.
     */
    private void setPieChartData() {
        if (isAllNaN()) {
            List<PieEntry> entries = new ArrayList<>(1);
            List<Integer> colors = new ArrayList<>(1);
            colors.add(Color.LTGRAY);

            // A single entry of 100 fills the whole ring in light grey, and values are not drawn,
            // so no misleading percentage appears.
            entries.add(new PieEntry(100));
            PieDataSet pieDataSet = new PieDataSet(entries, "饼图");
            pieDataSet.setColors(colors);

            PieData pieData = new PieData(pieDataSet);
            pieData.setDrawValues(false);

            pieChart.setData(pieData);

            pieChart.invalidate();
        } else {
            // If only some ratios are NaN, those slices become 0 through checkPieValue and the
            // rest still draw.
            List<PieEntry> entries = new ArrayList<>(8);

            PieEntry s1 = new PieEntry(checkPieValue(fundBean.superGrp.outRatio));
            PieEntry l1 = new PieEntry(checkPieValue(fundBean.largeGrp.outRatio));
            PieEntry m1 = new PieEntry(checkPieValue(fundBean.mediumGrp.outRatio));
            PieEntry li1 = new PieEntry(checkPieValue(fundBean.littleGrp.outRatio));

            PieEntry li2 = new PieEntry(checkPieValue(fundBean.littleGrp.inRatio));
            PieEntry m2 = new PieEntry(checkPieValue(fundBean.mediumGrp.inRatio));
            PieEntry l2 = new PieEntry(checkPieValue(fundBean.largeGrp.inRatio));
            PieEntry s2 = new PieEntry(checkPieValue(fundBean.superGrp.inRatio));

            // The order is out super, large, medium, little, then in little, medium, large, super;
            // it must stay aligned with pieColor, which is applied by position.
            entries.add(s1);
            entries.add(l1);
            entries.add(m1);
            entries.add(li1);
            entries.add(li2);
            entries.add(m2);
            entries.add(l2);
            entries.add(s2);
            String fund_title7 = UIUtils.getString(getContext(), R.string.info_fund_bie_chart);
            PieDataSet pieDataSet = new PieDataSet(entries, fund_title7);
            pieDataSet.setColors(pieColor);

            PieData pieData = new PieData(pieDataSet);
            pieData.setDrawValues(false);

            pieChart.setData(pieData);

            pieChart.invalidate();
        }
    }

    /**
     * Maps NaN to 0 so a missing ratio draws an empty slice instead of breaking the chart's total.
     */
    private float checkPieValue(float value) {
        return Float.isNaN(value) ? 0f : value;
    }

    /**
     * True only when all eight ratios are NaN, for example when both total inflow and total
     * outflow are zero and every division in calculateSnapShotData is 0 divided by 0.
     */
    private boolean isAllNaN() {
        return Float.isNaN(fundBean.superGrp.outRatio)
                && Float.isNaN(fundBean.superGrp.inRatio)
                && Float.isNaN(fundBean.largeGrp.outRatio)
                && Float.isNaN(fundBean.largeGrp.inRatio)
                && Float.isNaN(fundBean.mediumGrp.outRatio)
                && Float.isNaN(fundBean.mediumGrp.inRatio)
                && Float.isNaN(fundBean.littleGrp.outRatio)
                && Float.isNaN(fundBean.littleGrp.inRatio);
    }

    /**
     * Writes each ratio and turnover as text, using "--%" or "--" for NaN; the side figures and
     * the table ratio cells show the same values.
     */
    private void setPieChartRightData() {
        //*************** 右侧数据 ***************
        superInRatio.setText(Float.isNaN(fundBean.superGrp.inRatio) ? "--%" :
                NumberUtils.format(fundBean.superGrp.inRatio, 2, true) + "%");
        largeInRatio.setText(Float.isNaN(fundBean.largeGrp.inRatio) ? "--%" :
                NumberUtils.format(fundBean.largeGrp.inRatio, 2, true) + "%");
        mediumInRatio.setText(Float.isNaN(fundBean.mediumGrp.inRatio) ? "--%" :
                NumberUtils.format(fundBean.mediumGrp.inRatio, 2, true) + "%");
        littleInRatio.setText(Float.isNaN(fundBean.littleGrp.inRatio) ? "--%" :
                NumberUtils.format(fundBean.littleGrp.inRatio, 2, true) + "%");

        // Each inflow swatch takes the color of its own pie slice: super inflow is the last slice,
        // index 7, and little inflow is index 4.
        superInHint.setBackgroundColor(pieColor.get(7));
        largeInHint.setBackgroundColor(pieColor.get(6));
        mediumInHint.setBackgroundColor(pieColor.get(5));
        littleInHint.setBackgroundColor(pieColor.get(4));

        superOutRatio.setText(Float.isNaN(fundBean.superGrp.outRatio) ? "--%" :
                NumberUtils.format(fundBean.superGrp.outRatio, 2, true) + "%");
        largeOutRatio.setText(Float.isNaN(fundBean.largeGrp.outRatio) ? "--%" :
                NumberUtils.format(fundBean.largeGrp.outRatio, 2, true) + "%");
        mediumOutRatio.setText(Float.isNaN(fundBean.mediumGrp.outRatio) ? "--%" :
                NumberUtils.format(fundBean.mediumGrp.outRatio, 2, true) + "%");
        littleOutRatio.setText(Float.isNaN(fundBean.littleGrp.outRatio) ? "--%" :
                NumberUtils.format(fundBean.littleGrp.outRatio, 2, true) + "%");

        // Outflow swatches take indexes 0 to 3, the first four slices, from super to little.
        superOutHint.setBackgroundColor(pieColor.get(0));
        largeOutHint.setBackgroundColor(pieColor.get(1));
        mediumOutHint.setBackgroundColor(pieColor.get(2));
        littleOutHint.setBackgroundColor(pieColor.get(3));

        //*************** 表格数据 ***************
        String[] units = UIUtils.getStringArray(getContext().getResources(), R.array.number_unit);
        superTurnoverIn.setText(Float.isNaN(fundBean.superGrp.turnoverIn) ? "--" :
                NumberUtils.format2ChineseKeepZero(
                        fundBean.superGrp.turnoverIn, 2, true, units));
        largeTurnoverIn.setText(Float.isNaN(fundBean.largeGrp.turnoverIn) ? "--" :
                NumberUtils.format2ChineseKeepZero(
                        fundBean.largeGrp.turnoverIn, 2, true, units));
        mediumTurnoverIn.setText(Float.isNaN(fundBean.mediumGrp.turnoverIn) ? "--" :
                NumberUtils.format2ChineseKeepZero(
                        fundBean.mediumGrp.turnoverIn, 2, true, units));
        littleTurnoverIn.setText(Float.isNaN(fundBean.littleGrp.turnoverIn) ? "--" :
                NumberUtils.format2ChineseKeepZero(
                        fundBean.littleGrp.turnoverIn, 2, true, units));

        superTurnoverOut.setText(Float.isNaN(fundBean.superGrp.turnoverOut) ? "--" :
                NumberUtils.format2ChineseKeepZero(
                        fundBean.superGrp.turnoverOut, 2, true, units));
        largeTurnoverOut.setText(Float.isNaN(fundBean.largeGrp.turnoverOut) ? "--" :
                NumberUtils.format2ChineseKeepZero(
                        fundBean.largeGrp.turnoverOut, 2, true, units));
        mediumTurnoverOut.setText(Float.isNaN(fundBean.mediumGrp.turnoverOut) ? "--" :
                NumberUtils.format2ChineseKeepZero(
                        fundBean.mediumGrp.turnoverOut, 2, true, units));
        littleTurnoverOut.setText(Float.isNaN(fundBean.littleGrp.turnoverOut) ? "--" :
                NumberUtils.format2ChineseKeepZero(
                        fundBean.littleGrp.turnoverOut, 2, true, units));

        tableSuperInRatio.setText(Float.isNaN(fundBean.superGrp.inRatio) ? "--%" :
                NumberUtils.format(fundBean.superGrp.inRatio, 2, true) + "%");
        tableLargeInRatio.setText(Float.isNaN(fundBean.largeGrp.inRatio) ? "--%" :
                NumberUtils.format(fundBean.largeGrp.inRatio, 2, true) + "%");
        tableMediumInRatio.setText(Float.isNaN(fundBean.mediumGrp.inRatio) ? "--%" :
                NumberUtils.format(fundBean.mediumGrp.inRatio, 2, true) + "%");
        tableLittleInRatio.setText(Float.isNaN(fundBean.littleGrp.inRatio) ? "--%" :
                NumberUtils.format(fundBean.littleGrp.inRatio, 2, true) + "%");

        tableSuperOutRatio.setText(Float.isNaN(fundBean.superGrp.outRatio) ? "--%" :
                NumberUtils.format(fundBean.superGrp.outRatio, 2, true) + "%");
        tableLargeOutRatio.setText(Float.isNaN(fundBean.largeGrp.outRatio) ? "--%" :
                NumberUtils.format(fundBean.largeGrp.outRatio, 2, true) + "%");
        tableMediumOutRatio.setText(Float.isNaN(fundBean.mediumGrp.outRatio) ? "--%" :
                NumberUtils.format(fundBean.mediumGrp.outRatio, 2, true) + "%");
        tableLittleOutRatio.setText(Float.isNaN(fundBean.littleGrp.outRatio) ? "--%" :
                NumberUtils.format(fundBean.littleGrp.outRatio, 2, true) + "%");
    }


    /**
     * Stores the new snapshot and rebuilds every view that depends on it; the bar values are each
     * group's netFunds, in the same order as the first chart's four labels.
     */
    @Override
    public void onFundSnapShotBean(FundSnapShotBean fundSnapShotBean) {
        this.fundSnapShotBean = fundSnapShotBean;
        // 计算fundSnapShotBean的值
        calculateSnapShotData();

        // These calls read this.fundBean, so they must run after calculateSnapShotData has
        // replaced it.
        setPieChartData();
        setPieChartRightData();

        List<Integer> barData = new ArrayList<>();
        barData.add(fundBean.superGrp.netFunds);
        barData.add(fundBean.largeGrp.netFunds);
        barData.add(fundBean.mediumGrp.netFunds);
        barData.add(fundBean.littleGrp.netFunds);
        setBarChartData(barChart1, barData);
    }

    /**
     * Does nothing when the result list is null; otherwise it plots, for each of up to five days,
     * the net super plus large flow in units of 10000.
     */
    @Override
    public void onDay(final DayBean dayBean) {
        List<FundSnapShotBean> result = dayBean.getResult();
        if (result != null) {
            List<Integer> barData = new ArrayList<>();
            // Results come oldest first, so the last five, as many as pieLabels2 holds, are
            // plotted, each with its label.
            int from = Math.max(0, result.size() - pieLabels2.length);
            for (int i = from; i < result.size(); i++) {
                FundSnapShotBean snapShotBean = result.get(i);

                // 除以10000
                int value = (int) ((((double) snapShotBean.getSuper_grp().getTurnover_in() - snapShotBean.getSuper_grp().getTurnover_out() +
                        snapShotBean.getLarge_grp().getTurnover_in() - snapShotBean.getLarge_grp().getTurnover_out()) / 10000.0d));
                // The cast truncates toward zero instead of rounding, unlike netFunds: a net flow
                // of 35,000 gives 3 and -35,000 gives -3.
                barData.add(value);

                // The label slot i - from starts at 0, so the oldest plotted day is slot 0, which
                // matches its bar's x index.
                String dateString = String.valueOf(snapShotBean.getDate());
                // 去掉年份，如 20170801 -> 0801
                pieLabels2[i - from] = dateString.substring(4);
            }
            // With fewer than five days, slots past the data keep whatever they held before, but
            // bars are only made for the days given.
            setBarChartData(barChart2, barData);
        }
    }

    /**
     * Builds a new FundBean in a local variable that shadows the field and assigns it only at the
     * end, so readers never see a half-filled bean.
     */
    private void calculateSnapShotData() {
        FundBean fundBean = new FundBean();

        FundBean.Value supV = fundBean.new Value();
        FundBean.Value largeV = fundBean.new Value();
        FundBean.Value mediumV = fundBean.new Value();
        FundBean.Value littleV = fundBean.new Value();

        GrpBean super_grp = fundSnapShotBean.getSuper_grp();
        GrpBean large_grp = fundSnapShotBean.getLarge_grp();
        GrpBean medium_grp = fundSnapShotBean.getMedium_grp();
        GrpBean little_grp = fundSnapShotBean.getLittle_grp();

        // Totals over all four groups; each group's ratio below is its share of these totals.
        float totalTurnoverIn = super_grp.getTurnover_in() + large_grp.getTurnover_in() + medium_grp.getTurnover_in() + little_grp.getTurnover_in();
        float totalTurnoverOut = super_grp.getTurnover_out() + large_grp.getTurnover_out() + medium_grp.getTurnover_out() + little_grp.getTurnover_out();

        // super
        supV.inRatio = (super_grp.getTurnover_in() / totalTurnoverIn) * 50f;
        // Each share is scaled to 50, so the four in ratios add up to 50 and the four out ratios
        // to 50, giving 100 across the eight pie slices. Example: super inflow 300 of a total
        // inflow of 1200 gives 300 / 1200 * 50 = 12.5.
        supV.outRatio = (super_grp.getTurnover_out() / totalTurnoverOut) * 50f;
        supV.turnoverIn = super_grp.getTurnover_in();
        supV.turnoverOut = super_grp.getTurnover_out();
        // Net flow in units of 10000, rounded to the nearest whole number; the double cast makes
        // the subtraction run in double. Example: in 1,250,000 and out 1,000,000 gives 250,000 /
        // 10000 = 25.
        supV.netFunds = (int) Math.round(((double) super_grp.getTurnover_in() - super_grp.getTurnover_out()) / 10000d);
        fundBean.superGrp = supV;

        // large
        largeV.inRatio = (large_grp.getTurnover_in() / totalTurnoverIn) * 50f;
        largeV.outRatio = (large_grp.getTurnover_out() / totalTurnoverOut) * 50f;
        largeV.turnoverIn = large_grp.getTurnover_in();
        largeV.turnoverOut = large_grp.getTurnover_out();
        largeV.netFunds = (int) Math.round(((double) large_grp.getTurnover_in() - large_grp.getTurnover_out()) / 10000d);
        fundBean.largeGrp = largeV;

        // medium
        mediumV.inRatio = (medium_grp.getTurnover_in() / totalTurnoverIn) * 50f;
        mediumV.outRatio = (medium_grp.getTurnover_out() / totalTurnoverOut) * 50f;
        mediumV.turnoverIn = medium_grp.getTurnover_in();
        mediumV.turnoverOut = medium_grp.getTurnover_out();
        mediumV.netFunds = (int) Math.round(((double) medium_grp.getTurnover_in() - medium_grp.getTurnover_out()) / 10000d);
        fundBean.mediumGrp = mediumV;

        // little
        littleV.inRatio = (little_grp.getTurnover_in() / totalTurnoverIn) * 50f;
        littleV.outRatio = (little_grp.getTurnover_out() / totalTurnoverOut) * 50f;
        littleV.turnoverIn = little_grp.getTurnover_in();
        littleV.turnoverOut = little_grp.getTurnover_out();
        littleV.netFunds = (int) Math.round(((double) little_grp.getTurnover_in() - little_grp.getTurnover_out()) / 10000d);
        fundBean.littleGrp = littleV;

        // Publishing the finished bean here is what the chart and text methods called after this
        // rely on.
        this.fundBean = fundBean;
    }

    /**
     * Hides the third section: its layout, its title and the five-day bar chart.
     */
    protected void hideChart3() {
        mThirdLayout.setVisibility(View.GONE);
        mThirdTableTitle.setVisibility(View.GONE);
        barChart2.setVisibility(View.GONE);
    }


    /**
     * Layout that initLayout's view lookups expect to find the fund views in.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_funds;
    }
}
