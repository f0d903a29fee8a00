/*
 * Builds a stack of section views inside a caller-supplied container and passes data for each
 * section to subclasses. A subclass supplies createSectionLayout for each section and
 * updateContentView to fill the sections from a SparseArray. inflateSectionView must run first,
 * because it creates the views that findSectionLayoutByType later looks up by type. The listeners
 * and the spacing are read only when views are created, so set them before inflating.
 */
package com.cyvivio.app.main.market.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyvivio.R;
import com.cyvivio.app.widget.SectionLayout;
import com.cyvivio.common.BUtils;
import com.velvono.common.OnItemSelectedListener2;
import com.velvono.util.UIUtils;

import java.util.List;

/**
 * 股票栏目处理者.
 *
 */

public abstract class AbstractHandler<T> {
    /**
     * Bottom margin below each section, in pixels. It starts at 1 dp and is applied only by the
     * next inflateSectionView.
     */
    protected int mSpaceHeight = BUtils.dp2px(1);
    private final ViewGroup mContainer;
    private SectionLayout.OnExpandClickListener mOnExpandClickListener;
    protected View.OnClickListener mOnMoreClickListener;
    protected OnItemSelectedListener2<T> mOnItemSelectedListener;

    /**
     * Builds a Section of the given type whose title comes from the string resource titleId and
     * whose subtitle is always the "more" string.
     */
    static SectionLayout.Section getSection(Context context, int titleId, int type) {
        SectionLayout.Section section = new SectionLayout.Section(type);
        section.title = UIUtils.getString(context, titleId);
        section.subTitle = UIUtils.getString(context, R.string.more);
        return section;
    }

    /**
     * A null container is allowed; every method that uses it then does nothing or returns null or
     * false.
     */
    public AbstractHandler(ViewGroup container) {
        mContainer = container;
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void setOnItemSelectedListener2(OnItemSelectedListener2<T> listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnMoreClickListener(View.OnClickListener listener) {
        mOnMoreClickListener = listener;
    }

    public void setOnExpandClickListener(SectionLayout.OnExpandClickListener listener) {
        mOnExpandClickListener = listener;
    }

    /**
     * Rebuilds all children from scratch: one new layout per section, in list order, each full
     * width and wrap-content, with mSpaceHeight below it. An empty list leaves the container
     * empty; a null list leaves it untouched.
     */
    public final void inflateSectionView(Context context, List<SectionLayout.Section> list) {
        if (mContainer == null || list == null) {
            return;
        }
        mContainer.removeAllViews();
        for (SectionLayout.Section section : list) {
            SectionLayout<?> layout = createSectionLayout(context);
            layout.setSection(section);
            layout.setOnMoreClickListener(mOnMoreClickListener);
            layout.setOnExpandClickListener(mOnExpandClickListener);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.bottomMargin = mSpaceHeight;
            mContainer.addView(layout, layoutParams);
        }
    }

    /**
     * 更新Section View.
     *
     * @param listSparseArray 数据
     */
    public abstract void updateContentView(SparseArray<List<T>> listSparseArray);

    /**
     * 设置Section之间的间距, 单位dp.
     */
    public void setSpaceHeight(int space) {
        mSpaceHeight = BUtils.dp2px(space);
    }

    /**
     * 根据Section.type返回相应的Section Layout
     *
     * @param type Type
     * @return Section Layout.
     */
    public SectionLayout<?> findSectionLayoutByType(int type) {
        // Scans the children in order and returns the first match, or null. Every child must be a
        // SectionLayout whose tag holds its Section, or the casts throw.
        if (hasSectionLayout()) {
            int childCount = mContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                SectionLayout<?> child = (SectionLayout<?>) mContainer.getChildAt(i);
                SectionLayout.Section section = (SectionLayout.Section) child.getTag();
                if (section != null && type == section.getType()) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * 是否已创建SectionLayout.
     *
     * @return true-已创建
     */
    public boolean hasSectionLayout() {
        return mContainer != null && mContainer.getChildCount() > 0;
    }

    public ViewGroup getContainer() {
        return mContainer;
    }

    public final int[] keys(SparseArray<?> array) {
        return BUtils.keys(array);
    }

    protected abstract SectionLayout<?> createSectionLayout(Context context);
}
