/*
 * Plain holder for nonce, sign, order number, prepay id and timestamp strings.
 */
package com.alvolio.wfcgj.response;

public class WXPayEntry {


    public String noncestr;
    public String sign;
    public String order_no;
    public String prepayid;
    public String timestamp;
}
