/*
 * Fills a row of paired title and value TextViews. Subclasses supply two parallel arrays, where
 * index i of the titles belongs to index i of the values. Setters clip to the shorter of the
 * supplied data and the view arrays, and skip null input. The density used to pick font sizes is
 * static, so the first non-zero setDensity call fixes it for every instance.
 */
package com.cyvivio.app.main.market.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velvono.util.UIUtils;

public abstract class Handicap {
    private static final int SMALL_SIZE = 10;
    private static final int DEFAULT_SIZE = 12;

    private static float density;

    public void setDensity(float d){
        // Only the first non-zero value is kept, and later calls are ignored.
        if(density == 0){
            density = d;
        }
    }
    public final void setValues(String ...p){
        if(p == null){
            return;
        }
        TextView[] valueViews = getValueViews();
        int min = Math.min(valueViews.length, p.length);
        for(int i = 0; i < min; i++){
            String value = p[i];
            if(value == null){
                continue;
            }
            // Only on screens with density above 0 and at most 1.5 do values of six or more
            // characters drop to 10sp; shorter ones get 12sp. On other densities the text size is
            // left unchanged.
            if(density > 0 && density <= 1.5){
                if(value.length() >= 6){
                    valueViews[i].setTextSize(SMALL_SIZE);
                }else{
                    valueViews[i].setTextSize(DEFAULT_SIZE);
                }
            }
            // A value containing both '<' and '>' is rendered as HTML, for example "<font
            // color=red>1.2</font>". Any other value is set as plain text.
            if(value.contains("<") && value.contains(">")){
                valueViews[i].setText(UIUtils.fromHtml(value));
            }else{
                valueViews[i].setText(value);
            }
        }
    }

    /**
     * Unlike setValues, this neither resizes text nor interprets HTML, and an out-of-range index
     * is ignored.
     */
    public final void setValue(int index, String p){
        if(p == null){
            return;
        }
        TextView[] valueViews = getValueViews();
        if(index < 0 || index >= valueViews.length){
            return;
        }
        valueViews[index].setText(p);
    }

    public final void setValueColors(int ...colors){
        if(colors == null){
            return;
        }
        TextView[] valueViews = getValueViews();
        int min = Math.min(valueViews.length, colors.length);
        for(int i = 0; i < min; i++){
            valueViews[i].setTextColor(colors[i]);
        }
    }

    public final void setValueColor(int index, int color){
        TextView[] valueViews = getValueViews();
        if(index < 0 || index >= valueViews.length){
            return;
        }
        valueViews[index].setTextColor(color);
    }

    /**
     * A non-empty title resets its value to the "--" placeholder. An empty or null title blanks
     * the title and hides its value. Slots past the supplied titles have both views hidden.
     * Visibility is only ever set to INVISIBLE here, never back to visible. The value array must
     * be at least as long as the title array.
     */
    public final void setTitles(String ...p){
        if(p == null){
            return;
        }
        TextView[] titleViews = getTitleViews();
        TextView[] valueViews = getValueViews();
        int min = Math.min(titleViews.length, p.length);
        for(int i = 0; i < min; i++){
            if(!TextUtils.isEmpty(p[i])){
                titleViews[i].setText(p[i]);
                valueViews[i].setText("--");
            }else{
                titleViews[i].setText("");
                valueViews[i].setVisibility(View.INVISIBLE);
            }
        }
        for(int i = min; i < titleViews.length; i++){
            titleViews[i].setVisibility(View.INVISIBLE);
            valueViews[i].setVisibility(View.INVISIBLE);
        }
    }

    abstract TextView[] getTitleViews();
    abstract TextView[] getValueViews();
}
