/*
 * Carries only the inherited code and msg, checked through success().
 */
package com.alvolio.wfcgj.response;

public class Login122Result extends Msg {

}
