/*
 * Adds nothing to Msg; only the top-level code and msg are mapped.
 */
package com.alvolio.wfcgj.response;

public class AddCar122 extends Msg {

}


//#{"data":{"code":200500,"msg":"请求成功","bean":null},"time":20191104143957,"code":1}
