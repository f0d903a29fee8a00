/*
 * Runs a form for sending a test push: user ids, title, url, content and extra data, plus a type
 * spinner. initContentData fills the fields from the "PUSH_CACHE" preferences, so it needs the
 * views that initContentView binds. submitPush sends the form through MessagePresenter, then saves
 * the current field values back under the same keys, so the form reopens with the last input.
 */
package com.cyvivio.app.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.service.model.MessagePresenter;
import com.velvono.util.NumberUtils;

/**
 * 用于推送透传给系统信息
 */
public class TestPushManagerActivity extends AppBaseActivity {

    private EditText mUserIdEt;
    private EditText mTitleEt;
    private EditText mUrlEt;
    private EditText mContentEt;
    private EditText mExdataEt;
    private Spinner mSpinner;

    public static void start(Context context){
        Bundle bundle = new Bundle();
        bundle.putString("title", "推送模拟");
        start(context, false, bundle, TestPushManagerActivity.class);
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.test_push_manager_activity;
    }

    @Override
    protected void initContentView(View rootView) {
        mUserIdEt  = rootView.findViewById(R.id.et_user_id);
        mTitleEt  = rootView.findViewById(R.id.et_title_id);
        mUrlEt = rootView.findViewById(R.id.et_url_id);
        mContentEt = rootView.findViewById(R.id.et_content_id);
        mExdataEt = rootView.findViewById(R.id.et_exdata_id);
        mSpinner = rootView.findViewById(R.id.spinner_type_id);

        Button button = rootView.findViewById(R.id.btn_submit_id);
        button.setOnClickListener(v -> submitPush());
    }

    @Override
    protected void initContentData() {
        // These keys must match the ones in savePushCache; a key never saved gives an empty field.
        SharedPreferences sp = getSharedPreferences("PUSH_CACHE", Context.MODE_PRIVATE);
        mUserIdEt.setText(sp.getString("ids",""));
        mTitleEt.setText(sp.getString("title",""));
        mUrlEt.setText(sp.getString("url",""));
        mContentEt.setText(sp.getString("content",""));
        mExdataEt.setText(sp.getString("exdata",""));
    }

    private void submitPush(){
        String userIds = mUserIdEt.getText().toString();
        String title = mTitleEt.getText().toString();
        String url = mUrlEt.getText().toString();
        String content = mContentEt.getText().toString();
        String exData = mExdataEt.getText().toString();
        String typeStr = (String)mSpinner.getSelectedItem();
        // The raw text is wrapped in brackets without checking; for example, "1,2" becomes
        // "[1,2]".
        String ids = "["+userIds+"]";
        // The selected item must begin with the type number followed by a space; for example, "3
        // text" yields "3". An item with no space makes indexOf return -1, and substring then
        // throws.
        typeStr = typeStr.substring(0,typeStr.indexOf(" "));
        int type = NumberUtils.toInt(typeStr);

        MessagePresenter presenter = new MessagePresenter();
        // The result is shown through runOnUiThread; code 0 is reported as success and any other
        // code as failure.
        presenter.requestPushingMessage(type,ids,url,title,content,exData, (code, msg) -> runOnUiThread(() -> toast(code == 0?"推送成功":"推送失败")));
        // Saving runs right after the request is issued, not after the reply, so the input is kept
        // even when the push fails.
        savePushCache();
    }

    /**
     * Reads the fields again instead of reusing submitPush's locals; apply commits the edit
     * asynchronously.
     */
    private void savePushCache(){
        String userIds = mUserIdEt.getText().toString();
        String title = mTitleEt.getText().toString();
        String url = mUrlEt.getText().toString();
        String content = mContentEt.getText().toString();
        String exData = mExdataEt.getText().toString();

        SharedPreferences.Editor editor = getSharedPreferences("PUSH_CACHE", Context.MODE_PRIVATE).edit();
        editor.putString("ids", userIds);
        editor.putString("title", title);
        editor.putString("url", url);
        editor.putString("content", content);
        editor.putString("exdata", exData);
        editor.apply();
    }
}
