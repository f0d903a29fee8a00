/*
 * Builds an HTML summary of the logged-in account and of every configured server, then renders it
 * into one TextView with Html.fromHtml. The current server is shown in bold italics. The activity
 * itself acts as the ImageGetter. For the avatar's img tag, getDrawable returns a
 * LevelListDrawable that first shows the launcher icon and starts a LoadImage task to download the
 * picture. When the download succeeds, the task adds the bitmap as a new level and switches to it.
 * A callback then re-sets the TextView's text so it redraws with the loaded image. Any exception
 * while building the content is printed, and the view is left without text.
 */
package com.cyvivio.app.main.userset.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.cyvivio.R;
import com.cyvivio.app.base.AppBaseActivity;
import com.cyvivio.app.main.user.bean.UrlConfigBean;
import com.cyvivio.app.main.user.bean.UserInfoBean;
import com.cyvivio.common.AccountUtil;
import com.velvono.common.Callback;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class AppInfoActivity extends AppBaseActivity implements Html.ImageGetter {

    /**
     * Assigned in initContentView; initContentData and the image callback both read it, so it must
     * be set before either runs.
     */
    private TextView mInfoContentView;

    public static void start(Context ctx){
        Intent intent = new Intent(ctx,AppInfoActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void initContentView(View contentView) {
        mInfoContentView= contentView.findViewById(R.id.app_info_content_id);
    }

    @Override
    protected void initContentData() {
        setTitle("基础信息");
        try {
            // Used as is when there is no user info: only the account heading, then the server
            // list.
            String content ="<p><h4>账号</h4></p>";
            UserInfoBean userInfo= AccountUtil.getUserInfo(this);
            if(userInfo!=null) {
                // Replaces the fallback instead of appending to it. The avatar URL in src is the
                // string that fromHtml later hands to getDrawable.
                content="<p><h4>账号</h4></p>头像：<img src=\""+userInfo.getPic()+"\" alt='头像' ismap=\""+userInfo.getPic()+"\"/><br/>";
                content+="账号：<b><i>"+userInfo.getLoginName()+"</i></b><br/>";
                content+="昵称：<b><i>"+userInfo.getNickName()+"</i></b><br/>";
                content+="手机：<b><i>"+userInfo.getMobile()+"</i></b><br/>";
                content+="用户id：<b><i>"+userInfo.getCustomerId()+"</i></b><br/>";
                content+="到期日：<b><i>"+userInfo.getEndDate()+"</i></b><br/>";
                content+="会话：<b><i>"+userInfo.getSessionCode()+"</i></b><br/>";
                content+="机构：<b><i>"+userInfo.getOrgCode()+"</i></b><br/>";
                content+="平台：<b><i>"+userInfo.getPlatformCode()+"</i></b><br/>";
                // Java string concatenation writes any null field as the text "null" instead of
                // failing.
                content+="注册tip：<b><i>"+userInfo.getRegistTip()+"</i></b><br/><br/>";
            }

            content+="<h4>所有服务器地址</h4>";

            StringBuilder stringBuilder = new StringBuilder();
            // The current server is dereferenced once for each entry in the list below.
            UrlConfigBean.Server currentServer= AccountUtil.getUrlConfig(this);
            List<UrlConfigBean.Server> servers= AccountUtil.getServers(this);
            for(UrlConfigBean.Server server:servers){
                // Only the server whose id matches the current server's id gets its six lines
                // wrapped in bold and italic tags.
                boolean isCurrent=currentServer.getServerId()==server.getServerId();
                if(isCurrent){
                    stringBuilder.append("<b><i>");
                }
                stringBuilder.append("serverName: ").append(server.getServerName()).append("<br/>");
                stringBuilder.append("serverKey: ").append(server.getServerKey()).append("<br/>");
                stringBuilder.append("ip: ").append(server.getIp()).append("<br/>");
                stringBuilder.append("httpPort: ").append(server.getHttpPort()).append("<br/>");
                stringBuilder.append("serverPort: ").append(server.getServerPort()).append("<br/>");
                stringBuilder.append("serverId: ").append(server.getServerId()).append("<br/>");

                if(isCurrent){
                    stringBuilder.append("</i></b>");
                }
                // A blank line separates consecutive servers.
                stringBuilder.append("<br/>");
            }

            content+=stringBuilder.toString();

            // Passing this as the ImageGetter makes fromHtml call getDrawable for each img tag
            // while it parses; no TagHandler is used.
            mInfoContentView.setText(Html.fromHtml(content,this,null));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Drawable getDrawable(String s) {
        // This same object is returned at once and placed in the text. Later level changes update
        // it in place, so no new span is needed.
        LevelListDrawable drawableHolder = new LevelListDrawable();
        try {
            Drawable holder = getResources().getDrawable(R.mipmap.ic_launcher);
            drawableHolder.addLevel(0, 0, holder);
            // Sized to the launcher icon's intrinsic size until a downloaded bitmap replaces it.
            drawableHolder.setBounds(0, 0, holder.getIntrinsicWidth(), holder.getIntrinsicHeight());
            LoadImage loadImage = new LoadImage(new Callback<Object>() {
                @Override
                public void nextStep(Object data, int code, String message) {
                    // Re-setting the same text makes the TextView lay out again, so the span picks
                    // up the new level and the 200x200 bounds.
                    mInfoContentView.setText(mInfoContentView.getText());
                }
            });
            // The arguments are positional: doInBackground casts index 0 to String and index 1 to
            // LevelListDrawable, so this order must be kept.
            loadImage.execute(s, drawableHolder);
        }catch (Exception e){
            e.printStackTrace();
        }
        return drawableHolder;
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.activity_app_info;
    }


    /**
     * Downloads one image in the background and swaps it into the drawable that was passed as the
     * second argument.
     */
    private static class LoadImage extends AsyncTask<Object, Void, Bitmap> {

        private LevelListDrawable mDrawable;
        private Callback<Object> mCallback;

        LoadImage(Callback<Object> callback){
            mCallback=callback;
        }

        @Override
        protected Bitmap doInBackground(Object... objects) {
            String source = (String) objects[0];
            // Stored here so that onPostExecute, on the main thread, can update the same drawable.
            mDrawable = (LevelListDrawable) objects[1];
            try {
                InputStream is = new URL(source).openStream();
                return BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                mDrawable.addLevel(1, 1, d);
                // The bounds are fixed at 200x200 whatever the bitmap's own size.
                mDrawable.setBounds(0, 0, 200, 200);
                mDrawable.setLevel(1);
                // The redraw callback fires only after a successful load.
                if(mCallback!=null) {
                    mCallback.nextStep(null, 0, "");
                }
            }
        }
    }
}
