/*
 * Models a page of rows with counts plus six string counters, one per level 1 to 3 in activated
 * and not-activated form; each row holds type, name, id, phone and father.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class ExtensionItem {



    public int count;
    public String level_1_activation;
    public String level_1_no_activation;
    public String level_2_activation;
    public String level_2_no_activation;
    public String level_3_activation;
    public String level_3_no_activation;
    public int all_count;
    public List<RowsUser> rows;

    public static class RowsUser {

        public int type;
        public String name;
        public String id;
        public String phone;
        public String father;
    }
}
