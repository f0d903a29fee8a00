/*
 * Shows the stored user profile (nickname, account, phone and avatar) and lets the user change the
 * avatar, open the nickname editor or open the password flow. If AccountUtil has no user info, it
 * opens the login screen and finishes instead. A tapped avatar is picked through ImageHelper and
 * uploaded by the presenter. uploadSuccess keeps the returned url and calls modSuccess, which
 * updates the view, writes the bean back to AccountUtil and posts MessageEvent type 3. Type 3
 * events, including its own, make it reload the stored info and redraw. Activity and permission
 * results are forwarded to ImageHelper so the picker can finish its work.
 */
package com.cyvivio.app.main.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.BaseActivity;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.app.main.user.contract.UserInfoContract;
import com.cyvivio.app.main.user.presenter.UserInfoPresenter;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.ImageHelper;
import com.cyvivio.common.event.MessageEvent;
import com.velvono.util.CommonUtils;
import com.velvono.util.ImageUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserInfoActivity extends BaseActivity implements UserInfoContract.View {
    public static final String TAG = "UserInfoActivity";


    private ImageView ivHeadIcon;
    private TextView tvNickName,tvAccount,tvPhone;
    private View layoutNickName,layoutPassword;

    /**
     * Local copy of the stored user info; replaced whenever a type 3 event arrives.
     */
    private UserInfoBean userInfoBean;
    /**
     * Last uploaded avatar url; written by uploadSuccess and read by modSuccess.
     */
    private String url;
    private ImageHelper imageHelper;
    private UserInfoContract.Presenter presenter;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void initData() {
        // Created before the user check so onDestroy always has a helper to release, even when the
        // screen goes straight to login.
        imageHelper = new ImageHelper(this);

        userInfoBean = AccountUtil.getUserInfo(this);
        if(userInfoBean == null){
            LoginActivity.startActivity(this);
            finish();
        }else {
            // setView dereferences the text views, so initView must already have bound them when
            // this runs.
            setView();
            setPresenter(new UserInfoPresenter(this));
        }
    }

    @Override
    protected void initView() {
        ivHeadIcon = findViewById(R.id.iv_head_icon);
        tvNickName = findViewById(R.id.tv_nickname);
        tvAccount = findViewById(R.id.tv_account);
        tvPhone = findViewById(R.id.tv_phone);
        layoutNickName = findViewById(R.id.layout_nickname);
        layoutPassword = findViewById(R.id.layout_password);

        setBtnBack();
        setCenterTitle(R.string.user_info_center_title);
        setClickListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageHelper.release();
    }

    private void setView() {
        tvNickName.setText(userInfoBean.getNickName());
        // Falls back to the separately stored account when the profile has no login name.
        tvAccount.setText(!TextUtils.isEmpty(userInfoBean.getLoginName()) ? userInfoBean.getLoginName() :
                AccountUtil.getAccount(this));
        tvPhone.setText(userInfoBean.getMobile());
        setHeadIcon(userInfoBean.getPic());
    }

    private void setHeadIcon(String pic) {
        // A null or empty pic shows the bundled default avatar instead of loading an image.
        if(!TextUtils.isEmpty(pic))
            ImageUtils.displayImage(this,pic,ivHeadIcon);
        else
            ivHeadIcon.setImageResource(R.mipmap.icon_default_avatar);
    }


    private void setClickListener() {
        ivHeadIcon.setOnClickListener(view -> imageHelper.selectImage(new ImageHelper.OnImageSelectListener() {
            @Override
            public void onImageSelected(Bitmap bitmap, File file, boolean isCrop) {
                // Uploads only when the picker returns a file; the wait dialog opened here is
                // closed by uploadSuccess or by showMessage on failure.
                if (file != null) {
                    showWaitDialog();
                    presenter.uploadFile(1, file);
                }
            }

            @Override
            public void onImageSelectedResult(int requestCode, int resultCode, Intent data) {
            }
        }, false));

        layoutNickName.setOnClickListener(view -> ModifyNickNameActivity.startActivity(this));

        layoutPassword.setOnClickListener(view -> ForgetPasswordActivity.startActivity(this, "FROM_MODIFICATION_PWD"));
    }

    @Override
    public void uploadSuccess(String url) {
        this.url = url;
        dismissWaitDialog();
        // The upload itself counts as the modification, so the local update runs immediately with
        // the new url.
        modSuccess();
    }

    @Override
    public void setPresenter(UserInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void modSuccess() {
        setHeadIcon(url);
        // The bean is saved back with the new pic before the event is posted, so the reload in
        // onMessageEvent reads the updated value.
        userInfoBean.setPic(url);
        AccountUtil.putUserInfo(this,userInfoBean);
        MessageEvent event = new MessageEvent(3);
        EventBus.getDefault().post(event);
    }

    @Override
    public void showMessage(String message) {
        dismissWaitDialog();
        CommonUtils.showToast(this,message);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        switch (event.getType()){
            case 3 :{
                // Re-reads from AccountUtil rather than trusting the local copy, which also picks
                // up changes saved by other screens such as the nickname editor.
                userInfoBean = AccountUtil.getUserInfo(this);
                setView();
            }break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees the result first so it can complete a pending image selection.
        imageHelper.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Guards the forward in case the callback arrives before initData has created the helper.
        if(imageHelper!=null){
            imageHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, UserInfoActivity.class));
    }
}
