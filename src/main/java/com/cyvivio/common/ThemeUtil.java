/*
 * Stores and applies the user's display preferences: colour theme, interface language, font size
 * and an app config, all kept in the "theme_data" preference file, plus an init-theme flag in
 * "sp_data". Theme values 1 to 6 pair a base colour (white, black, rose) with red-up or green-up.
 * Callers read the stored value with getThemeConfig and map it to a style, a label, an HTML theme
 * name or a colour rule. Language values 5 to 7 are applied by rewriting the Resources
 * configuration locale. isTW returns false, so every language-name helper picks its simplified
 * branch.
 */
package com.cyvivio.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.main.user.bean.AppConfigBean;
import com.velvono.util.JsonUtil;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.PreferencesUtils;

import java.util.Locale;

public class ThemeUtil {
    /**
     * 黑色主题，红涨绿跌
     */
    public static final int THEME_BLACK_RED = 1;
    /**
     * 黑色主题，绿涨红跌
     */
    public static final int THEME_BLACK_GREEN = 2;
    /**
     * 白色主题，红涨绿跌
     */
    public static final int THEME_WHITE_RED = 3;
    /**
     * 白色主题，绿涨红跌
     */
    public static final int THEME_WHITE_GREEN = 4;
    /**
     * Rose themes share the values 5 and 6 with LANGUAGE_SIMPLE and LANGUAGE_TRADITIONAL; they
     * never clash because themes and languages are stored under different preference keys.
     */
    public static final int THEME_ROSE_RED = 5;//罗丝红涨绿跌
    public static final int THEME_ROSE_GREEN = 6;//罗丝绿涨红跌

    /**
     * 简体
     */
    public static final int LANGUAGE_SIMPLE = 5;
    /**
     * 繁体
     */
    public static final int LANGUAGE_TRADITIONAL = 6;
    /**
     * 跟随系统
     */
    public static final int LANGUAGE_AUTO = 7;

    /**
     * Applies the style that is not full screen.
     */
    public static void setThemeType(Context context, int themeType) {
        setThemeType(context, themeType, false);
    }

    /**
     * Only the four white and black values map to a style; rose themes and any other value leave
     * the context's theme unchanged. Call it before views are inflated.
     */
    public static void setThemeType(Context context, int themeType, boolean isFullScreen) {
        switch (themeType) {
            case THEME_WHITE_GREEN:
                if (isFullScreen) {
                    context.setTheme(R.style.AppTheme_White_Green_FullScreen);

                } else {
                    context.setTheme(R.style.AppTheme_White_Green);

                }
                break;
            case THEME_WHITE_RED:
                if (isFullScreen) {
                    context.setTheme(R.style.AppTheme_White_Red_FullScreen);
                } else {
                    context.setTheme(R.style.AppTheme_White_Red);
                }

                break;
            case THEME_BLACK_GREEN:
                if (isFullScreen) {
                    context.setTheme(R.style.AppTheme_Black_Green_FullScreen);
                } else {
                    context.setTheme(R.style.AppTheme_Black_Green);
                }

                break;
            case THEME_BLACK_RED:
                if (isFullScreen) {
                    context.setTheme(R.style.AppTheme_Black_Red_FullScreen);
                } else {
                    context.setTheme(R.style.AppTheme_Black_Red);
                }

                break;
        }
    }


    /**
     * Anything that is not black, rose included, gets the white offline-dialog style.
     */
    public static void setThemeForActivityDialog(Context context) {
        int theme = getThemeConfig(context);
        if (THEME_BLACK_GREEN == theme || THEME_BLACK_RED == theme) {
            context.setTheme(R.style.AppTheme_Black_OfflineDialog);

        } else {
            context.setTheme(R.style.AppTheme_White_OfflineDialog);

        }

    }

    public static int getThemeConfig(Context c) {

        // With nothing stored, the theme is THEME_WHITE_RED (3).
        return PreferencesUtils.getInt(c, "theme_data", "theme_config", THEME_WHITE_RED);
    }

    /**
     * 是否深色状态栏
     * @param c
     * @return
     */
    public static boolean isStatusDarkFont(Context c){
         // True for the two black themes only; white and rose give false.
         int theme = getThemeConfig(c);
        return THEME_BLACK_GREEN == theme || THEME_BLACK_RED == theme;
    }

