/*
 * Settings screen with a notification switch backed by StatePreference, the current theme name,
 * links to the security, theme, about and protocol pages, a version check, and logout. The version
 * check takes one of two paths, chosen by AppManager.isUseUnifyAuthService. One path is the
 * VersionViewModel, whose LiveData result is observed in initData. The other is SetPresenter,
 * which reports back through showNewestVersion and hintUpdate. Both paths end either in an
 * UpgradeHelper dialog or in new text for tvUpdateInfo. The upgrade paths create
 * mPermissionHelper, and activity results are forwarded to it. A MessageEvent of type 1 restarts
 * the screen.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.base.APIConfig;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.base.BaseContainerActivity;
import com.cyvivio.app.main.launcher.VersionViewModel;
import com.cyvivio.app.main.launcher.upgrade.UpgradeHelper;
import com.cyvivio.app.main.market.quotation.CleanTimer;
import com.cyvivio.app.main.preference.Preferences;
import com.cyvivio.app.main.preference.StatePreference;
import com.cyvivio.app.main.user.activity.AboutUsActivity;
import com.cyvivio.app.main.user.activity.LoginActivity;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.userset.bean.VersionBean;
import com.cyvivio.app.main.userset.contract.SetContract;
import com.cyvivio.app.main.userset.presenter.SetPresenter;
import com.cyvivio.app.test.TestFunctionListActivity;
import com.cyvivio.app.widget.dialog.CommonDialog;
import com.cyvivio.app.widget.dialog.DialogManager;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.BUtils;
import com.cyvivio.common.JumpActivityPermissionHelper;
import com.cyvivio.common.ThemeUtil;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.util.AppManager;
import com.velvono.util.AvoidDoubleClickListener;
import com.velvono.util.CommonUtils;
import com.velvono.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetActivity extends BaseActivity implements SetContract.View, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "SetActivity";

    private Switch mNotifySwitch;

    private Button mExitLoginView;
    View layoutTheme,layoutSecurity;
    TextView tvThemeInfo;
    private TextView tvUpdateInfo;
    private View layoutUpdate;
    /**
     * Set through setPresenter in initData; it stays null before that, which is why the update
     * click checks it.
     */
    SetContract.Presenter presenter;
    /**
     * Created only by the upgrade-dialog paths; onActivityResult forwards results only while it is
     * non-null.
     */
    private JumpActivityPermissionHelper mPermissionHelper;
    private VersionViewModel versionViewModel;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_set;
    }

    @Override
    protected void initView() {
        setCenterTitle(R.string.set_center_title);
        setBtnBack();
        layoutTheme=findViewById(R.id.layout_theme);
        tvThemeInfo=findViewById(R.id.tv_theme_info);
        tvUpdateInfo=findViewById(R.id.tv_update_info);
        mNotifySwitch = findViewById(R.id.switch_notify_id);
        ((TextView)findViewById(R.id.tv_about_title)).setText(R.string.set_about_title);
        layoutUpdate=findViewById(R.id.layout_update);
        layoutSecurity=findViewById(R.id.layout_security);
        mExitLoginView = findViewById(R.id.exit_login_id);
        findViewById(R.id.layout_about).setOnClickListener(view -> AboutUsActivity.start(mActivity));

        StatePreference preference = Preferences.get().getStatePreference();
        // The switch is set before setClickListener registers the listener, so loading the saved
        // state never opens the confirmation dialog.
        mNotifySwitch.setChecked(preference.isNotifyOnline());
        setClickListener();
        setThemeInfo();

        //测试功能
        View tvQuoteServerTopDivide = findViewById(R.id.tv_quote_server_top_divide);
        View layoutQuoteServer = findViewById(R.id.layout_quote_server_title);
        View tvTestFuncTopDivide = findViewById(R.id.tv_test_func_top_divide);
        View layoutTestFunc = findViewById(R.id.layout_test_func_title);
        // The quote-server and test-function entries and their dividers are always hidden on this
        // screen.
        tvQuoteServerTopDivide.setVisibility(View.GONE);
        layoutQuoteServer.setVisibility(View.GONE);
        tvTestFuncTopDivide.setVisibility(View.GONE);
        layoutTestFunc.setVisibility(View.GONE);
    }

    private void openTestFunctionList(View view) {
        TestFunctionListActivity.start(mActivity);
    }

    private void openQuoteServerDialog(View view) {
        showQuoteServerDialog();
    }

    @Override
    protected void initData() {
        // The ViewModel is scoped to this activity, so it survives configuration changes.
        versionViewModel = new ViewModelProvider(this).get(VersionViewModel.class);
        setPresenter(new SetPresenter(this));
        // The observer is registered before the first request so that the result is delivered to
        // it.
        versionViewModel.getVersionRes().observe(this, result -> {
            int code = result.getCode();
            String message = result.getMessage();
            // 777 and 888 both open the upgrade dialog, with the force flag true only for 777. 999
            // shows a toast, 666 and 555 update the version text, and any other code shows its
            // message.
            if (code == 777 || code == 888) {
                mPermissionHelper = new JumpActivityPermissionHelper();
                // Always creates a new helper, replacing any earlier one; hintUpdate instead
                // reuses an existing helper.
                new UpgradeHelper(SetActivity.this).showUpgradeDialog((VersionBean) result.data, code == 777, mPermissionHelper);
            } else if (code == 999) {
                CommonUtils.toast(this, R.string.update_already_newest);
            } else if (code == 666) {
                String def = getString(R.string.update_has_new_version);
                tvUpdateInfo.setText(def + "v" + message);
            } else if (code == 555) {
                String def = getString(R.string.update_no_new_version);
                tvUpdateInfo.setText(def + "v" + APIConfig.getVersion());
            } else {
                showMessage(message);
            }
        });

        if (AppManager.INSTANCE.isUseUnifyAuthService()) {
            versionViewModel.getNewestVersion(true, false);
        } else {
            // On this path the results arrive through showNewestVersion and hintUpdate.
            presenter.getNewestVersion();
        }
    }

    private void showQuoteServerDialog() {
        StringBuilder sb = new StringBuilder();
        List<UrlConfigBean.Server> quoteServers = AccountUtil.getQuoteServers(this);
        sb
            .append(UIUtils.getString(this, R.string.set_quote_server_list)).append("\r\n");
        for (UrlConfigBean.Server server : quoteServers) {
            sb.append("☆").append("http://").append(server.getIp()).append(":").append(server.getHttpPort()).append("\r\n");
        }
        sb.append("\r\n")
            .append(UIUtils.getString(this, R.string.set_quote_server_curr))
            .append("\r\n")
            .append("★").append(AccountUtil.getQuotationUrl());
        DialogManager.showConfirmDialog(this, sb.toString(), UIUtils.getString(this, R.string.set_quote_server), null);
    }

    private void setThemeInfo() {
        // Converts the stored theme number into its display string.
        int themeConfig = ThemeUtil.getThemeConfig(SetActivity.this);
        String sthemeConfig = ThemeUtil.getThemeString(SetActivity.this,themeConfig);
        tvThemeInfo.setText(sthemeConfig);
    }

    private void setClickListener() {
        layoutSecurity.setOnClickListener(view->{
            Bundle bundle = new Bundle();
            // Opens the container activity with the key "account_security_setting" and an empty
            // bundle.
            BaseContainerActivity.Companion.start(this,"account_security_setting",bundle);
        });

        layoutTheme.setOnClickListener(view->{
            ThemeSetActivity.startActivity(SetActivity.this);
        });

        //服务条款
        findViewById(R.id.layout_user_protocol).setOnClickListener(v->{
            // Passing true hides the agree button on the protocol screen.
            ProtocolActivity.start(this, getString(R.string.about_us_service), true, ProtocolActivity.SERVICE_PROTOCOL);
        });

        //隐私政策
        findViewById(R.id.layout_privacy).setOnClickListener(v->{
            ProtocolActivity.start(this, getString(R.string.about_us_privacy), true, ProtocolActivity.PRIVACY_PROTOCOL);
        });

        layoutUpdate.setOnClickListener(v -> {
            if (AppManager.INSTANCE.isUseUnifyAuthService()) {
                versionViewModel.getNewestVersion(false,false);
            } else if (presenter != null) {
                presenter.getVersion();
            }
        });

        mNotifySwitch.setOnCheckedChangeListener(this);

        // Guests get INVISIBLE, which keeps the button's space in the layout, rather than GONE.
        mExitLoginView.setVisibility(AccountUtil.isGuest(this) ? View.INVISIBLE: View.VISIBLE);
        mExitLoginView.setOnClickListener(new AvoidDoubleClickListener() {
            @Override
            public void onAvoidDoubleClick(View view) {
                exit();
            }
        });
    }

    private void exit() {
        // Only the positive button logs out; any other button just closes the dialog.
        DialogManager.showConfirmDialog(this, BUtils.getString(R.string.exit_message), (((dialog, which, checkId) -> {
            if (which==DialogInterface.BUTTON_POSITIVE){
                logout();
            }
        })));
    }

    private void logout(){
        // Releases the timer, clears the account, then opens login. The finally block closes this
        // screen even if one of these steps throws.
        try {
            CleanTimer.staticRelease();
            AccountUtil.onLogout(this);
            LoginActivity.startActivity(this);
        }finally {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(MessageEvent event) {
        // For type 1, this instance finishes and a fresh one starts with the theme-switch
        // animations, so the whole screen is rebuilt. Every other type goes to the base handler.
        if(event.getType() == 1){
            finish();
            Intent intent = new Intent(this, SetActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.theme_switch_show, R.anim.theme_switch_hide);
        } else {
            super.onMessageEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an upgrade dialog creates the helper, so results are forwarded only after one was
        // shown.
        if (mPermissionHelper != null) {
            mPermissionHelper.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void setPresenter(SetContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String msg) {
        CommonUtils.showToast(this, msg);
    }

    /**
     * 显示最新版本
     */
    @Override
    public void showNewestVersion(String info, boolean hasNewVersion) {
        // Produces the same text as the 666 and 555 branches of the ViewModel observer.
        if (hasNewVersion) {
            String def = getString(R.string.update_has_new_version);
            tvUpdateInfo.setText(def + "v" + info);
        } else {
            String def = getString(R.string.update_no_new_version);
            tvUpdateInfo.setText(def + "v" + APIConfig.getVersion());
        }
    }

    /**
     *升级信息对话框*/
    @Override
    public void hintUpdate(VersionBean versionBean, boolean isForce, boolean isUpdate) {
        if (isUpdate) {
            // Reuses an existing helper instead of always replacing it.
            if (mPermissionHelper == null) {
                mPermissionHelper = new JumpActivityPermissionHelper();
            }
            new UpgradeHelper(SetActivity.this).showUpgradeDialog(versionBean, isForce, mPermissionHelper);
        } else {
            CommonUtils.toast(this, R.string.update_already_newest);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Switching off asks for confirmation while the switch already shows off.
        // setCancelable(false) forces a button choice.
        if (!isChecked) {
            CommonDialog.Builder dialog = new CommonDialog.Builder(mActivity)
                    .setTitle(R.string.subscribe_tips)
                    .setMessage(R.string.set_notify_desc)
                    .setCancelable(false)
                    .setListener((dialog1, which) -> {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            // The switch is already off, so setChecked(false) changes nothing and
                            // does not call this listener again.
                            mNotifySwitch.setChecked(false);
                            StatePreference preference = Preferences.get().getStatePreference();
                            preference.setNotifyOnline(false);
                            preference.write(mActivity);
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            // Switching back on calls this listener again with true, which takes
                            // the else branch and saves true.
                            mNotifySwitch.setChecked(true);
                        }
                        dialog1.dismiss();
                    });
            dialog.show();

        } else {
            // Switching on saves at once, without a dialog.
            StatePreference preference = Preferences.get().getStatePreference();
            preference.setNotifyOnline(true);
            preference.write(mActivity);
        }
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SetActivity.class));
    }
}
