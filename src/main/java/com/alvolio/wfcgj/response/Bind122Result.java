/*
 * Carries only the code and msg fields inherited from Msg, checked through success().
 */
package com.alvolio.wfcgj.response;

public class Bind122Result extends Msg {
}
