/*
 * Shows a text document read from the app's assets in a TextView, choosing the asset by a
 * protocol-type constant passed in the intent. An optional agree button only closes the screen.
 * start packs the title, the hide-button flag and the type under the keys "title", "arg" and
 * "what". readBundle reads the flag and the type back. getFileName maps the type to an asset name
 * and is protected, so subclasses can pick a fixed file.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.velvono.util.FileUtils;

/**
 * 用户协议，隐私政策
 */
public class ProtocolActivity extends AppBaseActivity {

    /**
     * Protected so that subclasses can change its visibility after setup.
     */
    protected Button mAgreeView;
    private TextView mTxtContext;

    /**
     * When true, the agree button is hidden.
     */
    private boolean noSubmitButton = false;

    public static final int WITHOUT_LIABILITY = 0;//免责声明
    public static final int USER_PROTOCOL = 1;//用户协议
    public static final int REGISTER_PROTOCOL = 2;//注册协议
    public static final int SERVICE_PROTOCOL = 3;//服务条款
    public static final int PRIVACY_PROTOCOL = 4;//隐私政策
    public static final int RISK_PROTOCOL=5;//风险揭示

    /**
     * Used when the intent carries no type.
     */
    private int protocolType =WITHOUT_LIABILITY;

    public static void start(Context context, String title, boolean noSubmitButton, int protocolType){
        start(context,title,noSubmitButton,protocolType,ProtocolActivity.class);
    }

    /**
     * clazz lets subclasses reuse the same extras with their own activity class.
     * FLAG_ACTIVITY_NEW_TASK allows starting the screen from a context that is not an activity.
     */
    public static void start(Context context, String title, boolean noSubmitButton, int protocolType,Class<?> clazz) {
        Intent intent = new Intent(context,clazz);
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        bundle.putBoolean("arg",noSubmitButton);
        bundle.putInt("what",protocolType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void readBundle(@Nullable Bundle bundle) {
        super.readBundle(bundle);
        // A null bundle keeps the defaults: the button is shown and the type is WITHOUT_LIABILITY.
        if(bundle!=null) {
            noSubmitButton = bundle.getBoolean("arg", false);
            protocolType = bundle.getInt("what", WITHOUT_LIABILITY);
        }
    }

    @Override
    protected int getContentLayoutResource() {
        return  R.layout.activity_state_without_res;
    }

    @Override
    protected void initContentView(View contentView) {
        mTxtContext= contentView.findViewById(R.id.txt_context);
        mAgreeView= contentView.findViewById(dz.astock.huiyang.R.id.btn_agreement);
        // Depends on readBundle having already set noSubmitButton.
        mAgreeView.setVisibility(noSubmitButton?View.GONE:View.VISIBLE);
    }

    @Override
    protected void initContentData() {
        initialize();
        iniEvent();
    }

    @Override
    protected boolean doNotJumpLoginActivity() {
        return true;
    }

    private void iniEvent(){
        mAgreeView.setOnClickListener((view)-> finish());
    }

    private void initialize(){
        // The asset name comes from getFileName, so a subclass override changes the text shown.
        String readerText=FileUtils.readAssetsTxt(this,getFileName());
        mTxtContext.setText(readerText);
    }

    protected String getFileName(){
        String fileName=null;
        // USER_PROTOCOL and REGISTER_PROTOCOL share one asset. Any unlisted value returns null.
        switch (protocolType){
            case WITHOUT_LIABILITY:
                fileName="withoutres";
                break;
            case USER_PROTOCOL:
                fileName="registerProtocol_cn";
                break;
            case REGISTER_PROTOCOL:
                fileName="registerProtocol_cn";
                break;
            case SERVICE_PROTOCOL:
                fileName="service_protocol";
                break;
            case PRIVACY_PROTOCOL:
                fileName="privacy_protocol";
                break;
            case RISK_PROTOCOL:
                fileName="risk_protocol";
        }
        return fileName;
    }

}
