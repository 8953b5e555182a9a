/*
 * Wraps the car list under data.carlist; each entry uses all-lower-case keys for code, engine
 * number, plate, type and province prefix, unlike the camel-case names in BaseCar.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class CarList122 extends Msg {


    public DataUser data;
    public String time;

    public static class DataUser {

        public List<CarlistUser> carlist;

        public static class CarlistUser {

            public String carcode;
            public String cardrivenumber;
            public String carnumber;
            public String cartype;
            public String proprefix;
        }
    }

}
