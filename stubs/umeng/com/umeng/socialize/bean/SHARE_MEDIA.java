// Stand-in for the analytics and share SDK (com.umeng), which no registry serves:
// the platforms a share can go to.
package com.umeng.socialize.bean;

/**
 * The real enum lists many more platforms, such as QQ.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, WXWORK
}
