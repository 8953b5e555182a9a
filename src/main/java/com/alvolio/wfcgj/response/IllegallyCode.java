/*
 * Models a page of violation code rows, each with code text, behavior, an integer degree, an and
 * description and a count.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class IllegallyCode {


    /**
     * count : 2
     * all_count : 2
     * rows : [{"code":"4621","behavior":"北京市内有","degree":1,"and":"在禁止临时停车的路段，乘坐人员擅自离开驾驶室或者有其他妨碍车辆正常行驶的行为的，处警告","count":1,"id":1,"time":"2019032625"},{"code":"1355","behavior":"我就是个大傻子","degree":3,"and":"高速公路上因暂时停车危及交通安全，尚可移动的处警告或者20元以上200元以下罚款","count":3,"id":3,"time":"2019032631631"}]
     */

    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {
        /**
         * code : 4621
         * behavior : 北京市内有
         * degree : 1
         * and : 在禁止临时停车的路段，乘坐人员擅自离开驾驶室或者有其他妨碍车辆正常行驶的行为的，处警告
         * count : 1
         * id : 1
         * time : 2019032625
         */

        public String code;
        public String behavior;
        public int degree;
        /**
         * Named after the JSON key and, which is a legal Java identifier, so the field matches the
         * payload key directly.
         */
        public String and;
        public int count;
        public int id;
        public String time;
    }
}
