/*
 * Opens live class pages in the shared web screen and changes how two page commands are handled
 * there. Both static starters go through WebActivity.startActivity with this class as the target,
 * so they never check login and never divert full-screen URLs. receiveCommand handles "doRotate"
 * and command code 2 itself and passes every other command to WebActivity.
 */
package com.cyvivio.app.main.web.activity;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivio.R;
import com.cyvivio.app.main.web.bean.CommandBean;
import com.velvono.util.UIUtils;
import com.github.lzyzsd.jsbridge.CallBackFunction;

/**
 * 直播也是网页
 */

public class LiveClassWebActivity extends WebActivity{

    /**
     * A title of -1 makes the parent's int overload pass an empty string instead of looking up a
     * string resource.
     */
    public static void startLiveClassWebActivity(Context context, String url, int title){
        WebActivity.startActivity(context, "", url, title, false,
                LiveClassWebActivity.class);
    }

    public static void startLiveClassWebActivity(Context context, String url, String title, boolean isUsingDefaultTitle){
        WebActivity.startActivity(context, "", url, title,false,
                isUsingDefaultTitle, LiveClassWebActivity.class);
    }

    @Override
    public boolean receiveCommand(int funCode, CommandBean cmdBean, CallBackFunction callBackFunction) {
        String cmd = cmdBean.getContent();
        // Reported as handled without any action, so WebActivity never receives this command.
        if(TextUtils.equals(cmd, "doRotate")){
            return true;
        }else if(2 == funCode){//显示其他网页请求
            // An empty cmd opens nothing but is still reported as handled.
            if(!TextUtils.isEmpty(cmd)){
                String title = cmdBean.getParamsElement("title");
                // A page-supplied title is passed as isUsingDefaultTitle = true, so titles the
                // page reports later cannot replace it. The fallback string resource is passed
                // with false, so the page's own title can replace it.
                boolean isCustomizedTitle = !TextUtils.isEmpty(title);
                startLiveClassWebActivity(this, cmd,
                        isCustomizedTitle ? title : UIUtils.getString(this, R.string.user_fragment_tv_barrich_class), isCustomizedTitle);
            }

            return true;
        }else{
            return super.receiveCommand(funCode, cmdBean, callBackFunction);
        }
    }


}
