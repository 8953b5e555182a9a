/*
 * Collects payment for an order passed in through the launching Intent, optionally applying a
 * voucher first, and hands the amount to the Alipay or WeChat SDK. Clicking pay submits the order
 * through payIllegal with the chosen voucher. A successful server reply leads to commonPay, which
 * asks the server for payment parameters for whichever method box is ticked. Alipay's blocking
 * PayTask runs on a worker thread and posts its result map back through mHandler, while the WeChat
 * request is signed locally and sent through the IWXAPI registered in initData. The discount
 * field, set after the voucher screen returns or at pay time, is subtracted from the amount in
 * commonPay.
 */
package com.alvolio.wfcgj.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.AuthResult;
import com.alipay.sdk.pay.demo.PayResult;
import com.google.gson.Gson;
import com.alvolio.wfcgj.R;
import com.alvolio.wfcgj.base.BaseActivity;
import com.alvolio.wfcgj.base.BaseUIHandler;
import com.alvolio.wfcgj.request.HttpRequest;
import com.alvolio.wfcgj.response.Msg;
import com.alvolio.wfcgj.response.WXPayEntry;
import com.alvolio.wfcgj.utils.EncryptUtil;
import com.alvolio.wfcgj.utils.SharedPreferencesUtil;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.Map;

public class PayActivity extends BaseActivity {

    @BindView(R.id.cb_pay_wx)
    CheckBox cbPayWx;
    @BindView(R.id.cb_pay_ali)
    CheckBox cbPayAli;
    @BindView(R.id.tv_title_left)
    TextView tvTitleLeft;
    @BindView(R.id.tv_title_center)
    TextView tvTitleCenter;
    @BindView(R.id.iconImageArraw)
    ImageView iconImageArraw;

    @BindView(R.id.btn_voucher_container)
    ViewGroup btnVoucherContainer;

    @BindView(R.id.tv_voucher_money)
    TextView tvVoucherMoney;

    /**
     * Value of Message.what when the Alipay worker thread posts its result map to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;
    private IWXAPI api;


    public static boolean by_vip;

    public static final String VOUCHER = "VOUCHER";
    /**
     * Request code for VoucherActivity; onActivityResult acts on it only together with RESULT_OK.
     */
    public static final int REQ_VOUCHER = 1;

    /**
     * Static, so the chosen voucher id outlives this activity and is shared by every instance; it
     * stays "-1" until a voucher is picked.
     */
    public static String voucherId = "-1";

    /**
     * The "money" extra as a decimal string, parsed with Float.valueOf wherever an amount is
     * needed.
     */
    private String shouldPay;
    private int discount;
    private int payType;
    private int voucherCount;
    /**
     * Upper bound on the voucher discount, computed in initView only for pay type 1.
     */
    private int price_cp;

    @Override
    protected int setLayoutRes() {
        return R.layout.activity_pay;
    }

