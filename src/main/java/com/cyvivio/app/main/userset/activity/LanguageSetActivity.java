/*
 * Lets the user pick one of three language options, shown as rows with checkbox-style icons. The
 * choice lives in the field type: it is loaded from ThemeUtil in initData, changed by row clicks
 * through switchType, and drawn by setTypeViewShow. Nothing is persisted until the save button is
 * pressed. Saving writes the value and posts a MessageEvent only when it differs from the stored
 * value, then closes the screen in every case.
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
import com.velvono.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

public class LanguageSetActivity extends BaseActivity {
    View layoutAuto, layoutSimple, layoutTraditional;
    ImageView ivAuto, ivSimple, ivTraditional;

    /**
     * Both drawables are resolved from theme attributes, so the icons follow the current theme.
     */
    private Drawable mCbNormalDrawable;
    private Drawable mCbCheckedDrawable;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_language_set;
    }

    @Override
    protected void initView() {
        layoutAuto = findViewById(R.id.layout_auto);
        layoutSimple = findViewById(R.id.layout_simple);
        layoutTraditional = findViewById(R.id.layout_traditional);

        ivAuto = findViewById(R.id.iv_auto);
        ivSimple = findViewById(R.id.iv_simple);
        ivTraditional = findViewById(R.id.iv_traditional);

        mCbNormalDrawable = UIUtils.getDrawableByAttr(this, R.attr.set_check_box_normal);
        mCbCheckedDrawable = UIUtils.getDrawableByAttr(this, R.attr.set_check_box_checked);

        setCenterTitle(R.string.set_language_title);
        setBtnBack();

        setClickListener();
    }

    @Override
    protected void initData() {
        // If the stored value is not one of the three handled values, setTypeViewShow changes no
        // icon and the layout's defaults stay.
        type = ThemeUtil.getLanguageConfig(this);
        setTypeViewShow();
    }

    // 7: 跟随系统, 5: 简体, 6: 繁体
    int type;

    /**
     * For each of the three handled values, exactly one icon gets the checked drawable and the
     * other two get the normal one.
     */
    private void setTypeViewShow() {
        if (type == 7) {
            ivAuto.setImageDrawable(mCbCheckedDrawable);
            ivSimple.setImageDrawable(mCbNormalDrawable);
            ivTraditional.setImageDrawable(mCbNormalDrawable);

        } else if (type == 5) {
            ivAuto.setImageDrawable(mCbNormalDrawable);
            ivSimple.setImageDrawable(mCbCheckedDrawable);
            ivTraditional.setImageDrawable(mCbNormalDrawable);

        } else if (type == 6) {
            ivAuto.setImageDrawable(mCbNormalDrawable);
            ivSimple.setImageDrawable(mCbNormalDrawable);
            ivTraditional.setImageDrawable(mCbCheckedDrawable);
        }
    }

    /**
     * Compares by view identity; any other view leaves type unchanged.
     */
    private void switchType(View view) {
        if (view == layoutAuto) {
            type = 7;
        } else if (view == layoutSimple) {
            type = 5;
        } else if (view == layoutTraditional) {
            type = 6;
        }
    }

    private void setClickListener() {
        setBtnRight(R.string.btn_save, v -> {
            // Compares against the stored value, so picking 6 and then 5 again when 5 is stored
            // neither writes nor posts an event.
            if (type!=ThemeUtil.getLanguageConfig(this)) {
                ThemeUtil.putLanguageConfig(this, type);
                MessageEvent messageEvent = new MessageEvent(1, 4);
                EventBus.getDefault().post(messageEvent);
            }
            finish();
        });

        // Row clicks change only the in-memory choice and the icons.
        layoutAuto.setOnClickListener(v->{
            switchType(layoutAuto);
            setTypeViewShow();

        });
        layoutSimple.setOnClickListener(v->{
            switchType(layoutSimple);
            setTypeViewShow();
        });
        layoutTraditional.setOnClickListener(v->{
            switchType(layoutTraditional);
            setTypeViewShow();
        });
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LanguageSetActivity.class);
        context.startActivity(intent);
    }
}
