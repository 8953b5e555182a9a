/*
 * Models a page of violation code rows, each with an integer degree and count, a code, and the
 * description under the key and.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class OrderByDegree {


    /**
     * count : 4
     * all_count : 4
     * rows : [{"id":1,"code":"4621","degree":1,"and":"在禁止临时停车的路段，乘坐人员擅自离开驾驶室或者有其他妨碍车辆正常行驶的行为的，处警告","count":1,"time":"2019032625"},{"code":"1622","degree":2,"and":"驾驶机动车在高速公1路上强行超车的，处二百元以上二千元以下罚款，并记十二分。","count":2,"id":2,"time":"20190326"},{"code":"1355","degree":3,"and":"高速公路上因暂时停车危1及交通安全，尚可移动的处警告或者20元以上200元以下罚款","count":3,"id":3,"time":"2019032631631"},{"code":"4611","degree":4,"and":"机动车在高速公路上发生故障时，未按照规定在故障车后放置警告标志并采取安全措施的，处200元以上500元以","count":4,"id":4,"time":"20190326"}]
     */

    public int count;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {
        /**
         * id : 1
         * code : 4621
         * degree : 1
         * and : 在禁止临时停车的路段，乘坐人员擅自离开驾驶室或者有其他妨碍车辆正常行驶的行为的，处警告
         * count : 1
         * time : 2019032625
         */

        public int id;
        public String code;
        /**
         * Absent from the sample rows, so it stays null unless the server sends it.
         */
        public String behavior;
        public int degree;
        /**
         * Maps the JSON key and; in the sample, degree and count carry the same value in each row,
         * 1 through 4.
         */
        public String and;
        public int count;
        public String time;
    }
}
