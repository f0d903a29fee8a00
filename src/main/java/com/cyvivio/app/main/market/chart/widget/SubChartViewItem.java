/*
 * Draws one technical-indicator sub-panel (a volume histogram, MACD, KDJ or RSI) under a chart,
 * building on ChartViewItem. The chart type fixed at construction decides which drawing elements
 * initView() creates: one group, all four for ALL, or none for OTHERS. change() then decides which
 * of those elements are attached to mChartViewImp. Each data setter first checks match(), then
 * pushes the series and the visible window (start index and count) into its elements. It sets up
 * Y-axis bounds, feeds the crosshair and rebuilds the HTML title through showSkillValue(). The
 * title step runs only while the shared IndexConst.CROSS_LINE_SHOWN flag is null or false.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.app.main.index.entity.Index;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CrossLine;
import com.cyvivio.app.main.market.chart.widget.chartview.Histogram;
import com.cyvivio.app.main.market.chart.widget.chartview.MacdHistogram;
import com.cyvivio.app.main.market.chart.widget.chartview.ViewContainer;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "MismatchedQueryAndUpdateOfCollection", "unused" })
public class SubChartViewItem extends ChartViewItem {
    // Integer codes stored in mChartType. ALL makes match() accept every type. OTHERS is what
    // getChartTypeByIndexType() returns for an unrecognised name; initView() creates no elements
    // for it, and match() rejects every specific type.
    public interface ChartType{
        int TREND_VOLUME = 0;
        int MACD = 2;
        int KDJ = 3;
        int RSI = 4;
        int ALL = -2;

        int OTHERS = -1;
    }
    // Fixed once, before initView() runs, and read by match() and showSkillValue() for the rest of
    // the view's life.
    private final int mChartType;
    // Set to the volume label by createTrendTurnover() during construction. The String constructor
    // then overwrites it with the name it was given.
    private String indexType;

    // Element fields stay null unless initView() created their group, which is why
    // setInjectionObject() null-checks each one.
    private Histogram mTrendTurnoverElement = null;
    private MacdHistogram mMacdHistogram = null;

    private BrokenLine mMacdDif = null;
    private BrokenLine mMacdDea = null;

    private BrokenLine mKdjK = null;
    private BrokenLine mKdjD = null;
    private BrokenLine mKdjJ = null;

    private BrokenLine skillR = null;
    private BrokenLine skillS = null;
    private BrokenLine skillI = null;

    // Programmatic default: builds all four element groups.
    public SubChartViewItem(Context context) {
        this(context, ChartType.ALL);
    }

    // Maps the name to a type first, so "KDJ" gives 3 and any unknown name gives OTHERS (-1).
    // indexType is assigned after delegation, so it replaces the label that createTrendTurnover()
    // may have set.
    public SubChartViewItem(Context context, String type) {
        this(context, getChartTypeByIndexType(type));
        this.indexType = type;
    }

    // super(context) has to run first, because initView() resolves theme colours through
    // getContext() and configures the inherited crosshair.
    public SubChartViewItem(Context context, int chartType) {
        super(context);
        this.mChartType = chartType;
        initView(mChartType);
    }

    // Inflated from XML, so the type cannot be chosen and is always ALL.
    public SubChartViewItem(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.mChartType = ChartType.ALL;
        initView(mChartType);
    }

    public SubChartViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mChartType = ChartType.ALL;
        initView(mChartType);
    }

    // Only creates and styles elements; nothing is attached to mChartViewImp until change() is
    // called. The crosshair set-up below runs for every type, including OTHERS, which creates no
    // elements.
    private void initView(int type){
        switch (type){
            case ChartType.TREND_VOLUME:
                createTrendTurnover();
                break;
            case ChartType.MACD:
                createMACD();
                break;
            case ChartType.KDJ:
                createKDJ();
                break;
            case ChartType.RSI:
                createRSI();
                break;
            case ChartType.ALL:
                createTrendTurnover();
                createMACD();
                createKDJ();
                createRSI();
                break;
        }

        //设置默认的十字光标
        CrossLine crossLine = getCrossLine();
        // The crosshair starts at the first point and shows DEFAULT_SHOW_NUMBERS points. Zooming
        // is limited to between MIN_SHOW_NUMBERS and twice the default.
        crossLine.setDrawPointIndex(0);
        crossLine.setDefaultShowPointNumbers(DEFAULT_SHOW_NUMBERS);
        crossLine.setMinPointNumbers(MIN_SHOW_NUMBERS);
        crossLine.setShowPointNumber(DEFAULT_SHOW_NUMBERS);
        crossLine.setMaxPointNums(DEFAULT_SHOW_NUMBERS * 2);
        crossLine.setCrossLineName("SubChartView");
    }

    // Filled volume histogram with a stroke width of 1.5. The up colour fills the first two colour
    // slots and the down colour the third.
    private void createTrendTurnover(){
        mTrendTurnoverElement = new Histogram();
        mTrendTurnoverElement.setFill(true);
        mTrendTurnoverElement.setTurnover(true);
        mTrendTurnoverElement.setShow(true);
        mTrendTurnoverElement.setColor(getUpColor(), getUpColor(), getDownColor());
        mTrendTurnoverElement.setSpaceMultiple(3);
        mTrendTurnoverElement.setStrokeWidth(1.5f);
        mTrendTurnoverElement.setMinPointNumbers(MIN_SHOW_NUMBERS);

        setIndexType("成交量");
    }

    // The MACD group is a histogram plus two unfilled lines, DIF and DEA, whose colours come from
    // theme attributes. getMacdMax() and showSkillValue() later read all three.
    private void createMACD(){
        mMacdHistogram = new MacdHistogram();
        mMacdHistogram.setFill(true);
        mMacdHistogram.setColor(getUpColor(), getUpColor(), getDownColor());
        mMacdHistogram.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mMacdDif = new BrokenLine();
        mMacdDif.setFill(false);
        mMacdDif.setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_macd_dif));
        mMacdDea = new BrokenLine();
        mMacdDea.setFill(false);
        mMacdDea.setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_macd_dea));

        mMacdDea.setShow(true);
        mMacdDif.setShow(true);
        mMacdHistogram.setShow(true);
        mMacdDif.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mMacdDea.setMinPointNumbers(MIN_SHOW_NUMBERS);
    }

    // The three KDJ lines work out their own extremes from the data, so the axis follows the
    // values rather than a fixed range.
    private void createKDJ(){
        mKdjK = new BrokenLine();
        mKdjK.setFill(false);
        mKdjK.setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_kdj_k));
        mKdjK.setCalculateDataExtremum(true);
        mKdjK.setEnableNegativeMin(true);   //负值也可能是最小值
        mKdjD = new BrokenLine();
        mKdjD.setFill(false);
        mKdjD.setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_kdj_d));
        mKdjD.setCalculateDataExtremum(true);
        mKdjD.setEnableNegativeMin(true);   //负值也可能是最小值
        mKdjJ = new BrokenLine();
        mKdjJ.setFill(false);
        mKdjJ.setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_kdj_j));
        mKdjJ.setCalculateDataExtremum(true);
        mKdjJ.setEnableNegativeMin(true);   //负值也可能是最小值

        mKdjK.setShow(true);
        mKdjD.setShow(true);
        mKdjJ.setShow(true);
        mKdjK.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mKdjD.setMinPointNumbers(MIN_SHOW_NUMBERS);
        mKdjJ.setMinPointNumbers(MIN_SHOW_NUMBERS);
    }

    // Same set-up as KDJ, but without allowing a negative minimum.
    private void createRSI(){
        skillR = new BrokenLine();
        skillR.setFill(false);
        skillR.setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_rsi_r));
        skillR.setCalculateDataExtremum(true);
        skillS = new BrokenLine();
        skillS.setFill(false);
        skillS.setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_rsi_s));
        skillS.setCalculateDataExtremum(true);
        skillI = new BrokenLine();
        skillI.setFill(false);
        skillI.setLineColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_rsi_i));
        skillI.setCalculateDataExtremum(true);
        skillR.setShow(true);
        skillS.setShow(true);
        skillI.setShow(true);
        skillR.setMinPointNumbers(MIN_SHOW_NUMBERS);
        skillS.setMinPointNumbers(MIN_SHOW_NUMBERS);
        skillI.setMinPointNumbers(MIN_SHOW_NUMBERS);
    }

    // Resolved from the current theme on every call, not cached.
    private int getUpColor(){
        return ChartUtils.getColorByAttr(getContext(), R.attr.up_color);
    }

    private int getDownColor(){
        return ChartUtils.getColorByAttr(getContext(), R.attr.down_color);
    }

    /**
     * 需要考虑三个指标的极值
     */
    private float getMacdMax(int startIndex, int length)
    {
        // Finds the half-height of a zero-centred MACD axis from the largest magnitude among the
        // DIF and DEA maxima, the absolute DIF and DEA minima, and every histogram value in the
        // window. For example, DIF max 0.8, DEA min -1.2 and histogram peak -0.5 give 1.2, which
        // is returned as 1.26 after 5% headroom.
        double[] maxMin =   ChartUtils.getMaxMin(mMacdDif.getDataList(), startIndex, length);
        double[] maxMin1 =  ChartUtils.getMaxMin(mMacdDea.getDataList(), startIndex, length);

        double max = maxMin[0];
        max = Math.max(max, maxMin1[0]);
        max = Math.max(max, Math.abs(maxMin[1]));
        max = Math.max(max, Math.abs(maxMin1[1]));

        // Stops at the end of the histogram list, so a window that runs past the data does not
        // read out of range.
        for (int index = startIndex; index < (startIndex + length); index++) {
            if (index < mMacdHistogram.getDataList().size()) {
                max = Math.max(max, Math.abs(mMacdHistogram.getDataList().get(index).getMacd()));
            }else {
                break;
            }
        }

        // Adds 5% headroom so the tallest bar does not touch the panel edge.
        return (float) Math.abs(max) * (1.0f + 0.05f);
    }

    // One shared range across K, D and J, so all three lines use the same scale.
    private float[] getKDJMaxMin(int startIndex, int length){

        return getBrokenMaxMin(startIndex, length, mKdjK, mKdjD, mKdjJ);
    }

    private float[] getRSIMaxMin(int startIndex, int length){

        return getBrokenMaxMin(startIndex, length, skillR, skillS, skillI);
    }

    // Returns {max, min} over all given lines within the window. An empty or null argument gives
    // {0, 0}.
    private float[] getBrokenMaxMin(int startIndex, int length, BrokenLine... brokenLines){
        if (brokenLines == null || brokenLines.length <= 0) return new float[] {0, 0};

        // Starts at the float extremes so that the first line's values always replace them.
        double maxY = -1 * Float.MAX_VALUE;
        double minY = Float.MAX_VALUE;
        for(BrokenLine line : brokenLines){
            double[] tmpMaxMin = ChartUtils.getMaxMin(line.getDataList(), startIndex, length);
            maxY = Math.max(tmpMaxMin[0], maxY);
            minY = Math.min(tmpMaxMin[1], minY);
        }

        // Pads both ends outward by 0.05% of maxY. For example, max 80 and min 20 become 80.04 and
        // 19.96. When maxY is negative, space is negative too, so subtracting it still moves the
        // top upward: -10 becomes -9.995.
        double space = (maxY * 0.0005f);
        if(maxY >= 0) maxY = maxY + space;
        else maxY = maxY - space;

        if(minY < 0) minY = minY - Math.abs(space);
        else minY = minY - space;

        return new float[]{ (float)maxY, (float)minY };
    }

