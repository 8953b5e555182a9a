/*
 * Models a city lookup response nested twice: the outer data object wraps a second data list, so
 * rows are reached through data.data. Each row links a city to its province by id, name and
 * prefix.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class City extends Msg {


    /**
     * data : {"data":[{"id":"3949","cityname":"其它","name":"","provinceid":"15","provincename":"北京市","provinceprefix":"京","cityid":"151","proxyenable":"Y","carnumberprefix":"京","carcodelen":0,"carenginelen":3,"carownerlen":0},{"id":"3587","cityname":"北京","name":"","provinceid":"15","provincename":"北京市","provinceprefix":"京","cityid":"1501","proxyenable":"N","carnumberprefix":"京","carcodelen":0,"carenginelen":3,"carownerlen":0},{"id":"4226","cityname":"北京","name":"","provinceid":"15","provincename":"北京市","provinceprefix":"京","cityid":"151002","proxyenable":"Y","carnumberprefix":"京","carcodelen":0,"carenginelen":3,"carownerlen":0},{"id":"4221","cityname":"海淀","name":"","provinceid":"15","provincename":"北京市","provinceprefix":"京","cityid":"151003","proxyenable":"Y","carnumberprefix":"京","carcodelen":0,"carenginelen":3,"carownerlen":0}]}
     * time : 20190925093048
     */

    public DataUserX data;
    public String time;


    public static class DataUserX {
        public List<DataUser> data;

        public static class DataUser {
            /**
             * id : 3949
             * cityname : 其它
             * name :
             * provinceid : 15
             * provincename : 北京市
             * provinceprefix : 京
             * cityid : 151
             * proxyenable : Y
             * carnumberprefix : 京
             * carcodelen : 0
             * carenginelen : 3
             * carownerlen : 0
             */

            public String id;
            public String cityname;
            public String name;
            public String provinceid;
            public String provincename;
            public String provinceprefix;
            /**
             * Ids differ in length within one province, such as 151 and 151002 in the sample, so
             * treat them as opaque text.
             */
            public String cityid;
            /**
             * Holds a single-letter flag, Y or N in the sample; compare it as text.
             */
            public String proxyenable;
            public String carnumberprefix;
            /**
             * These lengths are strings although the sample carries them as numbers, such as 0 and
             * 3; parse them before comparing with input lengths.
             */
            public String carcodelen;
            public String carenginelen;
            public String carownerlen;
        }
    }


}
