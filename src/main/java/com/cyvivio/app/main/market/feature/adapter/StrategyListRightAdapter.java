/*
 * Renders the right-hand cells of a strategy list. The adapter's handleConvertItemView turns the
 * view's tag into a column index and delegates to the static SimpleRightAdapterHelper, which takes
 * the context and TextView as arguments and holds no adapter reference. The helper writes text and
 * colour for columns 1–4. It then blurs the text unless SubscribeUtils reports permission value 1
 * for "hyzx".
 */
package com.cyvivio.app.main.market.feature.adapter;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.feature.entity.SjStrategyData;
import com.cyvivio.app.widget.quote.AbsSimpleRightAdapter;
import com.cyvivio.app.widget.quote.IConvert;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.SubscribeUtils;
import com.velvono.util.DateTimeUtils;
import com.velvono.util.QuoteUtils;
import com.velvono.util.UIUtils;

public class StrategyListRightAdapter extends AbsSimpleRightAdapter<SjStrategyData> {
    private SimpleRightAdapterHelper mSymbolHelper = new SimpleRightAdapterHelper();

    public StrategyListRightAdapter(Context context, IConvert<SjStrategyData> iConvert) {
        super(context, iConvert);
    }

    @Override
    protected boolean handleConvertItemView(View view, int position, SjStrategyData data, String tag) {
        TextView textView = (TextView) view;
        textView.setTextSize(getDefaultTextSize());

        int index = getIndexByTitle(tag);
        // The adapter's colour attribute is copied into the helper on every call, so the helper
        // always uses the adapter's current value.
        mSymbolHelper.defaultItemAttrColor = getDefaultItemColorAttr();
        return mSymbolHelper.handleConvertItemView(mContext, textView, index, data);
    }

    protected float getDefaultTextSize(){
        return 14;
    }

    public static class SimpleRightAdapterHelper {
        /**
         * A value of 0 here is replaced by quote_list_item_title when the colour is applied.
         */
        int defaultItemAttrColor = R.attr.quote_list_item_title;

        public boolean handleConvertItemView(Context context, TextView textView, int index, SjStrategyData data) {
            int attrColor = defaultItemAttrColor;
            textView.setTextColor(BUtils.getColorByAttr(context, attrColor == 0 ? R.attr.quote_list_item_title : attrColor));

            // The change from getChang is divided by the last close to give a fraction. For
            // example, a change of 0.5 on a last close of 10 gives 0.05, which column 1 shows as a
            // signed percentage. A last close of 0 yields an infinite or NaN value.
            double pctKey = QuoteUtils.getChang(data.getPrice(), data.getLastClose()) / data.getLastClose();
            // The colour follows pctKey, with strategy_ai_list_other_text passed as the fallback
            // attribute.
            int themeColorByPctKey = BUtils.getColor(context, pctKey, R.attr.strategy_ai_list_other_text);
            textView.setTextSize(14);
            // Columns 1–3 use the change-based colour. Column 4 keeps the default colour and shows
            // only the date on two lines. Any other index keeps the colour and size but leaves the
            // text unchanged.
            switch (index) {
                case 1: {
                    textView.setText(QuoteUtils.getPercentWithSign(pctKey, 2));
                    textView.setTextColor(themeColorByPctKey);
                }
                break;
                case 2: {
                    textView.setTextColor(themeColorByPctKey);
                    textView.setText(QuoteUtils.getPrice(data.getPrice(), 2));
                }
                break;
                case 3: {
                    textView.setTextColor(themeColorByPctKey);
                    textView.setText(QuoteUtils.getPrice(data.getHitPrice(), 2));
                }
                break;
                case 4: {
                    textView.setText(DateTimeUtils.formatDate(data.getHitTime(),
                            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
                    textView.setLines(2);
                }
                break;
            }
            //模糊处理
            int subScribe = SubscribeUtils.getFunPermission(context,"hyzx");
            // The permitted branch clears the filter because a recycled TextView would otherwise
            // keep the blur from an earlier row. The blurred branch switches to a software layer,
            // since BlurMaskFilter is not drawn under hardware acceleration.
            if (subScribe == 1) {
                textView.getPaint().setMaskFilter(null);
            } else {
                float blurStr = UIUtils.dp2px(context, 5);
                textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                BlurMaskFilter maskFilter = new BlurMaskFilter(blurStr, BlurMaskFilter.Blur.NORMAL);
                textView.getPaint().setMaskFilter(maskFilter);
            }
            // Returning true reports that the view was fully handled.
            return true;
        }
    }
}
