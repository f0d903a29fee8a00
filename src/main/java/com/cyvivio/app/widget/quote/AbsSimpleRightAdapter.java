/*
 * Gives each right-hand column a centred, single-line TextView at 15sp in the adapter's default
 * item colour; subclasses fill in the text.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧每列一个居中 TextView 的适配器；子类在 handleConvertItemView 中填值。
 */
public abstract class AbsSimpleRightAdapter<T> extends RightAdapter<T> {

    public AbsSimpleRightAdapter(Context context, IConvert<T> iConvert) {
        super(context, iConvert);
    }

    @Override
    protected View createConvertItemView(LayoutInflater inflater) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        // Uses sp units, so the size follows the user's font scale.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getDefaultItemColor());
        return textView;
    }
}
