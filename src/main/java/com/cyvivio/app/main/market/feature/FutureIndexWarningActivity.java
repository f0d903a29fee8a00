/*
 * Hosts the future-index warning screen. It has two tabs, a settings page and a signal-record
 * page, and each is a fragment added on first use inside a ViewSwitcher. It also has an on/off
 * switch for the warning. On start it queries the current config through FutureIndexPresenter and
 * passes the result to nextStep, which stores a code and sets the switch. User taps on the switch
 * go to onSaveSwitch, which calls enableWarning or disableWarning and sends the outcome back
 * through nextStep. nextStepCode is shared state that decides whether a change to the switch made
 * by code starts another save. The right title text opens the trigger-setting screen.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.feature.entity.FiwSettingBean;
import com.cyvivio.app.main.market.feature.fragment.FutureIndexSettingFragment;
import com.cyvivio.app.main.market.feature.fragment.FutureIndexSignalRecordFragment;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexPresenter;
import com.cyvivio.app.widget.UnderlineTextView;
import com.cyvivio.common.AppUtil;
import com.velvono.common.Callback;
import com.velvono.common.UpdatableAdapter;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import java.util.List;

public class FutureIndexWarningActivity extends AppBaseActivity implements Callback<Object> {
    /**
     * Tab constants passed to start; FIW_SETTING selects the settings tab and FIW_SIGNAL the
     * signal-record tab.
     */
    public static final int FIW_SETTING = 0;
    public static final int FIW_SIGNAL = 1;
    private Switch mSwitch;
    private UnderlineTextView mSettingTitleView;
    private UnderlineTextView mSignalTitleView;
    private TextView mSignalTitleMarkView;
    private ViewSwitcher mViewSwitcher;
    /**
     * Count shown on the signal tab badge. It is restored from the "arg" extra and reset to 0 once
     * the signal tab is opened.
     */
    private int pushCount = 0;
    private int type = 0;
    /**
     * Last code passed to nextStep. The checked-change listener saves only while it is 1, so
     * switch updates that come from save results (code 0), an empty config (-1) or errors do not
     * start another save.
     */
    private int nextStepCode = 0;

    public static void start(Context context, int type) {
        String title = UIUtils.getString(context, R.string.future_index_warning2);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("arg", FIW_SETTING);
        // Any type other than the two tab constants falls back to the settings tab; for example, 5
        // becomes FIW_SETTING.
        if (type != FIW_SETTING && type != FIW_SIGNAL) {
            type = FIW_SETTING;
        }
        bundle.putInt("type", type);
        start(context, true, bundle, FutureIndexWarningActivity.class);
    }

    @Override
    protected void readBundle(Bundle saveBundle) {
        super.readBundle(saveBundle);
        // Without a bundle both fields keep their defaults of 0, so the settings tab opens with a
        // count of zero.
        if (saveBundle != null) {
            pushCount = saveBundle.getInt("arg", 0);
            type = saveBundle.getInt("type", 0);
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_future_index_warning;
    }

    @Override
    protected void initContentView(View view) {
        mSwitch = view.findViewById(R.id.fiw_switch_id);
        mSettingTitleView = view.findViewById(R.id.fiw_setting_id);
        mSignalTitleView = view.findViewById(R.id.fiw_signal_record_id);
        mSignalTitleMarkView = view.findViewById(R.id.fiw_signal_record_mark_id);
        mViewSwitcher = view.findViewById(R.id.fiw_container_id);
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText(R.string.future_trigger_setting);

        // Fires on user taps. By then the switch has already toggled, so isChecked is the new
        // state to save.
        mSwitch.setOnClickListener(v -> receiveSwitchStateAndSave(mSwitch.isChecked()));

        // Also fires when nextStep calls setChecked and the state actually changes. The
        // nextStepCode guard lets only code 1 lead to a save here.
        mSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (nextStepCode == 1) {
                receiveSwitchStateAndSave(isChecked);
            }
        });
    }

    @Override
    protected void initContentData() {
        mSettingTitleView.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                checkUnderlineTextView(true);
            }
        });

        AvoidDoubleClickListener signalClickListener = new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View v) {
                checkUnderlineTextView(false);
            }
        };

        mSignalTitleView.setOnClickListener(signalClickListener);
        mSignalTitleMarkView.setOnClickListener(signalClickListener);

        // The count badge starts hidden even though its text is filled in.
        mSignalTitleMarkView.setVisibility(View.INVISIBLE);
        mSignalTitleMarkView.setText(String.valueOf(pushCount));

        // Opens the tab chosen by the type extra; true selects settings.
        checkUnderlineTextView(type == FIW_SETTING);

        runOnUiThread(() -> {
            int start = UIUtils.getColorByAttr(mActivity, R.attr.underline_default_start);
            int end = UIUtils.getColorByAttr(mActivity, R.attr.underline_default_end);
            mSettingTitleView.setShader(start, end);
            mSignalTitleView.setShader(start, end);
        });
        FutureIndexPresenter presenter = new FutureIndexPresenter();
        presenter.queryFutureIndexConfig(presenter.getSessionCode(), new UpdatableAdapter<FiwSettingBean>() {
            @Override
            public void onUpdateDataList(List<FiwSettingBean> dataList, int nextStepCode, String message) {
                // Only the first bean is read. Its enabled flag drives the switch and the step
                // code from the query becomes nextStepCode.
                FiwSettingBean settingBean = dataList.get(0);
                runOnUiThread(() -> nextStep(settingBean.enabled, nextStepCode, message));
            }

            @Override
            public void onUpdateEmptyList(String message) {
                // No config means the switch is shown off, with code -1, so no save follows.
                runOnUiThread(() -> nextStep(false, -1, message));
            }

            @Override
            public void onUpdateError(int errorCode, String msg) {
                runOnUiThread(() -> nextStep(false, errorCode, msg));
            }
        });
    }



    @Override
    protected void onRightTextClicked() {
        FutureIndexTriggerActivity.start(this, getString(R.string.future_trigger_setting));
    }

    /**
     * true selects the settings tab and false the signal-record tab. In both branches the count
     * badge stays hidden.
     */
    private void checkUnderlineTextView(boolean checked) {
        if (checked) {
            underlineViewChecked(mSettingTitleView);
            underlineViewUnchecked(mSignalTitleView);
            mSignalTitleMarkView.setVisibility(View.INVISIBLE);
            mSignalTitleMarkView.setText(String.valueOf(pushCount));
            showWarningSettingFragment();
        } else {
            underlineViewChecked(mSignalTitleView);
            underlineViewUnchecked(mSettingTitleView);
            mSignalTitleMarkView.setVisibility(View.INVISIBLE);
            // Opening the signal records counts as reading them: the count is zeroed and a local
            // broadcast asks receivers to clear the red point.
            pushCount = 0;
            mSignalTitleMarkView.setText(String.valueOf(0));
            AppUtil.sendLocalBroadcast(FutureIndexWarningActivity.this,
                    "action.clear_fiwarn_push_red_point");
            showSignalRecordFragment();
        }
    }

    private void underlineViewChecked(UnderlineTextView view) {
        view.setUnderlineVisible(true);
        int color = UIUtils.getColorByAttr(this, R.attr.future_index_tab_checked);
        view.setTextColor(color);
    }

    private void underlineViewUnchecked(UnderlineTextView view) {
        view.setUnderlineVisible(false);
        int color = UIUtils.getColorByAttr(this, R.attr.future_index_tab_normal);
        view.setTextColor(color);
    }

    private void showWarningSettingFragment() {
        mViewSwitcher.setDisplayedChild(0);
        // The fragment is added only the first time and is found again by its tag, so switching
        // tabs back and forth keeps one instance. commitAllowingStateLoss lets the add go through
        // even after the activity state is saved.
        if (getSupportFragmentManager().findFragmentByTag("setting") == null) {
            FutureIndexSettingFragment fragment = new FutureIndexSettingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fiw_setting_fragment_id, fragment, "setting")
                    .commitAllowingStateLoss();
        }
    }

    private void showSignalRecordFragment() {
        mViewSwitcher.setDisplayedChild(1);
        if (getSupportFragmentManager().findFragmentByTag("signal") == null) {
            FutureIndexSignalRecordFragment fragment = new FutureIndexSignalRecordFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fiw_signal_record_fragment_id, fragment, "signal")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void nextStep(Object obj, int code, String message) {
        // Only Boolean payloads change anything. The code is stored before setChecked so that the
        // checked-change listener sees it.
        if (obj instanceof Boolean) {
            nextStepCode = code;
            mSwitch.setChecked((Boolean)obj);
        }
    }

    /**
     * 接收SwitchView开启与关闭信号，保存设置
     *
     * @param isChecked 开关
     */
    private void receiveSwitchStateAndSave(boolean isChecked) {
        onSaveSwitch(isChecked);
    }

    /**
     * 保存预警开关
     *
     * @param isChecked 开关
     */
    private void onSaveSwitch(boolean isChecked) {
        FutureIndexPresenter presenter = new FutureIndexPresenter();
        if (isChecked) {
            // On success (code 0) the switch is confirmed on. On any other code it is set back off
            // and the server message is shown. Passing code 0 keeps the resulting setChecked from
            // saving again.
            presenter.enableWarning(presenter.getSessionCode(), (result, code, msg) -> runOnUiThread(() -> {
                if (code == 0) {
                    CommonUtils.toast(FutureIndexWarningActivity.this, R.string.future_index_save_switch_on_success);
                    nextStep(true, 0, "");
                } else {
                    nextStep(false, 0, "");
                    CommonUtils.toast(mActivity, msg);
                }
            }));
        } else {
            // Mirror of the enable path: success keeps the switch off, and any failure turns it
            // back on and shows the message.
            presenter.disableWarning(presenter.getSessionCode(), (result, code, msg) -> runOnUiThread(() -> {
                if (code == 0) {
                    CommonUtils.toast(mActivity, R.string.future_index_save_switch_off_success);
                    nextStep(false, 0, "");
                } else {
                    nextStep(true, 0, "");
                    CommonUtils.toast(mActivity, msg);
                }
            }));
        }
    }

}
