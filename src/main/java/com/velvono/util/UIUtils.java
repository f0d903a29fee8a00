/*
 * Static helpers for Android UI work: reading resources and theme attributes, converting between
 * dp, sp and px, measuring text and fitting its size to a view, handling the soft keyboard and
 * touch delegates, sizing views through posted runnables, and querying the device (API level,
 * navigation bar, display cutout, IP address), plus a few list and reflection helpers. Most
 * methods stand alone, but some chain: the autoFitTextSize overloads post to
 * autoFitTextSizeWithoutPost, which converts back through px2sp, and keepButtonDoNotOverride uses
 * getNavigationBarHeight, which asks checkDeviceHasNavigationBar. The only mutable static state is
 * the DENSITY cache, which getDensity fills on first use. Many view helpers post their work to the
 * view or its parent, so it runs once layout has given measured sizes.
 */
package com.velvono.util;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.MainThread;

import com.velvono.common.TCallback;
import com.velvono.log.Utils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * 界面工具类
 */
public final class UIUtils {

    /**
     * Used only as the tag for the warning logged in checkDeviceHasNavigationBar; it holds the
     * simple name of the Utils class from the log package, not this class.
     */
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Cached display density, where 0 means not yet read; getDensity fills it once and returns it
     * on every later call, whatever context is passed.
     */
    private static float DENSITY = 0;


    /**
     * 获得指定资源Id对应的尺寸信息
     * @param context
     * @param id
     * @return
     */
    public static float getDimen(Context context, @DimenRes int id) {
        // Returns the dimension in raw pixels as a float, already scaled by the current display
        // metrics; an unknown id throws Resources.NotFoundException.
        return context.getResources().getDimension(id);
    }

