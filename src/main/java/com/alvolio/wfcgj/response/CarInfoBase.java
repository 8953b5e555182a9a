/*
 * Adds status, three price fields with matching rea_ variants, choice and car fields to Msg, plus
 * CarselfInfo.DataUser rows kept in mData.
 */
package com.alvolio.wfcgj.response;

import java.util.List;

public class CarInfoBase extends Msg {


    public List<CarselfInfo.DataUser> mData;
    public int status;
    public int price_all;
    public int price_zero;
    public int price;
    public int rea_price_all;
    public int rea_price_zero;
    public int rea_price;
    public int choice;
    public String car_driving;

    public String time;
    public String price_id;

}
