/*
 * Configures a SectionLayout for hot-stock lists. After initialization it hides the header
 * decorations, expands the section and shows the bottom divider. updateView pushes data and the
 * current item listener into the first content child when that child is a StockHotLayout.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyvivio.app.entity.HotStock;
import com.cyvivio.app.widget.SectionLayout;
import com.cyvivio.app.widget.StockHotLayout;

import java.util.List;

public class HotSectionLayout extends SectionLayout<HotStock> {

    public HotSectionLayout(Context context) {
        super(context);
    }

    public HotSectionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HotSectionLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    @Override
    protected void afterInitialization() {
        // GONE removes the icon and divider from layout, while INVISIBLE keeps the mark's space.
        mIconView.setVisibility(GONE);
        mSectionDivideView.setVisibility(GONE);
        mMarkView.setVisibility(INVISIBLE);
        performExpandClick();
        hideFirstContentChild();
        showBottomDivideView();
    }

    /**
     * Does nothing for a null or empty list. mOnItemSelectedListener is copied onto the inner
     * layout at this moment, so a listener set after this call does not reach it until the next
     * update.
     */
    public void updateView(List<HotStock> list){
        if(list != null && list.size() > 0){
            View contentChild = getContentChild(0);
            if(contentChild instanceof StockHotLayout){
                StockHotLayout hotLayout = (StockHotLayout) contentChild;
                //update data
                hotLayout.updateView(list);
                hotLayout.setOnItemSelectedListener(mOnItemSelectedListener);
            }
        }
    }

    @Override
    protected boolean shutdownExpandingListener() {
        return true;
    }
}
