/*
 * Horizontal bar view. setRate stores a whole-number percentage, a name, a code and the bar
 * colour. onDraw then draws a thick line from the left edge whose length is the rate's absolute
 * value as a share of 120, a white percent label near the bar's end, and the name and code as two
 * bold grey lines starting at the bar's end.
 */
package com.cyvivio.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class IncomeView extends View {
	private float rate =0;
	private String stockName = "";
	private String stockCode = "";
	
	private  Paint paint = new Paint();


	DisplayMetrics dm = getResources().getDisplayMetrics();


	public IncomeView(Context context) {
		super(context);
	}


	public void setRate(int rate, String stockName, String stockCode, int color) {
		this.rate = rate;
		this.stockName = stockName;
		this.stockCode = stockCode;
		paint.setColor(color);
		invalidate();
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Only this constructor sets the default colour and the 20dp stroke width that makes the line
	 * a bar; the one-argument constructor keeps Paint's defaults.
	 */
	public IncomeView(Context context,AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#F74141"));
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,dm);
		paint.setStrokeWidth(px);
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//取得view的宽度
		int mWidth = getWidth() ;
		
		//取绝对值
		if(rate < 0){
			// Negative rates are drawn by their size, and the field itself is overwritten with the
			// absolute value.
			rate = 0 - rate;
		}
		
		//这里取得我需要显示的线段的长度
		//120 这个值是最大值的设定
		float count = mWidth*((float)rate/120.0f);

		// Baseline of the first label line, 10sp from the top.
		float start = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,dm);
		float starty = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,dm);

		// The bar sits on the vertical centre; e.g. width 600 and rate 30 give a bar ending at x
		// 150, and rates above 120 reach past the right edge.
		canvas.drawLine(0, getHeight()/2, count, getHeight()/2, paint);
		
		TextPaint textPaint = myTextPaint();
		TextPaint textPaint2 = myTextWhitePaint();
		
		textPaint2.setColor(Color.parseColor("#FFFFFF"));

		float county = 0.0f;
		// The label moves further left of the bar's end when the rate has two or more digits: 26dp
		// for 10 and above, 16dp below.
		if(rate >= 10) {
			county = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, dm);
		}else {
			county = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
		}
		
		// The cast drops any fraction, and the label baseline sits 10 pixels below the centre
		// line.
		canvas.drawText((int)rate+"%", count - county, getHeight() / 2 + 10, textPaint2);
		
		// The two leading spaces offset each text line from the bar's end.
		drawMultiLineText("  "+stockName+"\n  "+stockCode, count, start, textPaint, canvas);
	}	
	
	// 画一段文字多行显示
	// text:画的文字 x:画的起始x坐标 y:起始y坐标 paint:画笔
	// canvas:画布
    void drawMultiLineText(String text, float x, float y, Paint paint, Canvas canvas) {
    	 String[] lines = text.split("\n");// 先用\n把字符串分割成多行字符串。
    	    float textHeight = -paint.ascent() + paint.descent();// 获得行高
    	    // 判断画笔类型，是否需要加上画笔的粗细
    	    if (paint.getStyle() == Paint.Style.FILL_AND_STROKE
    	            || paint.getStyle() == Paint.Style.STROKE) {
    	        textHeight += paint.getStrokeWidth();
    	    }
    	    // 画多行字符串，每次将起始y坐标增加textHeight就可以画多行的字符串啦。
    	    for (int i = 0; i < lines.length; i++) {
    	        canvas.drawText(lines[i], x, y + i * textHeight, paint);
    	    }
    }
	    
    public TextPaint myTextPaint(){
    	// Bold grey 10sp paint for the name and code lines, created anew on each call.
    	TextPaint tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
    	float tss = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,getResources().getDisplayMetrics());
    	tp.setTextSize(tss);
    	tp.setTypeface(Typeface.DEFAULT_BOLD);
    	tp.setColor(Color.parseColor("#666666"));
    	return tp;
    }
    
    public TextPaint myTextWhitePaint(){
    	TextPaint tp = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
    	float tss = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,getResources().getDisplayMetrics());
    	tp.setTextSize(tss);
    	tp.setTypeface(Typeface.DEFAULT);
    	tp.setColor(Color.parseColor("#FFFFFF"));
    	return tp;
    }

}
