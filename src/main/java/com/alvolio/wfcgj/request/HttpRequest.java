package com.alvolio.wfcgj.request;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvolio.wfcgj.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.Date;

public class HttpRequest {

    static final String OCR_VEHICLE = System.getProperty("wfcgj.ocr", "http://ocr.example/rest/160601/ocr/ocr_vehicle.json");

    /** The order number of the last order or payment created; PayActivity pays with it. */
    public static String order_id;

    public interface NetTimeCallback {
        void onTimeBack(long netTime);
    }

    /** Form post to url with action and the key/value pairs that follow. */
    private static PostRequest<String> post(String url, Object tag, String action, String... params) {
        PostRequest<String> request = OkGo.<String>post(url).tag(tag).params("action", action);
        for (int i = 0; i < params.length; i += 2) {
            request.params(params[i], params[i + 1]);
        }
        return request;
    }

    private static String newOrderId() {
        order_id = SharedPreferencesUtil.getStringTime(System.currentTimeMillis());
        return order_id;
    }

    // USER
    public static void login(String phone, String psw, int type, StringCallback callback) {
        post(Url.USER, null, "login", "phone", phone, "psw", psw, "type", type + "").execute(callback);
    }

    public static void register(String name, String phone, String code, String psw, String friendPhone, StringCallback callback) {
        post(Url.USER, null, "register", "name", name, "phone", phone, "code", code, "psw", psw, "father", friendPhone).execute(callback);
    }

    public static void checkUser(String phone, StringCallback callback) {
        post(Url.USER, null, "checkUser", "phone", phone).execute(callback);
    }

    public static void findPsw(String phone, String code, String psw, StringCallback callback) {
        post(Url.USER, null, "findPsw", "phone", phone, "code", code, "psw", psw).execute(callback);
    }

    public static void changePsw(String phone, String oldPsw, String psw, StringCallback callback) {
        post(Url.USER, null, "changePsw", "phone", phone, "old_psw", oldPsw, "psw", psw).execute(callback);
    }

    public static void getUserInfo(String userId, StringCallback callback) {
        post(Url.USER, null, "getUserInfo", "user_id", userId).execute(callback);
    }

    public static void changeHeadImg(String img, String userId, String headImg, StringCallback callback) {
        post(Url.USER, null, "changeHeadImg", "img", img, "user_id", userId, "head_img", headImg).execute(callback);
    }

    public static void userRealInfo(String imgs, String userId, StringCallback callback) {
        post(Url.USER, null, "userRealInfo", "imgs", imgs, "user_id", userId).execute(callback);
    }

    public static void sendCode(String phone, int type, StringCallback callback) {
        post(Url.USER_PHONE_CODE, null, "sendCode", "phone", phone, "type", type + "").execute(callback);
    }

    public static void buyVip(String userId, String userName, String userPhone, StringCallback callback) {
        post(Url.VIP, null, "buyVip", "user_id", userId, "user_name", userName, "user_phone", userPhone, "order_no", newOrderId()).execute(callback);
    }

    // CAR_ADD
    public static void getCar(String userId, StringCallback callback) {
        post(Url.CAR_ADD, null, "getCar", "user_id", userId).execute(callback);
    }

    public static void addCar(String carNumber, String carCode, String carDriveNumber, String carType, String carUser, String carDriving, String userId, StringCallback callback) {
        post(Url.CAR_ADD, null, "addCar", "car_number", carNumber, "car_code", carCode, "car_drive_number", carDriveNumber,
                "car_type", carType, "car_user", carUser, "car_driving", carDriving, "user_id", userId).execute(callback);
    }

    public static void editCar(String id, String carNumber, String carCode, String carDriveNumber, StringCallback callback) {
        post(Url.CAR_ADD, null, "editCar", "id", id, "car_number", carNumber, "car_code", carCode, "car_drive_number", carDriveNumber).execute(callback);
    }

