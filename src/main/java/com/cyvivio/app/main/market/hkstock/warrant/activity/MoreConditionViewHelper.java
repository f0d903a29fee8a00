/*
 * Builds and runs a filter panel for warrant search conditions. inflate attaches the layout to the
 * given parent once, fills it from an incoming WarrantParameter, and wires the buttons. The
 * leverage radio group is kept in sync with mGGBLVValue as a code from 1 to 5, and
 * getIdByLeverageRatio maps a code back to a button. On submit, a new WarrantParameter is built
 * from the current widgets, and each range is checked to be in order. It then goes to the callback
 * set by addCallback, or a toast is shown. Submit does nothing until a callback has been added.
 */
package com.cyvivio.app.main.market.hkstock.warrant.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.main.market.hkstock.warrant.widget.LineView;
import com.cyvivio.app.main.market.quotation.WarrantParameter;
import com.velvono.common.Callback;
import com.velvono.util.UIUtils;
import com.velvono.widget.CustomToastView;

public class MoreConditionViewHelper {
    private View mRootView;
    private RadioGroup mGGBLVGroup;
    private TextView mGGBLVTitleView;
    private LineView mXSJLineView;
    private LineView mJHBLLineView;
    private LineView mHGBLVLineView;
    private LineView mYJLineView;
    private LineView mHSJLineView;
    private LineView mYSBFLineView;
    private Button mResetButton;
    private Button mSubmitButton;
    private Context mContext;

    /**
     * Receives the submitted parameter; stays null until addCallback, and while null the submit
     * button is a no-op.
     */
    private Callback<WarrantParameter> mCallback;
    /**
     * Leverage code: 1 to 4 match the four specific buttons, and 5 means the default button.
     */
    private int mGGBLVValue = 5;

    public void inflate(Context context, ViewGroup viewGroup, WarrantParameter param) {
        mContext = context;
        // Later calls are ignored, so the layout is never attached twice and the first parameter
        // given wins.
        if (mRootView == null) {
            // Because a non-null parent is passed, the layout is attached to viewGroup and the
            // parent itself is returned, so the lookups below search the whole parent.
            View rootView = LayoutInflater.from(context).inflate(R.layout.item_warrant_more_condition, viewGroup);
            mGGBLVTitleView = rootView.findViewById(R.id.warrant_ggblv_title_id);
            mGGBLVGroup = rootView.findViewById(R.id.warrant_ggblv_layout_id);
            mXSJLineView = rootView.findViewById(R.id.warrant_xsj_id);
            mJHBLLineView = rootView.findViewById(R.id.warrant_jhbl_id);
            mHGBLVLineView = rootView.findViewById(R.id.warrant_hgblv_id);
            mYJLineView = rootView.findViewById(R.id.warrant_yj_id);
            mHSJLineView = rootView.findViewById(R.id.warrant_hsj_id);
            mYSBFLineView = rootView.findViewById(R.id.warrant_ysbf_id);
            mResetButton = rootView.findViewById(R.id.warrant_reset_id);
            mSubmitButton = rootView.findViewById(R.id.warrant_submit_id);

            mXSJLineView.setTitle(R.string.warrant_xsj);
            mJHBLLineView.setTitle(R.string.warrant_jhbl);
            mHGBLVLineView.setTitle(R.string.warrant_hgblv);
            mYJLineView.setTitle(R.string.warrant_yj);
            mHSJLineView.setTitle(R.string.warrant_hsj);
            mYSBFLineView.setTitle(R.string.warrant_ysbf);

            // Both tip rows share one theme-resolved color, so they follow the current theme.
            int color = UIUtils.getColorByAttr(context, R.attr.market_hk_warrant_condition_more_tip);
            mHSJLineView.setTipTextAndColor(R.string.warrant_only_bull_bear, color, 10);
            mYSBFLineView.setTipTextAndColor(R.string.warrant_only_warrant, color, 10);
            mRootView = rootView;

            // Assigned directly because setup runs before setListener, so checking a button in
            // setup does not reach the checked-change listener yet.
            mGGBLVValue = param.getLeverageRatio();
            setup(param);
            setListener();
        }
    }

