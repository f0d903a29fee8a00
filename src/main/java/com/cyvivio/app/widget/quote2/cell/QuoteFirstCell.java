/*
 * Builds the first-column cell from an inflated layout holding a title, a code and a mark icon.
 * handlerCell reads up to three DataCells by position: the title with its text size, then the
 * code, then a mark key. Missing entries leave "--" for the title and code and hide the icon.
 * createCellView must run first, because the views are null until then.
 */
package com.cyvivio.app.widget.quote2.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.widget.quote2.DataCell;
import com.cyvivio.app.widget.quote2.QuoteCell;
import com.cyvivio.common.BUtils;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 第一列，如：标题、代码、标记等信息部分
 */
public class QuoteFirstCell implements QuoteCell {
    private ImageView mMarkView;
    private TextView mTitleView, mCodeView;
    private View mView;

    @Override
    public void createCellView(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.item_stock_quote_left_content, null);
        mMarkView = (ImageView) mView.findViewById(R.id.mark_id);
        mTitleView = (TextView) mView.findViewById(dz.astock.huiyang.R.id.title_id);
        mCodeView = (TextView) mView.findViewById(R.id.code_id);
    }

    @Override
    public View getCellView() {
        return mView;
    }

    @Override
    public void handlerCell(List<DataCell> dataList) {
        TextView titleTv = mTitleView;
        TextView codeTv = mCodeView;
        ImageView markImg = mMarkView;

        float titleTextSize = 16f;
        String title = "--";
        String code = "--";
        String mark = null;
        // Position decides meaning: index 0 is the title, 1 the code and 2 the mark. Extra entries
        // are ignored.
        int dataSize = dataList.size();

        if (dataSize > 0) {
            titleTextSize = dataList.get(0).textSize;
            title = dataList.get(0).text;
        }
        if (dataSize > 1) {
            code = dataList.get(1).text;
        }
        if (dataSize > 2) {
            mark = dataList.get(2).text;
        }

        titleTv.setTextSize(titleTextSize);
        titleTv.setText(title);
        codeTv.setText(code);
        UIUtils.autoFitTextSize(codeTv);

        // The code treats 0 as "no icon" and hides the image; mark is null when fewer than three
        // entries arrive.
        int markId = BUtils.getMarkIcon(mark);
        if (markId != 0) {
            markImg.setImageResource(markId);
            markImg.setVisibility(View.VISIBLE);
        } else {
            markImg.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) codeTv.getLayoutParams();
        // The code text gets a 28 dp left margin when the icon shows and 5 dp otherwise.
        lp.leftMargin = BUtils.dp2px(markId != 0 ? 28 : 5);
        codeTv.setLayoutParams(lp);
        // Only an empty or null text in a second DataCell hides the code. With fewer than two
        // entries, code keeps "--" and stays visible.
        if (TextUtils.isEmpty(code)) {
            codeTv.setVisibility(View.GONE);
            titleTv.setGravity(Gravity.START);
        } else {
            codeTv.setVisibility(View.VISIBLE);
            codeTv.setGravity(Gravity.START | Gravity.TOP);
        }
        // The title is fitted last, after its text, size and gravity are set.
        UIUtils.autoFitTextSize(titleTv);
    }
}
