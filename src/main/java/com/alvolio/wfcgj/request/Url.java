/*
 * Central list of server endpoints, each a base address joined with a fixed path and computed once
 * when the class is first loaded. Package-private constants serve request code in this package,
 * and the public ones point at pages and outside links. BASE_URL and BASE_API_URL read the same
 * system property with the same fallback, so one setting moves both groups.
 */
package com.alvolio.wfcgj.request;

public final class Url {


    /**
     * This reads a system property, so the value is fixed at class initialization. wfcgj.server
     * must be set before Url is first touched, or the fallback holds for the life of the process.
     */
    private static final String BASE_URL = System.getProperty("wfcgj.server", "http://203.0.113.10:81");
    private static final String BASE_API_URL = System.getProperty("wfcgj.server", "http://203.0.113.10:81");
    /**
     * Not configurable: every page constant built on this base ignores wfcgj.server.
     */
    private static final String BASE_EXTEND_URL = "http://extend.example:85";
    static final String USER = BASE_URL + "/user.ashx";
    static final String ORDER = BASE_API_URL + "/order_group.ashx";
    static final String MSG = BASE_URL + "/msg_box.ashx";
    static final String CAR_CHECK = BASE_URL + "/car_inspect.ashx";
    static final String INFO_PROVINCE = BASE_URL + "/province.ashx";
    static final String INFO_CAR = BASE_URL + "/query_car.ashx";
    static final String WX_PAY = BASE_API_URL + "/pay/wechat/pay.ashx";
    static final String Ali_PAY = BASE_API_URL + "/pay/ali/pay.ashx";
    static final String CAR_SELF = BASE_API_URL + "/order_self.ashx";
    static final String VIOL_CODE = BASE_API_URL + "/viol_code.ashx";
    static final String CAR_ADD = BASE_URL + "/user_car.ashx";
    static final String VOUCHER = BASE_URL + "/user_ticket.ashx";
    static final String FEED_BACK = BASE_URL + "/feed_back.ashx";
    static final String USER_PHONE_CODE = BASE_URL + "/phone_code.ashx";
    static final String VIP = BASE_URL + "/user_log.ashx";
    static final String BBS = BASE_URL + "/bbs.ashx";
    static final String AD = BASE_URL + "/ad.ashx";
    static final String MONEY = BASE_URL + "/withdrawals.ashx";

    static final String IMG_SHARE = BASE_API_URL + "/extension.ashx";

    static final String APPLY_SUPPLEMENT = BASE_API_URL + "/add_viol_apply.ashx";


    public static final String YHH = "http://wap.youhuhu.com/dt/toDtLogin?inviteCode=012642";
    public static final String XYK = "http://mifuqianbao.com/";


    public static final String USER_AGREEMENT = BASE_EXTEND_URL + "/about_user.html";//用户协议
    public static final String License_Agreement = BASE_EXTEND_URL + "/gave.html";//驾驶许可证协议
    /**
     * Ends with an open query parameter, so callers append the value for i directly.
     */
    public static final String MY_IMG_CODE = BASE_EXTEND_URL + "/reg.html?i=";//我的二维码

    public static final String VOUCHER_HELPER = BASE_EXTEND_URL + "/ticket_helper.html";//代金券说明


    public static final String CAR_LOAN = BASE_EXTEND_URL + "/car_loan.html";//车秒贷


}