    /**
     * The red and green variants of one base colour share a label; unknown values get the white
     * label.
     */
    public static String getThemeString(Context c,int themeType) {
        switch (themeType) {
            case THEME_BLACK_RED:

                return c.getResources().getString(R.string.set_theme_black);
            case THEME_BLACK_GREEN:

                return c.getResources().getString(R.string.set_theme_black);
            case THEME_WHITE_GREEN:

                return c.getResources().getString(R.string.set_theme_white);
            case THEME_WHITE_RED:
                return c.getResources().getString(R.string.set_theme_white);
            case THEME_ROSE_RED:
                return c.getResources().getString(R.string.set_theme_rose);
            case THEME_ROSE_GREEN:
                return c.getResources().getString(R.string.set_theme_rose);
            default:
                return c.getResources().getString(R.string.set_theme_white);
        }
    }

    public static String getUpColorString(Context c, int themeType) {

        // Unknown values fall back to the red-up label, matching isRedColorUp.
        if (themeType == THEME_WHITE_RED || themeType == THEME_BLACK_RED || themeType == THEME_ROSE_RED) {
            return c.getResources().getString(R.string.set_up_red);
        } else if (themeType == THEME_WHITE_GREEN || themeType == THEME_BLACK_GREEN || themeType == THEME_ROSE_GREEN) {
            return c.getResources().getString(R.string.set_up_green);
        } else {
            return c.getResources().getString(R.string.set_up_red);
        }

    }

    public static boolean isRedColorUp(Context c) {
        int theme = getThemeConfig(c);
        // Anything that is not one of the three green-up themes, the default included, counts as
        // red-up.
        return THEME_WHITE_GREEN != theme && THEME_BLACK_GREEN != theme && THEME_ROSE_GREEN != theme;
    }

    public static boolean isWhiteTheme(Context c) {
        int theme = getThemeConfig(c);
        // Rose themes count as neither white nor black in these two checks.
        return THEME_WHITE_GREEN == theme || THEME_WHITE_RED == theme;
    }

    public static boolean isBlackTheme(Context c) {
        int theme = getThemeConfig(c);
        return THEME_BLACK_RED == theme || THEME_BLACK_GREEN == theme;
    }

    public static void putThemeConfig(Context c, int themeConfig) {
        PreferencesUtils.putInt(c, "theme_data", "theme_config", themeConfig);
    }


