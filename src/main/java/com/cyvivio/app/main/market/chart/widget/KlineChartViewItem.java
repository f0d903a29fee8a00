/*
 * Draws a candlestick chart together with up to several overlay indicators ("main skills") and
 * keeps the price axis, the indicator curves and the title row in step as the user zooms or
 * scrolls. Callers pass indicator results through the public setIndexData overloads; each skill
 * gets a CurveSet that is cached by skill id and reused. The "金盾指标" skill is computed on a handler
 * thread through handleMessage, and its result is then applied to the chart on the UI queue; other
 * skills are applied at once. The zoom callbacks, the Y-scale labels and the title text all read
 * the same synchronized cache of IndexResult objects.
 */
package com.cyvivio.app.main.market.chart.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.index.IndexConst;
import com.cyvivio.app.main.market.chart.adapter.BigChartKScaleAdapter;
import com.cyvivio.app.main.market.chart.entity.CyvivioIndexElement;
import com.cyvivio.app.main.market.chart.entity.IndexCellBean;
import com.cyvivio.app.main.market.chart.entity.IndexResult;
import com.cyvivio.app.main.market.chart.presenter.IndexTransfer;
import com.cyvivio.app.main.market.chart.presenter.StockBigChartManager;
import com.cyvivio.app.main.market.chart.utils.ChartUtils;
import com.cyvivio.app.main.market.chart.widget.chartview.BrokenLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CandleLine;
import com.cyvivio.app.main.market.chart.widget.chartview.Coordinates;
import com.cyvivio.app.main.market.chart.widget.chartview.CrossLine;
import com.cyvivio.app.main.market.chart.widget.chartview.CurveSet;
import com.cyvivio.app.main.market.chart.widget.chartview.IconLine;
import com.cyvivio.app.main.market.chart.widget.index.CalculateCyvivioIndex;
import com.cyvivio.app.main.market.quotation.Stocks;
import com.velvono.common.HandlerThreadCreator;
import com.velvono.common.HandlerThreadHelper;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class KlineChartViewItem extends ChartViewItem implements Handler.Callback {
    private static final String TAG = "KlineChartViewItem";

    /**
     * Candle series shared by the chart, the zoom callback, the Y-range calculation and every
     * position lookup; the curve sets copy its draw index and visible count.
     */
    private final CandleLine kLineElement;

    /**
     * Used only as the initial capacity of mMainSkillList; the list itself can grow past it.
     */
    private static final int MAX_MAIN_SKILL_COUNT = 3;
    /**
     * Remembered so that a CurveSet created later by createCurveSet starts at the same first point
     * as the existing curves.
     */
    private int drawPointIndex;
    /**
     * Zero means not set; createCurveSet applies it only when it is non-zero.
     */
    private int defaultShowNumbers;
    /**
     * The level icon and state views are created in createOtherTitleView and are null until then,
     * which is why every use checks them first.
     */
    private ImageView mLevelIconView;
    private TextView mIndexStateView;

    /**
     * Bound of one million: in getMaxMinByIndexResult, an indicator max at or above it, or a min
     * at or below its negative, is left out of the Y range.
     */
    private static final float MAX_INDEX_PRICE =
            1000 * 1000f;
    /**
     * Spinner shown while more candles load; it starts hidden and is toggled only by the two
     * loading-progress methods.
     */
    private final ProgressBar mProgressBar;


    public KlineChartViewItem(Context context) {
        this(context, ChartUtils.dp2px(context, 10));
    }

    /**
     * Builds the candle series, the crosshair limits and the hidden loading spinner; the colours
     * come from theme attributes of the given context.
     */
    public KlineChartViewItem(Context context, int showPointNumber) {
        super(context, true, showPointNumber);

        int upColor = ChartUtils.getColorByAttr(context, R.attr.up_color);
        int downColor = ChartUtils.getColorByAttr(context, R.attr.down_color);
        int maxMinColor = ChartUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_k_max_min);

        kLineElement = new CandleLine();
        kLineElement.setCoordinate(getCoordinates());
        kLineElement.setShow(true);
        kLineElement.setFill(true);
        kLineElement.setRedStroke(true);
        kLineElement.setUpColor(upColor);
        // Unchanged candles take the up colour.
        kLineElement.setEvenColor(upColor);
        kLineElement.setDownColor(downColor);
        kLineElement.setMaxMinColor(maxMinColor);
        kLineElement.setDrawPointIndex(0);
        kLineElement.setMinPointNumbers(MIN_SHOW_NUMBERS);
        // On each zoom or move the candle series asks for a new Y range: the visible candles plus
        // main-skill values, as computed by calculateKlineMaxMin. The axis labels are refreshed
        // before the range is returned.
        kLineElement.setZoomAndMoveCalculateInterface((left, right) -> {
            float[] maxMin = calculateKlineMaxMin(left, right);
            updateKScaleAdapter();
            return new float[]{
                    maxMin[0],
                    maxMin[1]
            };
        });

        kLineElement.getCoordinates().setDrawPointIndex(0);
        kLineElement.getCoordinates().setShowPointNumber(DEFAULT_SHOW_NUMBERS);

        CrossLine crossLine = getCrossLine();
        crossLine.setDrawPointIndex(0);
        crossLine.setDefaultShowPointNumbers(DEFAULT_SHOW_NUMBERS);
        crossLine.setMinPointNumbers(MIN_SHOW_NUMBERS);
        crossLine.setShowPointNumber(DEFAULT_SHOW_NUMBERS);
        // Zooming out on the crosshair is limited to twice the default number of visible points.
        crossLine.setMaxPointNums(DEFAULT_SHOW_NUMBERS * 2);

        crossLine.setCrossLineName("KlineChartView");


        // The spinner is 35dp square, vertically centred, 5dp from the left, and is added as a
        // child of this view.
        mProgressBar = new ProgressBar(context);
        int size = UIUtils.dp2px(context, 35);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = UIUtils.dp2px(context, 5);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setVisibility(GONE);
        UIUtils.setProgressBarAnimation(context, mProgressBar, R.drawable.loading_anim);
        addView(mProgressBar);
    }

    /**
     * Manager to create the index helper
     */
    private HandlerThreadCreator mCyvivioIndexHelper;
    private Handler mHandlerForThread;
    /**
     * True once setIndexData has switched the handler to the main looper because no usable worker
     * thread was found.
     */
    private boolean isUsingMainUIHandler = false;
    /**
     * Creates the curve set, the skill maps, the skill list and the handler that background
     * calculations use. A context that implements HandlerThreadCreator provides the worker thread;
     * if it does not, a default helper is built.
     */
    @Override
    protected void initData() {
        this.mCurveSet = createCurveSet();
        this.mMainSkillMap = new HashMap<>(5);
        this.mMainSkillDataMap = new HashMap<>(5);
        this.mMainSkillList = new ArrayList<>(MAX_MAIN_SKILL_COUNT);

        try {
            HandlerThreadCreator service = (HandlerThreadCreator) getContext();
            // A context that is not a HandlerThreadCreator throws ClassCastException here, and the
            // catch below sends it to the same default path as a null context.
            if (service == null) {
                createHandlerThreadCreator();
            } else {
                mCyvivioIndexHelper = service;
            }
        } catch (Exception e) {
            createHandlerThreadCreator();
        }

        // This item is passed as the Handler.Callback, so messages sent to this handler reach
        // handleMessage.
        mHandlerForThread = mCyvivioIndexHelper.getHandlerForThread(this);
        isUsingMainUIHandler = false;
    }

    /**
     * Builds the default helper only once, using double-checked locking on this item; the same
     * monitor also guards the result cache.
     */
    private void createHandlerThreadCreator() {
        if (mCyvivioIndexHelper == null) {
            synchronized (KlineChartViewItem.this) {
                if (mCyvivioIndexHelper == null) {
                    mCyvivioIndexHelper = new HandlerThreadHelper("CyvivioIndex.HandlerThread.Default");
                }
            }
        }
    }

    /**
     * Builds one indicator curve set whose drawing hooks pick per-skill behaviour, with the same
     * zoom callback as the candles and the current window settings.
     */
    private CurveSet createCurveSet() {
        CurveSet curveSet = new CurveSet() {
            @Override
            protected void handleBrokenLineMessage(IndexCellBean cell, BrokenLine brokenLine, String skillId) {
                // For these two skills, zero points are skipped rather than drawn.
                brokenLine.setSkipZeroPoint("济安线".equals(skillId) || "金盾指标".equals(skillId));
            }

            @Override
            protected void handleIconLineMessage(IndexCellBean cell, IconLine iconLine, String skillId) {
                // Cells of skill "TREND" draw a circle: green when EData is "1", red for any other
                // value.
                if ("TREND".equals(cell.skill)) {
                    if ("1".equals(cell.EData)) {
                        iconLine.setCircleColor(Color.GREEN);
                    } else {
                        iconLine.setCircleColor(Color.RED);
                    }
                    iconLine.setNeedDrawCircle(true);
                }
            }

            // Picks the icon for a signal cell. The "金盾指标" cells map by state name; an unknown
            // name gives -1. "TREND" uses EData "1" for a down arrow and any other value for an up
            // arrow. "主战系统" maps EData codes, and other skills fall back to the base class.
            @Override
            protected int getBitmapResource(IconLine iconLine, IndexCellBean cell, String skillId) {
                int bitmap;
                if ("金盾指标".equals(skillId)) {
                    if (CyvivioIndexElement.IndexState.ESISKTOC.name().equals(cell.LName)) {
                        bitmap = R.mipmap.index_cyvivio_ktoc;
                        iconLine.setDrawUp(true);
                    } else if (CyvivioIndexElement.IndexState.ESISDCKO.name().equals(cell.LName)) {
                        bitmap = R.mipmap.index_cyvivio_dcko;
                        iconLine.setDrawUp(true);
                    } else if (CyvivioIndexElement.IndexState.ESISDTCC.name().equals(cell.LName)) {
                        bitmap = R.mipmap.index_cyvivio_dtcc;
                        iconLine.setDrawUp(true);
                    } else if (CyvivioIndexElement.IndexState.ESISDTOC.name().equals(cell.LName)) {
                        bitmap = R.mipmap.index_cyvivio_dtoc;
                        iconLine.setDrawUp(false);
                    } else if (CyvivioIndexElement.IndexState.ESISKCDO.name().equals(cell.LName)) {
                        bitmap = R.mipmap.index_cyvivio_kcdo;
                        iconLine.setDrawUp(false);
                    } else if (CyvivioIndexElement.IndexState.ESISKTCC.name().equals(cell.LName)) {
                        bitmap = R.mipmap.index_cyvivio_ktcc;
                        iconLine.setDrawUp(false);
                    } else {
                        bitmap = -1;
                    }
                } else if ("TREND".equals(cell.skill)) {
                    if ("1".equals(cell.EData)) {
                        bitmap = R.mipmap.icon_green_down;
                        iconLine.setDrawUp(false);
                    } else {
                        bitmap = R.mipmap.icon_red_up;
                        iconLine.setDrawUp(true);
                    }
                } else if (TextUtils.equals(skillId, "主战系统")) {
                    //主战系统
                    LogUtils.DEBUG.d(TAG, "name=" + cell.LName + ", EData=" + cell.EData);
                    // Codes "101" and "102" both set drawUp to true; only the image differs.
                    if ("101".equals(cell.EData)) {
                        bitmap = R.mipmap.zzxt_up;
                        iconLine.setDrawUp(true);
                    } else if ("102".equals(cell.EData)) {
                        bitmap = R.mipmap.zzxt_down;
                        iconLine.setDrawUp(true);
                    } else {
                        // Other codes are parsed as integers; 1001 to 1006 choose numbered icons
                        // and leave drawUp as it was, while any other value, including one that
                        // fails to parse, is handled by the base class.
                        int signal = NumberUtils.toInt(cell.EData);
                        switch (signal){
                            case 1001:
                                bitmap = R.mipmap.n1g;
                                break;
                            case 1002:
                                bitmap = R.mipmap.n2;
                                break;
                            case 1003:
                                bitmap = R.mipmap.n3;
                                break;
                            case 1004:
                                bitmap = R.mipmap.n4;
                                break;
                            case 1005:
                                bitmap = R.mipmap.n5;
                                break;
                            case 1006:
                                bitmap = R.mipmap.n1r;
                                break;
                            default:
                                bitmap = super.getBitmapResource(iconLine, cell, skillId);

                        }
                    }
                } else {
                    bitmap = super.getBitmapResource(iconLine, cell, skillId);
                }
                return bitmap;
            }
        };
        // Each zoom or move recomputes this curve's extremes, and its callback returns the same
        // combined candle-and-indicator range as the candles' callback.
        curveSet.setCalculateDataExtremum(true);
        curveSet.setZoomAndMoveCalculateInterface((left, right) -> {
            float[] maxMin = calculateKlineMaxMin(left, right);
            updateKScaleAdapter();
            return new float[]{
                    maxMin[0],
                    maxMin[1]
            };
        });
        // When this runs during initData the field is still zero, so only curves created after
        // setDefaultShowPointNumbers get the stored count.
        if (defaultShowNumbers != 0) {
            curveSet.setDefaultShowPointNumbers(defaultShowNumbers);
            curveSet.setShowPointNumber(defaultShowNumbers);
        }
        curveSet.setMinPointNumbers(MIN_SHOW_NUMBERS);
        curveSet.setDrawPointIndex(drawPointIndex);
        curveSet.setShow(true);
        curveSet.setInjectionObject(getInjectionObject());
        return curveSet;
    }

    /**
     * Adds the level icon and the state text to the title row; both stay hidden until
     * showOrHideOtherViews shows them for "金盾指标".
     */
    @Override
    protected View[] createOtherTitleView(Context context) {
        int height = ChartUtils.getDimen(context, R.dimen.chart_view_main_title_height);
        mLevelIconView = new ImageView(context);
        mLevelIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        mLevelIconView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height));
        mLevelIconView.setImageResource(R.mipmap.index_cyvivio_shake);

        mIndexStateView = new TextView(context);
        mIndexStateView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                height));
        mIndexStateView.setTextSize(11);
        mIndexStateView.setText(R.string.index_cyvivio_kcgw);
        mIndexStateView.setVisibility(GONE);
        mLevelIconView.setVisibility(GONE);

        mIndexStateView.setTextColor(UIUtils.getColorByAttr(context, R.attr.market_stock_detail_chart_default_title));
        return new View[]{
                mLevelIconView,
                mIndexStateView
        };
    }

    /**
     * 计算一个可视区域内，K线包括主图指标的最大值，最小值。
     *
     * @param start
     * @param end
     */
    private float[] calculateKlineMaxMin(int start, int end) {
        // Starts from the visible candles' high and low, given as strings rounded to dec. If both
        // values come back, it stores them on the candle series and widens them to the rounded
        // scale from getKScaleTwice, taking the first and last labels as top and bottom. Indicator
        // values then widen the range. When there is no data at start, or the candle step throws,
        // the current candle Y range is widened instead.
        try {
            List<? extends CandleLine.CandleLineBean> dataList = kLineElement.getDataList();
            if (dataList != null && dataList.size() > start) {
                int yScaleCount = kLineElement.getCoordinates().getLatitudeNums();
                //最大最小值
                List<String> maxMin = ChartUtils.getKLineMaxMinValue(dataList, start, end, dec);
                // If fewer or more than two values come back, y0 and y1 keep the candle series'
                // current YMax and YMin.
                int maxMinSize = maxMin.size();
                float y0 = kLineElement.getYMax();
                float y1 = kLineElement.getYMin();
                // Saved before any change, so a failure while merging indicators returns the range
                // as it was before this call.
                float[] oldMaxMin = new float[]{y0, y1};
                if (maxMinSize == 2) {
                    float max = NumberUtils.toFloat(maxMin.get(0));
                    float min = NumberUtils.toFloat(maxMin.get(1));
                    kLineElement.setMaxDataValue(max);
                    kLineElement.setMinDataValue(min);

                    List<String> kScaleTwice = StockBigChartManager.getKScaleTwice(yScaleCount, max, min);
                    y0 = NumberUtils.toFloat(kScaleTwice.get(0));
                    y1 = NumberUtils.toFloat(kScaleTwice.get(kScaleTwice.size() - 1));
                }

                // A failure here does not reach the outer catch; it returns the saved old range
                // instead.
                try {
                    return getMaxMinByIndexResult(y0, y1, start, end);
                } catch (Exception e) {
                    e.printStackTrace();
                    return oldMaxMin;
                }
            }
        } catch (Exception e) {
            LogUtils.DEBUG.e(TAG, "计算K线最大值失败。", e);
        }

        // Reached when the list is null, has no element at start, or the candle step failed. This
        // call is outside any try, so an exception from an indicator goes to the caller.
        return getMaxMinByIndexResult(getYMax(), getYMin(), start, end);
    }

    /**
     * 根据主图指标的最大值，最小值计算一个区域内最大值与最小值
     *
     * @param maxY0
     * @param minY1
     * @param start
     * @param end
     * @return
     */
    private float[] getMaxMinByIndexResult(float maxY0, float minY1, int start, int end) {
        // Widens the given range with each main skill in list order. For example, candles at 8 to
        // 12 and a skill spanning 7.9 to 12.5 give 7.9 to 12.5, while a value of 2,000,000 is
        // ignored.
        for (String skill : mMainSkillList) {
            IndexResult indexResult = getIndexResult(skill);
            if (indexResult != null) {
                double[] maxMin = indexResult.getMaxMin(start, end,false);
                float max = (float) maxMin[0];
                float min = (float) maxMin[1];

                //忽略超出范围的指标值。
                if (max < MAX_INDEX_PRICE) {
                    maxY0 = Math.max(maxY0, max);
                    // Each result records the combined range up to and including itself, so
                    // results earlier in the list can hold a narrower range than the one returned.
                    indexResult.setMax(maxY0);
                }

                if (min > -MAX_INDEX_PRICE) {
                    minY1 = Math.min(minY1, min);
                    indexResult.setMin(minY1);
                }
            }
        }

        return new float[]{maxY0, minY1};
    }

    /**
     * 更新Y轴刻度
     */
    private void updateKScaleAdapter() {
        // Only a BigChartKScaleAdapter gets new labels. The chart's Y limits are then set from the
        // first and last label, which means the range is computed a second time through
        // getYScaleList.
        try {
            Coordinates coordinates = mChartViewImp.getCoordinates();
            Coordinates.CoordinateScaleAdapter scaleAdapter = coordinates.getCoordinateScaleAdapter();
            if (scaleAdapter instanceof BigChartKScaleAdapter) {
                List<String> strings = getYScaleList();

                ((BigChartKScaleAdapter) scaleAdapter).setYScaleList(strings);
                //更新最大最小值
                mChartViewImp.setYMax(Float.parseFloat(strings.get(0)));
                // The last label is the minimum, so the chart bottom matches the lowest label.
                mChartViewImp.setYMin(Float.parseFloat(strings.get(strings.size() - 1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 返回Y轴刻度列表集合
     */
    public List<String> getYScaleList() {
        // Gives three labels: top, midpoint and bottom. A range of 12.5 to 7.9 becomes "12.5",
        // "10.2", "7.9".
        List<String> resultList = new ArrayList<>(3);

        int[] indexAndCount = getDrawCandleIndexAndScreenCount();
        // The first drawn candle index is passed as start and the visible candle count as end.
        float[] maxMin = calculateKlineMaxMin(indexAndCount[0], indexAndCount[1]);
        float maxPrice = maxMin[0];
        float minPrice = maxMin[1];
        resultList.add(maxPrice + "");
        resultList.add((maxPrice + minPrice) / 2f + "");
        resultList.add(minPrice + "");
        return resultList;
    }

    /**
     * @return 返回将要绘制的第一根蜡烛的索引与当前屏数。
     */
    public int[] getDrawCandleIndexAndScreenCount() {
        // Element 0 is the first candle drawn and element 1 is how many candles fit on screen.
        if (kLineElement != null) {
            return new int[]{
                    kLineElement.getDrawCandleIndex(),
                    kLineElement.getShowCandleNums()
            };
        } else {
            return null;
        }
    }

    /**
     * 根据偏移的行数来得到数据的位置
     *
     * @param lineNums
     * @param isLoadMore
     * @param dumpSize   加载更多的件数
     */
    public int[] calculateDataPosition(int lineNums, boolean isLoadMore, int dumpSize) {
        // Returns {first index, end or data size}. In load-more mode it picks the first index
        // after dumpSize more items have loaded; otherwise it shifts the window by lineNums and
        // clamps the end to dumpSize.
        int[] indexAndCount = getDrawCandleIndexAndScreenCount();
        int preIndex = indexAndCount[0];
        int count = indexAndCount[1];
        if (isLoadMore) {
            // With fewer loaded items than fit on screen, the view restarts at zero.
            if (count > dumpSize) {
                preIndex = 0;
            } else {
                // Example: count 60, dumpSize 100 and right margin 2 give lastIndex 40. A preIndex
                // of 38 becomes 42, 39 becomes 41, and 0 or anything above 42 becomes 42. Any
                // other value is kept.
                int lastIndex = Math.max(dumpSize - count, 0);
                int marginRight = kLineElement.getMarginRightScale();
                if (lastIndex == preIndex + marginRight) {
                    preIndex = lastIndex + marginRight;
                } else if (preIndex + 1 == lastIndex) {
                    preIndex = preIndex + 2;
                } else if (preIndex > marginRight + lastIndex || preIndex == 0) {
                    if (lastIndex == dumpSize - count) {
                        preIndex = lastIndex + 2;
                    } else {
                        preIndex = lastIndex;
                    }
                }
            }
        } else {
            // Example: preIndex 10, lineNums 5, count 60, dumpSize 100 gives lastIndex 15 and
            // endIndex 75, which returns {15, 75}.
            int lastIndex = preIndex + lineNums;
            int endIndex = Math.min(lastIndex + count, dumpSize);
            // With no shift and a window that would run past the data, the start is clamped. For
            // example, preIndex 50, count 60, dumpSize 100 gives maxIndex 40 and returns {42,
            // 100}.
            if (lineNums == 0 && lastIndex != endIndex - count) {
                int maxIndex = dumpSize - count;

                if (preIndex > maxIndex) {
                    preIndex = Math.max(0, maxIndex + 2);
                } else {
                    preIndex = lastIndex;
                    dumpSize = endIndex;
                }
            } else {
                preIndex = lastIndex;
                dumpSize = endIndex;
            }
        }

        return new int[]{preIndex, dumpSize};
    }

    /**
     * Rebuilds the chart children from scratch: the candles first, then one curve set for each
     * transfer that has a result, in list order. Cached results of skills missing from the new
     * list stay in the map but are not shown, because the title walks only mMainSkillList.
     */
    public void setIndexData(List<CandleLine.CandleLineBean> beans,
                             List<IndexTransfer> indexTransferList,
                             boolean isLoadMore,
                             int dec) {
        mChartViewImp.removeAllChildren();
        mMainSkillList.clear();
        mChartViewImp.addChild(kLineElement);

        // An empty string makes showSkillValue hide the extra title views and clear the title.
        if (indexTransferList == null || indexTransferList.size() <= 0) {
            //没有主图指标信息
            showSkillValue("", 0);
            return;
        }

        int count = 0;
        for (int i = 0; i < indexTransferList.size(); i++) {
            IndexTransfer indexTransfer = indexTransferList.get(i);

            if (indexTransfer != null) {
                if (indexTransfer.indexResult != null) {
                    indexTransfer.indexResult.setDec(dec);
                    String skill = indexTransfer.indexResult.getSkillType();
                    mMainSkillList.add(skill);
                    //金盾指标的结果在计算完成后才缓存
                    if (!TextUtils.equals(skill, "金盾指标")) {
                        // Other skills are cached at once; "金盾指标" is cached by handleMessage when
                        // its calculation finishes.
                        putIndexResult(skill, indexTransfer.indexResult);
                    }

                    CurveSet curveSet = mMainSkillMap.get(skill);
                    // The first transfer with a result becomes the current skill type.
                    if (count == 0) {
                        setCurrentSkillType(skill);
                    }

                    // A curve set is created once per skill id and reused on later refreshes.
                    if (curveSet == null) {
                        curveSet = createCurveSet();
                        mMainSkillMap.put(skill, curveSet);
                    }
                    mChartViewImp.addChild(curveSet);
                    setIndexData(curveSet, beans, indexTransfer, isLoadMore);
                    count++;
                } else {
                    // A transfer without a result whose skillOfMain is "战法" only puts the name
                    // from the injection callback in the title; an empty name shows as "".
                    if (indexTransfer != null && TextUtils.equals(indexTransfer.skillOfMain, "战法")) {
                        if (injectionObject != null && injectionObject.getMethodNameCallback() != null) {
                            String skillName = injectionObject.getMethodNameCallback().getValue();
                            if (TextUtils.isEmpty(skillName)) {
                                skillName = "";
                            }
                            showSkillValue(skillName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds or removes one skill without touching the others. It does nothing unless the transfer
     * is flagged isOnlyUpdateSkill.
     */
    public void setIndexData(List<CandleLine.CandleLineBean> beans,
                             IndexTransfer indexTransfer,
                             boolean isLoadMore,
                             int dec) {
        if (indexTransfer == null || !indexTransfer.isOnlyUpdateSkill) {
            return;
        }

        mChartViewImp.removeChild(kLineElement);
        String skill = indexTransfer.skillOfMain;
        mChartViewImp.addChild(kLineElement);

        //移除指标
        if (indexTransfer.isRemove) {
            // Removal drops the skill from the list and stores null in the cache. The CurveSet
            // stays in mMainSkillMap so a later add can reuse it.
            mMainSkillList.remove(skill);
            putIndexResult(skill, null);

            CurveSet curveSet = mMainSkillMap.get(skill);
            mChartViewImp.removeChild(curveSet);
            // The title is rebuilt on the UI queue at the last visible candle. The removed skill
            // id serves only as a non-empty trigger, because the title walks the remaining list.
            post(() -> {
                LogUtils.DEBUG.i(TAG, "删除了主图指标：" + skill + "，并更新主图标题栏内容！");
                int position = getCandleLine().getDrawCandleIndex() + getCandleLine().getShowCandleNums() - 1;
                showSkillValue(skill, position);
            });
        } else {
            // The add path reads indexResult without a null check, so an add transfer must carry a
            // result.
            indexTransfer.indexResult.setDec(dec);
            // The skill is appended without checking whether it is already present.
            mMainSkillList.add(skill);
            if (!"金盾指标".equals(skill)) {
                putIndexResult(skill, indexTransfer.indexResult);
            }

            CurveSet curveSet = mMainSkillMap.get(skill);
            setCurrentSkillType(skill);

            if (curveSet == null) {
                curveSet = createCurveSet();
                mMainSkillMap.put(skill, curveSet);
            }
            mChartViewImp.addChild(curveSet);
            setIndexData(curveSet, beans, indexTransfer, isLoadMore);
        }
    }


    private HashMap<String, CurveSet> mMainSkillMap;
    private List<String> mMainSkillList;
    private HashMap<String, IndexResult> mMainSkillDataMap;

    /**
     * Sends "金盾指标" to the worker handler as message 100 and applies any other result at once.
     */
    private void setIndexData(final CurveSet curveSet,
                              final List<CandleLine.CandleLineBean> data,
                              final IndexTransfer transfer,
                              final boolean isLoadMore) {
        if (transfer.indexResult != null) {
            if ("金盾指标".equals(transfer.indexResult.getSkillType())) {
                // With no handler, or a helper reporting thread id -1, the handler is replaced by
                // one on the main looper and the call retries after 100 ms. On the retry the flag
                // is set, so the message goes to the main-looper handler.
                if ((mHandlerForThread == null || mCyvivioIndexHelper.getThreadId() == -1)
                        && (!isUsingMainUIHandler || mHandlerForThread == null)) {
                    mHandlerForThread = new Handler(Looper.getMainLooper(), (Handler.Callback) KlineChartViewItem.this);
                    isUsingMainUIHandler = true;
                    //不丢数据
                    postDelayed(() -> setIndexData(curveSet, data, transfer, isLoadMore), 100);
                    return;
                } else {
                    CalculateCyvivioIndex.TempIndexTransfer tempIndexTransfer = new CalculateCyvivioIndex.TempIndexTransfer();
                    tempIndexTransfer.kList = data;
                    tempIndexTransfer.transfer = transfer;
                    // isFirst is filled from isLoadMore.
                    tempIndexTransfer.isFirst = isLoadMore;
                    tempIndexTransfer.isFuture =
                            Stocks.isFuturesForCyvivioIndex(marketId);

                    // The candle draw index when the message is sent goes with the data, since the
                    // calculation runs later.
                    tempIndexTransfer.startIndex = kLineElement.getDrawPointIndex();
                    Message msg = Message.obtain();
                    msg.what = 100;
                    msg.obj = tempIndexTransfer;

                    mHandlerForThread.sendMessage(msg);
                }
            } else {
                // Results with no indexResult are ignored here.
                setIndexDataImpl(curveSet, transfer);
            }
        }
    }

    /**
     * Applies a finished result to its curve on the UI thread and aligns the curve's window with
     * the candles. The chart is recalculated, and the title is refreshed unless the crosshair is
     * showing.
     */
    void setIndexDataImpl(CurveSet curveSet, IndexTransfer transfer) {
        setDefaultIndexColor(transfer.indexResult.lines, transfer.indexResult.getSkillType());
        curveSet.setIndexData(transfer.indexResult, transfer.indexResult.getSkillType());
        int drawCandleIndex = kLineElement.getDrawCandleIndex();
        curveSet.setDrawPointIndex(drawCandleIndex);
        curveSet.setShowPointNumber(kLineElement.getShowCandleNums());
        curveSet.setCalculateDataExtremum(true);
        // Recomputes chart data after the curve has the candle series' first index and visible
        // count.
        mChartViewImp.calculateData();
        post(() -> {
            Boolean isShowCross = IndexConst.CROSS_LINE_SHOWN.get();
            // A null flag counts as crosshair hidden, so the title moves to the last visible
            // candle.
            if (isShowCross == null || !isShowCross) {
                int position = drawCandleIndex + getCandleLine().getShowCandleNums() - 1;
                showSkillValue(transfer.indexResult.getSkillType(), position);
            }
        });
        postInvalidate();
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Message 100 runs the calculation on the thread of the handler's looper, which is the
        // worker thread or, in fallback, the main thread. The result is cached under the lock, and
        // then curve drawing is posted to the UI queue.
        if (msg.what == 100) {
            CalculateCyvivioIndex.TempIndexTransfer t = (CalculateCyvivioIndex.TempIndexTransfer) msg.obj;
            CalculateCyvivioIndex ci = new CalculateCyvivioIndex(t);
            CalculateCyvivioIndex.TempIndexTransfer transfer = ci.getNewTempIndexTransfer();
            final String skill = transfer.transfer.indexResult.getSkillType();
            //缓存结果
            putIndexResult(skill, transfer.transfer.indexResult);
            post(() -> {
                try {
                    // The curve set is looked up when the posted task runs, so a skill with no
                    // entry in mMainSkillMap is skipped.
                    CurveSet curveSet = mMainSkillMap.get(skill);
                    if (curveSet != null) {
                        setIndexDataImpl(curveSet, transfer.transfer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Other message codes return false, which leaves them unhandled here.
            return true;
        }
        return false;
    }

    /**
     * Only the "ICHI" skill receives a default palette; other skills keep their colours.
     */
    protected void setDefaultIndexColor(List<IndexCellBean> lines, String skillName) {
        if ("ICHI".equals(skillName)) {
            setDefaultIndexColor(lines, new String[]{"#555555", "#365FB3", "#FF00FF", "#10D010", "#0000FF"});
        }
    }

    /**
     * Gives colours in turn to line cells that have none. With seven uncoloured lines the first
     * five take the five colours and the last two take the first two again. Cells that already
     * have a colour do not use up a palette slot.
     */
    private void setDefaultIndexColor(List<IndexCellBean> lines, String[] color) {
        if (lines == null || lines.size() == 0) {
            return;
        }
        int index = 0;
        for (IndexCellBean cellBean : lines) {
            if (cellBean.isLine() && TextUtils.isEmpty(cellBean.LColor)) {
                cellBean.LColor = color[index++];
            }
            if (index >= color.length) {
                // 颜色用完后从头循环使用
                index = 0;
            }
        }
    }

    /**
     * Builds the title for the current position. Skills other than "金盾指标" each add an HTML
     * fragment in list order; "金盾指标" fills the level icon and state text instead.
     */
    @Override
    public void showSkillValue(String skillType, int position) {
        if (TextUtils.isEmpty(skillType)) {
            showOrHideOtherViews(false);
            mTitleView.setText("");
            return;
        }

        // This refers to the live list, so the title follows later changes made by setIndexData.
        List<String> showSkillList = mMainSkillList;
        StringBuilder sb = new StringBuilder();
        for (String pSkillId : showSkillList) {
            IndexResult indexResult = getIndexResult(pSkillId);
            if ("金盾指标".equals(pSkillId)) {
                try {
                    if (indexResult == null) {
                        throw new NullPointerException("没有指标数据缓存");
                    }
                    // Reads the cell named "Level". A missing cache entry, a missing cell or a
                    // value text without a comma throws, and the catch below shows the plain line
                    // name.
                    IndexCellBean indexCellBean = indexResult.findIndexCellBy("Level");
                    int size = indexCellBean.values1.length;
                    int valueIndex;
                    // The position is clamped to the value arrays, so a position past the end uses
                    // the last value and a negative one uses index 0.
                    if (position >= size) {
                        valueIndex = indexCellBean.values1.length - 1;
                    } else {
                        valueIndex = Math.max(position, 0);
                    }
                    String valueText = indexCellBean.valueTexts[valueIndex];
                    // Each value text holds a level name and a state name separated by the first
                    // comma, for example "ESMIDT,ESISKTOC".
                    int index = valueText.indexOf(',');
                    String levelName = valueText.substring(0, index);
                    String stateName = valueText.substring(index + 1);
                    int level = (int) indexCellBean.values3[valueIndex];
                    // A value of 2 in values4 selects the futures icons; the state text instead
                    // uses the market-based futures check below.
                    boolean isFuture = (int) indexCellBean.values4[valueIndex] == 2;

                    int iconRes = getCyvivioLevelIcon(levelName, level, isFuture);
                    String state = getCyvivioElementState(stateName,
                            Stocks.isFuturesForCyvivioIndex(marketId));

                    String lineName = ChartUtils.getString(getContext(), R.string.index_cyvivio_line);
                    String title = lineName + "\t\t";
                    mTitleView.setText(title);
                    mTitleView.setVisibility(VISIBLE);

                    if (mLevelIconView != null) {
                        mLevelIconView.setVisibility(VISIBLE);
                        mLevelIconView.setImageResource(iconRes);
                    }

                    if (mIndexStateView != null) {
                        mIndexStateView.setVisibility(VISIBLE);
                        mIndexStateView.setText("\t" + state);
                    }

                } catch (Exception e) {
                    mTitleView.setText(R.string.index_cyvivio_line);
                }
            } else {
                if (!TextUtils.isEmpty(pSkillId)) {
                    String skillName = getSkillName(indexResult, pSkillId);
                    String title = getSkillTitle(indexResult, pSkillId, position, skillName);
                    sb.append(title);
                }
            }
        }
        // The icon and state views are shown only while "金盾指标" is among the main skills.
        boolean hasJGZB = showSkillList.contains("金盾指标");
        showOrHideOtherViews(hasJGZB);
        mTitleView.setText(Html.fromHtml(sb.toString()));
    }

    /**
     * The title view is made visible whatever the flag is.
     */
    private void showOrHideOtherViews(boolean visible) {
        if (mIndexStateView != null) {
            mIndexStateView.setVisibility(visible ? VISIBLE : GONE);
        }

        if (mLevelIconView != null) {
            mLevelIconView.setVisibility(visible ? VISIBLE : GONE);
        }

        mTitleView.setVisibility(VISIBLE);
    }

    /**
     * Selects the icon from the level name, the level and the futures flag. ESMIDT and ESMIKT give
     * one icon each for level 2 and level 1; any other level or name falls back to the shake icon.
     */
    private int getCyvivioLevelIcon(String levelName, int level, boolean isFuture) {
        int iconRes;
        if (CyvivioIndexElement.MarketState.ESMIDT.name().equals(levelName)) {
            if (isFuture) {
                if (level == 2) {
                    iconRes = R.mipmap.index_cyvivio_ssu;
                } else if (level == 1) {
                    iconRes = R.mipmap.index_cyvivio_nsu;
                } else {
                    iconRes = R.mipmap.index_cyvivio_shake;
                }
            } else {
                if (level == 2) {
                    iconRes = R.mipmap.index_cyvivio_susu;
                } else if (level == 1) {
                    iconRes = R.mipmap.index_cyvivio_nusu;
                } else {
                    iconRes = R.mipmap.index_cyvivio_shake;
                }
            }
        } else if (CyvivioIndexElement.MarketState.ESMIKT.name().equals(levelName)) {
            if (isFuture) {
                if (level == 2) {
                    iconRes = R.mipmap.index_cyvivio_ssd;
                } else if (level == 1) {
                    iconRes = R.mipmap.index_cyvivio_nsd;
                } else {
                    iconRes = R.mipmap.index_cyvivio_shake;
                }
            } else {
                if (level == 2) {
                    iconRes = R.mipmap.index_cyvivio_susd;
                } else if (level == 1) {
                    iconRes = R.mipmap.index_cyvivio_nusd;
                } else {
                    iconRes = R.mipmap.index_cyvivio_shake;
                }
            }
        } else {
            iconRes = R.mipmap.index_cyvivio_shake;
        }
        return iconRes;
    }

    /**
     * Maps a state name to its display text. Three states have a separate futures text, and an
     * unknown name gives "".
     */
    private String getCyvivioElementState(String stateName, final boolean isFuture) {
        String state;
        if (CyvivioIndexElement.IndexState.ESISDTOC.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), isFuture ? R.string.index_cyvivio_dtoc_f : R.string.index_cyvivio_dtoc);
        } else if (CyvivioIndexElement.IndexState.ESISDTCC.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), isFuture ? R.string.index_cyvivio_dtcc_f : R.string.index_cyvivio_dtcc);
        } else if (CyvivioIndexElement.IndexState.ESISKCDO.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), R.string.index_cyvivio_kcdo);
        } else if (CyvivioIndexElement.IndexState.ESISDTCY.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), isFuture ? R.string.index_cyvivio_dtcy_f : R.string.index_cyvivio_dtcy);
        } else if (CyvivioIndexElement.IndexState.ESISKTOC.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), R.string.index_cyvivio_ktoc);
        } else if (CyvivioIndexElement.IndexState.ESISKTCC.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), R.string.index_cyvivio_ktcc);
        } else if (CyvivioIndexElement.IndexState.ESISDCKO.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), R.string.index_cyvivio_dcko);
        } else if (CyvivioIndexElement.IndexState.ESISKTCY.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), R.string.index_cyvivio_ktcy);
        } else if (CyvivioIndexElement.IndexState.ESISKCGW.name().equals(stateName)) {
            state = ChartUtils.getString(getContext(), R.string.index_cyvivio_kcgw);
        } else {
            state = "";
        }
        return state;
    }

    /**
     * 获取K线
     *
     * @return
     */
    public final CandleLine getCandleLine() {
        return kLineElement;
    }

    public float getYMax() {
        return kLineElement.getYMax();
    }

    public float getYMin() {
        return kLineElement.getYMin();
    }

    /**
     * The value is stored for later curve sets and pushed to the existing ones and the crosshair.
     * -1 is the "leave unchanged" marker in setCurveSetValue, so that value cannot be pushed.
     */
    public void setDefaultShowPointNumbers(int defaultShowNumbers) {
        this.defaultShowNumbers = defaultShowNumbers;
        setCurveSetValue(-1, -1, defaultShowNumbers);
        mChartViewImp.getCrossLine().setDefaultShowPointNumbers(defaultShowNumbers);
    }

    /**
     * Updates stored curves, the crosshair and the coordinates; the candle series is not changed
     * here.
     */
    public void setDrawPointIndex(int drawPointIndex) {
        this.drawPointIndex = drawPointIndex;
        setCurveSetValue(drawPointIndex, -1, -1);
        mChartViewImp.getCrossLine().setDrawPointIndex(drawPointIndex);
        mChartViewImp.getCoordinates().setDrawPointIndex(drawPointIndex);
    }

    /**
     * Applies the number of decimals to the base item, every cached curve set and the candles.
     */
    @Override
    public void setDec(int dec) {
        super.setDec(dec);
        setCurveSetValue(-1, dec, -1);
        kLineElement.setDec(dec);
    }

    /**
     * A value of -1 means "leave this setting unchanged", so one call can update any subset of the
     * three settings.
     */
    private void setCurveSetValue(int drawPointIndex, int dec, int defaultShowNumbers) {
        Set<String> keySet = mMainSkillMap.keySet();
        for (String key : keySet) {
            CurveSet curveSet = mMainSkillMap.get(key);
            if (curveSet != null) {
                if (drawPointIndex != -1) {
                    curveSet.setDrawPointIndex(drawPointIndex);
                }

                if (dec != -1) {
                    curveSet.setDec(dec);
                }

                if (defaultShowNumbers != -1) {
                    curveSet.setDefaultShowPointNumbers(defaultShowNumbers);
                }
            }
        }
    }

    public final int getShowCandleNums() {
        return kLineElement.getShowCandleNums();
    }

    @Override
    public final int getDrawPointIndex() {
        return kLineElement.getDrawPointIndex();
    }

    /**
     * 安全退出指标计算线程。
     */
    public void quitSafely() {
        // This stops whichever creator initData picked, including one supplied by the context.
        if (mCyvivioIndexHelper != null) {
            mCyvivioIndexHelper.quitSafely();
        }
    }

    /**
     * Returns the first skill in the list, or "" when there are none.
     */
    public String getFirstMainSkill() {
        String result = "";
        if (mMainSkillList != null && mMainSkillList.size() > 0) {
            result = mMainSkillList.get(0);
        }
        return result;
    }

    /**
     * 显示加载更多进度条。
     */
    public void showLoadingMoreProgressBar() {
        mProgressBar.setVisibility(VISIBLE);
    }

    /**
     * 隐藏加载更多进度条。
     */
    public void dismissLoadingMoreProgressBar() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * 移除主图指标某项指标
     *
     * @param skill
     */
    public synchronized void removeMainSkillDataBy(String skill) {
        // An empty skill id is ignored.
        if (!TextUtils.isEmpty(skill)) {
            mMainSkillDataMap.remove(skill);
        }
    }

    /**
     * This lock guards the cache against handleMessage writing from the worker thread while the UI
     * reads it. A null result is stored as a value, so the key remains present.
     */
    private synchronized void putIndexResult(String skill, IndexResult result) {
        if (!TextUtils.isEmpty(skill)) {
            mMainSkillDataMap.put(skill, result);
        }
    }

    private synchronized IndexResult getIndexResult(String skill) {
        if (!TextUtils.isEmpty(skill)) {
            return mMainSkillDataMap.get(skill);
        }
        return null;
    }

    /**
     * Passes the injection object to the candles; curves created later pick it up in
     * createCurveSet.
     */
    @Override
    public void setInjectionObject(InjectionObject injectionObject) {
        super.setInjectionObject(injectionObject);
        kLineElement.setInjectionObject(injectionObject);
    }
}
