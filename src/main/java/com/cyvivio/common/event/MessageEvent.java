/*
 * Carries an app-wide event as two ints, a type and a what, filled by the constructors or setters
 * and read back by the getters. The public constants name the int codes such an event can carry.
 */
package com.cyvivio.common.event;

public class MessageEvent {
    public static final int SWITCH_THEME = 1; // 修改主题
    public static final int LOGIN_SUCCESS = 2; // 登录成功
    public static final int MOD_INFO_SUCCESS = 3; // 修改信息成功
    public static final int WHAT_SWITCH_LANGUAGE = 4; // 切换语言
    public static final int WHAT_FORCING_OFFLINE = 5; // 被强制下线
    public static final int FINISH_ALL_ACTIVITY = 5; // finishAll
    public static final int EXIT_APPLICATION = 6; // 退出app
    public static final int FINISH_METHOD_PAGE = 7; // finish相关陈述页面
    public static final int JUMP_AI_STRATEGY = 8; // 跳转AI策略
    public static final int JUMP_VIDEO_WEB_FRAGMENT = 9; // 跳转观影网页Fragment
    public static final int CHECKING_WORK_DAY = 10;

    /**
     * Stays 0 when the no-argument constructor is used, and 0 matches none of the constants above.
     */
    private int type;
    /**
     * Stays 0 unless the two-argument constructor or setWhat sets it, so an event built with only
     * a type reports what as 0.
     */
    private int what;

    public MessageEvent() {
    }

    public MessageEvent(int type) {
        setType(type);
    }

    public MessageEvent(int type, int what) {
        setType(type);
        setWhat(what);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWhat(int what) {
        this.what = what;
    }

    public int getType() {
        return type;
    }

    public int getWhat() {
        return what;
    }
}