    public static void deleteCar(String id, String carDriving, StringCallback callback) {
        post(Url.CAR_ADD, null, "deleteCar", "id", id, "car_driving", carDriving).execute(callback);
    }

    public static void updateCar(String id, String violAll, String violFraction, String violCount, StringCallback callback) {
        post(Url.CAR_ADD, null, "updateCar", "id", id, "viol_all", violAll, "viol_fraction", violFraction, "viol_count", violCount).execute(callback);
    }

    // INFO_CAR
    public static void queryCar(Context context, String userId, String carNumber, String carCode, String carDriveNumber, StringCallback callback) {
        post(Url.INFO_CAR, context, "queryCar", "user_id", userId, "car_number", carNumber, "car_code", carCode, "car_drive_number", carDriveNumber).execute(callback);
    }

    public static void query122Viol(Context context, String userId, String proprefix, String carNumber, String vehicleAccount, StringCallback callback) {
        post(Url.INFO_CAR, context, "query122Viol", "user_id", userId, "proprefix", proprefix, "car_number", carNumber, "vehicle_account", vehicleAccount).execute(callback);
    }

    public static void get122User(Context context, String userId, StringCallback callback) {
        post(Url.INFO_CAR, context, "get122User", "user_id", userId).execute(callback);
    }

    public static void getCarLoginCode122(String userId, String userType, Context context, StringCallback callback) {
        post(Url.INFO_CAR, context, "getCarLoginCode122", "user_id", userId, "user_type", userType).execute(callback);
    }

    public static void login122(Context context, String userId, String vehicleAccount, String code, StringCallback callback) {
        post(Url.INFO_CAR, context, "login122", "user_id", userId, "vehicle_account", vehicleAccount, "code", code).execute(callback);
    }

    public static void get122Car(Context context, String userId, String vehicleAccount, StringCallback callback) {
        post(Url.INFO_CAR, context, "get122Car", "user_id", userId, "vehicle_account", vehicleAccount).execute(callback);
    }

    public static void bind122(String userId, String provinceName, String userType, String vehicleAccount, String psw, Context context, StringCallback callback) {
        post(Url.INFO_CAR, context, "bind122", "user_id", userId, "province_name", provinceName, "user_type", userType,
                "vehicle_account", vehicleAccount, "psw", psw).execute(callback);
    }

    public static void add122Car(String userId, String vehicleAccount, String userType, String carType, String carNumber, Context context, StringCallback callback) {
        post(Url.INFO_CAR, context, "add122Car", "user_id", userId, "vehicle_account", vehicleAccount, "user_type", userType,
                "car_type", carType, "car_number", carNumber).execute(callback);
    }

    // INFO_PROVINCE
    public static void getProvince(StringCallback callback) {
        post(Url.INFO_PROVINCE, null, "getProvince").execute(callback);
    }

    public static void getProvince122(String userId, Context context, StringCallback callback) {
        post(Url.INFO_PROVINCE, context, "getProvince122", "user_id", userId).execute(callback);
    }

    // CAR_SELF
    public static void querySelfCar(String carNumber, String carCode, String carDriveNumber, StringCallback callback) {
        post(Url.CAR_SELF, null, "querySelfCar", "car_number", carNumber, "car_code", carCode, "car_drive_number", carDriveNumber).execute(callback);
    }

    public static void putSelfOrder(String priceId, String uniqueCode, String driverName, String driverPhone, String driverNo, String total, String userId, String userPhone, StringCallback callback) {
        post(Url.CAR_SELF, null, "putSelfOrder", "price_id", priceId, "unique_code", uniqueCode, "driver_name", driverName, "driver_phone", driverPhone,
                "driver_no", driverNo, "total", total, "user_id", userId, "user_phone", userPhone, "order_no", newOrderId()).execute(callback);
    }

    public static void getSelfCarList(String userId, int status, int pageIndex, int pageSize, StringCallback callback) {
        post(Url.CAR_SELF, null, "getSelfCarList", "user_id", userId, "status", status + "", "page_index", pageIndex + "", "page_size", pageSize + "").execute(callback);
    }

