/*
 * Left-column adapter whose item view is inflated from item_stock_quote_left. Subclasses fill each
 * row through the shared NameCodeHelper. The helper writes the name and code text, colours the
 * name with the adapter's current default item colour, and shows or hides the market mark icon.
 */
package com.cyvivio.app.widget.quote;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.common.BUtils;

/**
 * 第一列为“名称 + 代码 + 市场标记”的左列适配器；子类用 getHelper() 填值。
 */
public abstract class AbsSimpleLeftAdapter<T> extends LeftAdapter<T> {
    /**
     * One helper per adapter; as an inner class it reads this adapter's default item colour each
     * time a row is filled.
     */
    private final NameCodeHelper mHelper = new NameCodeHelper();

    public AbsSimpleLeftAdapter(Context context, IConvert<T> iConvert) {
        super(context, iConvert);
    }

    @Override
    protected View createConvertItemView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.item_stock_quote_left, null);
    }

    public NameCodeHelper getHelper() {
        return mHelper;
    }

    /**
     * 名称列的填值：title_id 名称、code_id 代码、mark_id 市场标记图标（无标记时隐藏）。
     */
    public class NameCodeHelper {

        public boolean handleItemView(View itemView, String name, String code, String mark) {
            TextView nameView = itemView.findViewById(dz.astock.huiyang.R.id.title_id);
            TextView codeView = itemView.findViewById(R.id.code_id);
            ImageView markView = itemView.findViewById(R.id.mark_id);
            // An empty or null name or code shows as "--".
            nameView.setText(TextUtils.isEmpty(name) ? "--" : name);
            nameView.setTextColor(getDefaultItemColor());
            codeView.setText(TextUtils.isEmpty(code) ? "--" : code);
            // A result of 0 from getMarkIcon means no icon, so the view is set to GONE and takes
            // no space.
            int icon = BUtils.getMarkIcon(mark);
            if (icon != 0) {
                markView.setImageResource(icon);
                markView.setVisibility(View.VISIBLE);
            } else {
                markView.setVisibility(View.GONE);
            }
            return true;
        }

        public boolean handleItemView(View itemView, String name, String code, String mark, float nameTextSizeSp) {
            // Fills the row first, then overrides only the name's text size, in sp.
            boolean handled = handleItemView(itemView, name, code, mark);
            TextView nameView = itemView.findViewById(dz.astock.huiyang.R.id.title_id);
            nameView.setTextSize(nameTextSizeSp);
            return handled;
        }

        /** 名称与代码区域的内边距 */
        public void setNameCodePadding(View itemView, int left, int top, int right, int bottom) {
            // Falls back to padding the whole item view when the layout has no
            // left_root_layout_id.
            View layout = itemView.findViewById(R.id.left_root_layout_id);
            (layout != null ? layout : itemView).setPadding(left, top, right, bottom);
        }
    }
}
