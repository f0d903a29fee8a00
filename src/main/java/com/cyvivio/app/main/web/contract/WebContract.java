/*
 * Defines the contract between a web page host and its helpers. ViewHandler receives page, chrome
 * and JS bridge events. View is what the bridge side asks of the hosting screen: H5 font size,
 * callbacks into named JS functions, command delivery and a Context. SimpleViewHandler implements
 * ViewHandler with empty bodies, so a caller can subclass it and override only the events it
 * needs.
 */
package com.cyvivio.app.main.web.contract;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.cyvivio.app.main.web.bean.CommandBean;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import org.json.JSONException;

public interface WebContract {

    /**
     * The boolean methods return whether the handler took the event, as their docs state; the void
     * methods are plain notifications.
     */
    interface ViewHandler {

        /**
         * 屏幕方向改变
         * @param isLandscape 是否横屏
         */
        void onLandscapeChanged(boolean isLandscape);

        /**
         * 页面加载进度
         */
        void onProgressChanged(WebView view, int newProgress);

        /**
         * 视频播放，显示视频/图片等
         */
        void onShowCustomView(android.view.View view, WebChromeClient.CustomViewCallback callback);

        /**
         * 恢复初始化
         */
        void onHideCustomView();

        /**
         * 页面接收到标题
         */
        void onReceivedTitle(WebView view, String title);

        /**
         * 获取页面显示右上角按钮
         */
        void onReceivedRightTitle(String location, CommandBean bean);

        /**
         * 调用拨打电话
         */
        boolean onCallPhone(String phone);

        /**
         * 重定向url
         * @return 是否拦截外部重定向拦截
         */
        boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

        /**
         * 接收JS指令,返回是否已经处理指令
         */
        boolean receiveCommand(int commandFlag, CommandBean bean,
                                      CallBackFunction function) throws JSONException;

        void onPageFinished(WebView view, String url);

    }

    interface View {

        /**
         * Integer flag constants; UNKNOWN is -1, which lies outside the 0 to 2 range used by MSG,
         * VIEW and URL.
         */
        int UNKNOWN = -1;

        int MSG = 0;
        int VIEW = 1;
        int URL = 2;

        //设置H5显示字体
        int getFontSize();
        void setFontSize(int i);

        //H5 回调
        <T> void callBackJs(String functionName, T data);
        void callBackJs2(String functionName, Object data);
        /**
         * Unlike ViewHandler.receiveCommand, this returns nothing and declares no checked
         * exception.
         */
        void receiveCommand(int flag, CommandBean bean, CallBackFunction function);

        Context getViewContext();

    }

    /**
     * Every method does nothing, and every boolean method returns false, so an event counts as not
     * handled unless a subclass overrides it.
     */
    class SimpleViewHandler implements ViewHandler {

        @Override
        public void onLandscapeChanged(boolean isVerticalScreen) {

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onShowCustomView(android.view.View view, WebChromeClient.CustomViewCallback callback) {

        }

        @Override
        public void onHideCustomView() {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public void onReceivedRightTitle(String location, CommandBean bean) {

        }

        @Override
        public boolean onCallPhone(String phone) {
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return false;
        }

        /**
         * Drops the throws JSONException of the interface method, which an override may do; Java
         * then forbids subclasses of SimpleViewHandler from declaring it on their own overrides.
         */
        @Override
        public boolean receiveCommand(int commandFlag, CommandBean bean, CallBackFunction function) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

}
