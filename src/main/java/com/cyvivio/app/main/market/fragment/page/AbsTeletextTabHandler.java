/*
 * Base for a tab view holder. The constructor inflates the subclass layout, lets initView bind it,
 * and tags the root with the handler so getView returns it. The IUpdatable callbacks are empty
 * defaults. showNoDataView toggles a message view that stays null unless initView assigns it, and
 * a tap on that message is forwarded to the callback.
 */
package com.cyvivio.app.main.market.fragment.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.app.main.market.quotation.entity.Symbol;
import com.cyvivio.common.listener.Callback;
import com.velvono.common.IUpdatable;
import com.velvono.util.AvoidDoubleClickListener;

import java.util.List;

public abstract class AbsTeletextTabHandler<T> implements IUpdatable<T> {

    protected Context mContext;
    protected TextView mNoDataView;
    private View mRootView;
    private Callback mCallback;

    /**
     * getTabResourceId and initView run from this constructor, before any subclass constructor
     * body, so fields set there are not yet assigned during initView.
     */
    AbsTeletextTabHandler(Context context) {
        mContext = context;
        inflate(context);
    }

    private void inflate(Context context) {
        //加载布局
        @SuppressLint("InflateParams")
        View view = LayoutInflater.from(context).inflate(getTabResourceId(), null);
        // If inflation gives no view, mRootView stays null and getView returns null.
        if (view != null) {
            initView(view);
            view.setTag(this);
            mRootView = view;
        }
    }

    abstract int getTabResourceId();
    abstract void initView(View tabView);

    public final View getView() {
        return mRootView;
    }

    @Override
    public void onUpdateDataList(List<T> list, int code, String errMsg) {

    }

    @Override
    public void onUpdateEmptyList(String msg) {

    }

    @Override
    public void onUpdateError(int code, String msg) {

    }

    public abstract void updateSymbol(Symbol symbol);

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void showNoDataView(int messageResId) {
        if (mNoDataView != null) {
            // A zero or negative id hides the view and removes its click handler; a positive id
            // sets the text and shows it.
            if (messageResId <= 0) {
                mNoDataView.setVisibility(View.GONE);
                mNoDataView.setOnClickListener(null);
            } else {
                mNoDataView.setText(messageResId);
                mNoDataView.setVisibility(View.VISIBLE);
                mNoDataView.setOnClickListener(new AvoidDoubleClickListener() {
                    @Override
                    public void onAvoidDoubleClick(View v) {
                        // The callback is read at tap time, so setCallback may be called after the
                        // message is shown. It receives 0 and the displayed text.
                        if (mCallback != null) {
                            mCallback.nextStep(0, mNoDataView.getText().toString());
                        }
                    }
                });
            }
        }
    }
}
