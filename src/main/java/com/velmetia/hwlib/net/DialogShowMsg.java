/*
 * Immutable EventBus event that LicenseApi posts to report a request's outcome: the text to show
 * and a what code such as Global.REQUEST_ERROR.
 */
package com.velmetia.hwlib.net;

/**
 * Description: EventBus事件，返回 what 和字符串描述
 *
 */
public class DialogShowMsg {
    private final String msg;
    private final int what;

    public DialogShowMsg(String msg, int what) {
        this.msg = msg;
        this.what = what;
    }

    public String getMsg() {
        return msg;
    }

    public int getWhat() {
        return what;
    }
}