//--------------------------------------------------------------------------------------------------

    public void change(int type){
        // Clears every child first, so only one indicator group is drawn at a time. ALL and any
        // unknown code attach the inherited mCurveSet instead.
        mChartViewImp.removeAllChildren();
        switch (type){
            case ChartType.TREND_VOLUME:
                mChartViewImp.addChild(mTrendTurnoverElement);
                break;
            case ChartType.MACD:
                mChartViewImp.addChild(mMacdDif);
                mChartViewImp.addChild(mMacdDea);
                mChartViewImp.addChild(mMacdHistogram);
                break;
            case ChartType.KDJ:
                mChartViewImp.addChild(mKdjK);
                mChartViewImp.addChild(mKdjD);
                mChartViewImp.addChild(mKdjJ);
                break;
            case ChartType.RSI:
                mChartViewImp.addChild(skillR);
                mChartViewImp.addChild(skillS);
                mChartViewImp.addChild(skillI);
                break;
            case ChartType.ALL:
            default:
                mChartViewImp.addChild(mCurveSet);
                break;
        }
    }

    // Volume is always drawn from the first bar. The title refresh is queued with post() so it
    // runs later on the UI thread and names the last bar (size - 1). For the volume label,
    // showSkillValue() only reaches the superclass part.
    public void setTrendTurnoverData(final List<Histogram.HistogramBean> list) {
        if(!match(ChartType.TREND_VOLUME)) return;

        mTrendTurnoverElement.setDataList(list);
        mTrendTurnoverElement.setDrawPointIndex(0);

        post(()->{
            Boolean b = IndexConst.CROSS_LINE_SHOWN.get();
            if(b == null || !b) showSkillValue("成交量", list.size() - 1);
        });
    }

    public void setMACDData(final List<String> dif, final List<String> dea,
                                               final List<MacdHistogram.MacdBean> macd,
                                               final int startIndex,
                                               final int length,
                                               final ViewContainer.OnCoordinateChangeListener listener){
        // Leaves the view untouched unless this item is MACD or ALL. All three MACD elements get
        // the same window, so their points line up.
        if(!match(ChartType.MACD)) return;

        mMacdDif.setDataList(dif);
        mMacdDif.setDrawPointIndex(startIndex);
        mMacdDif.setShowPointNumber(length);

        mMacdDea.setDataList(dea);
        mMacdDea.setDrawPointIndex(startIndex);
        mMacdDea.setShowPointNumber(length);

        mMacdHistogram.setDataList(macd);
        mMacdHistogram.setDrawPointIndex(startIndex);
        mMacdHistogram.setShowPointNumber(length);

        // When the histogram reports new bounds, for example after scrolling, the listener
        // recomputes the range for the histogram's current window. It falls back to the whole
        // series when the reported max is 0, and passes (h, -h) so zero stays in the middle of the
        // axis.
        mMacdHistogram.setOnCoordinateChangeListener((maxY, minY) -> {
            if(listener != null) {
                float h = getMacdMax(mMacdHistogram.getDrawPointIndex(), mMacdHistogram.getShowHistogramNums());
                if(maxY == 0) h = getMacdMax(0, macd.size());
                listener.onCoordinateChanged(h, -h);
            }
        });

        setCurrentSkillType("MACD");

        // A result of 0 means the window is all zeros or empty. Using the full series instead
        // keeps the Y range from collapsing to 0..0.
        float y = getMacdMax(startIndex, length);
        if(y == 0) y = getMacdMax(0, macd.size());
        mChartViewImp.setYMax(y);
        mChartViewImp.setYMin(-y);
        // Axis labels are driven by the histogram beans, not by the DIF or DEA strings.
        mChartViewImp.setCoordinateDataList(mMacdHistogram.getDataList());
        mChartViewImp.postInvalidate();

        Boolean b = IndexConst.CROSS_LINE_SHOWN.get();
        // Titles the last visible bar. For example, start 40 with length 60 gives index 99.
        if(b == null || !b) showSkillValue("MACD", startIndex + length - 1);

        // The crosshair reads plain strings, so each bean's MACD value is converted with string
        // concatenation.
        List<String> list = new ArrayList<>();
        for(int index = 0; index < macd.size(); index++) list.add(macd.get(index).getMacd() + "");
        getCrossLine().setDataList(list);

        postInvalidate();
    }

    public void setKDJData(final List<String> k, final List<String> d, final List<String> j,
                              final int startIndex, final int length,
                              final ViewContainer.OnCoordinateChangeListener listener){
        // Unlike setMACDData(), no Y bounds are set here. The range reaches the listener only
        // through the J line's coordinate callback.
        if(!match(ChartType.KDJ)) return;

        mKdjK.setDataList(k);
        mKdjK.setDrawPointIndex(startIndex);
        mKdjK.setShowPointNumber(length);

        mKdjD.setDataList(d);
        mKdjD.setDrawPointIndex(startIndex);
        mKdjD.setShowPointNumber(length);

        mKdjJ.setDataList(j);
        mKdjJ.setDrawPointIndex(startIndex);
        mKdjJ.setShowPointNumber(length);
        // The J line alone reports coordinate changes, but the range it passes on covers K, D and
        // J over J's current window.
        mKdjJ.setOnCoordinateChangeListener((maxY, minY) -> {
            if(listener != null) {
                float max = 0;
                float min = 0;
                float[] MaxMin = getKDJMaxMin(mKdjJ.getDrawPointIndex(), mKdjJ.getShowPointNumbers());
                max = MaxMin[0];
                min = MaxMin[1];
                listener.onCoordinateChanged(max, min);
            }
        });

        // The J series drives the axis labels, the crosshair and the coordinates alike.
        mChartViewImp.setCoordinateDataList(j);
        mChartViewImp.postInvalidate();

        setCurrentSkillType("KDJ");
        Boolean b = IndexConst.CROSS_LINE_SHOWN.get();
        if(b == null || !b) showSkillValue("KDJ", startIndex + length - 1);

        getCrossLine().setDataList(j);
        getCoordinates().setDataList(j);

        postInvalidate();
    }

    public void setRSIData(final List<String> r, final List<String> s, final List<String> i,
                               final int startIndex, final int length,
                               final ViewContainer.OnCoordinateChangeListener listener){
        // On a type mismatch, a debug line is logged and nothing is changed.
        if(!match(ChartType.RSI)) {
            LogUtils.DEBUG.d(this.getClass().getSimpleName(), "不匹配RSI的ChartType=" + mChartType);
            return;
        }

        skillR.setDataList(r);
        skillR.setDrawPointIndex(startIndex);
        skillR.setShowPointNumber(length);

        skillS.setDataList(s);
        skillS.setDrawPointIndex(startIndex);
        skillS.setShowPointNumber(length);

        skillI.setDataList(i);
        skillI.setDrawPointIndex(startIndex);
        skillI.setShowPointNumber(length);
        skillI.setOnCoordinateChangeListener((maxY, minY) -> {
            if(listener != null) {
                float max = 0;
                float min = 0;
                float[] MaxMin = getRSIMaxMin(skillI.getDrawPointIndex(), skillI.getShowPointNumbers());
                max = MaxMin[0];
                min = MaxMin[1];
                listener.onCoordinateChanged(max, min);
            }
        });

        setCurrentSkillType("RSI");
        mChartViewImp.setCoordinateDataList(skillI.getDataList());
        mChartViewImp.postInvalidate();

        Boolean b = IndexConst.CROSS_LINE_SHOWN.get();
        if(b == null || !b) showSkillValue("RSI", startIndex + length - 1);

        getCrossLine().setDataList(r);

        postInvalidate();
        LogUtils.DEBUG.d(this.getClass().getSimpleName(), "匹配并更新RSI的SubChartViewItem对象数据");
    }

    // Passes everything straight to the superclass without adding any behaviour here.
    @Override
    public void setIndexData(IndexResult empty, String indexName, int currentIndex, int drawCount, ViewContainer.OnCoordinateChangeListener listener) {
        super.setIndexData(empty, indexName, currentIndex, drawCount, listener);
    }

    @Override
    public void showSkillValue(String skillType, int currentIndex) {
        super.showSkillValue(skillType, currentIndex);
        if("MACD".equals(skillType) || mChartType == ChartType.MACD){
            List<MacdHistogram.MacdBean> macds = mMacdHistogram.getDataList();
            List<String> difs = mMacdDif.getDataList();
            List<String> deas = mMacdDea.getDataList();

            // Reuses the lines' own colours, so each label matches its curve.
            String difColor = ChartUtils.toStringColor(mMacdDif.getLineColor());
            String deacolor= ChartUtils.toStringColor(mMacdDea.getLineColor());
            String macdColor = ChartUtils.toStringColor(ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_macd));

            StringBuilder sb = new StringBuilder();

            int defaultColor = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_default_title);
            String defaultColorStr = ChartUtils.toStringColor(defaultColor);

            // The heading uses the user's configured name for the indicator when one exists.
            sb.append("<font color=").append(defaultColorStr).append(">");
            sb.append(getIndexParamTitle(skillType));
            sb.append("\t\t</font>");

            // Any exception is swallowed, and finally still sets the text. With empty data, for
            // instance, the index becomes -1, get() throws and only the heading is shown.
            try{

                // An out-of-range index is clamped to the last bar. The check uses only the
                // histogram size, so the DIF and DEA lists must be at least that long.
                if(currentIndex < 0 || currentIndex >= macds.size()) currentIndex = macds.size() - 1;

                float macd = macds.get(currentIndex).getMacd();

                sb.append("<font color=").append(difColor).append(">");
                sb.append("DIFF:");
                // dec is the inherited decimal-place count used for every value in the title.
                sb.append(NumberUtils.format(difs.get(currentIndex), dec, true));
                sb.append("</font>");

                sb.append("&nbsp;&nbsp;&nbsp;");

                sb.append("<font color=").append(deacolor).append(">");
                sb.append("DEA:");
                sb.append(NumberUtils.format(deas.get(currentIndex), dec, true));
                sb.append("</font>");

                sb.append("&nbsp;&nbsp;&nbsp;");
                sb.append("<font color=").append(macdColor).append(">");
                sb.append("MACD:");
                sb.append(NumberUtils.format(macd, dec, true));
                sb.append("</font>");
            }catch (Exception e){
            }finally {
                mTitleView.setText(ChartUtils.fromHtml(sb.toString()));
            }

        }else if("KDJ".equals(skillType) || mChartType == ChartType.KDJ){
            int defaultColor = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_default_title);
            String defaultColorStr = ChartUtils.toStringColor(defaultColor);

            String kColor = ChartUtils.toStringColor(mKdjK.getLineColor());
            String dColor = ChartUtils.toStringColor(mKdjD.getLineColor());
            String jColor = ChartUtils.toStringColor(mKdjJ.getLineColor());

            StringBuilder sb = new StringBuilder();

            //显示数值
            sb.append("<font color=").append(defaultColorStr).append(">");
            sb.append(getIndexParamTitle(skillType));
            sb.append("\t\t</font>");

            try{

                List<String> kList = mKdjK.getDataList();
                List<String> dList = mKdjD.getDataList();
                List<String> jList = mKdjJ.getDataList();

                // Clamped by the K list length. D and J are read at the same position.
                if(currentIndex < 0 || currentIndex >= kList.size()) currentIndex = kList.size() - 1;

                //K
                sb.append("<font color=").append(kColor).append(">");
                sb.append("K:");
                sb.append(NumberUtils.format(kList.get(currentIndex), dec, true));
                sb.append("</font>");

                //D
                sb.append("&nbsp;&nbsp;&nbsp;");
                sb.append("<font color=").append(dColor).append(">");
                sb.append("D:");
                sb.append(NumberUtils.format(dList.get(currentIndex), dec, true));
                sb.append("</font>");

                //J
                sb.append("&nbsp;&nbsp;&nbsp;");
                sb.append("<font color=").append(jColor).append(">");
                sb.append("J:");
                sb.append(NumberUtils.format(jList.get(currentIndex), dec, true));
                sb.append("</font>");
            }catch (Exception e){
            }finally {
                mTitleView.setText(ChartUtils.fromHtml(sb.toString()));
            }

        } else if("RSI".equals(skillType) || mChartType == ChartType.RSI){
            int defaultColor = ChartUtils.getColorByAttr(getContext(), R.attr.market_stock_detail_chart_default_title);
            String defaultColorStr = ChartUtils.toStringColor(defaultColor);

            String rColor = ChartUtils.toStringColor(skillR.getLineColor());
            String sColor = ChartUtils.toStringColor(skillS.getLineColor());
            String iColor = ChartUtils.toStringColor(skillI.getLineColor());

            StringBuilder sb = new StringBuilder();

            //显示数值
            sb.append("<font color=").append(defaultColorStr).append(">");
            sb.append(getIndexParamTitle(skillType));
            sb.append("\t\t</font>");

            try{
                List<String> rList = skillR.getDataList();
                List<String> sList = skillS.getDataList();
                List<String> iList = skillI.getDataList();

                if(currentIndex < 0 || currentIndex >= rList.size()) currentIndex = rList.size() - 1;

                //R
                sb.append("<font color=").append(rColor).append(">");
                // Each RSI label comes from the user configuration by parameter position 0 to 2.
                // Empty values show as "--" instead of being formatted.
                sb.append(getIndexParamTitle(skillType, 0)).append(":");
                sb.append(!TextUtils.isEmpty(rList.get(currentIndex)) ? NumberUtils.format(rList.get(currentIndex), dec, true) : "--");
                sb.append("</font>");

                //S
                sb.append("&nbsp;&nbsp;&nbsp;");
                sb.append("<font color=").append(sColor).append(">");
                sb.append(getIndexParamTitle(skillType, 1)).append(":");
                sb.append(!TextUtils.isEmpty(sList.get(currentIndex)) ? NumberUtils.format(sList.get(currentIndex), dec, true) : "--");
                sb.append("</font>");

                //I
                sb.append("&nbsp;&nbsp;&nbsp;");
                sb.append("<font color=").append(iColor).append(">");
                sb.append(getIndexParamTitle(skillType, 2)).append(":");
                sb.append(!TextUtils.isEmpty(iList.get(currentIndex)) ? NumberUtils.format(iList.get(currentIndex), dec, true) : "--");
                sb.append("</font>");
            }catch (Exception e){
            }finally {
                mTitleView.setText(ChartUtils.fromHtml(sb.toString()));
            }

        }
    }

    /**
     * 根据默认指标名称获取用户配置的指标名称
     */
    private String getIndexParamTitle(String indexName){
        // Without a user group, or without a matching index, the default name is returned
        // unchanged.
        Group userGroup= IndexConst.USER_GROUP.get();
        Index index = userGroup != null ? userGroup.findIndexBy(indexName) : null;
        indexName = index != null ? index.getTitle() : indexName;

        return indexName;
    }

    /**
     * 根据默认指标名称以及参数下标获取用户配置的指标名称
     */
    private String getIndexParamTitle(String indexName, int paIndex){
        Group userGroup= IndexConst.USER_GROUP.get();
        Index index = userGroup != null ? userGroup.findIndexBy(indexName) : null;
        // Same lookup as the single-argument version, but it takes the title for one parameter
        // position.
        indexName = index != null ? index.getTitle2(paIndex) : indexName;

        return indexName;
    }

    // Each matching group is updated separately, so an ALL item updates all four and an OTHERS
    // item updates none.
    public void setDefaultShowPointNumbers(int defaultCount){
        if (match(ChartType.TREND_VOLUME)) {
            mTrendTurnoverElement.setDefaultShowPointNumbers(defaultCount);
        }
        if (match(ChartType.MACD)) {
            mMacdDea.setDefaultShowPointNumbers(defaultCount);
            mMacdDif.setDefaultShowPointNumbers(defaultCount);
            mMacdHistogram.setDefaultShowPointNumbers(defaultCount);
        }
        if (match(ChartType.KDJ)) {
            mKdjK.setDefaultShowPointNumbers(defaultCount);
            mKdjD.setDefaultShowPointNumbers(defaultCount);
            mKdjJ.setDefaultShowPointNumbers(defaultCount);
        }
        if (match(ChartType.RSI)) {
            skillR.setDefaultShowPointNumbers(defaultCount);
            skillS.setDefaultShowPointNumbers(defaultCount);
            skillI.setDefaultShowPointNumbers(defaultCount);
        }
    }

    // Only the volume and MACD elements are moved here. The KDJ and RSI lines keep the start index
    // given to their data setters.
    public void setDrawPointIndex(int index){
        if (match(ChartType.TREND_VOLUME)) {
            mTrendTurnoverElement.setDrawPointIndex(index);
        }
        if (match(ChartType.MACD)) {
            mMacdDif.setDrawPointIndex(index);
            mMacdDea.setDrawPointIndex(index);
            mMacdHistogram.setDrawPointIndex(index);
        }
    }

    // ALL matches every specific type. That is why the setters above update every group for an ALL
    // item.
    private boolean match(int chartType){
        return mChartType == chartType || mChartType == ChartType.ALL;
    }

    public String getIndexType() {
        return indexType;
    }

    public void setIndexType(String indexType) {
        this.indexType = indexType;
    }

    // Uses case-sensitive matching. A null or unrecognised name returns OTHERS, because
    // "MACD".equals(null) is false.
    public static int getChartTypeByIndexType(String indexType){
        if("MACD".equals(indexType)) return ChartType.MACD;
        else if("KDJ".equals(indexType)) return ChartType.KDJ;
        else if("RSI".equals(indexType)) return ChartType.RSI;
        else return ChartType.OTHERS;
    }

    // Forwards the object to every element that exists. Which ones exist depends on the chart type
    // chosen at construction.
    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        super.setInjectionObject(injectionObject);
        if(mTrendTurnoverElement != null) mTrendTurnoverElement.setInjectionObject(injectionObject);
        if(mMacdHistogram != null) mMacdHistogram.setInjectionObject(injectionObject);
        if(mMacdDea != null) mMacdDea.setInjectionObject(injectionObject);
        if(mMacdDif != null) mMacdDif.setInjectionObject(injectionObject);
        if(mKdjK != null) mKdjK.setInjectionObject(injectionObject);
        if(mKdjD != null) mKdjD.setInjectionObject(injectionObject);
        if(mKdjJ != null) mKdjJ.setInjectionObject(injectionObject);
        if(skillR != null) skillR.setInjectionObject(injectionObject);
        if(skillS != null) skillS.setInjectionObject(injectionObject);
        if(skillI != null) skillI.setInjectionObject(injectionObject);
    }

    // Plain pass-through to the superclass measurement.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
