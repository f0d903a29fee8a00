/*
 * Lets the signed-in user edit either their nickname or their profile introduction on one screen,
 * chosen by an int "type" passed through start. initView shows the matching input block, and
 * initData fills it from the cached user info and wires the save paths. Saving goes either through
 * UserViewModel or through ModifyNickNamePresenter. Both paths end in modSuccess, which writes the
 * new text back into the cached UserInfoBean, persists it, posts a MessageEvent(3) on the default
 * EventBus and closes the screen.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.user.contract.ModifyNickNameContract;
import com.cyvivio.app.main.user.model.ModifyUserInfoModel;
import com.cyvivio.app.main.user.presenter.ModifyNickNamePresenter;
import com.cyvivio.app.main.user.viewmodel.UserViewModel;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.event.MessageEvent;
import com.cyvivio.util.AppManager;
import com.velvono.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

public class ModifyNickNameActivity extends BaseActivity implements ModifyNickNameContract.View{
    /**
     * Values of the "type" extra; anything other than TYPE_INTRODUCE is handled as the nickname
     * screen.
     */
    public static final int TYPE_NICKNAME = 1; //昵称，默认的
    public static final int TYPE_INTRODUCE = 2; //简介
    private EditText etInput;
    private ModifyNickNameContract.Presenter presenter;
    private LinearLayout ll_nick_name;
    private ConstraintLayout cl_introduction;
    private TextView tv_nick_name;
    private EditText et_introduction; //简介
    private TextView tv_tips;

    private UserViewModel userViewModel;
    private UserInfoBean userInfoBean;

    /**
     * Stays TYPE_NICKNAME unless readBundle finds a "type" entry.
     */
    private int type = TYPE_NICKNAME;


    /**
     * Puts the mode into the extras under "type", the key readBundle reads back.
     */
    public static void start(Context context, int type) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, ModifyNickNameActivity.class);
        bundle.putInt("type", type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_modify_nickname;
    }

    /**
     * A null bundle or a missing key leaves type at TYPE_NICKNAME.
     */
    @Override
    protected void readBundle(Bundle bundle) {
        if (bundle != null) {
            type = bundle.getInt("type", TYPE_NICKNAME);
        }
    }


    @Override
    protected void initView() {
        etInput = findViewById(R.id.et_input);
        et_introduction = findViewById(R.id.et_introduction);
        tv_nick_name = findViewById(R.id.tv_nick_name);
        tv_tips = findViewById(R.id.tv_tips);
        ll_nick_name = findViewById(R.id.ll_nick_name);
        cl_introduction = findViewById(R.id.cl_introduction);
        setBtnBack();
        // Only one of the two input blocks is visible at a time. The other stays in the layout and
        // still answers findViewById, which is why setClickListener can read both fields.
        if (type == TYPE_INTRODUCE) {
            ll_nick_name.setVisibility(View.GONE);
            cl_introduction.setVisibility(View.VISIBLE);
            setCenterTitle("我的简介");
        } else {
            ll_nick_name.setVisibility(View.VISIBLE);
            cl_introduction.setVisibility(View.GONE);
            setCenterTitle(R.string.user_info_center_title);
        }
        setClickListener();
    }

    @Override
    protected void initData() {
        // userInfoBean is the locally cached account; modSuccess edits and re-saves this same
        // instance.
        userViewModel = new ViewModelProvider(this).get(UserViewModel.class);
        userInfoBean = AccountUtil.getUserInfo(this);

        ModifyUserInfoModel model = new ModifyUserInfoModel();
        setPresenter(new ModifyNickNamePresenter(this, model));

        // Result of the view-model path; a failure only shows its message and keeps the screen
        // open.
        userViewModel.getModifyResult().observe(this, result -> {
            if (result.isSuccess()) {
                modSuccess();
            } else {
                showMessage(result.getMessage());
            }
        });

        if (type == TYPE_INTRODUCE) {
            et_introduction.setText(userInfoBean.getIntroduce());
            // When the cached introduction is null the counter is left at its layout text, while
            // setText(null) leaves the field empty.
            if (null != userInfoBean.getIntroduce()) {
                tv_tips.setText(userInfoBean.getIntroduce().length() + "/200");
            }
            et_introduction.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Recomputed after every edit from the field's current length, so 15
                    // characters show "15/200".
                    tv_tips.setText(et_introduction.getText().length() + "/200");
                }
            });
        } else {
            // In nickname mode the introduction field gets no text and no watcher.
            etInput.setText(userInfoBean.getNickName());
        }
    }

    @Override
    public void setPresenter(ModifyNickNameContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showMessage(String message) {
        CommonUtils.showToast(this, message);
    }

    private void setClickListener(){
        // The right title-bar button reads both fields on each tap, but only the one matching type
        // is sent.
        setBtnRight(R.string.btn_complete, view->{
            String nickName = etInput.getText().toString();
            String introduce = et_introduction.getText().toString();
            // The presenter only handles the nickname, so the introduction always goes through
            // the unified auth service, the only API that takes it.
            if (AppManager.INSTANCE.isUseUnifyAuthService() || type==TYPE_INTRODUCE){
                if (type==TYPE_INTRODUCE){
                    userViewModel.modifyIntroduce(introduce);
                }else{
                    userViewModel.modifyNickname(nickName);
                }
            }else{
                // Sends the nickname together with the cached session code; on success the
                // presenter is expected to call modSuccess through the View contract.
                presenter.modNickName(userInfoBean.getSessionCode(), nickName);
            }
        });
    }

    /**
     * Takes the saved value from the visible field at call time rather than from the server
     * response, then persists the whole bean before notifying and finishing.
     */
    @Override
    public void modSuccess() {
        if (type==TYPE_INTRODUCE){
            userInfoBean.setIntroduce(et_introduction.getText().toString());
        }else{
            userInfoBean.setNickName(etInput.getText().toString());
        }
        AccountUtil.putUserInfo(this,userInfoBean);
        MessageEvent event = new MessageEvent(3);
        EventBus.getDefault().post(event);
        finish();
    }

    /**
     * Starts without extras, so the screen opens in nickname mode.
     */
    public static void startActivity(Context context){
        context.startActivity(new Intent(context,ModifyNickNameActivity.class));
    }
}
