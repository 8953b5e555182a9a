/*
 * Extends the CarInfoBase pricing fields with one nested CarselfInfo result in data.
 */
package com.alvolio.wfcgj.response;

public class CarInfo extends CarInfoBase {

    public CarselfInfo data;


}
