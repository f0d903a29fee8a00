/*
 * ListView that keeps a title row and all visible QuoteRow children scrolled horizontally in step.
 * onTouchEvent detects horizontal drags and forwards each step, or a fling on release, to the
 * title row and every visible QuoteRow. When scrolling or a gesture ends, fitChildScrollX copies
 * the title row's scroll offset to each row so the columns line up. The title row sits inside a
 * header LinearLayout. A footer LinearLayout holds a hidden loading-more TextView that is shown
 * when scrolling stops at the last position. Top and bottom events are forwarded to an optional
 * OnNewScrollListener.
 */
package com.cyvivio.app.widget.quote2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.widget.quote2.cell.QuoteRow;
import com.cyvivio.common.BUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

public class QuoteListView extends ListView {
    private static final String TAG = "QuoteListView";
    private OnNewScrollListener mOnNewScrollListener;
    private LinearLayout mHeaderLayout;//标题行的父容器，用于留白、阴影布局等。
    private LinearLayout mFooterLayout;//底部的容器布局。
    private View mFooterLoadingMoreView;//加载更多数据布局
    /**
     * Reference for horizontal alignment; null until addTitleRow, and while it is null no
     * realignment happens.
     */
    private QuoteRow mTitleRow;
    /**
     * Minimum distance from the down point before a drag can count as horizontal.
     */
    private int touchSlop;
    /**
     * Three times the system minimum fling velocity. A release faster than this turns a horizontal
     * drag into a 1500-pixel animated scroll.
     */
    private int mMaxVelocity;
    /**
     * Position of the previous event, used to compute per-event deltas.
     */
    private float lastX;
    private float lastY;
    /**
     * X of ACTION_DOWN, used for the touchSlop check.
     */
    private float beginX;
    /**
     * True while the current gesture is treated as a horizontal drag.
     */
    private boolean isMoveLR;

    public QuoteListView(Context context) {
        super(context);
        init(context);
    }

