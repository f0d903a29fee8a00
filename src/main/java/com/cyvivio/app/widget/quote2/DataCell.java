/*
 * Holds one piece of cell content (text, color, text size and drawable id), which
 * QuoteCell.handlerCell receives in a list.
 */
package com.cyvivio.app.widget.quote2;

import android.graphics.Color;

public class DataCell{
    public String text;
    public int textColor;
    public float textSize;
    public int drawableId;

    public DataCell(String text) {
        // Defaults to dark gray, size 16 and drawable id -1.
        this(text, Color.DKGRAY,16f,-1);
    }

    public DataCell(String text, int textColor, float textSize, int drawableLeft) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
        this.drawableId = drawableLeft;
    }
}
