package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain stand-in for the Alipay SDK's PayTask: no payment service is reached. payV2 answers
 * unpaid (resultStatus 6001, the user left the payment) unless a test has set the answer with
 * setAnswer.
 */
public class PayTask {

    private static volatile Map<String, String> answer;

    public PayTask(Activity activity) {
    }

    /**
     * The map payV2 returns from now on; null goes back to unpaid.
     */
    public static void setAnswer(Map<String, String> answer) {
        PayTask.answer = answer;
    }

    /**
     * Ignores orderInfo, which the real SDK submits to Alipay.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> set = answer;
        if (set != null) {
            return new HashMap<>(set);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
