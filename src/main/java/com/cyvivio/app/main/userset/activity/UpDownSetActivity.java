/*
 * Lets the user choose whether rising prices show red or green, stored in the same config code
 * that ThemeSetActivity uses. initView binds the rows and drawables, and initData loads the stored
 * code and paints the icons. Each row tap rewrites type within its appearance pair and repaints.
 * Save persists the code and posts MessageEvent(1) only when it changed, then finishes. Per the
 * switch below, the odd codes 1, 3 and 5 are red-up and the even codes 2, 4 and 6 are green-up.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.MessageEvent;
import com.velvono.util.UIUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：涨跌颜色设置
 */
public class UpDownSetActivity extends BaseActivity {
    private Drawable mCbNormalDrawable;
    private Drawable mCbCheckedDrawable;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_up_down_set;
    }

    View layoutUpRed;
    View layoutUpGreen;

    ImageView ivUpRed;
    ImageView ivUpGreen;

    /**
     * Pending config code; it is only written back by the save button.
     */
    int type;
    @Override
    protected void initView() {
        layoutUpRed = findViewById(R.id.layout_up_red);
        layoutUpGreen = findViewById(R.id.layout_up_green);
        ivUpRed = (ImageView) findViewById(R.id.iv_up_red);
        ivUpGreen = (ImageView) findViewById(R.id.iv_up_green);
        // Taken from theme attributes so the check icons match the active theme.
        mCbNormalDrawable = UIUtils.getDrawableByAttr(this, R.attr.set_check_box_normal);
        mCbCheckedDrawable = UIUtils.getDrawableByAttr(this, R.attr.set_check_box_checked);
        setCenterTitle(R.string.set_up_down_color_title);
        setBtnBack();
        setClickListener();
        // Hands both row labels to BUtils.setUpDownColor.
        BUtils.setUpDownColor((TextView) findViewById(R.id.tv_up_red), (TextView) findViewById(R.id.tv_up_green));

    }

    @Override
    protected void initData() {
        type = ThemeUtil.getThemeConfig(this);
        setTypeViewShow();
    }

    private void setTypeViewShow() {
        // Codes outside 1–6 match no case and leave both icons untouched.
        switch (type) {
            case 3://浅色红涨绿跌
            case 1://深色红涨绿跌
            case 5://豪华红涨绿跌
                ivUpRed.setImageDrawable(mCbCheckedDrawable);
                ivUpGreen.setImageDrawable(mCbNormalDrawable);
                break;
            case 4://浅色绿涨红跌
            case 2://深色绿涨红跌
            case 6://豪华绿涨红跌
                ivUpRed.setImageDrawable(mCbNormalDrawable);
                ivUpGreen.setImageDrawable(mCbCheckedDrawable);
                break;
            default:
                break;
        }

    }

    /**
     * The toggle keeps the appearance and flips only the colour: the red row maps 4→3, 2→1 and
     * 6→5, and the green row maps 3→4, 1→2 and 5→6. A code that already matches, or is unknown,
     * stays as it is; for example, type 3 stays 3 when the red row is tapped.
     */
    private void switchType(View view) {
        if (view == layoutUpRed) {//红涨绿跌
            if(type==4){
                type=3;
            }else if(type==2){
                type=1;
            }else if(type==6){
                type=5;
            }
        } else if (view == layoutUpGreen) {//绿涨红跌
            if(type==3){
                type=4;
            }else if(type==1){
                type=2;
            }else if(type==5){
                type=6;
            }
        }
    }

    private void setClickListener() {
        setBtnRight(R.string.btn_save, view -> {
            // When the code is unchanged, nothing is written and no event is posted.
            if (type != ThemeUtil.getThemeConfig(this)) {
                ThemeUtil.putThemeConfig(this, type);
                MessageEvent event = new MessageEvent(1);
                EventBus.getDefault().post(event);
            }
            // Runs whether or not anything was saved.
            finish();
        });
        layoutUpRed.setOnClickListener(view -> {
                    switchType(layoutUpRed);
                    setTypeViewShow();
                }
        );
        layoutUpGreen.setOnClickListener(view -> {
            switchType(layoutUpGreen);
            setTypeViewShow();
        });
    }

    public static void startActivity(Context context) {
        Intent intent =
                new Intent(context, UpDownSetActivity.class);
        context.startActivity(intent);
    }
}
