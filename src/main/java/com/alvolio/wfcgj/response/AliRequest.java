/*
 * Models a result list whose entries carry a label, an empty multi-value holder and a single
 * value. The value arrives as a JSON string, which getDataValue parses on demand into the fields
 * of DataValue.
 */
package com.alvolio.wfcgj.response;

import com.google.gson.Gson;

import java.util.List;

public class AliRequest {



    public List<OutputsUser> outputs;

    public static class OutputsUser {
        public static class OutputMultiUser {
        }

        public static class OutputValueUser {
            public int dataType;
            public String dataValue;
            private DataValue mDataValue;

            /**
             * Parses dataValue afresh with a new Gson on each call, so repeated calls give
             * separate objects; a null string yields null and malformed text throws.
             */
            public DataValue getDataValue() {
                return new Gson().fromJson(dataValue, DataValue.class);
            }

            public static class DataValue {

                public String request_id;
                public boolean success;
                public String vin;
                public String owner;
                public String plate_num;
                public String vehicle_type;
                public String model;
                public String use_character;
                public String engine_num;
                public String register_date;
                public String issue_date;
                public String config_str;
            }
        }

        public String outputLabel;
        public OutputMultiUser outputMulti;
        public OutputValueUser outputValue;
    }

}
