/*
 * Drives a row of four filter tabs (type, publisher, expiry and more conditions) that share one
 * FrameLayout panel, which holds one dropdown or the more-conditions view at a time. A click
 * toggles the tab's underline: when it turns on, the panel is filled and shown; when it turns off,
 * the panel is hidden. checkOthers then clears the other tabs. Choosing an item stores the label,
 * collapses the panel and calls performCallback. That method turns the stored labels into numeric
 * codes on the shared WarrantParameter and passes it to the one registered callback.
 */
package com.cyvivio.app.main.market.hkstock.warrant.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.cyvivio.R;
import com.cyvivio.app.main.market.quotation.WarrantParameter;
import com.cyvivio.app.main.market.widget.DropDownViewHelper;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.common.BUtils;
import com.velvono.common.Callback;
import com.velvono.common.OnItemSelectedListener;
import com.velvono.util.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConditionHelper {

    /**
     * This is the number of tabs. Indices 0 to 3 map to type, publisher, overdue and filtrate in
     * mList order, and click, check and getDefaultString all depend on these indices.
     */
    private static final int COUNT = 4;

    private final Context mContext;
    private final FrameLayout mConditionLayout;
    /**
     * One instance is changed in place by getWarrantParameter and copyMoreCondition and handed to
     * every callback.
     */
    private final WarrantParameter mParameter;

    private final UnderlineTextView mTypeView;
    private final UnderlineTextView mPublisherView;
    private final UnderlineTextView mOverdueView;
    private final UnderlineTextView mFiltrateView;

    private final List<UnderlineTextView> mList;

    /**
     * These hold the selected labels and stay null until the user picks something; getTypeByName
     * turns null into 5 and getEndDateByDate turns null into 1.
     */
    private String mType;
    private String mPublisher;
    private String mOverdue;

    /**
     * Only one callback is held, and addSearchCallback replaces any earlier one.
     */
    private Callback<WarrantParameter> mCallback;

    ConditionHelper(Context context, View view, FrameLayout layout) {
        mContext = context;
        mConditionLayout = layout;
        mParameter = new WarrantParameter();

        mTypeView = view.findViewById(R.id.type_id);
        mPublisherView = view.findViewById(R.id.publisher_id);
        mOverdueView = view.findViewById(R.id.overdue_id);
        mFiltrateView = view.findViewById(R.id.filtrate_id);

        // The order in which tabs are added must match the indices 0 to 3 used throughout this
        // class.
        mList = new ArrayList<>(COUNT);
        mList.add(mTypeView);
        mList.add(mPublisherView);
        mList.add(mOverdueView);
        mList.add(mFiltrateView);

        int startColor = UIUtils.getColorByAttr(context, R.attr.underline_default_start);
        int endColor = UIUtils.getColorByAttr(context, R.attr.underline_default_end);

        mTypeView.setShader(startColor, endColor);
        mPublisherView.setShader(startColor, endColor);
        mOverdueView.setShader(startColor, endColor);
        mFiltrateView.setShader(startColor, endColor);

        setOnClickListener();
    }

    private void setOnClickListener() {
        mTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTypeClicked(mTypeView);
            }
        });

        mPublisherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublisherClicked(mPublisherView);
            }
        });

        mOverdueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOverdueClicked(mOverdueView);
            }
        });

        mFiltrateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFiltrateClicked(mFiltrateView);
            }
        });
    }

    private void onTypeClicked(final UnderlineTextView tv) {
        // Index 0 is the type tab; the current mType is passed along as the dropdown's selected
        // value.
        click(tv, 0, getTypeList(), mType, new OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(View view, String item, int position) {
                mConditionLayout.setVisibility(View.GONE);
                mType = item;
                clickItem(tv, item, position, R.string.type);
                performCallback();
            }
        });
        // This runs after click, so other tabs lose their underline and get recoloured however
        // this tab's toggle went.
        checkOthers(0);
    }

    private void onPublisherClicked(final UnderlineTextView tv) {
        click(tv, 1, getPublisherList(), mPublisher, new OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(View view, String item, int position) {
                mConditionLayout.setVisibility(View.GONE);
                mPublisher = item;
                clickItem(tv, item, position, R.string.publisher);
                performCallback();
            }
        });
        checkOthers(1);
    }

    private void onOverdueClicked(final UnderlineTextView tv) {
        click(tv, 2, getOverdueList(), mOverdue, new OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(View view, String item, int position) {
                mConditionLayout.setVisibility(View.GONE);
                mOverdue = item;
                clickItem(tv, item, position, R.string.overdue);
                performCallback();
            }
        });
        checkOthers(2);
    }

    private void onFiltrateClicked(final UnderlineTextView tv) {
        mConditionLayout.removeAllViews();
        // Same toggle as in click: if the underline was already showing, this click closes the
        // panel.
        check(3, !tv.isUnderlineVisible());

        if (tv.isUnderlineVisible()) {
            MoreConditionViewHelper helper = new MoreConditionViewHelper();
            helper.inflate(mContext, mConditionLayout, mParameter);
            helper.addCallback(new Callback<WarrantParameter>() {
                @Override
                public void nextStep(WarrantParameter warrantParameter, int resultCode, String message) {
                    // The returned settings are merged into the shared parameter before the
                    // callback fires.
                    mParameter.copyMoreCondition(warrantParameter);
                    performCallback();

                    mConditionLayout.setVisibility(View.GONE);
                    mConditionLayout.removeAllViews();

                    // Both branches show the same filtrate label, so only the colour differs:
                    // position 1 keeps the checked colour while more settings are active, and 0
                    // resets to normal.
                    int position = 1;
                    if (!mParameter.hasMoreSettings()) {
                        position = 0;
                    }
                    String defaultName = UIUtils.getString(mContext, R.string.filtrate);
                    clickItem(tv, defaultName, position, R.string.filtrate);
                    tv.setUnderlineVisible(false);
                    // getDefaultString(3) is null while more settings exist, so checkItem keeps
                    // the checked colour; without them, the label matches and the colour goes back
                    // to normal.
                    checkItem(tv, getDefaultString(3));
                }
            });

            mConditionLayout.setVisibility(View.VISIBLE);
            tv.setTextColor(UIUtils.getColorByAttr(mContext, R.attr.market_hk_warrant_underline_checked));
        } else {
            mConditionLayout.setVisibility(View.GONE);
            checkItem(tv, getDefaultString(3));
        }

        checkOthers(3);
    }

    private void click(final UnderlineTextView tv, int index,
                       final List<String> list, String position,
                       final OnItemSelectedListener<String> listener) {
        mConditionLayout.removeAllViews();
        // The current underline state is inverted. Example: hidden goes to visible, the dropdown
        // is built and the panel is shown; a second click hides it and the else branch runs.
        check(index, !tv.isUnderlineVisible());

        if (tv.isUnderlineVisible()) {
            DropDownViewHelper helper = new DropDownViewHelper();
            // The stored selection string goes in through the parameter named position.
            helper.inflate(mContext, mConditionLayout, list, position);
            helper.setOnItemSelectedListener(listener);

            mConditionLayout.setVisibility(View.VISIBLE);
            tv.setTextColor(UIUtils.getColorByAttr(mContext, R.attr.market_hk_warrant_underline_checked));
        } else {
            mConditionLayout.setVisibility(View.GONE);
            // On close, the tab is recoloured by comparing its text with its default title.
            checkItem(mList.get(index), getDefaultString(index));
        }
    }

    private void check(int index, boolean checked) {
        // Indexes outside 0 to 3 are ignored.
        if (index >= 0 && index < COUNT) {
            mList.get(index).setUnderlineVisible(checked);
        }
    }

    /**
     * Public, and called after each tab click with that tab's index; every other tab loses its
     * underline and is recoloured against its default title.
     */
    public void checkOthers(int index) {
        for (int i = 0; i < COUNT; ++i) {
            if (i != index) {
                mList.get(i).setUnderlineVisible(false);
                checkItem(mList.get(i), getDefaultString(i));
            }
        }
    }

    private String getDefaultString(int index) {
        String value = null;
        switch (index) {
            case 0:
                value = UIUtils.getString(mContext, R.string.type);
                break;
            case 1:
                value = UIUtils.getString(mContext, R.string.publisher);
                break;
            case 2:
                value = UIUtils.getString(mContext, R.string.overdue);
                break;
            case 3:
                // Returns null while more settings exist, so in checkItem the filtrate tab never
                // matches its default and stays in the checked colour.
                value = mParameter.hasMoreSettings() ? null : UIUtils.getString(mContext, R.string.filtrate);
                break;
        }
        return value;
    }

    /**
     * TextUtils.equals accepts null, so a null default never equals the tab text and the checked
     * colour is kept.
     */
    private void checkItem(UnderlineTextView tv, String defaultString) {
        String str = tv.getText().toString();
        int colorId = R.attr.market_hk_warrant_underline_checked;

        if (TextUtils.equals(defaultString, str)) {
            colorId = R.attr.market_hk_warrant_underline_normal;
        }

        tv.setTextColor(UIUtils.getColorByAttr(mContext, colorId));
    }

    private void clickItem(final UnderlineTextView tv, String text, int position, int titleId) {
        mConditionLayout.removeAllViews();
        mConditionLayout.setVisibility(View.GONE);
        tv.setUnderlineVisible(false);

        // Position 0 resets the tab to its title in the normal colour; any other position shows
        // the chosen item in the checked colour. In the type and overdue lists, index 0 is the
        // "all" entry.
        if (position == 0) {
            int colorId = R.attr.market_hk_warrant_underline_normal;
            tv.setText(UIUtils.getString(mContext, titleId));
            tv.setTextColor(BUtils.getColorByAttr(mContext, colorId));
        } else {
            int colorId = R.attr.market_hk_warrant_underline_checked;
            tv.setText(text);
            tv.setTextColor(BUtils.getColorByAttr(mContext, colorId));
        }
    }

    private List<String> getTypeList() {
        List<String> list = new ArrayList<>(5);
        list.add(getString(R.string.warrant_type_all));
        list.add(getString(R.string.warrant_type_buy));
        list.add(getString(R.string.warrant_type_sell));
        list.add(getString(R.string.warrant_type_bull));
        list.add(getString(R.string.warrant_type_bear));
        return list;
    }

    /**
     * Mapping: buy is 1, sell 2, bull 3 and bear 4. Anything else, including the "all" label and a
     * null mType, becomes 5.
     */
    private int getTypeByName(String name) {
        int type = 0;
        if (getString(R.string.warrant_type_buy).equals(name)) {
            type = 1;
        } else if (getString(R.string.warrant_type_sell).equals(name)) {
            type = 2;
        } else if (getString(R.string.warrant_type_bull).equals(name)) {
            type = 3;
        } else if (getString(R.string.warrant_type_bear).equals(name)) {
            type = 4;
        } else {
            type = 5;
        }
        return type;
    }

    private List<String> getPublisherList() {
        return Arrays.asList(mContext.getResources().getStringArray(R.array.market_hk_warrant_publishers));
    }

    private List<String> getOverdueList() {
        List<String> list = new ArrayList<>(5);
        list.add(getString(R.string.warrant_end_date_all));
        list.add(getString(R.string.warrant_end_date_lt_3month));
        list.add(getString(R.string.warrant_end_date_3_6month));
        list.add(getString(R.string.warrant_end_date_6_12month));
        list.add(getString(R.string.warrant_end_date_gt_12month));
        return list;
    }

    /**
     * Mapping: under 3 months is 2, 3 to 6 months 3, 6 to 12 months 4 and over 12 months 5. The
     * "all" label, null or any other text becomes 1.
     */
    private int getEndDateByDate(String date) {
        int endDate = 1;
        if (getString(R.string.warrant_end_date_lt_3month).equals(date)) {
            endDate = 2;
        } else if (getString(R.string.warrant_end_date_3_6month).equals(date)) {
            endDate = 3;
        } else if (getString(R.string.warrant_end_date_6_12month).equals(date)) {
            endDate = 4;
        } else if (getString(R.string.warrant_end_date_gt_12month).equals(date)) {
            endDate = 5;
        }
        return endDate;
    }

    private String getString(int resId) {
        return mContext.getResources().getString(resId);
    }

    /**
     * This changes and returns the shared mParameter, so every reference handed out earlier sees
     * the new values.
     */
    public final WarrantParameter getWarrantParameter() {
        WarrantParameter warrant = mParameter;
        warrant.setType(getTypeByName(mType));
        warrant.setPublisher(mPublisher);
        warrant.setEndDate(getEndDateByDate(mOverdue));
        return warrant;
    }

    private void performCallback() {
        if (mCallback != null) {
            WarrantParameter warrant = getWarrantParameter();
            // The callback always gets result code 0 and an empty message.
            mCallback.nextStep(warrant, 0, "");
        }
    }

    public void addSearchCallback(Callback<WarrantParameter> callback) {
        mCallback = callback;
    }
}
