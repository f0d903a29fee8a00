/*
 * Runs a test screen with two buttons: the first calls testGetuiBroadcast, and the second steps
 * the background colour of a content layout through a fixed palette, wrapping at the end.
 */
package com.cyvivio.app.test;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;

public class TestGetuiBroadcastActivity extends AppBaseActivity {

    /**
     * Palette used by the second button; its length of 8 sets the wrap point.
     */
    private static final int[] COLORS = new int[]{
            Color.WHITE , Color.RED , Color.GREEN,
            Color.BLUE, Color.GRAY , Color.MAGENTA,
            Color.YELLOW , Color.BLACK};

    /**
     * Index of the colour last applied. It starts at 0, but no colour is set until the first tap,
     * and that tap moves to index 1, so RED shows first.
     */
    private int position = 0;

    public static void start(Context context){
        Bundle bundle = new Bundle();
        bundle.putString("title", "测试悬浮弹窗");
        start(context, false, bundle, TestGetuiBroadcastActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.test_getui_broadcast;
    }

    @Override
    protected void initContentView(View rootView) {
        View contentView = rootView.findViewById(R.id.test_root_content_layout_id);
        Button button1 = rootView.findViewById(R.id.button1_id);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testGetuiBroadcast();
            }
        });

        Button button2 = rootView.findViewById(R.id.button2_id);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                position++;
                // Increment then wrap keeps position within 0..7; for example, after BLACK at 7
                // the next tap gives 8, which resets to 0 and shows WHITE.
                if (position >= COLORS.length){
                    position = 0;
                }
                contentView.setBackgroundColor(COLORS[position]);
            }
        });
    }

    @Override
    protected void initContentData() {

    }

    private void testGetuiBroadcast(){
    }
}