    private void setListener() {
        mGGBLVTitleView.setOnClickListener((v)->
                mGGBLVGroup.check(R.id.warrant_ggblv_default));
        // Any id other than the four known buttons becomes 5; for example, checking
        // warrant_ggblv_5_10mul gives 3.
        mGGBLVGroup.setOnCheckedChangeListener((group, checkedId)->{
            if (checkedId == R.id.warrant_ggblv_1mul) {
                mGGBLVValue = 1;
            } else if (checkedId == R.id.warrant_ggblv_1_5mul) {
                mGGBLVValue = 2;
            } else if (checkedId == R.id.warrant_ggblv_5_10mul) {
                mGGBLVValue = 3;
            } else if (checkedId == R.id.warrant_ggblv_10mul) {
                mGGBLVValue = 4;
            } else {
                mGGBLVValue = 5;
            }
        });
        mResetButton.setOnClickListener((v)->{
            // Checking the default button resets the leverage code to 5 through the checked-change
            // listener.
            mGGBLVGroup.check(R.id.warrant_ggblv_default);
            mXSJLineView.reset();
            mJHBLLineView.reset();
            mHGBLVLineView.reset();
            mYJLineView.reset();
            mHSJLineView.reset();
            mYSBFLineView.reset();
        });

        mSubmitButton.setOnClickListener((v)->{
            if (mCallback != null) {
                // Built anew on every press from what the widgets show, not by editing the
                // parameter given to inflate.
                WarrantParameter param = new WarrantParameter();
                param.setLeverageRatio(mGGBLVValue);
                param.setStrikePrice(mXSJLineView.getFirstValue(), mXSJLineView.getSecondValue());
                param.setWarrantInMarketPer(mJHBLLineView.getFirstValue(), mJHBLLineView.getSecondValue());
                param.setSubscriptionRate(mHGBLVLineView.getFirstValue(), mHGBLVLineView.getSecondValue());
                param.setPremium(mYJLineView.getFirstValue(), mYJLineView.getSecondValue());
                param.setRecycling(mHSJLineView.getFirstValue(), mHSJLineView.getSecondValue());
                param.setAmplitudeExplicate(mYSBFLineView.getFirstValue(), mYSBFLineView.getSecondValue());
                // Reads the line views again rather than the parameter just built.
                if (isParamsValid()) {
                    mCallback.nextStep(param, 0, "");
                } else {
                    CustomToastView.popToast(mContext, mContext.getString(R.string.error_params), 0);
                }
            }
        });
    }

    /**
     * A range fails only when both ends are non-zero and low exceeds high, so zero acts as an open
     * end: low 5, high 3 fails, while low 5, high 0 or low 0, high 3 passes.
     */
    private boolean isParamsValid() {
        if (!(mXSJLineView.getFirstValue()==0)
                && !(mXSJLineView.getSecondValue()==0)
                && (mXSJLineView.getFirstValue() > mXSJLineView.getSecondValue())) {
            return false;
        }
        if (!(mJHBLLineView.getFirstValue()==0)
                && !(mJHBLLineView.getSecondValue()==0)
                && (mJHBLLineView.getFirstValue() > mJHBLLineView.getSecondValue())) {
            return false;
        }
        if (!(mHGBLVLineView.getFirstValue()==0)
                && !(mHGBLVLineView.getSecondValue()==0)
                && (mHGBLVLineView.getFirstValue() > mHGBLVLineView.getSecondValue())) {
            return false;
        }

        if (!(mYJLineView.getFirstValue()==0)
                && !(mYJLineView.getSecondValue()==0)
                && (mYJLineView.getFirstValue() > mYJLineView.getSecondValue())) {
            return false;
        }

        if (!(mHSJLineView.getFirstValue()==0)
                && !(mHSJLineView.getSecondValue()==0)
                && (mHSJLineView.getFirstValue() > mHSJLineView.getSecondValue())) {
            return false;
        }

        if (!(mYSBFLineView.getFirstValue()==0)
                && !(mYSBFLineView.getSecondValue()==0)
                && (mYSBFLineView.getFirstValue() > mYSBFLineView.getSecondValue())) {
            return false;
        }
        return true;
    }

    private void setup(WarrantParameter param) {
        mGGBLVGroup.check(getIdByLeverageRatio(param.getLeverageRatio()));

        mXSJLineView.setValue(param.getStrikePriceLow(), param.getStrikePriceHigh());
        mJHBLLineView.setValue(param.getWarrantInMarketPerLow(), param.getWarrantInMarketPerHigh());
        mHGBLVLineView.setValue(param.getSubscriptionRateLow(), param.getSubscriptionRateHigh());
        mYJLineView.setValue(param.getPremiumLow(), param.getPremiumHigh());
        mHSJLineView.setValue(param.getRecyclingLow(), param.getRecyclingHigh());
        mYSBFLineView.setValue(param.getAmplitudeExplicateLow(), param.getAmplitudeExplicateHigh());
    }

    void addCallback(Callback<WarrantParameter> callback) {
        mCallback = callback;
    }

    /**
     * Reverse of the listener mapping; any other value, such as 0, 5 or a negative number, selects
     * the default button.
     */
    private int getIdByLeverageRatio(int leverageRatio) {
        switch (leverageRatio) {
            case 1:
                return R.id.warrant_ggblv_1mul;
            case 2:
                return R.id.warrant_ggblv_1_5mul;
            case 3:
                return R.id.warrant_ggblv_5_10mul;
            case 4:
                return R.id.warrant_ggblv_10mul;
            default:
                return R.id.warrant_ggblv_default;
        }
    }
}
