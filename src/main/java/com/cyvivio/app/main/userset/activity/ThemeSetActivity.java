/*
 * Lets the user pick a light or dark appearance. initView binds the two rows and their check icons
 * and loads the unchecked and checked drawables from theme attributes. initData reads the stored
 * config code into type and paints the icons, and each row tap runs type through
 * ThemeUtil.switchType before repainting. The save button writes type and posts MessageEvent(1)
 * only when it differs from the stored code, then closes the screen either way.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.MessageEvent;
import com.velvono.util.LogUtils;
import com.velvono.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

public class ThemeSetActivity extends BaseActivity {
    /**
     * Resolved from theme attributes so the icons follow the current theme; both rows share these
     * two instances.
     */
    private Drawable mCbNormalDrawable;
    private Drawable mCbCheckedDrawable;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_theme_set;
    }

    View layoutWhite;
    View layoutBlack;

    ImageView ivWhite;
    ImageView ivBlack;

    /**
     * Pending config code: it starts from the stored value in initData and only row taps change it
     * until save.
     */
    int type;
    @Override
    protected void initView() {
        layoutWhite = findViewById(R.id.layout_white);
        layoutBlack = findViewById(R.id.layout_black);
        ivWhite = (ImageView) findViewById(R.id.iv_white);
        ivBlack = (ImageView) findViewById(R.id.iv_black);
        mCbNormalDrawable = UIUtils.getDrawableByAttr(this, R.attr.set_check_box_normal);
        mCbCheckedDrawable = UIUtils.getDrawableByAttr(this, R.attr.set_check_box_checked);
        setCenterTitle(R.string.set_theme_title);
        setBtnBack();
        setClickListener();
        // The dark row is made visible here whatever visibility the layout gives it.
        layoutBlack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        type = ThemeUtil.getThemeConfig(this);
        setTypeViewShow();
    }

    /**
     * Codes 5 and 6 match neither row, so both icons show unchecked; any other code leaves the
     * icons as they were.
     */
    private void setTypeViewShow() {
        if (check(type, 1)) {//深色
            ivWhite.setImageDrawable(mCbNormalDrawable);
            ivBlack.setImageDrawable(mCbCheckedDrawable);
        } else if (check(type, 0)) {//浅色
            ivWhite.setImageDrawable(mCbCheckedDrawable);
            ivBlack.setImageDrawable(mCbNormalDrawable);
        } else if (check(type,2)) {//豪华
            ivWhite.setImageDrawable(mCbNormalDrawable);
            ivBlack.setImageDrawable(mCbNormalDrawable);
        }
    }

    /**
     * The new code comes from ThemeUtil.switchType, given the chosen mode (0 for the white row, 1
     * for the black row) and the current code; any other view leaves type unchanged.
     */
    private void switchType(View view) {
        if (view == layoutWhite) {//浅色
            type = ThemeUtil.switchType(0, type);
        } else if (view == layoutBlack) {//深色
            type = ThemeUtil.switchType(1, type);
        }
    }

    private void setClickListener() {
        setBtnRight(R.string.btn_save, view -> {
            try {
                // Comparing with the stored code means an unchanged selection writes nothing and
                // posts no event.
                if (type != ThemeUtil.getThemeConfig(this)) {
                    ThemeUtil.putThemeConfig(this, type);
                    MessageEvent event = new MessageEvent(1);
                    EventBus.getDefault().post(event);
                }
            } catch (Exception e) {
                LogUtils.ERROR.loge("切换简繁体异常", e);
            } finally {
                // Placed in finally so the screen closes even when saving throws.
                finish();
            }

        });
        layoutWhite.setOnClickListener(view -> {
                    switchType(layoutWhite);
                    setTypeViewShow();
                }
        );
        layoutBlack.setOnClickListener(view -> {
            switchType(layoutBlack);
            setTypeViewShow();
        });
    }

    public static void startActivity(Context context) {
        Intent intent =
                new Intent(context, ThemeSetActivity.class);
        context.startActivity(intent);
    }

    //0  浅色    1 深色    2 豪华
    private boolean check(int type, int target) {
        if(target==0){
            return type == 4 || type == 3;
        }else if (target==1){
            return type == 2 || type == 1;
        }else if(target==2){
            return type == 6 || type == 5;
        }else{
            return false;
        }
    }


}
