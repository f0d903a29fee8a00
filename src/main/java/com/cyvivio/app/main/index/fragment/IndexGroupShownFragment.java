/*
 * Shows one group of formulas as a vertical list. The attaching Context supplies the data provider
 * and the selection callback, and the Bundle arguments are passed through to IndexShownAdapter.
 */
package com.cyvivio.app.main.index.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvivio.app.base.BaseFragment;
import com.cyvivio.app.main.index.IIndexProvider;
import com.cyvivio.app.main.index.adapter.IndexShownAdapter;
import com.cyvivio.app.main.index.entity.Index;
import com.velvono.common.OnItemSelectedListener;

import dz.astock.huiyang.R;

public class IndexGroupShownFragment extends BaseFragment {

    private IIndexProvider mIndexProvider;

    private OnItemSelectedListener<Index> mCallback;
    private RecyclerView mRecyclerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the Context does not implement the interface, the cast fails and the field is set to
        // null instead of crashing, so the adapter then receives null.
        try {
            mIndexProvider = (IIndexProvider) context;
        } catch (Exception e) {
            mIndexProvider = null;
        }
        try {
            mCallback = (OnItemSelectedListener<Index>) context;
        } catch (Exception e) {
            mCallback = null;
        }
    }

    @Override
    protected void initLayout(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view_id);
    }

    @Override
    protected void initData() {
        // Without arguments no layout manager or adapter is set and the list stays empty. This
        // step relies on initLayout having already found mRecyclerView.
        final Bundle arguments = getArguments();
        if (arguments != null) {
            final String type = arguments.getString("type");
            // freeType defaults to 1 when "arg" is absent.
            final int freeType = arguments.getInt("arg", 1);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            final IndexShownAdapter adapter = new IndexShownAdapter(
                    getContext(), type, freeType, mIndexProvider, mCallback
            );
            mRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected int getLayoutResource() {
        return com.cyvivio.R.layout.fragment_index_group_shown;
    }
}
