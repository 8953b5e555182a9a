package com.alipay.sdk.pay.demo;

import java.util.Map;

/**
 * Stand-in for PayResult of Alipay's demo app: the fields of the map payV2 returns.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    /**
     * A null map throws here; the demo's PayResult leaves the fields null instead.
     */
    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
