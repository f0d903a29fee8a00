/*
 * initContentView disables every desktop alert button and checks the phone switch from
 * FutureIndexCache. initContentData then attaches listeners and queries the server, and the
 * returned FiwSwitchBean re-checks all three groups. Because the phone-switch listener is already
 * attached at that point, the server's enableMobileTone value is also written to the cache.
 * onPause maps the checked buttons back to numbers and sends them, but skips this while either
 * desktop group has nothing checked.
 */
package com.cyvivio.app.main.market.feature;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.market.feature.entity.FiwSwitchBean;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexCache;
import com.cyvivio.app.main.market.feature.presenter.FutureIndexPresenter;
import com.velvono.common.Callback;
import com.velvono.common.UpdatableAdapter;

import java.util.List;

/**
 * Settings for future index alerts. The desktop alert method and tone are shown read-only from the
 * server, while the phone sound switch can be edited and is cached locally. Everything is sent
 * back to the server on pause once the server values have been shown.
 */
public class FutureIndexTriggerActivity extends AppBaseActivity {
    private RadioGroup pcTriggerGroup, pcSoundGroup, phoneSoundSwitchGroup;
    private RadioButton pcTriggerTypeRb2;
    private RadioButton pcSoundRb2, pcSoundRb3, phoneSoundSwitchRb2;

    public static void start(Context context, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        AppBaseActivity.start(context, true, bundle, FutureIndexTriggerActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_future_index_trigger;
    }

    @Override
    protected void initContentView(View contentView) {
        setSectionTitle(contentView, R.id.fit_title_layout1_id, R.string.future_trigger_section1_title);
        setSectionTitle(contentView, R.id.fit_title_layout2_id, R.string.future_trigger_section2_title);
        pcTriggerGroup = contentView.findViewById(R.id.fit_trigger_pc_sound_type_layout_id);
        pcSoundGroup = contentView.findViewById(R.id.fit_trigger_sound_type_layout_id);
        phoneSoundSwitchGroup = contentView.findViewById(R.id.fit_trigger_phone_sound_type_layout_id);

        RadioButton pcTriggerTypeRb1 = contentView.findViewById(R.id.fit_trigger_pc_sound_type1_id);
        pcTriggerTypeRb2 = contentView.findViewById(R.id.fit_trigger_pc_sound_type2_id);

        RadioButton pcSoundRb1 = contentView.findViewById(R.id.fit_trigger_sound_type1_id);
        pcSoundRb2 = contentView.findViewById(R.id.fit_trigger_sound_type2_id);
        pcSoundRb3 = contentView.findViewById(R.id.fit_trigger_sound_type3_id);

        // Disabled buttons can't be toggled by the user; they are only checked from code in
        // initDefaultSetting.
        pcSoundRb1.setEnabled(false);
        pcSoundRb2.setEnabled(false);
        pcSoundRb3.setEnabled(false);
        pcTriggerTypeRb1.setEnabled(false);
        pcTriggerTypeRb2.setEnabled(false);

        phoneSoundSwitchRb2 = contentView.findViewById(R.id.fit_trigger_phone_sound_type2_id);
        // The cached phone switch is shown first. No listener is attached yet, so this check
        // writes nothing back to the cache.
        boolean isTurnOn = FutureIndexCache.readSoundSwitch(mActivity);
        phoneSoundSwitchGroup.check(isTurnOn ? R.id.fit_trigger_phone_sound_type1_id :
                R.id.fit_trigger_phone_sound_type2_id);
    }

    private void setSectionTitle(View contentView, int itemViewId, int resId) {
        View view = contentView.findViewById(itemViewId);
        TextView textView = view.findViewById(R.id.fis_item_title_id);
        textView.setText(resId);
    }

    @Override
    protected void initContentData() {
        pcTriggerGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });

        pcSoundGroup.setOnCheckedChangeListener((group, checkedId) -> {
        });

        // The cache is updated on every change of the phone switch, including the check made by
        // initDefaultSetting.
        phoneSoundSwitchGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if(R.id.fit_trigger_phone_sound_type1_id == checkedId) {
                FutureIndexCache.writeSoundSwitch(mActivity, true);
            }else if(R.id.fit_trigger_phone_sound_type2_id == checkedId) {
                FutureIndexCache.writeSoundSwitch(mActivity, false);
            }
        });

        // Listeners are set before the query, so the server's phone value also reaches the cache.
        querySwitchState((bean, code, message) -> initDefaultSetting(bean));
    }

    private void initDefaultSetting(FiwSwitchBean bean) {
        // A warningMethod of 2 selects the second button, and any other value selects the first.
        // warningTone 2 and 3 select the second and third buttons, and anything else the first.
        // enableMobileTone 2 selects the second phone button (cached as off), and anything else
        // the first.
        pcTriggerGroup.check(bean.warningMethod == 2 ? R.id.fit_trigger_pc_sound_type2_id :
                R.id.fit_trigger_pc_sound_type1_id);

        int check;
        if(bean.warningTone == 2) {
            check = R.id.fit_trigger_sound_type2_id;
        }else if(bean.warningTone == 3) {
            check = R.id.fit_trigger_sound_type3_id;
        }else {
            check = R.id.fit_trigger_sound_type1_id;
        }
        pcSoundGroup.check(check);
        phoneSoundSwitchGroup.check(bean.enableMobileTone == 2 ? R.id.fit_trigger_phone_sound_type2_id
                : R.id.fit_trigger_phone_sound_type1_id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so leaving the screen or moving it to the background sends the
        // current state.
        saveSwitchState();
    }

    private void querySwitchState(Callback<FiwSwitchBean> callback) {
        FutureIndexPresenter presenter = new FutureIndexPresenter();
        presenter.querySwitchState(new UpdatableAdapter<FiwSwitchBean>() {
            @Override
            public void onUpdateDataList(List<FiwSwitchBean> list, int code, String message) {
                // Only the first element is used. The callback is moved to the UI thread because
                // it checks radio buttons.
                FiwSwitchBean bean = list.get(0);
                runOnUiThread(() -> {
                    if(callback != null) {
                        callback.nextStep(bean, code, message);
                    }
                });
            }
        });
    }

    private void saveSwitchState() {
        // initDefaultSetting is the only code here that checks the desktop groups, so the save
        // waits until the server values have been shown.
        if(pcTriggerGroup.getCheckedRadioButtonId() == View.NO_ID
                || pcSoundGroup.getCheckedRadioButtonId() == View.NO_ID) {
            return;
        }
        // These mappings are the inverse of initDefaultSetting: the second button gives 2, the
        // third gives 3, and anything else gives 1.
        int warningMethod = pcTriggerTypeRb2.isChecked() ? 2 : 1;
        int warningTone = pcSoundRb2.isChecked() ? 2 : (pcSoundRb3.isChecked() ? 3 : 1);
        int enableMobileTone = phoneSoundSwitchRb2.isChecked() ? 2 : 1;
        FutureIndexPresenter presenter = new FutureIndexPresenter();
        // Success is silent; an empty or error reply toasts the server message.
        presenter.saveSwitchState(warningMethod, warningTone, enableMobileTone, new UpdatableAdapter<String>() {
            @Override
            public void onUpdateDataList(List<String> list, int code, String message) { }

            @Override
            public void onUpdateEmptyList(String message) {
                toast(message);
            }

            @Override
            public void onUpdateError(int code, String message) {
                toast(message);
            }
        });

    }
}
