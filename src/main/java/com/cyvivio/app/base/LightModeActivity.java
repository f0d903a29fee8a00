/*
 * Base activity variant that opts out of the title bar's default background.
 */
package com.cyvivio.app.base;

/**
 * 自绘顶部区域的页面：不使用标题栏默认背景。
 */
public abstract class LightModeActivity extends BaseActivity {

    @Override
    protected boolean needSettingTitleDefaultBackgroundResource() {
        return false;
    }
}
