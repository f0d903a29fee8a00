/*
 * Styles an Activity's status bar: its color, the light or dark look of its icons, translucency
 * and full-screen flags, with the method chosen by API level. compat sets the bar color directly
 * from API 21 (LOLLIPOP). When UIUtils.isAPILevelIn19_21() is true, it instead paints the
 * background of the root view that an IRootView Activity returns. INVALID_VAL stands for "no color
 * given". compatLightMode and compatDarkMode go through statusBarMode, which tries
 * MIUISetStatusBarLightMode, then flymeSetStatusBarLightMode, then the API 23 light-status-bar
 * flag, and reports which one worked as 1, 2, 3 or 0. The class keeps no mutable state.
 */
package com.velvono.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velvono.common.IRootView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏兼容
 */
public final class StatusBarCompat {
    /**
     * Used only on the IRootView path when the caller passes INVALID_VAL; on API 21+ INVALID_VAL
     * leaves the current bar color as it is.
     */
    private static final int COLOR_DEFAULT = Color.parseColor("#20000000");

    /**
     * 兼容处理状态栏
     * <p/>
     * 1、19以下不处理
     * 2、大于等于21，直接设置状态栏颜色 {@link#Activity.getWindow().setStatusBarColor(colorVal)}
     * 3、19和20之间，判断Activity有无实现{@link IRootView}接口
     *      a、实现，设置RootView的背景为该颜色
     *      b、未实现，不作处理
     *
     * @param activity    需要处理的Activity
     * @param colorResVal 颜色值
     */
    public static void compat(Activity activity, int colorResVal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Here colorResVal is already a resolved color, not a resource id; INVALID_VAL skips
            // the call entirely.
            if (colorResVal != INVALID_VAL) {
                activity.getWindow().setStatusBarColor(colorResVal);
            }
        } else if (UIUtils.isAPILevelIn19_21()) {
            try {
                // The cast throws ClassCastException when the Activity does not implement
                // IRootView; the catch below absorbs that and any other Throwable, logging at
                // debug level only.
                View rootView = ((IRootView) activity).getRootView();
                if (rootView != null) {
                    // Unlike the API 21+ branch, a missing color falls back to COLOR_DEFAULT, so a
                    // non-null root view always gets a background.
                    if (colorResVal == INVALID_VAL) {
                        colorResVal = COLOR_DEFAULT;
                    }
                    rootView.setBackgroundDrawable(new ColorDrawable(colorResVal));
                }
            } catch (Throwable e) {
                Log.d("StatusBarCompat", "该Activity没有实现IRootView接口", e);
            }
        } else {
            Log.d("StatusBarCompat", "不处理标题栏更改颜色。");
        }
    }

    /**
     * Passes INVALID_VAL, so this does nothing on API 21+ and applies COLOR_DEFAULT on the
     * IRootView path.
     */
    public static void compat(Activity activity) {
        compat(activity, INVALID_VAL);
    }


    /**
     * 设置状态栏mode
     * @param activity 当前activity
     * @param colorResVal 当状态栏模式不支持时，启用此设置，颜色，传入 R.color.xxx
     *
     * @return {@link#statusBarMode}
     */
    public static int compatLightMode(Activity activity, int colorResVal) {
        // Returns statusBarMode's code, or 0 on any exception; colorResVal is a color resource id
        // or INVALID_VAL. Unlike compatDarkMode, a result of 0 triggers no further compat call
        // here.
        try {
            return statusBarMode(activity, colorResVal, true);
        } catch (Exception e) {
            return 0;
        }
    }

    public static void compatDarkMode(Activity activity, int colorResVal) {
        try {
            int mode = statusBarMode(activity, colorResVal, false);
            // With mode 0 no icon mode was set, so the color is applied here; with a non-zero mode
            // the three-argument statusBarMode has already called compat, so compat runs at most
            // once.
            if (mode == 0 && colorResVal != INVALID_VAL) {
                compat(activity, getColor(activity, colorResVal));
            }
        } catch (Exception e) {

        }
    }

    private static int getColor(Activity activity, int colorResVal) {
        // Resources.getColor throws Resources.NotFoundException for an unknown id; every caller
        // here wraps it in a catch.
        return activity.getResources().getColor(colorResVal);
    }

    /**
     * 获取状态栏高度。
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // getIdentifier returns 0 when the platform dimen is not found, which leaves result at 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public static void fullScreenByHidingStatus(Activity activity, boolean full) {
        if (full) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Read-modify-write keeps the window's other flags; setAttributes is what applies the
            // change.
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(lp);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            // Clears only FLAG_FULLSCREEN; the line after also drops FLAG_LAYOUT_NO_LIMITS,
            // undoing both steps of the full branch.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

    }

    public static void transparencyBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // FLAG_TRANSLUCENT_STATUS is cleared so the transparent color set below is what the
            // bar shows.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setSystemUiVisibility replaces the whole flag set, so this drops any
            // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR that statusBarMode set earlier. Likewise,
            // statusBarMode called after this replaces these layout flags.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19–20 only the translucent flag is available; there is no color control.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Sentinel meaning "none", passed in place of either a color or a color resource id.
     */
    public static final int INVALID_VAL = Integer.MAX_VALUE;


    private static int statusBarMode(Activity activity, int colorResVal, boolean isLightMode) {
        try {
            // Here colorResVal is a resource id and is resolved to a color value before compat.
            int mode = statusBarMode(activity, isLightMode);
            if (mode != 0) {
                // Resolves the resource id to a color before compat, but passes INVALID_VAL
                // through unchanged so compat applies its own fallback.
                compat(activity, colorResVal == INVALID_VAL ? INVALID_VAL : getColor(activity, colorResVal));
            }
            return mode;
        } catch (Exception e) {
            return 0;
        }
    }


    /**
     * 状态栏颜色，状态栏处颜色模式modes，0,1,2,3
     */
    private static int statusBarMode(Activity activity, boolean isLightMode) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The first path that succeeds wins: 1 and 2 come from the reflection paths, and 3
            // needs API 23. Below API 23, with both reflection paths failing, the result stays 0.
            if (MIUISetStatusBarLightMode(activity, isLightMode)) {//小米
                result = 1;
            } else if (flymeSetStatusBarLightMode(activity.getWindow(), isLightMode)) {//魅族
                result = 2;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android6.0
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        isLightMode ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
                result = 3;
            }
        }
        return result;
    }


    /**
     * The parameter named dark receives isLightMode, so true sets the bit. A missing hidden field
     * throws NoSuchFieldException, which is caught, and false lets statusBarMode try the next
     * path.
     */
    private static boolean flymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, read with a null receiver; the flags come
                // from the instance lp.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    // Only this bit changes; the other bits in the flags value are kept.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // setAttributes writes the modified lp back; without it the change would not reach
                // the window.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                Log.e("StatusBarCompat", "设置魅族状态栏样式失败:" + e.toString());
            }
        }
        return result;
    }

    private static boolean MIUISetStatusBarLightMode(Activity activity, boolean dark) {
        boolean result = false;
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // If this class is absent, Class.forName throws ClassNotFoundException, which the
                // catch below handles, and the method returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // Both calls pass darkModeFlag as the second argument; the first argument is
                    // darkModeFlag for dark and 0 otherwise.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                // result is set before the API 23 step, so an exception there still returns true.
                result = true;

                // On API 23+ this path also sets the platform flag, which overwrites all other
                // system UI visibility flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (dark) {
                        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        activity.getWindow().getDecorView().setSystemUiVisibility(0);
                    }
                }
            } catch (Exception e) {
                Log.e("StatusBarCompat", "设置小米状态栏样式失败:" + e.toString());
            }
        }
        return result;
    }

    /**
     * Darkens color toward black and returns it fully opaque. Each channel is multiplied by 1 −
     * alpha/255 and rounded. Example: 0xFF808080 with alpha 64 gives a ≈ 0.749, and 128 × 0.749 +
     * 0.5 → 96, so the result is 0xFF606060.
     */
    private static int calculateStatusColor(int color, int alpha) {
        if (alpha == 0) {
            // With alpha 0 the color is returned as is, keeping its own alpha byte; otherwise that
            // alpha byte is ignored.
            return color;
        }

        float a = 1 - alpha / 255f;
        // The & 0xff masks off the sign bits that the arithmetic shift pulls in from a negative
        // ARGB int.
        int red = color >> 16 & 0xff;
        int green = color >> 8 & 0xff;
        int blue = color & 0xff;
        red = (int) (red * a + 0.5);
        green = (int) (green * a + 0.5);
        blue = (int) (blue * a + 0.5);
        return 0xff << 24 | (red << 16) | (green << 8) | blue;
    }
}
