/*
 * Builds one horizontal filter row: a title, two numeric inputs joined by a short bar, and a tip
 * text that fills the rest of the row. Callers read each input as a double, with NaN standing for
 * an empty field. They write values back with setValue, which leaves a field untouched when given
 * NaN, so a read-then-write round trip keeps empty fields empty. reset clears both inputs.
 */
package com.cyvivio.app.main.market.hkstock.warrant.widget;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.common.BUtils;
import com.velvono.util.NumberUtils;
import com.velvono.util.UIUtils;

public class LineView extends LinearLayout {


    private EditText mFirstInputView;
    private EditText mSecondInputView;
    private TextView mTitleView;
    private TextView mTipView;

    public LineView(Context context) {
        super(context);
        initView(context);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * All three constructors share this method, so the row is built the same way whether inflated
     * from XML or created in code. Children are added left to right: title, first input, bar,
     * second input, tip.
     */
    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(BUtils.dp2px(10), 0, BUtils.dp2px(10), 0);

        mTitleView = createTextView(context,BUtils.dp2px(70),getLineHeight());
        mFirstInputView = createEditText(context,BUtils.dp2px(80),BUtils.dp2px(35));
        mSecondInputView = createEditText(context,BUtils.dp2px(80),BUtils.dp2px(35));
        // MATCH_PARENT width lets the tip take whatever space the fixed-width title and inputs
        // leave.
        mTipView = createTextView(context,ViewGroup.LayoutParams.MATCH_PARENT,getLineHeight());
        mTipView.setText("");

        // A 10 by 1 text view with only a background colour, drawn as the short bar between the
        // two inputs.
        TextView minusTextView = createTextView(context,
                UIUtils.dp2px(context,10),
                UIUtils.dp2px(context,1));
        minusTextView.setText("");
        minusTextView.setGravity(Gravity.CENTER);
        // The cast holds because createTextView set LinearLayout.LayoutParams, the type that
        // carries margins and gravity inside this row.
        LayoutParams minusLayoutParams = (LayoutParams)minusTextView.getLayoutParams();
        minusLayoutParams.leftMargin = UIUtils.dp2px(context,6);
        minusLayoutParams.rightMargin = UIUtils.dp2px(context,6);
        minusLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        minusTextView.setLayoutParams(minusLayoutParams);
        minusTextView.setBackgroundColor(UIUtils.getColorByAttr(context,R.attr.market_hk_warrant_condition_more_edit_divide));

        addView(mTitleView);
        addView(mFirstInputView);
        addView(minusTextView);
        addView(mSecondInputView);
        addView(mTipView);
    }

    private TextView createTextView(Context context, int width,int height) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new LayoutParams(width,height));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(13);
        textView.setTextColor(BUtils.getColorByAttr(context,R.attr.market_hk_warrant_condition_more_title));
        return textView;
    }

    private EditText createEditText(Context context, int width,int height) {
        EditText editText = new EditText(context);
        editText.setLayoutParams(new LayoutParams(width,height));
        // Numeric keyboard with a decimal point by default. setInputType can replace this for both
        // inputs at once.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.setTextSize(13);
        editText.setTextColor(BUtils.getColorByAttr(context,R.attr.market_hk_warrant_condition_more_edit));
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setBackgroundResource(R.drawable.bg_shape_edit_r2);
        editText.setPadding(
                UIUtils.dp2px(context,3),0,
                UIUtils.dp2px(context,3),0);
        // setTextCursorDrawable exists only from API 29, so older devices keep the default cursor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            editText.setTextCursorDrawable(R.drawable.text_black_cursor);
        }
        return editText;
    }

    public void setInputType(int type) {
        mFirstInputView.setInputType(type);
        mSecondInputView.setInputType(type);
    }

    private int getLineHeight() {
        return BUtils.dp2px(30);
    }

    public void setTitle(int titleResId) {
        mTitleView.setText(titleResId);
    }

    public double getFirstValue() {
        String value = mFirstInputView.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            return NumberUtils.toDouble(value);
        }else {
            return Double.NaN;
        }
    }

    public double getSecondValue() {
        String value = mSecondInputView.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            return NumberUtils.toDouble(value);
        }else {
            return Double.NaN;
        }
    }

    public void reset() {
        mFirstInputView.setText("");
        mSecondInputView.setText("");
    }

    /**
     * A NaN argument skips that field rather than clearing it, so call reset first to clear.
     * Values are shown through String.valueOf, so 5 appears as "5.0".
     */
    public void setValue(double firstValue,double secondValue) {
        if (!Double.isNaN(firstValue)) {
            mFirstInputView.setText(String.valueOf(firstValue));
        }
        if (!Double.isNaN(secondValue)) {
            mSecondInputView.setText(String.valueOf(secondValue));
        }
    }

    /**
     * textSize goes to TextView.setTextSize(float), which reads it in scaled pixels.
     */
    public void setTipTextAndColor(int valueResId, int valueColor,int textSize){
        if (mTipView!=null){
            mTipView.setText(valueResId);
            mTipView.setTextColor(valueColor);
            mTipView.setTextSize(textSize);
        }
    }
}