    public QuoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public QuoteListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        mMaxVelocity = configuration.getScaledMinimumFlingVelocity() * 3;
        this.setOnScrollListener(new OnScrollListener() {
            // Caches the latest onScroll values, because onScrollStateChanged does not receive
            // them.
            int firstVisibleItem = 0;
            int visibleItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滚动停止时检查是否到达顶部或底部
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Bottom is reported only when the first visible position is not 0 and the
                    // last visible position is the final one. These counts include the header and
                    // footer views.
                    if (firstVisibleItem != 0) {
                        int lastItem = view.getLastVisiblePosition();
                        if (lastItem == totalItemCount - 1) {
                            onScrollBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        }
                    }

                    // Top is reported when position 0 is visible but the last position is not,
                    // meaning the content is taller than the screen.
                    if (this.firstVisibleItem == 0) {
                        int lastItem = view.getLastVisiblePosition();
                        if (lastItem != totalItemCount - 1) {
                            onScrollTop(view, firstVisibleItem, visibleItemCount, totalItemCount);
                        }
                    }
                    // Every time scrolling settles, newly laid-out rows are aligned to the title
                    // row's offset.
                    fitChildScrollX();
                }
                LogUtils.DEBUG.i(TAG,"onScrollStateChanged()  scrollState="+scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
        // Header and footer containers are added in the constructor, ahead of any setAdapter call.
        mHeaderLayout = createHeaderLayout();
        mFooterLayout = createFooterView();
        mFooterLoadingMoreView = createFooterLoadingMore();

        if (mHeaderLayout != null)
            addHeaderView(mHeaderLayout);
        if (mFooterLayout != null)
            addFooterView(mFooterLayout);
        // The loading view starts hidden and is shown only by onScrollBottom.
        if (mFooterLayout != null && mFooterLoadingMoreView != null) {
            mFooterLoadingMoreView.setVisibility(View.GONE);
            addView2FooterLayout(mFooterLoadingMoreView);
        }

        this.post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Replaces this list in its parent, at the same index, with a FrameLayout that holds the list
     * and a 45dp vertical LinearLayout over its top. Errors such as a missing parent are printed
     * and otherwise ignored.
     */
    private void wrapParentLayout(Context context) {
        try {
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent.indexOfChild(QuoteListView.this);
            parent.removeView(QuoteListView.this);

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackgroundColor(Color.YELLOW);
            frameLayout.addView(QuoteListView.this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frameLayout.addView(linearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.dp2px(context, 45)));

            parent.addView(frameLayout, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setOnNewScrollListener(OnNewScrollListener listener) {
        mOnNewScrollListener = listener;
    }

    private VelocityTracker mVelocityTracker;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tracker is obtained on the first event of a gesture and recycled on up or cancel, so
        // each gesture starts with a new one.
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        if (action == MotionEvent.ACTION_DOWN) {
            beginX = x;
            isMoveLR = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Previous minus current position. For example, a finger moving from x 300 to 280
            // gives dx 20, which goes straight to startScroll with time 0.
            float dx = lastX - x;
            float dy = lastY - y;

            // A step counts as horizontal when its x change exceeds its y change and the finger is
            // at least touchSlop from the down point. Returning true keeps ListView from scrolling
            // vertically on this event. updateXY is called first because the update at the end of
            // the method is skipped.
            if (Math.abs(dx) > Math.abs(dy) && Math.abs(x-beginX) >= touchSlop) {
                isMoveLR = true;
                startScroll((int) dx, 0);
                updateXY(x, y);
                return true;
            } else {
                // Otherwise the rows are snapped back to the title row's offset.
                isMoveLR = false;
                fitChildScrollX();
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            final VelocityTracker velocityTracker = mVelocityTracker;
            // Velocity in pixels per second.
            velocityTracker.computeCurrentVelocity(1000);

            final int initialVelocityX = (int) velocityTracker.getXVelocity();

            // For example, with a minimum fling of 50 the threshold is 150. A release at 800 px/s
            // starts startScroll(-1500, 1000), and a release at -800 px/s starts startScroll(1500,
            // 1000).
            if (initialVelocityX > mMaxVelocity) {//沿X轴的速度
                LogUtils.DEBUG.d(TAG, "----------------快速的向右滑--------------------" + initialVelocityX + "/" + mMaxVelocity);
                if (isMoveLR)startScroll(-1500, 1000);
            } else if (initialVelocityX < -mMaxVelocity) {
                LogUtils.DEBUG.d(TAG, "----------------快速的向左滑--------------------" + initialVelocityX + "/" + mMaxVelocity);
                if (isMoveLR)startScroll(1500, 1000);
            } else {
                LogUtils.DEBUG.d(TAG, "----------------慢慢的滑动--------------------" + initialVelocityX + "/" + mMaxVelocity);
                if (isMoveLR)fitChildScrollX();
            }
            // Gestures that were not horizontal also end with a realignment.
            if (!isMoveLR) fitChildScrollX();
            recycleVelocityTracker();
        }
        updateXY(x, y);
        // Every event except a consumed horizontal move still reaches ListView for vertical
        // scrolling and clicks.
        return super.onTouchEvent(event);
    }

    private void updateXY(float x, float y) {
        lastX = x;
        lastY = y;
    }

    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * The same delta and duration go to the title row and each QuoteRow currently attached. Rows
     * laid out later are aligned through fitChildScrollX.
     */
    private void startScroll(int dx, int time) {
        if (mTitleRow != null) {
            mTitleRow.startScroll(dx, time);
        }
        for (int i = 0, length = getChildCount(); i < length; i++) {
            View childAt = getChildAt(i);
            if (childAt instanceof QuoteRow) {
                QuoteRow cellLayout = (QuoteRow) childAt;
                cellLayout.startScroll(dx, time);
            }
        }
    }

    /**
     * Reads the title row's offset and applies it to every visible QuoteRow.
     */
    private void fitChildScrollX() {
        if (mTitleRow != null) {
            int ox = mTitleRow.getChildScrollX();

            for (int i = 0, length = getChildCount(); i < length; i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof QuoteRow) {
                    QuoteRow cellLayout = (QuoteRow) childAt;
                    cellLayout.scrollToX(ox);
                }
            }
        }
    }

    public void addTitleRow(QuoteRow titleRow) {
        mTitleRow = titleRow;
        if (mHeaderLayout!=null&&titleRow != null) {
            mHeaderLayout.addView(titleRow);
        }
        if (titleRow!=null){
            // When the title row's animated scroll stops, the content rows are snapped to its
            // final offset.
            titleRow.setOnScrollStopListener((quoteRow, l, t) -> {
                LogUtils.DEBUG.i(TAG,"标题停止滚动");
                fitChildScrollX();
            });
        }
    }

    /**
     * Only hides the loading view; the footer container stays in place.
     */
    public void finishLoadingMore(){
        if (mFooterLoadingMoreView != null) {
            mFooterLoadingMoreView.setVisibility(View.GONE);
        }
    }

    /**
     * 创建留白布局
     */
    protected LinearLayout createHeaderLayout() {
        return createLinearLayout();
    }

    /**
     * Subclasses may return null, which leaves out both the footer and the loading-more view.
     */
    protected LinearLayout createFooterView() {
        return createLinearLayout();
    }

    /**
     * A single TextView showing the loading-more string resource.
     */
    protected View createFooterLoadingMore() {
        return createFooterView(getContext().getResources().getString(R.string.loading_more));
    }

    /**
     * 在列表的标题上方添加View。
     *
     * @param view
     */
    public void addView2HeaderLayout(View view) {
        if (view != null && mHeaderLayout != null) {
            mHeaderLayout.addView(view, 0);
        }
    }

    /**
     * 添加到底部容器布局
     *
     * @param view
     */
    public void addView2FooterLayout(View view) {
        if (mFooterLayout != null && view != null) {
            mFooterLayout.addView(view);
        }
    }

    /**
     * AbsListView.LayoutParams is used because these containers are added as ListView header and
     * footer views.
     */
    private LinearLayout createLinearLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        return layout;
    }

    private TextView createFooterView(String str) {
        TextView textView = new TextView(getContext());
        // A 40dp-tall, full-width row with centered gray 14sp text.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BUtils.dp2px(40));

        textView.setLayoutParams(params);
        textView.setTextSize(14);
        textView.setTextColor(Color.GRAY);
        textView.setText(str);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    protected void onScrollTop(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOnNewScrollListener != null) {
            mOnNewScrollListener.onScrollTop(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Shows the loading view and selects the end of the list so it comes into view. The listener
     * is then called, whether or not the footer exists.
     */
    protected void onScrollBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mFooterLoadingMoreView != null && mFooterLayout != null) {
            mFooterLoadingMoreView.setVisibility(View.VISIBLE);
            setSelection(getCount());
        }
        if (mOnNewScrollListener != null) {
            mOnNewScrollListener.onScrollBottom(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }


    /**
     * Both callbacks receive the values cached by the internal scroll listener.
     */
    public interface OnNewScrollListener {
        void onScrollTop(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollBottom(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

}
