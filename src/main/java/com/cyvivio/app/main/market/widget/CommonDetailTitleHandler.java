/*
 * Controls the right part of a detail screen's title bar: the title and subtitle text plus the
 * back, left, right and search touch targets. Clicks go through AvoidDoubleClickListener into
 * onAvoidDoubleClick, which maps the view id to one callback on the registered listener. The
 * subtitle switches between code text and price/change text, tracked by showMode, and runs an
 * animation when it changes from one kind to the other.
 */
package com.cyvivio.app.main.market.widget;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.cyvivio.common.AppUtil;
import com.cyvivio.common.BUtils;
import com.velvono.util.AvoidDoubleClickListener;

import dz.astock.huiyang.R;

/**
 * [公共部分] 个股、期权和指数的标题右边部分.
 *
 */

public class CommonDetailTitleHandler extends AvoidDoubleClickListener {

    /**
     * Values for showMode: which kind of text the subtitle last received.
     */
    private static final int STOCK_CODE = 0;
    private static final int CHANGE_PCT = 1;

    public interface OnCommonDetailTitleClickListener {
        void onBackClicked(View view);

        void onLeftIconClicked(View view);

        void onRightIconClicked(View view);

        void onOpenOtherAppClicked(View view);

        void onSearchClicked(View view);
    }

    private final TextView mTitleView;
    private final TextView mSubtitleView;
    private final View mLeftLayout;
    private final View mRightLayout;
    private OnCommonDetailTitleClickListener mListener;

    /**
     * @param container 容器
     */
    public CommonDetailTitleHandler(View container) {
        // Ids come from two R classes. Every view that gets a click listener must exist in
        // container, or findViewById returns null and the setOnClickListener call throws.
        mTitleView = container.findViewById(R.id.title_id);
        mSubtitleView = container.findViewById(com.cyvivio.R.id.sub_title_id);
        mLeftLayout = container.findViewById(com.cyvivio.R.id.left_icon_layout_id);
        mRightLayout = container.findViewById(com.cyvivio.R.id.right_icon_layout_id);
        container.findViewById(R.id.back_icon_layout_id).setOnClickListener(this);
        container.findViewById(R.id.back_icon_id).setOnClickListener(this);

        mLeftLayout.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);

        container.findViewById(com.cyvivio.R.id.search_layout_id).setOnClickListener(this);
    }

    public void setOnCommonDetailTitleClickListener(OnCommonDetailTitleClickListener listener) {
        mListener = listener;
    }

    /**
     * 设置标题内容
     *
     * @param title 标题.
     */
    public void setTitle(String title) {
        if (mTitleView != null) {
            // Posted, so the text is applied from the view's message queue even when setTitle is
            // called from another thread.
            mTitleView.post(() -> mTitleView.setText(title));
        }
    }

    /**
     * 设置副标题内容
     *
     * @param subtitle 副标题.
     */
    public void setSubtitle(String subtitle) {
        mSubtitleView.setText(subtitle);
    }

    public String getTitle() {
        return mTitleView.getText().toString();
    }

    /**
     * 设置副标题是否可见
     *
     * @param visible visible
     */
    public void setSubtitleVisible(int visible) {
        mSubtitleView.setVisibility(visible);
    }


    public void hideLeftRightChangeIcon() {
        if (mLeftLayout != null) {
            mLeftLayout.setVisibility(View.INVISIBLE);
        }
        if (mRightLayout != null) {
            mRightLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示或隐藏打开其他应用的入口, 当前不做处理.
     *
     * @param show 是否显示
     */
    public void hideOrShowOpenOtherAppView(boolean show) {
    }

    @Override
    public void onAvoidDoubleClick(View view) {
        if (mListener != null) {
            int id = view.getId();
            if (id == R.id.back_icon_id || id == R.id.back_icon_layout_id) {
                mListener.onBackClicked(view);
            } else if (id == com.cyvivio.R.id.left_icon_layout_id) {
                mListener.onLeftIconClicked(view);
            } else if (id == com.cyvivio.R.id.right_icon_layout_id) {
                mListener.onRightIconClicked(view);
            } else if (id == com.cyvivio.R.id.search_layout_id) {
                mListener.onSearchClicked(view);
            }
        }
    }

    /**
     * Set once the code-to-price animation finishes. Until then, later price updates are dropped,
     * so the text captured by the pending end callback is what appears.
     */
    private boolean isAnimationEnd = false;
    // 副标题当前显示内容: STOCK_CODE 或 CHANGE_PCT
    private int showMode = STOCK_CODE;

    /**
     * Shows a and b joined by two tabs, in the given color, and does nothing while the subtitle is
     * hidden. Coming from STOCK_CODE, it animates first and writes the text only when the
     * animation ends. Once in CHANGE_PCT, later calls write directly if that animation has ended.
     * Example: with the code shown, a call with "10.5" and "+2%" starts the animation, then
     * "10.5\t\t+2%" appears; a second call made before the animation ends is skipped.
     */
    public void handlePriceAndChangePct(String a, String b, final int color) {
        if (mSubtitleView.getVisibility() != View.VISIBLE) {
            return;
        }
        final String text = a + "\t\t" + b;
        if (showMode == STOCK_CODE) {
            isAnimationEnd = false;
            AppUtil.startAnimationForView(mSubtitleView, 1.0f, 0.0f, 200L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isAnimationEnd = true;
                    mSubtitleView.setTextColor(color);
                    mSubtitleView.setText(text);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else if (isAnimationEnd) {
            mSubtitleView.setTextColor(color);
            mSubtitleView.setText(text);
        }
        showMode = CHANGE_PCT;
    }

    public void handleStockCode(final String str) {
        if (mSubtitleView.getVisibility() != View.VISIBLE) {
            return;
        }
        // The mode changes before the animation starts, so a handlePriceAndChangePct call made
        // during it takes the animated STOCK_CODE path.
        boolean startAnim = (showMode == CHANGE_PCT);
        showMode = STOCK_CODE;
        // Only the switch back from price text animates. Repeated code updates are written at
        // once, in the theme's subtitle color.
        if (startAnim) {
            AppUtil.startAnimationForView(mSubtitleView, 1.0f, 0.0f, 200L, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSubtitleView.setTextColor(BUtils.getColorByAttr(mSubtitleView.getContext(), com.cyvivio.R.attr.app_subtitle));
                    mSubtitleView.setText(str);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            mSubtitleView.setTextColor(BUtils.getColorByAttr(mSubtitleView.getContext(), com.cyvivio.R.attr.app_subtitle));
            mSubtitleView.setText(str);
        }

    }
}
