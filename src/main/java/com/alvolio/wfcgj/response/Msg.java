/*
 * Base response fields; success() is true only when code equals 1.
 */
package com.alvolio.wfcgj.response;

public class Msg {

    public int code; //1	操作成功,0表示失败
    public String msg;

    public boolean success() {
        return code == 1;
    }
}