    public static void delSelfCar(String id, StringCallback callback) {
        post(Url.CAR_SELF, null, "delSelfCar", "id", id).execute(callback);
    }

    public static void selfCar2ndOrder(String id, StringCallback callback) {
        post(Url.CAR_SELF, null, "selfCar2ndOrder", "id", id, "order_no", newOrderId()).execute(callback);
    }

    // ORDER
    public static void getOrderByCar(String carNumber, StringCallback callback) {
        post(Url.ORDER, null, "getOrderByCar", "car_number", carNumber).execute(callback);
    }

    public static void getOrderByGroupId(String groupId, StringCallback callback) {
        post(Url.ORDER, null, "getOrderByGroupId", "group_id", groupId).execute(callback);
    }

    public static void getOrderGroup(String userId, int pageIndex, int pageSize, int status, StringCallback callback) {
        post(Url.ORDER, null, "getOrderGroup", "user_id", userId, "page_index", pageIndex + "", "page_size", pageSize + "", "status", status + "").execute(callback);
    }

    public static void delOrderById(String id, StringCallback callback) {
        post(Url.ORDER, null, "delOrderById", "id", id).execute(callback);
    }

    public static void putOrder(String count, String userId, String userPhone, String userName, String carNumber, String carCode, String carDriveNumber,
                                String cost, String reaPrice, String location, String degree, String time, String reason, String fine, String price,
                                String type, String imgPath, String useTicket, String priceCp, String file, StringCallback callback) {
        post(Url.ORDER, null, "putOrder", "count", count, "user_id", userId, "user_phone", userPhone, "user_name", userName,
                "car_number", carNumber, "car_code", carCode, "car_drivenumber", carDriveNumber, "cost", cost, "rea_price", reaPrice,
                "location", location, "degree", degree, "time", time, "reason", reason, "fine", fine, "price", price, "type", type,
                "img_path", imgPath, "use_ticket", useTicket, "price_cp", priceCp, "file", file, "order_no", newOrderId()).execute(callback);
    }

    public static void put2ndOrder(String groupId, String useTicket, String priceCp, StringCallback callback) {
        post(Url.ORDER, null, "put2ndOrder", "group_id", groupId, "use_ticket", useTicket, "price_cp", priceCp, "order_no", newOrderId()).execute(callback);
    }

    // PAY
    public static void aliPay(String subject, String body, String totalAmount, String orderId, int payType, StringCallback callback) {
        post(Url.Ali_PAY, null, "aliPay", "subject", subject, "body", body, "total_amount", totalAmount, "out_trade_no", orderId, "pay_type", payType + "").execute(callback);
    }

    public static void wxPay(String subject, String body, String totalFee, String orderId, int payType, StringCallback callback) {
        post(Url.WX_PAY, null, "wxPay", "subject", subject, "body", body, "total_fee", totalFee, "order_no", orderId, "pay_type", payType + "").execute(callback);
    }

    // VOUCHER
    public static void getVoucher(String userId, int status, StringCallback callback) {
        post(Url.VOUCHER, null, "getVoucher", "user_id", userId, "status", status + "").execute(callback);
    }

    // FEED_BACK
    public static void feedBack(String files, String userId, String userName, String content, StringCallback callback) {
        post(Url.FEED_BACK, null, "feedBack", "files", files, "user_id", userId, "user_name", userName, "content", content).execute(callback);
    }

    public static void getFeedback(String userId, int status, int pageIndex, int pageSize, StringCallback callback) {
        post(Url.FEED_BACK, null, "getFeedback", "user_id", userId, "status", status + "", "page_index", pageIndex + "", "page_size", pageSize + "").execute(callback);
    }

