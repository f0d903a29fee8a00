/*
 * A single centred TextView cell that shows the first DataCell's text, colour and size. Empty or
 * null text shows "--" instead.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.app.widget.quote2.DataCell;
import com.cyvivio.app.widget.quote2.QuoteCell;

import java.util.List;

/**
 * 其他列，如：涨幅
 */
public class QuoteOtherCell implements QuoteCell {
    private TextView mTitleView;

    @Override
    public void createCellView(Context context) {
        mTitleView = new TextView(context);
        mTitleView.setText("");
        mTitleView.setTextSize(16f);
        mTitleView.setTextColor(Color.DKGRAY);
    }

    @Override
    public View getCellView() {
        return mTitleView;
    }

    @Override
    public void handlerCell(List<DataCell> dataList) {
        // Needs at least one entry (an empty list throws IndexOutOfBoundsException); later entries
        // are ignored.
        DataCell data = dataList.get(0);
        mTitleView.setText(TextUtils.isEmpty(data.text) ? "--" : data.text);
        mTitleView.setTextColor(data.textColor);
        mTitleView.setTextSize(data.textSize);
        mTitleView.setGravity(Gravity.CENTER);
    }
}
