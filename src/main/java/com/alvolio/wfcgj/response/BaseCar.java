/*
 * Plain holder for a car's plate number, identification code and engine number.
 */
package com.alvolio.wfcgj.response;

public class BaseCar {

    public String carNumber;
    public String carCode; //车辆识别代码
    public String carDriveNumber;//发动机号
}
