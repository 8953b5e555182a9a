/*
 * Same pricing and status fields as CarInfoBase, but declared directly on Msg, with one nested
 * CarselfInfo in data.
 */
package com.alvolio.wfcgj.response;

public class CarInfoQuick extends Msg {



    public CarselfInfo data;
    public int status;
    public int price_all;
    public int price_zero;
    public int price;
    public int rea_price_all;
    public int rea_price_zero;
    public int rea_price;
    public int choice;

    public String time;

}