    /**
     * Mutates the Configuration object returned by Resources and pushes it back with
     * updateConfiguration; a value other than 5, 6 or 7 keeps the current locale but still
     * re-applies the configuration.
     */
    public static void setLanguageConfig(Context c, int languageConfig) {
        Resources resources = c.getResources();
        Configuration config = resources.getConfiguration();
        // The log shows the locale as it was before the change.
        LogUtils.DEBUG.i("ThemeUtil","context="+c+", type="+getLanguageString(c, languageConfig)+", locale=" + config.locale.toString());
        if (languageConfig == LANGUAGE_SIMPLE) {
            config.setLocale(Locale.SIMPLIFIED_CHINESE);
        } else if (languageConfig == LANGUAGE_TRADITIONAL) {
            config.setLocale(Locale.TRADITIONAL_CHINESE);
        } else if (languageConfig == LANGUAGE_AUTO) {
            // Auto uses the JVM default locale, not the configuration's current locale.
            config.setLocale(Locale.getDefault());
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * Applies the stored language to both the given context and the application context, since
     * each can hold its own Resources configuration.
     */
    public static void setLanguageConfig(Context c) {
        int languageConfig = getLanguageConfig(c);
        setLanguageConfig(c, languageConfig);
        setLanguageConfig(c.getApplicationContext(), languageConfig);
    }

    /**
     * 系统语言与App界面语言不一致处理
     * <p>解决方案：只要发现系统语言与界面语言不一致，重新设置APP界面语言</p>
     */
    public static void fitLanguageConfig(Context c) {
        // isTW returns false, so the test reduces to isLocaleChinaTw: e.g. a resources locale of
        // zh_TW re-applies the stored language, while zh_CN leaves it alone.
        boolean istw = isTW(c);
        boolean isChina = ThemeUtil.isLocaleChina(c);

        //若界面都为繁体或者都为简体，不处理
        if ((istw && isChina) || (!istw && ThemeUtil.isLocaleChinaTw(c))) {
            LogUtils.DEBUG.d("ThemeUtil", "fitLanguageConfig() >>系统语言与App设定不一致，重新设置语言！");
            //重新读取语言变量
            ThemeUtil.setLanguageConfig(c);
        }
    }


    public static int getLanguageConfig(Context c) {
        try{
            // Defaults to LANGUAGE_AUTO when nothing is stored, and also when the read throws.
            return PreferencesUtils.getInt(c, "theme_data", "language_config", LANGUAGE_AUTO);
        } catch (Exception e) {
            return LANGUAGE_AUTO;
        }
    }

    /**
     * Any value other than 5 or 6 gets the follow-system label.
     */
    public static String getLanguageString(Context c, int languageType) {
        if (languageType == LANGUAGE_SIMPLE) {
            return c.getResources().getString(R.string.set_language_simple);
        } else if (languageType == LANGUAGE_TRADITIONAL) {
            return c.getResources().getString(R.string.set_language_traditional);
        } else if (languageType == LANGUAGE_AUTO) {
            return c.getResources().getString(R.string.set_language_auto);
        }
        return c.getResources().getString(R.string.set_language_auto);
    }

    public static void putLanguageConfig(Context c, int languageConfig) {
        PreferencesUtils.putInt(c, "theme_data", "language_config", languageConfig);

    }

    public static void putFontSizeConfig(Context c, int fontSize) {
        PreferencesUtils.putInt(c, "theme_data", "font_size", fontSize);
    }

    public static int getFontSize(Context c) {
        // The font size level is 2 when none is stored.
        return PreferencesUtils.getInt(c, "theme_data", "font_size", 2);
    }

    public static void putAppConfig(Context c, AppConfigBean appConfigBean) {
        // The config is stored as JSON under the key "code_login".
        PreferencesUtils.putString(c, "theme_data", "code_login", JsonUtil.beanToJson(appConfigBean));
    }

    public static AppConfigBean getAppConfig(Context c) {
        String codeLoginJson = PreferencesUtils.getString(c, "theme_data", "code_login");
        // A missing, empty or "{}" value yields null, so callers must handle a null config.
        if (TextUtils.isEmpty(codeLoginJson) || "{}".equals(codeLoginJson)) {
            return null;
        } else {
            return JsonUtil.jsonToBean(codeLoginJson, AppConfigBean.class);
        }
    }

    public static boolean isInitTheme(Context mContext) {
        // Reports true until saveInitTheme stores false.
        return PreferencesUtils.getBoolean(mContext, "sp_data", "isInitTheme", true);
    }

    public static void saveInitTheme(Context mContext, boolean isInit) {
        PreferencesUtils.putBoolean(mContext, "sp_data", "isInitTheme", isInit);
    }

    /**
     * 获取服务器语言配置
     * <p>简体：0</p>
     * <p>繁体：1</p>
     */
    public static int getLanguageForRequest(Context mContext) {
        // With isTW false, this passes "0" to NumberUtils.toInt.
        return NumberUtils.toInt(getLanguageNameFor(mContext,"1","0"));
    }

    /**
     * 获取请求参数语言配置
     * <p>简体：zh-Hans</p>
     * <p>繁体：zh-Hant</p>
     */
    public static String getLanguageForParams(Context mContext) {
        // With isTW false, this returns "zh-Hans".
        return getLanguageNameFor(mContext, "zh-Hant","zh-Hans");
    }

    public static String getThemeForHtml(Context mContext) {
        //'light': 日间，'dark':夜间，'red':罗丝
        String theme = "light";
        int themeConfig = ThemeUtil.getThemeConfig(mContext);
        // Unknown values fall through to "light" along with the white themes.
        switch (themeConfig) {
            case THEME_BLACK_RED:
            case THEME_BLACK_GREEN:
                theme = "dark";
                break;
            case THEME_ROSE_GREEN:
            case THEME_ROSE_RED:
                theme = "red";
                break;
            case THEME_WHITE_GREEN:
            case THEME_WHITE_RED:
            default:
                theme = "light";
                break;
        }
        return theme;
    }

    public static String getRaiseForHtml(Context mContext) {
        //涨跌
        int iRaise = ThemeUtil.getThemeConfig(mContext);
        String raise;
        // Only the three green-up themes give "green"; any other value, the default included,
        // gives "red".
        if (iRaise != ThemeUtil.THEME_BLACK_GREEN && iRaise != ThemeUtil.THEME_WHITE_GREEN && iRaise != ThemeUtil.THEME_ROSE_GREEN) {
            raise = "red";//红涨绿跌
        } else {
            raise = "green";
        }
        return raise;
    }

    /**
     * 中文环境，兼容Locale.TRADITIONAL_CHINESE识别为简体问题
     *
     * @param context
     * @return true,简体和简体环境 false,其他语言环境，或者繁体环境
     */
    public static boolean isLocaleChina(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        try {
            // Locale.toString gives forms like "zh_CN" or "zh_CN_#Hans", so both a zh_cn prefix
            // and a Hans script tag count as simplified; the identity checks cover the standard
            // constants.
            String languageTag = locale.toString().toLowerCase();
            if (languageTag.startsWith("zh_cn") ||
                    languageTag.contains("hans") ||
                    locale == Locale.SIMPLIFIED_CHINESE ||
                    locale == Locale.CHINA) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            if (locale == Locale.SIMPLIFIED_CHINESE || locale == Locale.CHINA) {
                return true;
            }
            return false;
        }
    }

    /**
     * 中文环境，兼容Locale.TRADITIONAL_CHINESE识别为简体问题
     *
     * @param context
     * @return true,繁体环境
     */
    public static boolean isLocaleChinaTw(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        try {
            // "zh_TW" and any Hant script such as "zh_HK_#Hant" count as traditional; a plain
            // "zh_HK" does not.
            String languageTag = locale.toString().toLowerCase();
            if (languageTag.startsWith("zh_tw") ||
                    languageTag.contains("hant") ||
                    locale == Locale.TRADITIONAL_CHINESE) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (locale == Locale.TRADITIONAL_CHINESE) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Picks tWName when isTW holds and cnName otherwise; since isTW returns false, the result is
     * cnName in every call.
     */
    public static String getLanguageNameFor(Context c,String tWName,String cnName) {
        String languageName = "";
        if (isTW(c)){
            languageName = tWName;
        } else {
            languageName = cnName;
        }
        return languageName;
    }

    public static boolean isTW(Context c) {
        return false;
    }

    /**
     * 按底色切换主题，保留目标主题的红涨/绿涨
     * @param skin 底色：0-白色，1-黑色，2-罗丝
     * @param themeType 主题类型
     * @return
     */
    public static int switchType(int skin, int themeType) {
        // Keeps the red-up or green-up choice while moving to the requested base colour; e.g.
        // switchType(1, THEME_ROSE_GREEN) takes 6 to THEME_BLACK_GREEN (2). A theme already on
        // that base, or an unknown skin, is returned unchanged.
        switch (skin) {
            case 0:
                switch (themeType) {
                    case THEME_BLACK_RED:
                    case THEME_ROSE_RED:
                        return THEME_WHITE_RED;
                    case THEME_BLACK_GREEN:
                    case THEME_ROSE_GREEN:
                        return THEME_WHITE_GREEN;
                    default:
                        return themeType;
                }
            case 1:
                switch (themeType) {
                    case THEME_WHITE_RED:
                    case THEME_ROSE_RED:
                        return THEME_BLACK_RED;
                    case THEME_WHITE_GREEN:
                    case THEME_ROSE_GREEN:
                        return THEME_BLACK_GREEN;
                    default:
                        return themeType;
                }
            case 2:
                switch (themeType) {
                    case THEME_BLACK_RED:
                    case THEME_WHITE_RED:
                        return THEME_ROSE_RED;
                    case THEME_BLACK_GREEN:
                    case THEME_WHITE_GREEN:
                        return THEME_ROSE_GREEN;
                    default:
                        return themeType;
                }
            default:
                return themeType;
        }
    }
}