    // MSG
    public static void getMsg(String userId, int pageIndex, int pageSize, int status, StringCallback callback) {
        post(Url.MSG, null, "getMsg", "user_id", userId, "page_index", pageIndex + "", "page_size", pageSize + "", "status", status + "").execute(callback);
    }

    public static void readMsg(String id, StringCallback callback) {
        post(Url.MSG, null, "readMsg", "id", id).execute(callback);
    }

    public static void delMsg(String id, StringCallback callback) {
        post(Url.MSG, null, "delMsg", "id", id).execute(callback);
    }

    // CAR_CHECK
    public static void putCarCheckOrder(String carNumber, String carCode, String carDriveNumber, String dateInspect, String reaName,
                                        String userId, String userName, String userPhone, StringCallback callback) {
        post(Url.CAR_CHECK, null, "putCarCheckOrder", "car_number", carNumber, "car_code", carCode, "car_drive_number", carDriveNumber,
                "date_inspect", dateInspect, "rea_name", reaName, "user_id", userId, "user_name", userName, "user_phone", userPhone,
                "order_no", newOrderId()).execute(callback);
    }

    public static void getCarCheckOrder(int pageIndex, int pageSize, String userId, int status, StringCallback callback) {
        post(Url.CAR_CHECK, null, "getCarCheckOrder", "page_index", pageIndex + "", "page_size", pageSize + "", "user_id", userId, "status", status + "").execute(callback);
    }

    public static void applySupplement(String userId, String carNumber, String carCode, String carDriveNumber, StringCallback callback) {
        post(Url.APPLY_SUPPLEMENT, null, "applySupplement", "user_id", userId, "car_number", carNumber, "car_code", carCode, "car_drive_number", carDriveNumber).execute(callback);
    }

    // MONEY
    public static void takeMoney(String userId, String userPhone, String money, String bankNumber, String bankUser, String bankName, StringCallback callback) {
        post(Url.MONEY, null, "takeMoney", "user_id", userId, "user_phone", userPhone, "money", money,
                "bank_number", bankNumber, "bank_user", bankUser, "bank_name", bankName).execute(callback);
    }

    public static void getOrderMoneyMsg(int pageIndex, int pageSize, String userId, StringCallback callback) {
        post(Url.MONEY, null, "getOrderMoneyMsg", "page_index", pageIndex + "", "page_size", pageSize + "", "user_id", userId).execute(callback);
    }

    // IMG_SHARE, AD, BBS
    public static void getExtension(String userId, StringCallback callback) {
        post(Url.IMG_SHARE, null, "getExtension", "user_id", userId).execute(callback);
    }

    public static void getShareImg(StringCallback callback) {
        post(Url.IMG_SHARE, null, "getShareImg").execute(callback);
    }

    public static void getAd(StringCallback callback) {
        post(Url.AD, null, "getAd").execute(callback);
    }

    public static void getBBS(StringCallback callback) {
        post(Url.BBS, null, "getBBS").execute(callback);
    }

    /** Vehicle licence OCR; the answer is the service's AliRequest JSON. */
    public static void requestOcrVehicle(String imgBase64, StringCallback callback) {
        OkGo.<String>post(OCR_VEHICLE)
                .upJson("{\"inputs\":[{\"image\":{\"dataType\":50,\"dataValue\":" + new Gson().toJson(imgBase64) + "}}]}")
                .execute(callback);
    }

    public static void getBitmapFromUrl(String url, BitmapCallback callback) {
        OkGo.<Bitmap>get(url).execute(callback);
    }

    /** The server's clock from its Date header, or the local clock when there is none. */
    public static void getNetTime(final NetTimeCallback callback) {
        OkGo.<String>get(Url.USER).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                timeBack(response);
            }

            @Override
            public void onError(Response<String> response) {
                timeBack(response);
            }

            private void timeBack(Response<String> response) {
                Date date = response.headers() == null ? null : response.headers().getDate("Date");
                callback.onTimeBack(date == null ? System.currentTimeMillis() : date.getTime());
            }
        });
    }
}