    /**
     * 获得字符串信息
     *
     * @param context
     * @param id
     * @return
     */
    public static String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, @ColorRes int id) {
        int color;
        // Uses the theme-less Resources.getColor, so a color state list resource gives its default
        // color and theme attribute references are not resolved.
        color = context.getResources().getColor(id);

        return color;
    }

    public static ColorStateList getColorStateList(Context context, @ColorRes int id) {
        ColorStateList colorStateList;
        // From API 23 the theme-aware overload resolves theme attributes inside the list; older
        // levels fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            colorStateList = context.getResources().getColorStateList(id, context.getTheme());
            return colorStateList;
        }
        colorStateList = context.getResources().getColorStateList(id);
        return colorStateList;
    }

    /**
     * 通过主题属性获取颜色，取不到时为 {@link Color#DKGRAY}
     * <li>getColor -&gt; getColorsByAttr
     * <li>getColorStateList -&gt; getColorsByAttr
     *
     * @param context
     * @param colorAttrs
     * @return
     */
    @ColorInt
    public static int[] getColorsByAttr(Context context, int[] colorAttrs) {
        int[] colorsRes;
        // With no context no theme can be read, so every requested slot gets DKGRAY; a null or
        // empty attribute array still gives a one-element array, so callers such as getColorByAttr
        // can always read index 0.
        if (context == null) {

            if (colorAttrs == null || colorAttrs.length == 0) {
                return new int[] { Color.DKGRAY };
            }
            colorsRes = new int[colorAttrs.length];

            for (int i = 0; i < colorAttrs.length; i++) {
                colorsRes[i] = Color.DKGRAY;
            }
            return colorsRes;
        }

        // Resolves the attributes against the context's current theme; TypedArray indices match
        // positions in colorAttrs, so {textColorPrimary, textColorLink} gives [primary, link] in
        // that order.
        TypedArray typedArray = context.obtainStyledAttributes(colorAttrs);
        colorsRes = new int[colorAttrs.length];
        for (int i = 0; i < colorAttrs.length; i++) {
            // An attribute the theme does not define falls back to DKGRAY at its position.
            colorsRes[i] = typedArray.getColor(i, Color.DKGRAY);
        }
        // Recycling returns the TypedArray to the shared pool, so it must not be read after this
        // line; the colors were copied into colorsRes first for that reason.
        typedArray.recycle();
        return colorsRes;
    }

    /**
     * {@link #getColorsByAttr(Context, int[])}
     *
     * @param context {@link #getColorsByAttr(Context, int[])}
     * @param attr    example. android.R.attr.textColorLink
     * @return
     */
    public static int getColorByAttr(Context context, int attr) {
        // Wraps the single attribute in an array; both branches of getColorsByAttr then return
        // exactly one element, so index 0 is always present.
        return getColorsByAttr(context, new int[] { attr })[0];
    }

    /**
     * {@link #getDrawablesByAttr(Context, int[])}
     *
     * @param context {@link #getDrawablesByAttr(Context, int[])}
     * @param attr    example. android.R.attr.windowBackground
     * @return
     */
    public static Drawable getDrawableByAttr(Context context, int attr) {
        // The element is null when the theme does not define the attribute, because getDrawable
        // returns null for an undefined entry, so callers must handle a null result.
        Drawable[] drawables = getDrawablesByAttr(context, new int[] { attr });
        if (drawables != null && drawables.length > 0) {
            return drawables[0];
        }

        return null;

    }


    /**
     * 通过主题属性获取Drawable
     *
     * @param context
     * @param drawableAttrs
     * @return
     */
    public static Drawable[] getDrawablesByAttr(Context context, int[] drawableAttrs) {

        // A null attribute array gives null rather than an empty array; unlike the color variant,
        // this method requires a non-null context.
        if (drawableAttrs == null) {
            return null;
        }

        TypedArray typedArray = context.obtainStyledAttributes(drawableAttrs);
        Drawable[] drawableRes = new Drawable[drawableAttrs.length];
        for (int i = 0; i < drawableAttrs.length; i++) {
            // Each slot holds the drawable for the matching attribute, or null when the theme
            // leaves it undefined.
            drawableRes[i] = typedArray.getDrawable(i);
        }
        typedArray.recycle();
        return drawableRes;
    }

    public static String toStringColor(@ColorInt int color) {
        // Formats only the RGB channels as #rrggbb in lowercase hex and drops alpha; for example
        // 0xFF0A80FF gives red "a", padded to "0a", green "80" and blue "ff", so "#0a80ff".
        String red = Integer.toHexString(Color.red(color));
        String green = Integer.toHexString(Color.green(color));
        String blue = Integer.toHexString(Color.blue(color));

        // toHexString of a 0..255 channel has one or two digits, so a one-digit value gets a
        // leading zero to keep every channel two characters wide.
        if (1 == red.length()) {
            red = "0" + red;
        } else if (0 == red.length()) {
            red = "00";
        }

        if (1 == green.length()) {
            green = "0" + green;
        } else if (0 == green.length()) {
            green = "00";
        }

        if (1 == blue.length()) {
            blue = "0" + blue;
        } else if (0 == blue.length()) {
            blue = "00";
        }
        return "#" + red + green + blue;
    }

    /**
     * @param alpha 0.0~1.0
     * @param color
     * @return please visit to Color
     */
    public static int getColorWithAlpha(float alpha, int color) {
        // Alpha is scaled to 0..255, truncated, clamped, then shifted into the top byte; for
        // example alpha 0.5 gives 127, so a is 0x7F000000 and color 0xFF336699 becomes 0x7F336699,
        // because the mask drops the input color's own alpha.
        int a = Math.min(255, Math.max(0, (int) (alpha * 255))) << 24;
        return a + (0xFFFFFF & color);
    }

    public static int dp2px(Context ctx, float dp) {
        // applyDimension multiplies dp by the display density, and adding 0.5 before the cast
        // rounds positive values to the nearest pixel; for example 10dp at density 2.75 is 27.5
        // px, which becomes 28.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
        return (int) (px + 0.5);
    }

    public static int px2dp(Context ctx, float px) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Inverse of dp2px using the plain density with the same rounding; for example 28 px at
        // density 2.75 is about 10.18, plus 0.5, cast to 10.
        return (int) (px / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // SP conversion uses scaledDensity, which includes the user's font scale, so the result
        // changes with the system font size setting.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
        return (int) (px + 0.5);
    }

    public static int px2sp(Context context, float px) {
        // Divides by scaledDensity to match sp2px, so px2sp(sp2px(x)) gives about x;
        // autoFitTextSizeWithoutPost relies on this to turn a pixel size back into the sp value
        // that setTextSize(float) expects.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / fontScale + 0.5f);
    }

    public static Drawable getDrawable(Context context, int resId) {
        // Theme-less Resources.getDrawable, so theme attributes referenced inside the drawable are
        // not resolved.
        Drawable drawable = context.getResources().getDrawable(resId);
        return drawable;
    }

    public static void copy2Clipboard(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard service is unavailable the content is not copied and no error is
        // raised; the fixed label only describes the clip, and the text itself is the content.
        if (clipboard != null) {
            // 创建ClipData对象
            ClipData clip = ClipData.newPlainText("Label", content);
            // 添加ClipData对象到剪切板中
            clipboard.setPrimaryClip(clip);
        }
    }

    public static float getPaintHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Measures from the ascent, which is negative, down to the font's bottom, so it covers the
        // font's full vertical extent; this is usually taller than the inked bounds getPaintRect
        // gives for a particular string.
        return fm.bottom - fm.ascent;
    }

    /**
     * 测试字体所占实际大小
     *
     * @param paint
     * @param text
     * @return
     */
    public static Rect getPaintRect(Paint paint, String text) {
        Rect rectText = new Rect();
        // Bounds are relative to the drawing origin on the baseline, so top is usually negative,
        // and they cover only the inked pixels of this text, not the line height.
        paint.getTextBounds(text, 0, text.length(), rectText);
        return rectText;
    }

    public static Spanned fromHtml(String source) {
        // Uses the single-argument Html.fromHtml, which applies the legacy parsing mode.
        return Html.fromHtml(source);
    }


    public static DisplayMetrics getDisplayMetrics(Context context) {
        // A null context falls back to the system resources, which describe the default display
        // without the app's own configuration.
        if (null == context) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 获取屏幕的矩阵
     *
     * @param context
     * @return new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
     */
    public static Rect getScreenRect(Context context) {
        DisplayMetrics displayMetrics = getDisplayMetrics(context);
        // Width and height come straight from the display metrics, in pixels.
        return new Rect(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
    }


    /**
     * 自适应用于处理textSize失效或者姓名过长
     *
     * @param maxSize
     */
    @MainThread
    public static void autoFitTextSize(final TextView textView, final float maxSize) {
        // Six is the default length at or below which the text jumps straight to maxSize when it
        // already fits.
        autoFitTextSize(textView, maxSize, 6);
    }

    @MainThread
    public static void autoFitTextSize(final TextView textView, final float maxSize, final int textMinLength) {
        // A null view or empty text is ignored at once; the fitting itself is posted because it
        // needs the measured width, which is 0 before the first layout pass.
        if (null == textView || TextUtils.isEmpty(textView.getText().toString())) {
            return;
        }
        textView.post(new Runnable() {
            @Override
            public void run() {
                autoFitTextSizeWithoutPost(textView, maxSize, textMinLength);
            }
        });
    }

    /**
     * 自适应用于处理textSize失效或者姓名过长
     */
    @MainThread
    public static void autoFitTextSize(final TextView textView) {
        if (null == textView || TextUtils.isEmpty(textView.getText().toString())) {
            return;
        }
        textView.post(new Runnable() {
            @Override
            public void run() {
                autoFitTextSizeWithoutPost(textView);
            }
        });
    }

    public static void autoFitTextSizeWithoutPost(TextView textView) {
        // A maxSize of 0 means the text is only shrunk to fit, never grown.
        autoFitTextSizeWithoutPost(textView, 0f, 6);
    }

    public static void autoFitTextSizeWithoutPost(TextView textView, float maxSize, int textMinLength) {
        if (null == textView || TextUtils.isEmpty(textView.getText().toString())) {
            return;
        }

        // setTextSize(float) takes sp, so maxSize is in sp; applying it first makes the fit start
        // from the largest allowed size.
        if (maxSize > 0) {
            textView.setTextSize(maxSize);
        }

        final Context context = textView.getContext();
        String text = textView.getText().toString();
        // A measured width of 0, as before layout, turns the rest of the method into a no-op
        // through the check further down.
        int textViewWidth = textView.getMeasuredWidth();
        int textViewPadding = textView.getPaddingLeft() + textView.getPaddingRight();

        // The size of text we want to change
        float textSize = textView.getTextSize();
        // A copy of the view's paint, so trial sizes are measured without changing what the view
        // draws; textSize here is in pixels.
        TextPaint textPaint = new TextPaint(textView.getPaint());
        textPaint.setTextSize(textSize);

        // 测量文字宽度
        float factWidth = textPaint.measureText(text);

        // min text size
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, context.getResources().getDisplayMetrics());

        // It is valid
        if (textViewWidth != 0 && factWidth != 0) {
            // Try to fit the text we set within the range we set
            if (factWidth + textViewPadding > textViewWidth) {
                // Text is overflow, we should decrease the text size.
                while (factWidth + textViewPadding > textViewWidth) {
                    // Shrinks in 2 px steps and re-measures each time; for example a 48 px size
                    // tries 46, 44 and so on until the text plus padding fits the width or the
                    // floor is reached.
                    textSize -= 2f;
                    textPaint.setTextSize(textSize);
                    factWidth = textPaint.measureText(text);
                    // At or below the 10sp floor the view is switched to one line with an end
                    // ellipsis, because the text may still not fit, and the loop stops.
                    if (textSize <= minTextSize) {
                        // the text may still overflow at the min size, set ellipsize to end
                        textView.setSingleLine(true);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        // Converted back to sp because setTextSize(float) interprets its argument
                        // as sp.
                        textView.setTextSize(px2sp(context, minTextSize));
                        break;
                    }
                }

                // Only applies the shrunken size when the loop ended by fitting above the floor;
                // at the floor the minimum was already set inside the loop.
                if (textSize > minTextSize) {
                    textView.setTextSize(px2sp(context, textSize));
                }
            } else {
                // When the text already fits it can only grow if a maximum was given; with maxSize
                // 0 the size is left as it is.
                if (maxSize > 0) {
                    float maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, maxSize, context.getResources().getDisplayMetrics());

                    // Text of at most textMinLength characters goes straight to the maximum
                    // without measuring whether it still fits at that size.
                    if (text.length() <= textMinLength) {
                        textSize = maxTextSize;
                    } else {
                        while (true) {
                            // Grows 2 px at a time while the text fits and the max is not reached,
                            // and the first step that stops the loop takes one step back; for
                            // example from 30 px with max 36 it goes 30, 32, 34, 36, then back to
                            // 34.
                            if (factWidth + textViewPadding < textViewWidth && textSize < maxTextSize) {
                                textSize += 2f;
                                textPaint.setTextSize(textSize);
                                factWidth = textPaint.measureText(text);
                            } else {
                                textSize -= 2f;
                                // The grown size never ends below the 10sp floor.
                                if (textSize <= minTextSize) {
                                    textSize = minTextSize;
                                }
                                break;
                            }
                        }

                    }
                    // The final pixel size is converted to sp for setTextSize(float).
                    textView.setTextSize(px2sp(context, textSize));
                }
            }
        }
    }


    /**
     * 是否填写的文字长度超过父布局的最大值，如果true则表示内容过长
     * @param textView
     * @return boolean
     */
    public static boolean isLengthOverFlow(TextView textView) {
        // Uses the view's own paint at its current size and its measured width, so it must run
        // after layout; before layout the width is 0 and any non-empty text counts as overflowing.
        String text = textView.getText().toString();
        int textViewWidth = textView.getMeasuredWidth();
        int paddingLeft = textView.getPaddingLeft();
        int paddingRight = textView.getPaddingRight();

        TextPaint textPaint = textView.getPaint();
        float factWidth = textPaint.measureText(text);

        return factWidth + paddingLeft + paddingRight > textViewWidth;
    }

    /**
     * API level is 19-20
     *
     * @return true or false
     */
    public static boolean isAPILevelIn19_21() {
        // True only for API 19 and 20: at least KITKAT and below LOLLIPOP, which is 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * API level is 19+
     *
     * @return true or false
     */
    public static boolean isAPILevelUp19() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * API level is 23+
     *
     * @return true or false
     */
    public static boolean isAPILevelUp23() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * API level is 24+
     *
     * @return true or false
     */
    public static boolean isAPILevelUp24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * API level is 26+
     *
     * @return true or false
     */
    public static boolean isAPILevelUp26() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * API level is 21+
     *
     * @return true or false
     */
    public static boolean isAPILevelUp21() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * API level is 30+
     *
     * @return true or false
     */
    public static boolean isAPILevelUp30() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static int[] getResourceIds(Resources resources, int resourceId) {

        try {
            // Reads an array resource whose items are references and collects each item's resource
            // id, with -1 for an item that is not a reference.
            TypedArray resourceArray = resources.obtainTypedArray(resourceId);
            int[] resourceIdArr = new int[resourceArray.length()];
            for (int i = 0; i < resourceIdArr.length; i++) {
                resourceIdArr[i] = resourceArray.getResourceId(i, -1);

            }
            resourceArray.recycle();

            return resourceIdArr;
        } catch (Exception e) {
            // Any failure, such as a missing array resource, gives an empty array instead of an
            // exception.
            return new int[] {};
        }
    }

    /**
     * 获取各属性对应的资源Id，取不到时为 -1
     *
     * @param context
     *
     * {@code
     *
     * int xxxArr[] = {R.attr.xx, R.attr.xx1, R.attr.xx2, R.attr.xx3};
     *
     * }
     * @param xxxArr
     * @return
     */
    public static int[] getResourceIds(Context context, int[] xxxArr) {

        try {
            // Resolves the attributes against the current theme; an attribute the theme does not
            // set gives -1 at its position, and any exception gives an empty array.
            TypedArray typedArray = context.obtainStyledAttributes(xxxArr);
            int[] resourceIdArr = new int[typedArray.length()];
            for (int i = 0; i < resourceIdArr.length; i++) {
                resourceIdArr[i] = typedArray.getResourceId(i, -1);

            }
            typedArray.recycle();

            return resourceIdArr;
        } catch (Exception e) {
            return new int[] {};
        }
    }

    /**
     * 获取属性对应的资源Id，取不到时为 0
     *
     * @param context
     * @param attr example. R.attr.GreenAndWhite(R.attr.xx)
     * @return
     */
    public static int getResourceIdByAttr(Context context, int attr) {

        TypedArray attrTypedArray = context.obtainStyledAttributes(new int[] { attr });
        // Gives 0 when the theme does not set the attribute or it is not a reference; unlike
        // getResourceIds, exceptions are not caught here.
        int resourceId = attrTypedArray.getResourceId(0, 0);
        attrTypedArray.recycle();

        return resourceId;

    }

    public static String[] getStringArray(Resources resources, int arrayResId) {

        try {
            // Each item is read as a string at its position; any exception, such as a missing
            // array resource, gives an empty array.
            TypedArray stringArray = resources.obtainTypedArray(arrayResId);
            String[] stringResArr = new String[stringArray.length()];
            for (int i = 0; i < stringArray.length(); i++) {
                stringResArr[i] = stringArray.getString(i);

            }
            stringArray.recycle();

            return stringResArr;
        } catch (Exception e) {
            return new String[] {};
        }
    }

    public static String[] getStrings(Context context, int[] stringIDs) {
        if (null == context || null == stringIDs) {
            // A null context or id array gives null, not an empty array.
            return null;
        }
        String[] stringVal = new String[stringIDs.length];
        for (int i = 0; i < stringIDs.length; i++) {
            // An id of 0 is taken as no string and gives an empty string without a lookup, so the
            // output keeps the same positions as the input.
            if (stringIDs[i] == 0) {
                stringVal[i] = "";
            } else {
                stringVal[i] = context.getResources().getString(stringIDs[i]);
            }
        }

        return stringVal;

    }

    /**
     * 增大view的可点击触碰范围
     */
    public static void expandViewTouchDelegate(final View view, final int left,
                                               final int top, final int right, final int bottom) {
        // The parent must exist now; the delegate is installed later in a runnable posted to the
        // parent, so the hit rect reflects the laid-out position.
        if (view == null || view.getParent() == null) {
            return;
        }
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // Enables the view as a side effect, so a disabled view becomes clickable after
                // this call.
                view.setEnabled(true);
                view.getHitRect(bounds);

                // Grows the hit rect by the given pixel amounts on each side; for example a
                // 0,0,40,40 rect with 10 on every side becomes -10,-10,50,50 in parent
                // coordinates.
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                // The parent is checked again because it may have changed before the runnable ran;
                // a parent holds one TouchDelegate, so this replaces any earlier one, including
                // one set for a sibling.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * 恢复view的点击触碰范围
     */
    public static void restoreViewTouchDelegate(final View view) {
        if (view == null || view.getParent() == null) {
            return;
        }
        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                // An empty bounds rect means the delegate never claims a touch, which gives the
                // view back its normal hit area while a delegate object stays on the parent.
                bounds.setEmpty();

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }

            }
        });
    }

    /**
     * 将 fromIndex 处的元素移动到 targetIndex，失败时保持原样
     * @param list
     * @param fromIndex
     * @param targetIndex
     * @param <T>
     * @return
     */
    public static <T> List<T> move(List<T> list, int fromIndex, int targetIndex) {
        try {
            // If an index is out of range, the list stays as it was. If remove succeeds and add
            // then fails, the element is put back at fromIndex.
            T item = list.remove(fromIndex);
            try {
                // targetIndex refers to the list after removal, so moving index 1 to 3 in
                // [a,b,c,d] gives [a,c,d,b].
                list.add(targetIndex, item);
            } catch (Exception ex) {
                list.add(fromIndex, item);
            }
        } catch (Exception e) {
        }

        // The same list is returned after in-place changes; a null list also ends in the catch, so
        // null comes back.
        return list;
    }

    /**
     * 返回T类型 T 在数组 list 中的位置，-1 为未寻找到
     * @param list
     * @param obj
     * @param <T>
     * @return
     */
    public static <T> int find(List<T> list, T obj) {
        int index = -1;
        // A null or empty list or a null obj gives -1 without searching; otherwise indexOf uses
        // equals and gives the first match.
        if (list == null || list.isEmpty() || obj == null) {
            return index;
        }
        index = list.indexOf(obj);
        return index;
    }

    /**
     * @param context
     * @return
     */
    public static float getDensity(Context context) {
        // Read only on the first call; the context must be an Activity because of the cast, and
        // the cached value does not follow later density or display changes.
        if (DENSITY == 0) {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            final WindowManager windowManager = ((Activity) context).getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            DENSITY = displayMetrics.density;
        }
        return DENSITY;
    }

    /**
     * 切换输入键盘的显示
     */
    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown,
            // so two calls in a row return to the starting state.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // SHOW_IMPLICIT asks for the keyboard without forcing it.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 强制隐藏键盘(当键盘显示的时候有效)
     * @param activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // peekDecorView returns null instead of creating a decor view when there is none yet;
        // without a window token there is no keyboard window to hide.
        View view = activity.getWindow().peekDecorView();

        if (null == view || null == view.getWindowToken()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    /**
     * 传入上下文参数，判断当前是否为锁屏状态
     * @param context
     * @return boolean
     */
    public static boolean inKeyguardRestrictedInputMode(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * 获取本机的IP地址
     * @param context
     * @param defaultIP
     * @return
     */
    public static String getIPAddress(Context context, String defaultIP) {
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null != manager ? manager.getActiveNetworkInfo() : null;
        // Only a connected active network is examined; with none, the default is returned.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            // On mobile data the network interfaces are scanned in enumeration order, and the
            // first non-loopback IPv4 address found is returned, whichever interface it belongs
            // to.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                //遍历本地网卡和接口设备
                try {
                    for (Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces(); enNetI.hasMoreElements(); ) {
                        NetworkInterface netI = enNetI.nextElement();

                        //因为每个网卡都可以绑定多个为IP地址的IP, 列出其中非回环地址的IP
                        for (Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException ex) {
                    ex.printStackTrace();
                }
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                try {
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (null != wifiManager) {
                        // On Wi-Fi the address comes from WifiManager as an int whose first octet
                        // sits in the low byte, which intIP2StringIP unpacks.
                        return intIP2StringIP(wifiManager.getConnectionInfo().getIpAddress());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return TextUtils.isEmpty(defaultIP) ? "0.0.0.0" : defaultIP;
    }

    /**
     * 将得到的int类型的IP转换为String类型
     * @param ip
     * @return
     */
    private static String intIP2StringIP(int ip) {
        // Reads the octets from the low byte upward; for example 0x0101A8C0 gives 192.168.1.1.
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    public static <T> String toString(List<T> list, String spit) {
        String result = "";
        if (list != null && list.size() > 0) {
            for (T tmp : list) {
                if (tmp != null) {
                    // Skips null elements and appends the separator after every element, the last
                    // one included, so [a, null, b] with "," gives "a,b,".
                    result += tmp.toString() + spit;
                }
            }

        }

        return result;
    }

    @SafeVarargs
    public static <T> List<T> asList(T... ts) {
        // Null or empty varargs give a new empty ArrayList; otherwise the result is a resizable
        // copy, unlike the fixed-size view from Arrays.asList.
        if (ts == null || ts.length <= 0) {
            return new ArrayList<>(0);
        }

        ArrayList<T> arrayList = new ArrayList<>(ts.length);
        arrayList.addAll(Arrays.asList(ts));
        return arrayList;
    }

    public static void changeViewHeightInPost(final View view, final int newHeight) {
        if (null != view) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the view's queue, so the change runs after work already queued
                    // there, such as a pending layout.
                    changeViewHeight(view, newHeight);
                }
            });
        }
    }

    public static void changeViewHeight(View view, int newHeight) {
        if (null != view) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // A view without layout params, for example one not yet added to a parent, is left
            // unchanged; setLayoutParams requests a new layout.
            if (null != layoutParams) {
                layoutParams.height = newHeight;
                view.setLayoutParams(layoutParams);
            }

        }

    }

    public static void setProgressBarAnimation(Context context, ProgressBar progressBar, int animId) {
        // A zero or negative animation id is ignored along with null arguments.
        if (context == null || progressBar == null || animId <= 0) {
            return;
        }
        Drawable drawable = context.getResources().getDrawable(animId);
        // Copies the bounds of the current indeterminate drawable so the replacement covers the
        // same area; this needs the progress bar to have one already.
        Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
        drawable.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        progressBar.setIndeterminateDrawable(drawable);

    }

    /**
     * 通过反射为handler所在的Looper替换一个新的MessageQueue
     * @param handler
     */
    public static void sendCancelConvertMsg(Handler handler) {

        try {
            // Overwrites the private mQueue field of the handler's looper, reached through
            // reflection, with a freshly built MessageQueue.
            Field field = Looper.class.getDeclaredField("mQueue");
            field.setAccessible(true);

            Class<?> clazz =  Class.forName("android.os.MessageQueue");
            Constructor[] constructors = clazz.getDeclaredConstructors();
            for (Constructor constructor : constructors) {
                constructor.setAccessible(true);

                Class<?>[] parameters = constructor.getParameterTypes();
                for (Class<?> parameterClazz : parameters) {
                    // Every declared constructor with a boolean parameter is invoked with true;
                    // the break leaves only the parameter loop, so later qualifying constructors
                    // run as well and the last one set wins, while any reflection failure is only
                    // printed.
                    if (parameterClazz.getName().equalsIgnoreCase("boolean")) {
                        Object object = constructor.newInstance(true);
                        field.set(handler.getLooper(), object);
                        break;
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 设置View的宽高比
     *
     * @param view
     * @param whRate Width/Height
     */
    public static void setViewHeightBy(final View view, final float whRate) {
        // A zero ratio is ignored so the division below cannot fail; for example a measured width
        // of 1080 with whRate 1.5 gives a height of 720.
        if (0 == whRate) {
            return;
        }

        if (null == view) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (null == params) {
                    return;
                }

                // Uses the measured width, which is why the work is posted to run after layout; a
                // width of 0 leaves the params untouched.
                int screenWidth = view.getMeasuredWidth();
                if (0 == screenWidth) {
                    return;
                }
                int newHeight = (int) (screenWidth / whRate);
                params.height = newHeight;
                view.setLayoutParams(params);

            }
        });
    }

    public static void setViewWidthHeightBy(final View view, final float length, final float whRate) {
        if (0 == whRate) {
            return;
        }
        if (null == view) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (null == params) {
                    return;
                }

                // length is used as the width in pixels and height is length / whRate; for example
                // 600 with 0.75 gives 600 by 800, and a length of 0 changes nothing.
                if (0 == length) {
                    return;
                }
                int newWidth = (int) (length);
                int newHeight = (int) (length / whRate);
                params.width = newWidth;
                params.height = newHeight;
                LogUtils.DEBUG.d("NewBitmapPagerAdapter", "[" + newWidth + ", " + newHeight + "]");
                view.setLayoutParams(params);

            }
        });
    }


    /**
     * 在post中设置View的高度
     *
     * @param view
     * @param height
     */
    public static void setViewHeight(final View view, final int height) {
        if (null == view) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                if (null == params) {
                    return;
                }
                // Unlike changeViewHeight, this always posts, even when called on the UI thread,
                // so the new height shows up only after the queued work runs.
                params.height = height;
                view.setLayoutParams(params);
            }
        });
    }

    /**
     * 从父布局中移除
     * @param view
     */
    public static void removeParent(View view) {
        if (view == null) {
            return;
        }

        ViewParent parent = view.getParent();
        // Only a ViewGroup parent can remove the view; a view with no parent, or a parent of
        // another type, is left alone.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * 关闭当前的activity布局的键盘输入框
     * @param activity
     */
    public static void closeKeyboard(Activity activity) {
        // Returns early when softInputMode equals 2 or nothing has focus, because the window token
        // is taken from the focused view.
        if (activity.getWindow().getAttributes().softInputMode == 2 || activity.getCurrentFocus() == null) {
            return;
        }
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 判断当前的设备是否存在导航栏
     * @param context
     * @return
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        //先读取系统配置，再以 qemu.hw.mainkeys 系统属性覆盖
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // Reads the framework's config_showNavigationBar boolean; an id of 0 means the resource is
        // absent and the default stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // SystemProperties is a hidden class reached through reflection, and invoking a static
            // method ignores the receiver; a value of 1 forces no navigation bar, 0 forces one,
            // and anything else keeps the resource value.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            // A reflection failure only logs a warning, and the resource value is kept.
            Log.w(TAG, e);
        }
        return hasNavigationBar;
    }

    /**
     * 获取导航栏的高度，如果不存在，则为0
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取NavigationBar的高度
        int height = 0;
        // The framework dimension and the device check must both agree; otherwise 0 comes back
        // even when the dimension exists.
        if (resourceId > 0 && checkDeviceHasNavigationBar(context)) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    /**
     * 监听虚拟键盘的退出/弹出动态改变底部按钮的距离
     * 通过监听软键盘显示状态,给所有底部控件预留底部空间
     *
     * @param contentView     主要内容布局
     * @param focusableButton 需要保持在顶部软键盘的控件
     */
    public static void keepButtonDoNotOverride(View contentView, final View focusableButton) {
        final View contentLayout = contentView;
        final View editLayout = focusableButton;
        // The listener runs on every layout pass of the tree and is never removed here, so each
        // call adds one more listener.
        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                contentLayout.getWindowVisibleDisplayFrame(r);
                //屏幕高度  
                int screenHeight = contentLayout.getRootView().getHeight();
                //键盘高度  
                int softKeybordHeight = screenHeight - r.bottom;

                // A gap of more than 200 px between the root view's height and the bottom of the
                // visible frame is taken as the keyboard being up; smaller gaps, such as a
                // navigation bar, reset the scroll to the top.
                if (softKeybordHeight > 200) {
                    //向上滚动内容布局  
                    int scrollHeight = softKeybordHeight - (contentLayout.getHeight() - editLayout.getHeight()) - getNavigationBarHeight(contentLayout.getContext());
                    if (scrollHeight > 0) {
                        contentLayout.scrollTo(0, scrollHeight);
                    }
                } else {
                    contentLayout.scrollTo(0, 0);
                }
            }
        });
    }


    public static void scaleImage(Activity activity, View target, int imgId) {
        final Activity activity1 = activity;
        final View target1 = target;

        int screenWidth = activity1.getResources().getDisplayMetrics().widthPixels;
        final Bitmap src = BitmapFactory.decodeResource(activity1.getResources(), imgId);
        if (null == src) {
            return;
        }
        // Scales to the screen width and keeps the aspect ratio; for example a 720x1280 image on a
        // 1080 px wide screen becomes 1080x1920.
        final Bitmap bitmap = Bitmap.createScaledBitmap(src, screenWidth, Math.round(src.getHeight() * screenWidth * 1.0F / src.getWidth()), false);

        target1.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener runs before every draw and is not removed; once the scaled
                        // bitmap has been recycled, later passes return at once and let the draw
                        // go on.
                        if (bitmap.isRecycled()) {
                            return true;
                        }
                        try {
                            int targetHeight = target1.getMeasuredHeight();
                            int canClipHeight = bitmap.getHeight() - targetHeight;
                            // Crops equally from top and bottom down to the view's measured
                            // height; for example a 1920 px bitmap in a 1500 px view loses 210 px
                            // at each end.
                            int margin = canClipHeight / 2;

                            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, margin, bitmap.getWidth(), bitmap.getHeight() - margin * 2);
                            // createBitmap can return the source itself when the region is the
                            // whole bitmap, so the source is recycled only when a separate bitmap
                            // was made.
                            if (!newBitmap.equals(bitmap)) {
                                bitmap.recycle();
                                System.gc();
                            }

                            Drawable bd = new BitmapDrawable(activity1.getResources(), newBitmap);
                            target1.setBackground(bd);
                        } catch (Exception e) {
                            Drawable bd = new BitmapDrawable(activity1.getResources(), bitmap);
                            target1.setBackground(bd);
                        }

                        return true;
                    }
                });
    }

    public static void updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Changes the Configuration held by these Resources in place and pushes it back, so later
        // lookups through them use the new locale; views already inflated keep their text.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Uri createUri(Context context, File file, String authority) {
        return FileUtils.createUri(context, file, authority);
    }

    public static void deleteNotificationChannel(Context context, int id) {
        try {
            // An id of -1 means no channel, and channels exist only from API 26; the channel id is
            // the package name with the number appended, for example id 3 gives the package name
            // followed by 3.
            if (id != -1 && UIUtils.isAPILevelUp26()) {
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.deleteNotificationChannel(context.getPackageName() + id);
                LogUtils.DEBUG.d(("删除一个通道：" +  context.getPackageName() + id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取刘海屏高度
    public int getNotchHeight (Window window) {
        // Root window insets are null while the decor view is not attached, which gives 0.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return 0;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        // The top safe inset, in pixels, is the space a cutout takes at the top edge.
        if (displayCutout != null && displayCutout.getBoundingRects() != null) {
            return displayCutout.getSafeInsetTop();
        }
        return 0;
    }


    public boolean hasNotchInScreen (Window window) {
        // Has the same attachment rule as getNotchHeight: before attach the insets are null and
        // the result is false.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if (windowInsets == null) {
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if (displayCutout != null) {
            if (displayCutout.getBoundingRects() != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static Pair<Float, Float> calculateWidthHeightRate(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width over height in pixels; for example 1080x2340 gives about 0.4615, whose distance to
        // 0.462 is far smaller than its distance to 9/16, which is 0.5625, and the pair returns
        // (distance to 0.462, distance to 9/16).
        float windowsRate = displayMetrics.widthPixels * 1.0F / displayMetrics.heightPixels;

        float ratioTall = 0.462F;
        float ratio9_16 = 9 / 16f;

        float deltaWValTall = Math.abs(ratioTall - windowsRate);

        float deltaWVal9_16 = Math.abs(ratio9_16 - windowsRate);

        return new Pair<>(deltaWValTall, deltaWVal9_16);
    }


    public static void requestFocus(View view) {
        // In touch mode plain requestFocus fails for views not focusable in touch mode, so
        // requestFocusFromTouch is used there.
        if (view.isInTouchMode()) {
            view.requestFocusFromTouch();
        } else {
            view.requestFocus();
        }
    }

    public static String fromHtml(String htmlString, @ColorInt int bgColorInt, @ColorInt int tvColorInt, @ColorInt int tableBorderColorInt) {
        String colorString = toStringColor(tvColorInt);
        String bgColorString = toStringColor(bgColorInt);
        String tableBorderColorString = toStringColor(tableBorderColorInt);
        // Wraps the markup in a body whose background and text color are the given colors as
        // #rrggbb with alpha dropped, collapses table borders and draws 1px borders on header
        // cells only; the result is an HTML string, not a Spanned.
        String newHTML = "<body  style=\"margin:0;padding:0;background:" + bgColorString + ";color:" + colorString + "\">" +
                "<style>body {color:" + colorString + "} " +
                "table {border-collapse: collapse;} " +
                "th{ border: 1px solid " + tableBorderColorString + "; }</style>" +
                htmlString + "</body>";
        return newHTML;

    }

    public static Class<?> getActualTypeArgument(Class<?> clazz) {
        // Reads the first type argument of the direct superclass; for example a class extending
        // Base<User> gives User, and a superclass without type arguments gives null, while a
        // generic argument such as List<String> fails the cast.
        Type genericSuperclass = clazz.getGenericSuperclass();
        if (genericSuperclass instanceof ParameterizedType) {
            Type[] actualTypeArguments = ((ParameterizedType) genericSuperclass).getActualTypeArguments();

            if (actualTypeArguments.length > 0) {
                return (Class<?>) actualTypeArguments[0];
            }
        }

        return null;
    }


    public static void addOnGlobalLayoutListener(final View viewTree, final TCallback<Integer> listenerCallback) {
        final View rootView = viewTree;
        viewTree.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                //r是内容显示范围的矩形，top是状态栏高度+actionbar高度，bottom是软键盘顶部到屏幕顶部的距离
                Rect r = new Rect();
                // Each layout pass reports the keyboard height, the root view's height minus the
                // bottom of the visible frame, with r.top as the second value; the listener is
                // never removed here.
                rootView.getWindowVisibleDisplayFrame(r);
                //屏幕高度,root是decorview
                int screenHeight = rootView.getRootView().getHeight();
                //软键盘的高度 = 屏幕高度 - 内容显示范围高度
                int keyBoardHeight = screenHeight - r.bottom;
                if (null != listenerCallback) {
                    listenerCallback.nextStep(keyBoardHeight, r.top, "success");
                }

            }
        });
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        int adapterCount = listAdapter.getCount();
        for (int i = 0; i < adapterCount; i++) { // listAdapter.getCount()返回数据项的数目
            // Each item view is built fresh without a recycled view and measured with 0, 0 specs,
            // which are UNSPECIFIED, so each item reports its natural height.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of items; for example three 100 px items with 2 px
        // dividers give 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * PopupWindow弹出时背景不变暗
     *
     * @param activity
     * @param mainContentView （ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT）
     * @param isTouchClose
     * @return
     */

    public static PopupWindow initPopupWindowNoDim(Activity activity, View mainContentView, boolean isTouchClose, final PopupWindow.OnDismissListener dismissListener) {
        // The popup is only created here, full width and wrapping its content's height; the caller
        // must show it.
        final PopupWindow popupWindow = new PopupWindow(
                mainContentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        //点击空白处时，隐藏掉pop窗口
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //获取焦点
        popupWindow.setFocusable(true);
        //点击空白处可被dismiss
        popupWindow.setOutsideTouchable(isTouchClose);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();
                // The optional listener is forwarded after dismiss, so passing null is allowed.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        return popupWindow;

    }

    public static Bitmap screenShots(Activity activity) {
        //构建Bitmap
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        // Captures the decor view, and so the whole window content as drawn right now; the drawing
        // cache is destroyed right after the bitmap is made from it.
        decorView.buildDrawingCache();
        decorView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
        decorView.destroyDrawingCache();

        return bitmap;
    }
}
