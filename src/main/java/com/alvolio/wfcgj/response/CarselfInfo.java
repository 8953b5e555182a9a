/*
 * Holds a violation query result: status, rows in data with integer count and degree, and rows in
 * peccancyList with the same two fields as strings.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class CarselfInfo extends Msg {

    /**
     * status : 1
     * data : [{"code":"45","reason":"机动车或者非机动车驾驶人不遵守道路交通安全法律、法规关于道路通行规定的，处警告或者二十元以上二百元以下罚款。","count":"1","degree":"1","uniqueCode":"1642032017203","location":"北京3环","time":"2019-09-02 11:40:51","orderStatusText":"未处理","checkable":true}]
     * peccancyList : []
     */

    public int status;
    public List<DataUser> data;
    public List<DataUserCar122> peccancyList;
    public String info;
    public String time;
    public String price_id;

    public static class DataUserCar122 extends DataUserBase {
        public String count;
        public String degree;
    }

    public static class DataUser extends DataUserBase {
        public int count;
        public int degree;
    }

    /**
     * Initializers set orderStatusText to the text seen in the sample row and checkable to true;
     * these stay when an object is built by its constructor and the payload lacks those keys.
     */
    public static class DataUserBase {
        public String code;
        public String reason;
        public String uniqueCode;
        public String location;
        public String time;
        public String orderStatusText = "未处理";
        public boolean checkable = true;
    }
}
