/*
 * A TreeSet whose add an optional listener can veto; when the set's ordering finds an equal
 * element already present, the new object replaces it.
 */
package com.cyvivio.app.main.market.chart.utils;

import java.util.TreeSet;

public class ReWriteTreeSet<T> extends TreeSet<T> {

    private OnAddListener<T> mListener = null;

    @Override
    public boolean add(T o) {
        if (mListener != null && !mListener.isAdd(o)) {
            return false;
        }
        // Plain TreeSet.add keeps the old element and returns false; removing it first stores the
        // new object and makes add return true.
        if (contains(o)) {
            remove(o);
        }
        return super.add(o);
    }

    public void setOnAddListener(OnAddListener<T> listener){
        mListener = listener;
    }

    public interface OnAddListener<E>{
        boolean isAdd(E e);
    }
}