    @Override
    protected void initView() {
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleCenter.setText("支付订单");
        Intent intent = getIntent();
        shouldPay = intent.getStringExtra("money");
        payType = intent.getIntExtra("pay_type", 1);
        // For pay types 1 and 4, when index 15 of orderParam equals "4", the order is submitted at
        // once with no voucher and zero discount. payIllegal's success handler then closes the
        // screen instead of paying.
        if (payType == 1 || payType == 4) {
            String[] orderParam = intent.getStringArrayExtra("orderParam");
            if (orderParam != null && orderParam[15].equals("4")) {
                payIllegal(orderParam,"-1",0);
            }
        }

        if (payType == 1) {
            btnVoucherContainer.setVisibility(View.VISIBLE);
            // The cast truncates before multiplying, so "250" becomes 2.5, then 2, giving a cap of
            // 6; any amount under 100 gives 0.
            price_cp = (int) (Float.valueOf(shouldPay) / 100) * 3;
        } else {
            btnVoucherContainer.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        // Must run before wxPay, since the payment request is sent through this api instance.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
    }

    private void wxPay(WXPayEntry mWXPayEntry) {
        PayReq request = new PayReq();
        request.appId = "YOUR_WX_APP_ID";

        request.partnerId = "YOUR_WX_PARTNER_ID";

        request.prepayId = mWXPayEntry.prepayid;
        request.packageValue = "Sign=WXPay";
        request.nonceStr = mWXPayEntry.noncestr;
        // Keeps only the first ten characters, so a 13-digit timestamp is cut to its leading ten
        // digits.
        request.timeStamp = mWXPayEntry.timestamp.substring(0, 10);

        // The parameters are listed in ascending key order as key=value joined by &, and the API
        // key is appended. The upper-cased MD5 of that string becomes request.sign, so any field
        // changed on the request must change here too.
        String stringA = "appid=" + request.appId
                + "&noncestr=" + request.nonceStr
                + "&package=" + request.packageValue
                + "&partnerid=" + request.partnerId
                + "&prepayid=" + request.prepayId
                + "&timestamp=" + request.timeStamp;
        String stringSignTemp = stringA + "&key=" + "YOUR_WX_API_KEY";

        request.sign = EncryptUtil.md5(stringSignTemp).toUpperCase();

        api.sendReq(request);

        // The support check runs only after the request has been sent, so on an unsupported
        // install the toast follows the send attempt.
        boolean isPaySupported = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT;
        if (!isPaySupported) {
            Toast.makeText(getApplicationContext(), "请安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    private String stringFormat(float money) {
        // Two decimals in the default locale, e.g. 244f gives "244.00".
        return String.format(Locale.getDefault(), "%.2f", money);
    }

    @OnClick({R.id.cb_pay_wx, R.id.cb_pay_ali, R.id.btn_pay, R.id.tv_title_left, R.id.btn_voucher_container})
    public void onClick(View view) {
        Log.e("onClick: ", stringFormat(Float.valueOf(shouldPay) - discount));
        switch (view.getId()) {
            case R.id.cb_pay_wx:
                cbPayWx.setChecked(true);
                cbPayAli.setChecked(false);
                break;
            case R.id.cb_pay_ali:
                cbPayAli.setChecked(true);
                cbPayWx.setChecked(false);
                break;

            case R.id.btn_voucher_container:
                //先获取最大抵用现金券
                startActivityForResult(new Intent(this, VoucherActivity.class).putExtra(
                        VOUCHER, shouldPay), REQ_VOUCHER);
                break;

            case R.id.btn_pay:
                if (payType == 1) {
                    // Recomputed here so commonPay subtracts at most price_cp. If the voucher
                    // screen was never opened, voucherCount is still 0 and the discount is 0.
                    discount = Math.min(price_cp, voucherCount);
                    payIllegal(getIntent().getStringArrayExtra("orderParam"), voucherId, price_cp);
                } else {
                    // Other pay types never apply a voucher, so the full amount is charged.
                    discount = 0;
                    commonPay();
                }
                break;
            case R.id.tv_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    private void payIllegal(String[] orderParam, String voucherId, int discount) {
        requestLoading();

        // A missing "2nd" extra reads as -1 and selects the full order submission; any other value
        // submits a follow-up order for the "group_id" extra.
        if (getIntent().getIntExtra("2nd", -1) == -1) {
            // A missing "file" extra is sent as the literal text "null".
            String filePath = getIntent().getStringExtra("file") == null ? "null" : getIntent().getStringExtra("file");
            HttpRequest.putOrder(orderParam[0], orderParam[1], orderParam[2], orderParam[3], orderParam[4], orderParam[5], orderParam[6], orderParam[7], orderParam[8], orderParam[9], orderParam[10],
                    orderParam[11], orderParam[12], orderParam[13], orderParam[14], orderParam[15], orderParam[16], voucherId, discount + "", filePath, new LoadingCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            requestFinish();
                            Log.e("putOrder: ", response.body());
                            Msg msg = new Gson().fromJson(response.body(), Msg.class);
                            Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                            // Index 15 equal to "4" finishes the activity whatever the reply code
                            // says; otherwise payment proceeds only when the code is positive.
                            if (orderParam[15].equals("4")) {
                                finish();
                            } else if (msg.code > 0) {
                                commonPay();
                            }
                        }
                    });
        } else {
            HttpRequest.put2ndOrder(getIntent().getStringExtra("group_id"), voucherId, discount + "", new LoadingCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    requestFinish();
                    Log.e("put2ndOrder: ", response.body());
                    Msg msg = new Gson().fromJson(response.body(), Msg.class);
                    Toast.makeText(getApplicationContext(), msg.msg, Toast.LENGTH_SHORT).show();
                    // In this branch the reply's success() decides, not the sign of the code.
                    if (msg.success()) {
                        commonPay();
                    }
                }
            });
        }

    }

    /**
     * Charges shouldPay minus discount for the order id held in HttpRequest.order_id at call time.
     * For example, "250" with a discount of 6 sends "244.00".
     */
    private void commonPay() {
        requestLoading();

        // Alipay runs only when its box is ticked; with neither box ticked, the WeChat branch
        // runs.
        if (cbPayAli.isChecked()) {
            HttpRequest.aliPay(
                    getIntent().getStringExtra("subject"),
                    getIntent().getStringExtra("subject"),
                    stringFormat(Float.valueOf(shouldPay) - discount),
                    HttpRequest.order_id,
                    getIntent().getIntExtra("pay_type", 1),
                    new LoadingCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            requestFinish();
                            // The response body is passed unchanged as the Alipay order string.
                            payV2(response.body());
                        }
                    });
        } else {

            HttpRequest.wxPay(
                    getIntent().getStringExtra("subject"),
                    getIntent().getStringExtra("subject"),
                    stringFormat(Float.valueOf(shouldPay) - discount),
                    HttpRequest.order_id,
                    getIntent().getIntExtra("pay_type", 1),
                    new LoadingCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            requestFinish();
                            Log.e("wxPay: ", response.body());
                            // Any parse or wxPay failure, such as a null timestamp, ends in the
                            // failure toast rather than an uncaught exception.
                            try {
                                WXPayEntry mWXPayEntry = new Gson().fromJson(response.body(), WXPayEntry.class);
                                wxPay(mWXPayEntry);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "微信支付失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled voucher screen leaves the voucher id, count and discount as they were.
        if (requestCode == REQ_VOUCHER && resultCode == RESULT_OK) {
            //抵用现金券 ID
            voucherId = data.getStringExtra("VOUCHER_ID");
            Log.e("onActivityResult: ", voucherId);
            voucherCount = data.getIntExtra(VOUCHER, 0);
            // For example, a cap of 6 with a voucher worth 10 gives a discount of 6, shown as
            // "-6元".
            discount = Math.min(price_cp, voucherCount);
            tvVoucherMoney.setText("-" + discount + "元");
            tvVoucherMoney.setVisibility(View.VISIBLE);
            iconImageArraw.setVisibility(View.GONE);
        }
    }


    /**
     * 支付宝支付业务
     */
    public void payV2(final String orderInfo) {
        // alipay.payV2 blocks until the user leaves the Alipay flow, so it runs on this thread.
        // The result map is posted as SDK_PAY_FLAG for handling on mHandler's thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * A static nested class that receives the activity through BaseUIHandler, so handleMessage
     * works on the passed-in ref rather than an outer instance.
     */
    private static class UIHandler extends BaseUIHandler<PayActivity> {
        UIHandler(PayActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg, PayActivity ref) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Only the result status is checked; status 9000 also updates the VIP status
                    // in SharedPreferences before the success toast.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        SharedPreferencesUtil.getInstance(ref.getApplicationContext()).updateVipStatus();
                        Toast.makeText(ref.getApplicationContext(), "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(ref.getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 获取alipay_open_id，调支付时作为参数extern_token 的value
                        // 传入，则支付账户为该授权账户
                        Toast.makeText(ref.getApplicationContext(),
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(ref.getApplicationContext(),
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Created along with the activity instance; the thread started by payV2 posts its result here.
     */
    private UIHandler mHandler = new UIHandler(this);

}
