/*
 * Static helpers that read strings, dimensions, screen size and colors through the application
 * instance from getApp. They also pick rise and fall colors or backgrounds from the sign of a
 * value, and color sample text by character position. Methods without a Context parameter need
 * AppContext to already hold its context; the Context overloads resolve theme attributes against
 * the caller's theme.
 */
package com.cyvivio.common;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.base.AppContext;
import com.cyvivio.app.base.CyvivioApplication;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

/**
 * 应用内常用的取值工具：应用 Context、颜色、尺寸、屏幕宽高等。
 */
public final class BUtils {
    private BUtils() {
    }

    public static CyvivioApplication getApp() {
        // Casts whatever AppContext holds, so a context that is not a CyvivioApplication makes
        // every Context-free helper here throw ClassCastException.
        return (CyvivioApplication) AppContext.getInstance().getContext();
    }

    public static String getString(int resId) {
        return getApp().getString(resId);
    }

    public static int getDimen(int dimenRes) {
        return getDimen(getApp(), dimenRes);
    }

    public static int getDimen(Context context, int dimenRes) {
        // getDimensionPixelSize rounds the dimension to a whole pixel count.
        return context.getResources().getDimensionPixelSize(dimenRes);
    }

    public static int dp2px(float dp) {
        return UIUtils.dp2px(getApp(), dp);
    }

    public static int sp2px(float sp) {
        return UIUtils.sp2px(getApp(), sp);
    }

    /** 屏幕宽度（像素） */
    public static int getWidth() {
        return getApp().getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（像素） */
    public static int getHeight() {
        return getApp().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getColorByAttr(Context context, int attr) {
        return UIUtils.getColorByAttr(context, attr);
    }

    public static int[] getColorsByAttr(Context context, int[] attrs) {
        return UIUtils.getColorsByAttr(context, attrs);
    }

    /** 颜色资源的颜色值 */
    public static int getColor(int colorRes) {
        return ContextCompat.getColor(getApp(), colorRes);
    }

    /** 取主题属性中的颜色 */
    public static int getColor(Context context, int attr) {
        // The int here is read as a theme attribute, not a color resource, so color resource ids
        // belong in the one-argument overload.
        return UIUtils.getColorByAttr(context, attr);
    }

    /** 涨跌颜色：大于0取上涨色，小于0取下跌色，等于0取平盘色 */
    public static int getColor(Context context, double change) {
        return getColor(context, change, R.attr.even_color);
    }

    /** 涨跌颜色：大于0取上涨色，小于0取下跌色，等于0取 evenAttr 的颜色 */
    public static int getColor(Context context, double change, int evenAttr) {
        // Only strict signs count: 0.0, -0.0 and NaN fail both comparisons and fall through to
        // evenAttr.
        if (change > 0) {
            return UIUtils.getColorByAttr(context, R.attr.up_color);
        } else if (change < 0) {
            return UIUtils.getColorByAttr(context, R.attr.down_color);
        }
        return UIUtils.getColorByAttr(context, evenAttr);
    }

    /** 涨跌背景：大于0上涨背景，小于0下跌背景，等于0平盘背景 */
    public static int getDrawable(double change) {
        Context context = getApp();
        // Which background means a rise depends on the theme's red-up setting: change 1.5 gives
        // bg_change_red when red means up and bg_change_green otherwise, while zero always gives
        // bg_change_even.
        boolean redUp = ThemeUtil.isRedColorUp(context);
        if (change > 0) {
            return redUp ? R.drawable.bg_change_red : R.drawable.bg_change_green;
        } else if (change < 0) {
            return redUp ? R.drawable.bg_change_green : R.drawable.bg_change_red;
        }
        return R.drawable.bg_change_even;
    }

    /** 市场标记（如 HK、US）对应的小图标，没有时返回0 */
    public static int getMarkIcon(String mark) {
        if (TextUtils.isEmpty(mark)) {
            return 0;
        }
        Context context = getApp();
        // The resource name comes from the lower-cased mark, so "HK" looks up drawable ic_mark_hk;
        // getIdentifier gives 0 when no such drawable exists, the same result as an empty mark.
        return context.getResources().getIdentifier("ic_mark_" + mark.toLowerCase(), "drawable", context.getPackageName());
    }

    public static String formatNull(String value, String def) {
        // Null and the empty string are both replaced by def.
        return TextUtils.isEmpty(value) ? def : value;
    }

    /** 成交量按万、亿格式化 */
    public static String formatVolume(int dec, String volume) {
        return NumberUtils.formatToChinese(volume, dec, true);
    }

    /** SparseArray 的全部 key，按顺序 */
    public static int[] keys(SparseArray<?> array) {
        // A null array gives an empty result instead of throwing; keys come out in index order,
        // which for SparseArray is ascending key order.
        if (array == null) {
            return new int[0];
        }
        int[] keys = new int[array.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = array.keyAt(i);
        }
        return keys;
    }

    /** 港股延时行情提示 */
    public static String getDelayQuoteTips(Context context) {
        // The delay minutes are read from APIConfig on each call and fill the format argument of
        // delay_quote_tips.
        return context.getString(R.string.delay_quote_tips, APIConfig.getHKDelayQuotationMinutes());
    }

    /** 设置“红涨绿跌”“绿涨红跌”两个示例文字的颜色：前两字为涨色，后两字为跌色 */
    public static void setUpDownColor(TextView redUp, TextView greenUp) {
        int red = Color.parseColor("#E93030");
        int green = Color.parseColor("#0EAE5E");
        colorize(redUp, red, green);
        colorize(greenUp, green, red);
    }

    private static void colorize(TextView tv, int upColor, int downColor) {
        if (tv == null || tv.getText() == null) {
            return;
        }
        CharSequence text = tv.getText();
        SpannableString ss = new SpannableString(text);
        // half caps the rise span at two characters: in a four-character sample, characters 0-1
        // take upColor and 2-3 take downColor, while a one-character text gets only the rise span
        // because the length check skips the second.
        int half = Math.min(2, text.length());
        ss.setSpan(new ForegroundColorSpan(upColor), 0, half, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (text.length() > half) {
            ss.setSpan(new ForegroundColorSpan(downColor), half, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ss);
    }
}
