/*
 * Stand-in for the servers the app talks to and that can't be had here: the app's own .ashx
 * server (request/Url.java), the SMS gateway behind sendCode (codes are printed on the console),
 * the vehicle-licence OCR service (it reads the licence fields from a QR code on the photo) and
 * the payment servers' order endpoints (aliPay and wxPay answer order data built from their
 * inputs; nothing is ever paid, tests call markPaid). All state is in memory and is created by
 * the requests themselves; what a real server takes from elsewhere comes from the JSON files in
 * stubs/server/data (system property wfcgj.data overrides the folder). Images it names it also
 * serves. Run alone with main(port), or in tests with start() on 127.0.0.1 and a free port.
 */
package com.alvolio.wfcgj.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class StandInServer {

    public static final String OCR_PATH = "/ocr/vehicle";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] OCR_FIELDS = {"plate_num", "vin", "engine_num", "vehicle_type", "owner",
            "model", "use_character", "register_date", "issue_date", "config_str"};

    public final List<User> users = new ArrayList<>();
    public final List<Car> cars = new ArrayList<>();
    public final List<OrderGroup> orders = new ArrayList<>();
    public final List<OrderItem> orderItems = new ArrayList<>();
    public final List<SelfOrder> selfOrders = new ArrayList<>();
    public final List<CheckOrder> checkOrders = new ArrayList<>();
    public final List<Voucher> vouchers = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Feedback> feedbacks = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<Account122> accounts122 = new ArrayList<>();
    /** applySupplement requests and aliPay/wxPay requests, each as its form fields. */
    public final List<Map<String, String>> supplements = new ArrayList<>();
    public final List<Map<String, String>> payRequests = new ArrayList<>();
    /** SMS code per phone, 122 captcha code per user id, VIP order number to user id. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, String> captchaCodes = new HashMap<>();
    public final Map<String, String> vipOrders = new HashMap<>();
    /** Uploaded images (head images, licence photos, real-name and feedback images) by key. */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** The data files, by file name without .json; seeding may change them. */
    public final Map<String, JsonElement> data = new HashMap<>();

    /** Set by a test: requests with this action, or image paths starting with it, get HTTP 500. */
    public volatile String failing;

    private final Random random = new Random();
    private HttpServer http;
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Stand-in server on " + server.url() + ", OCR at " + server.url() + OCR_PATH);
    }

    /** Starts a stand-in on 127.0.0.1 with a free port. */
    public static StandInServer start() throws IOException {
        return start(0);
    }

    public static StandInServer start(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StandInServer s = new StandInServer();
        File dir = new File(System.getProperty("wfcgj.data", "stubs/server/data"));
        for (File f : dir.listFiles()) {
            try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
                s.data.put(f.getName().replace(".json", ""), JsonParser.parseReader(r));
            }
        }
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.ashx("/user.ashx", s::user);
        s.ashx("/phone_code.ashx", s::phoneCode);
        s.ashx("/user_log.ashx", s::vip);
        s.ashx("/user_car.ashx", s::car);
        s.ashx("/query_car.ashx", s::queryCar);
        s.ashx("/province.ashx", s::province);
        s.ashx("/order_self.ashx", s::selfOrder);
        s.ashx("/order_group.ashx", s::order);
        s.ashx("/pay/ali/pay.ashx", s::aliPay);
        s.ashx("/pay/wechat/pay.ashx", s::wxPay);
        s.ashx("/user_ticket.ashx", s::voucher);
        s.ashx("/feed_back.ashx", s::feedback);
        s.ashx("/msg_box.ashx", s::msgBox);
        s.ashx("/car_inspect.ashx", s::carInspect);
        s.ashx("/add_viol_apply.ashx", s::applySupplement);
        s.ashx("/withdrawals.ashx", s::withdrawal);
        s.ashx("/extension.ashx", s::extension);
        s.ashx("/ad.ashx", (a, p) -> "getAd".equals(a) ? list(withUrls(s.data.get("ads"), p.base)) : s.unknown(a));
        s.ashx("/bbs.ashx", (a, p) -> "getBBS".equals(a) ? list(s.data.get("bulletins")) : s.unknown(a));
        s.ashx("/", (a, p) -> s.unknown(a));
        s.http.createContext(OCR_PATH, ex -> s.serve(ex, s.ocr(readAll(ex.getRequestBody()))));
        s.http.createContext("/img/", s::image);
        s.http.createContext("/captcha/", s::image);
        s.http.createContext("/upload/", s::image);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- state for tests ----

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized String captchaCode(String userId) {
        return captchaCodes.get(userId);
    }

    public synchronized User user(String phone) {
        return first(users, u -> u.phone.equals(phone));
    }

    public synchronized User addUser(String name, String phone, String psw, String father) {
        User u = new User();
        u.id = id();
        u.name = name;
        u.phone = phone;
        u.psw = psw;
        u.father = father;
        u.time = now();
        users.add(u);
        addMessage(u.id, "欢迎注册，" + name + "！");
        return u;
    }

    public synchronized Car addCar(String userId, String carNumber, String carCode, String carDriveNumber) {
        Car c = new Car();
        c.id = id();
        c.user_id = userId;
        c.car_number = carNumber;
        c.car_code = carCode;
        c.car_drive_number = carDriveNumber;
        c.car_driving = "-1";
        c.time = now();
        cars.add(c);
        return c;
    }

    /** Adds a violation record of plate to the records of a query: "quick", "self" or "122". */
    public synchronized void addRecord(String query, String plate, String code, String reason, int fine, int degree,
                                       String location, String time) {
        JsonObject byPlate = data.get("violations").getAsJsonObject().getAsJsonObject(query);
        if (!byPlate.has(plate)) {
            byPlate.add(plate, new JsonArray());
        }
        byPlate.getAsJsonArray(plate).add(GSON.toJsonTree(obj("code", code, "reason", reason, "count", fine,
                "degree", degree, "uniqueCode", id(), "location", location, "time", time)));
    }

    public synchronized Voucher addVoucher(String userId, String title, int quota, int rule, String invalid) {
        Voucher v = new Voucher();
        v.id = id();
        v.user_id = userId;
        v.title = title;
        v.detail = title;
        v.quota = quota;
        v.rule = rule;
        v.invalid = invalid;
        v.time = now();
        vouchers.add(v);
        return v;
    }

    public synchronized Message addMessage(String userId, String content) {
        Message m = new Message();
        m.id = id();
        m.user_id = userId;
        m.content = content;
        m.time = now();
        messages.add(0, m);
        return m;
    }

    /** What a payment notification would do to the order with this number; false if none has it. */
    public synchronized boolean markPaid(String orderNo) {
        User u = first(users, x -> x.id.equals(vipOrders.get(orderNo)));
        if (u != null) {
            u.type = 1;
            return true;
        }
        OrderGroup g = first(orders, x -> orderNo.equals(x.order_no));
        if (g != null) {
            g.status = g.status == 2 ? 3 : 1;
            return true;
        }
        SelfOrder s = first(selfOrders, x -> orderNo.equals(x.order_no));
        if (s != null) {
            s.status = s.status == 2 ? 3 : 1;
            return true;
        }
        CheckOrder c = first(checkOrders, x -> orderNo.equals(x.order_no));
        if (c != null) {
            c.status = 1;
        }
        return c != null;
    }

    // ---- the handlers, one per .ashx path ----

    private Object user(String a, Params p) {
        User u = user(p.get("phone"));
        switch (a) {
            case "login":
                if (u == null) {
                    throw refuse("该手机号未注册");
                }
                if (!u.psw.equals(p.get("psw"))) {
                    throw refuse("密码错误");
                }
                return obj("count", 1, "all_count", 1, "msg", "登录成功", "rows", Collections.singletonList(u));
            case "register":
                if (u != null) {
                    throw refuse("该手机号已注册");
                }
                checkCode(p);
                addUser(p.get("name"), p.get("phone"), p.get("psw"), p.get("father"));
                return msg(1, "注册成功");
            case "checkUser":
                return u == null ? msg(0, "0") : msg(1, "1");
            case "findPsw":
                if (u == null) {
                    throw refuse("该手机号未注册");
                }
                checkCode(p);
                u.psw = p.get("psw");
                return msg(1, "密码已重置");
            case "changePsw":
                if (u == null || !u.psw.equals(p.get("old_psw"))) {
                    throw refuse("原密码错误");
                }
                u.psw = p.get("psw");
                return msg(1, "密码已修改");
            case "getUserInfo":
                return list(Collections.singletonList(me(p)));
            case "changeHeadImg":
                me(p).head_img = upload(p.get("img"), p.base);
                return msg(1, "头像修改成功");
            case "userRealInfo":
                u = me(p);
                u.realImgs = new ArrayList<>();
                for (String img : p.get("imgs").split("\\|")) {
                    u.realImgs.add(upload(img.trim(), p.base));
                }
                u.is_rea = 2;
                return msg(1, "提交成功，请等待审核");
        }
        return unknown(a);
    }

    private Object phoneCode(String a, Params p) {
        if (!"sendCode".equals(a)) {
            return unknown(a);
        }
        String phone = p.get("phone");
        if ("1".equals(p.get("type")) && user(phone) != null) {
            throw refuse("该手机号已注册");
        }
        if ("2".equals(p.get("type")) && user(phone) == null) {
            throw refuse("该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in SMS] " + phone + ": 您的验证码是 " + code);
        return msg(1, "验证码已发送");
    }

    private Object vip(String a, Params p) {
        if (!"buyVip".equals(a)) {
            return unknown(a);
        }
        User u = me(p);
        if (u.type > 0) {
            throw refuse("您已经是会员");
        }
        vipOrders.put(p.get("order_no"), u.id);
        return msg(1, "会员订单已创建，请支付");
    }

    private Object car(String a, Params p) {
        switch (a) {
            case "getCar":
                return list(where(cars, c -> c.user_id.equals(p.get("user_id"))));
            case "addCar": {
                List<Car> mine = where(cars, c -> c.user_id.equals(p.get("user_id")));
                if (mine.size() >= 10) {
                    throw refuse("最多只能添加10辆车");
                }
                if (first(mine, c -> c.car_number.equals(p.get("car_number"))) != null) {
                    throw refuse("该车辆已添加");
                }
                Car c = addCar(p.get("user_id"), p.get("car_number"), p.get("car_code"), p.get("car_drive_number"));
                c.car_type = p.get("car_type");
                c.car_user = p.get("car_user");
                if (!p.get("car_driving").isEmpty()) {
                    c.car_driving = upload(p.get("car_driving"), p.base);
                }
                return msg(1, "添加成功");
            }
            case "editCar": {
                Car c = byId(cars, p);
                c.car_number = p.get("car_number");
                c.car_code = p.get("car_code");
                c.car_drive_number = p.get("car_drive_number");
                return msg(1, "修改成功");
            }
            case "deleteCar":
                cars.remove(byId(cars, p));
                return msg(1, "删除成功");
            case "updateCar": {
                Car c = byId(cars, p);
                c.viol_all = p.get("viol_all");
                c.viol_fraction = p.get("viol_fraction");
                c.viol_count = p.get("viol_count");
                return msg(1, "更新成功");
            }
        }
        return unknown(a);
    }

    private Object queryCar(String a, Params p) {
        Account122 account = first(accounts122, x -> x.user_id.equals(p.get("user_id"))
                && x.vehicleAccount.equals(p.get("vehicle_account")));
        switch (a) {
            case "queryCar": {
                JsonArray records = records("quick", p.get("car_number"));
                Map<String, Object> m = priced(p.get("car_number"), records.size() == 0 ? "暂无违章" : "查询成功");
                m.put("data", obj("data", records));
                return m;
            }
            case "query122Viol": {
                if (account == null) {
                    throw refuse("122账号不存在");
                }
                String plate = p.get("proprefix") + p.get("car_number");
                JsonArray records = records("122", plate).deepCopy();
                for (JsonElement r : records) {
                    r.getAsJsonObject().addProperty("count", r.getAsJsonObject().get("count").getAsString());
                    r.getAsJsonObject().addProperty("degree", r.getAsJsonObject().get("degree").getAsString());
                }
                Map<String, Object> m = priced(plate, records.size() == 0 ? "暂无违章" : "查询成功");
                m.put("data", obj("peccancyList", records));
                return m;
            }
            case "bind122":
                if (account != null) {
                    throw refuse("该122账号已绑定");
                }
                account = new Account122();
                account.user_id = p.get("user_id");
                account.ProvinceName = p.get("province_name");
                account.userType = p.get("user_type");
                account.vehicleAccount = p.get("vehicle_account");
                account.psw = p.get("psw");
                accounts122.add(account);
                return msg(1, "绑定成功");
            case "get122User": {
                List<Account122> mine = where(accounts122, x -> x.user_id.equals(p.get("user_id")));
                return obj("code", 0, "msg", mine.isEmpty() ? "暂无122账号" : "查询成功", "time", now(),
                        "data", mine.isEmpty() ? obj() : obj("accountList", mine));
            }
            case "getCarLoginCode122": {
                StringBuilder code = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                }
                captchaCodes.put(p.get("user_id"), code.toString());
                return obj("code", 0, "msg", "获取成功", "time", now(), "data",
                        obj("captchaImgUrl", p.base + "/captcha/" + p.get("user_id") + ".png?v=" + id()));
            }
            case "login122":
                if (account == null) {
                    return obj("code", 1, "msg", "122账号不存在", "time", now());
                }
                if (!p.get("code").equalsIgnoreCase(captchaCodes.remove(p.get("user_id")))) {
                    return obj("code", 1, "msg", "验证码错误", "time", now());
                }
                return obj("code", 0, "msg", "登录成功", "time", now());
            case "get122Car":
                if (account == null) {
                    return obj("code", 1, "msg", "122账号不存在", "time", now());
                }
                return obj("code", 0, "msg", "查询成功", "time", now(), "data", obj("carlist", account.cars));
            case "add122Car": {
                if (account == null) {
                    throw refuse("122账号不存在");
                }
                Car122 c = new Car122();
                c.proprefix = p.get("car_number").substring(0, 1);
                c.carnumber = p.get("car_number").substring(1);
                c.cartype = p.get("car_type");
                account.cars.add(c);
                return msg(1, "添加成功");
            }
        }
        return unknown(a);
    }

    private Object province(String a, Params p) {
        switch (a) {
            case "getProvince":
                return list(data.get("provinces"));
            case "getProvince122":
                return obj("code", 0, "msg", "查询成功", "time", now(), "data", obj("provinceList", data.get("provinces122")));
        }
        return unknown(a);
    }

    private Object selfOrder(String a, Params p) {
        switch (a) {
            case "querySelfCar": {
                JsonArray records = records("self", p.get("car_number"));
                return obj("code", 1, "msg", records.size() == 0 ? "暂无违章" : "查询成功", "status", 0,
                        "price_id", data.get("prices").getAsJsonObject().get("self_price_id"),
                        "data", records, "peccancyList", new ArrayList<>(), "time", now());
            }
            case "putSelfOrder": {
                SelfOrder o = new SelfOrder();
                o.id = id();
                o.order_no = p.get("order_no");
                o.price_id = p.get("price_id");
                o.unique_code = p.get("unique_code");
                o.driver_name = p.get("driver_name");
                o.driver_phone = p.get("driver_phone");
                o.driver_no = p.get("driver_no");
                o.total = p.get("total");
                o.user_id = p.get("user_id");
                o.user_phone = p.get("user_phone");
                o.time = now();
                selfOrders.add(0, o);
                return msg(1, "下单成功");
            }
            case "getSelfCarList":
                return page(where(selfOrders, o -> o.user_id.equals(p.get("user_id"))
                        && (p.i("status") == -2 || o.status == p.i("status"))), p);
            case "delSelfCar": {
                SelfOrder o = byId(selfOrders, p);
                if (o.status != -1 && o.status != 0) {
                    throw refuse("订单处理中，不能删除");
                }
                selfOrders.remove(o);
                return msg(1, "删除成功");
            }
            case "selfCar2ndOrder": {
                SelfOrder o = byId(selfOrders, p);
                if (o.status != 0 && o.status != 2) {
                    throw refuse("该订单无需支付");
                }
                o.order_no = p.get("order_no");
                return msg(1, "请支付");
            }
        }
        return unknown(a);
    }

    private Object order(String a, Params p) {
        switch (a) {
            case "getOrderByCar":
                return list(where(orderItems, i -> i.car_number.equals(p.get("car_number"))));
            case "getOrderByGroupId":
                return list(where(orderItems, i -> i.group_id.equals(p.get("group_id"))));
            case "getOrderGroup":
                return page(where(orders, o -> o.user_id.equals(p.get("user_id"))
                        && (p.i("status") == -2 || o.status == p.i("status"))), p);
            case "delOrderById": {
                OrderGroup g = byId(orders, p);
                if (g.status >= 1 && g.status <= 3) {
                    throw refuse("订单处理中，不能删除");
                }
                orders.remove(g);
                orderItems.removeAll(where(orderItems, i -> i.group_id.equals(g.id)));
                return msg(1, "删除成功");
            }
            case "putOrder": {
                OrderGroup g = new OrderGroup();
                g.id = id();
                g.order_no = p.get("order_no");
                g.user_id = p.get("user_id");
                g.user_name = p.get("user_name");
                g.user_phone = p.get("user_phone");
                g.car_number = p.get("car_number");
                g.car_code = p.get("car_code");
                g.car_drivenumber = p.get("car_drivenumber");
                g.price = p.get("price");
                g.price_cp = p.get("price_cp");
                g.use_ticket = p.get("use_ticket");
                g.img_path = "-1".equals(p.get("img_path")) && !"null".equals(p.get("file"))
                        ? upload(p.get("file"), p.base) : p.get("img_path");
                g.status = "4".equals(p.get("type")) ? 4 : 0;
                g.time = now();
                orders.add(0, g);
                String[] cost = p.get("cost").split("\\|", -1), rea = p.get("rea_price").split("\\|", -1),
                        location = p.get("location").split("\\|", -1), degree = p.get("degree").split("\\|", -1),
                        time = p.get("time").split("\\|", -1), reason = p.get("reason").split("\\|", -1),
                        fine = p.get("fine").split("\\|", -1);
                for (int k = 0; k < cost.length; k++) {
                    OrderItem i = new OrderItem();
                    i.id = id();
                    i.group_id = g.id;
                    i.car_number = g.car_number;
                    i.price = cost[k];
                    i.rea_price = rea[k];
                    i.viol_count = fine[k];
                    i.viol_fraction = Integer.parseInt(degree[k]);
                    i.viol_detail = reason[k];
                    i.viol_location = location[k];
                    i.viol_time = time[k].replace('-', '/');
                    i.time = g.time;
                    orderItems.add(i);
                }
                useVoucher(p.get("use_ticket"));
                return msg(1, g.status == 4 ? "已提交，等待报价" : "下单成功");
            }
            case "put2ndOrder": {
                OrderGroup g = first(orders, o -> o.id.equals(p.get("group_id")));
                if (g == null || (g.status != 0 && g.status != 2 && g.status != 5)) {
                    throw refuse("该订单无需支付");
                }
                g.order_no = p.get("order_no");
                g.use_ticket = p.get("use_ticket");
                g.price_cp = p.get("price_cp");
                useVoucher(p.get("use_ticket"));
                return msg(1, "请支付");
            }
        }
        return unknown(a);
    }

    /** The signed Alipay order string; the sign is a digest of the other fields. */
    private Object aliPay(String a, Params p) throws Exception {
        if (!"aliPay".equals(a)) {
            return unknown(a);
        }
        payRequests.add(p);
        String biz = GSON.toJson(obj("out_trade_no", p.get("out_trade_no"), "total_amount", p.get("total_amount"),
                "subject", p.get("subject"), "body", p.get("body"), "product_code", "QUICK_MSECURITY_PAY",
                "passback_params", p.get("pay_type")));
        String order = "app_id=2019000000000000&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                + "&charset=utf-8&method=alipay.trade.app.pay&notify_url="
                + URLEncoder.encode(p.base + "/pay/ali/notify.ashx", "UTF-8") + "&sign_type=RSA2&timestamp="
                + URLEncoder.encode(now(), "UTF-8") + "&version=1.0";
        // Alipay's RSA2 sign is a SHA256withRSA signature made with the merchant's private key
        // over the unencoded key=value string. This one is only an unkeyed SHA-256 of the
        // URL-encoded string, so no Alipay key would verify it.
        return order + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(digest("SHA-256", order)), "UTF-8");
    }

    private Object wxPay(String a, Params p) throws Exception {
        if (!"wxPay".equals(a)) {
            return unknown(a);
        }
        payRequests.add(p);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = hex(digest("MD5", p.get("order_no") + timestamp));
        // WeChat Pay issues the prepay id from its unified order call. Here it is built locally
        // from the day and time and the nonce, so WeChat knows no such order.
        String prepay = "wx" + new SimpleDateFormat("ddHHmmss").format(new Date()) + nonce.substring(0, 20);
        // A WeChat Pay app request is signed with an MD5 over its sorted key=value fields plus the
        // merchant key. This sign only hashes four values run together, with no key.
        return obj("prepayid", prepay, "noncestr", nonce, "timestamp", timestamp, "order_no", p.get("order_no"),
                "sign", hex(digest("MD5", prepay + nonce + timestamp + p.get("total_fee"))).toUpperCase());
    }

    private Object voucher(String a, Params p) {
        if (!"getVoucher".equals(a)) {
            return unknown(a);
        }
        return list(where(vouchers, v -> v.user_id.equals(p.get("user_id"))
                && (p.i("status") == 0 ? v.status == 0 : v.status != 0)));
    }

    private Object feedback(String a, Params p) {
        switch (a) {
            case "feedBack": {
                Feedback f = new Feedback();
                f.id = id();
                f.user_id = p.get("user_id");
                f.user_name = p.get("user_name");
                f.content = p.get("content");
                List<String> files = new ArrayList<>();
                for (String img : p.get("files").split("\\|")) {
                    if (!img.trim().isEmpty()) {
                        files.add(upload(img.trim(), p.base));
                    }
                }
                f.files = String.join("|", files);
                f.time = now();
                feedbacks.add(0, f);
                return msg(1, "反馈已提交，感谢您的意见");
            }
            case "getFeedback":
                return page(where(feedbacks, f -> f.user_id.equals(p.get("user_id")) && f.status == p.i("status")), p);
        }
        return unknown(a);
    }

    /** getMsg: the messages with the given status, 0 unread and 1 read. */
    private Object msgBox(String a, Params p) {
        switch (a) {
            case "getMsg":
                return page(where(messages, m -> m.user_id.equals(p.get("user_id")) && m.status == p.i("status")), p);
            case "readMsg":
                byId(messages, p).status = 1;
                return msg(1, "已读");
            case "delMsg":
                messages.remove(byId(messages, p));
                return msg(1, "删除成功");
        }
        return unknown(a);
    }

    private Object carInspect(String a, Params p) {
        switch (a) {
            case "putCarCheckOrder": {
                CheckOrder o = new CheckOrder();
                o.id = id();
                o.order_no = p.get("order_no");
                o.car_number = p.get("car_number");
                o.car_code = p.get("car_code");
                o.car_drive_number = p.get("car_drive_number");
                o.date_inspect = p.get("date_inspect");
                o.rea_name = p.get("rea_name");
                o.user_id = p.get("user_id");
                o.user_name = p.get("user_name");
                o.user_phone = p.get("user_phone");
                o.time = now();
                checkOrders.add(0, o);
                return msg(1, "下单成功");
            }
            case "getCarCheckOrder":
                return page(where(checkOrders, o -> o.user_id.equals(p.get("user_id"))
                        && (p.i("status") == -2 || o.status == p.i("status"))), p);
        }
        return unknown(a);
    }

    private Object applySupplement(String a, Params p) {
        if (!"applySupplement".equals(a)) {
            return unknown(a);
        }
        supplements.add(p);
        return msg(1, "人工核查申请已提交，核查结果将通过消息通知您");
    }

    private Object withdrawal(String a, Params p) {
        switch (a) {
            case "takeMoney": {
                User u = me(p);
                double money = Double.parseDouble(p.get("money"));
                if (u.is_rea != 1) {
                    throw refuse("请先完成实名认证");
                }
                if (money < 100) {
                    throw refuse("提现金额不能少于100元");
                }
                if (money > Double.parseDouble(u.money)) {
                    throw refuse("余额不足");
                }
                u.money = String.format("%.2f", Double.parseDouble(u.money) - money);
                Withdrawal w = new Withdrawal();
                w.id = id();
                w.user_id = u.id;
                w.money = String.format("%.2f", money);
                w.bank_number = p.get("bank_number");
                w.bank_user = p.get("bank_user");
                w.bank_name = p.get("bank_name");
                w.time = now();
                withdrawals.add(0, w);
                return msg(1, "提现申请已提交，请等待处理");
            }
            case "getOrderMoneyMsg":
                return page(where(withdrawals, w -> w.user_id.equals(p.get("user_id"))), p);
        }
        return unknown(a);
    }

    /** Referrals: level 1 are the users whose father is this user's phone, level 2 theirs, and so on. */
    private Object extension(String a, Params p) {
        switch (a) {
            case "getShareImg":
                return list(withUrls(data.get("share_backgrounds"), p.base));
            case "getExtension": {
                Map<String, Object> m = new LinkedHashMap<>();
                List<User> level = Collections.singletonList(me(p));
                List<User> first = null;
                for (int n = 1; n <= 3; n++) {
                    List<String> phones = level.stream().map(u -> u.phone).collect(Collectors.toList());
                    level = where(users, u -> phones.contains(u.father));
                    first = first == null ? level : first;
                    long active = level.stream().filter(u -> u.type > 0).count();
                    m.put("level_" + n + "_activation", String.valueOf(active));
                    m.put("level_" + n + "_no_activation", String.valueOf(level.size() - active));
                }
                m.putAll(list(first));
                return m;
            }
        }
        return unknown(a);
    }

    private synchronized Object ocr(byte[] body) {
        JsonObject fields = new JsonObject();
        fields.addProperty("request_id", id());
        fields.addProperty("success", false);
        for (String f : OCR_FIELDS) {
            fields.addProperty(f, "");
        }
        String b64 = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject()
                .getAsJsonArray("inputs").get(0).getAsJsonObject().getAsJsonObject("image").get("dataValue").getAsString();
        String qr = readQr(Base64.getMimeDecoder().decode(b64));
        if (qr != null) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(qr).getAsJsonObject().entrySet()) {
                    fields.add(e.getKey(), e.getValue());
                }
                fields.addProperty("success", true);
            } catch (RuntimeException notJson) {
                // a QR code that holds no licence fields is not recognised
            }
        }
        return obj("outputs", Collections.singletonList(obj("outputLabel", "ocr_vehicle", "outputMulti", obj(),
                "outputValue", obj("dataType", 50, "dataValue", fields.toString()))));
    }

    private static String readQr(byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null) {
                return null;
            }
            int w = img.getWidth(), h = img.getHeight();
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, img.getRGB(0, 0, w, h, null, 0, w));
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (IOException | ReaderException e) {
            return null;
        }
    }

    // ---- images: /img/NAME.png?w=&h=&c=RRGGBB (solid colour), /captcha/USER_ID.png, /upload/KEY.jpg ----

    private void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*", "");
        Params q = form(ex.getRequestURI().getRawQuery(), new byte[0]);
        byte[] bytes;
        synchronized (this) {
            if (path.startsWith("/upload/")) {
                bytes = uploads.get(name);
            } else if (path.startsWith("/captcha/")) {
                bytes = captchaCodes.containsKey(name) ? png(120, 48, new Color(0xEEEEEE), Color.DARK_GRAY, captchaCodes.get(name)) : null;
            } else {
                bytes = png(q.get("w").isEmpty() ? 300 : q.i("w"), q.get("h").isEmpty() ? 200 : q.i("h"),
                        q.get("c").isEmpty() ? new Color(name.hashCode() & 0x7F7F7F) : new Color(Integer.parseInt(q.get("c"), 16)),
                        Color.WHITE, name);
            }
        }
        if (failing != null && path.startsWith(failing)) {
            send(ex, 500, "text/plain", new byte[0]);
        } else if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
        }
    }

    private static byte[] png(int w, int h, Color bg, Color fg, String text) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        g.setColor(fg);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.min(h / 2, w / Math.max(text.length(), 1))));
        g.drawString(text, w / 10, h * 2 / 3);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- plumbing ----

    private interface Ashx {
        Object answer(String action, Params p) throws Exception;
    }

    /** Form fields, "" for a missing one; base is the address the request came to. */
    private static class Params extends HashMap<String, String> {
        String base;

        @Override
        public String get(Object key) {
            String v = super.get(key);
            return v == null ? "" : v;
        }

        int i(String key) {
            return Integer.parseInt(get(key));
        }
    }

    /** A request the server turns down: HTTP 200 with code 0, the reason as msg and no rows. */
    private static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    private static Refusal refuse(String msg) {
        return new Refusal(msg);
    }

    private void ashx(String path, Ashx handler) {
        http.createContext(path, ex -> {
            Params p = form(ex.getRequestURI().getRawQuery(), readAll(ex.getRequestBody()));
            p.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (p.get("action").equals(failing)) {
                send(ex, 500, "text/plain", new byte[0]);
                return;
            }
            Object answer;
            synchronized (this) {
                try {
                    answer = handler.answer(p.get("action"), p);
                } catch (Refusal r) {
                    answer = obj("code", 0, "msg", r.getMessage(), "count", 0, "all_count", 0, "rows", new ArrayList<>());
                } catch (Exception e) {
                    e.printStackTrace();
                    answer = obj("code", 0, "msg", "服务器错误: " + e, "count", 0, "all_count", 0, "rows", new ArrayList<>());
                }
            }
            serve(ex, answer);
        });
    }

    private void serve(HttpExchange ex, Object answer) throws IOException {
        if (answer instanceof String) {
            send(ex, 200, "text/plain;charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static Params form(String query, byte[] body) throws IOException {
        Params p = new Params();
        for (String s : new String[]{query, new String(body, StandardCharsets.UTF_8)}) {
            if (s == null || s.isEmpty()) {
                continue;
            }
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return p;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Object unknown(String action) {
        throw refuse("未知的 action: " + action);
    }

    private User me(Params p) {
        User u = first(users, x -> x.id.equals(p.get("user_id")));
        if (u == null) {
            throw refuse("用户不存在");
        }
        return u;
    }

    private void checkCode(Params p) {
        if (!p.get("code").equals(smsCodes.get(p.get("phone")))) {
            throw refuse("验证码错误");
        }
        smsCodes.remove(p.get("phone"));
    }

    private void useVoucher(String id) {
        Voucher v = first(vouchers, x -> x.id.equals(id));
        if (v != null) {
            v.status = 1;
            v.use_time = now();
        }
    }

    private String upload(String base64, String base) {
        String key = id();
        uploads.put(key, Base64.getMimeDecoder().decode(base64));
        return base + "/upload/" + key + ".jpg";
    }

    private JsonArray records(String query, String plate) {
        JsonElement r = data.get("violations").getAsJsonObject().getAsJsonObject(query).get(plate);
        return r == null ? new JsonArray() : r.getAsJsonArray();
    }

    /** The answer head of a violation query: code, msg and the price rule of the plate's province. */
    private Map<String, Object> priced(String plate, String msg) {
        JsonObject rules = data.get("prices").getAsJsonObject().getAsJsonObject("quick");
        String prefix = plate.isEmpty() ? "*" : plate.substring(0, 1);
        Map<String, Object> m = msg(1, msg);
        for (Map.Entry<String, JsonElement> e : rules.getAsJsonObject(rules.has(prefix) ? prefix : "*").entrySet()) {
            m.put(e.getKey(), e.getValue());
        }
        m.put("time", now());
        return m;
    }

    /** A copy of rows with each img_url that starts with "/" made absolute on base. */
    private static JsonArray withUrls(JsonElement rows, String base) {
        JsonArray copy = rows.getAsJsonArray().deepCopy();
        for (JsonElement r : copy) {
            String url = r.getAsJsonObject().get("img_url").getAsString();
            r.getAsJsonObject().addProperty("img_url", url.startsWith("/") ? base + url : url);
        }
        return copy;
    }

    private static Map<String, Object> list(Object rows) {
        int n = rows instanceof JsonArray ? ((JsonArray) rows).size() : ((List<?>) rows).size();
        return obj("count", n, "all_count", n, "rows", rows);
    }

    private static Map<String, Object> page(List<?> all, Params p) {
        int from = Math.min((p.i("page_index") - 1) * p.i("page_size"), all.size());
        List<?> rows = all.subList(from, Math.min(from + p.i("page_size"), all.size()));
        return obj("count", rows.size(), "all_count", all.size(), "rows", new ArrayList<>(rows));
    }

    private static Map<String, Object> msg(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static <T> List<T> where(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).collect(Collectors.toList());
    }

    private static <T> T first(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    private static <T extends Row> T byId(List<T> list, Params p) {
        T row = first(list, x -> x.id.equals(p.get("id")));
        if (row == null) {
            throw refuse("记录不存在");
        }
        return row;
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] digest(String algorithm, String text) throws Exception {
        return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ---- the records it holds; field names are the JSON keys the app reads ----

    public static class Row {
        public String id;
    }

    public static class User extends Row {
        public String name, phone, father, head_img = "", idcard = "", money = "0.00", time;
        public int type, is_rea;
        public transient String psw;
        public transient List<String> realImgs;
    }

    public static class Car extends Row {
        public String user_id, car_number, car_code, car_drive_number, car_type, car_user, car_driving, time;
        public String viol_all = "0", viol_fraction = "0", viol_count = "0";
    }

    public static class OrderGroup extends Row {
        public String order_no, user_id, user_name, user_phone, car_number, car_code, car_drivenumber, price,
                price_cp, use_ticket, img_path, time, append = "0", service_time = "", server_text = "";
        public int status;
    }

    public static class OrderItem extends Row {
        public String group_id, car_number, price, rea_price, viol_count, viol_detail, viol_location, viol_time, time;
        public int viol_fraction, status;
    }

    public static class SelfOrder extends Row {
        public String order_no, price_id, unique_code, driver_name, driver_phone, driver_no, total, user_id,
                user_phone, time, append = "0";
        public int status;
    }

    public static class CheckOrder extends Row {
        public String order_no, car_number, car_code, car_drive_number, date_inspect, rea_name, user_id, user_name,
                user_phone, time;
        public int status;
    }

    public static class Voucher extends Row {
        public String user_id, title, detail, invalid, time, use_time = "", balance = "";
        public int quota, rule, status;
    }

    public static class Message extends Row {
        public String user_id, content, time, money = "0";
        public int status;
    }

    public static class Feedback extends Row {
        public String user_id, user_name, content, files, time, response = "", response_time = "";
        public int status;
    }

    public static class Withdrawal extends Row {
        public String user_id, money, bank_user, bank_name, bank_number, time, service_time = "", service_msg = "";
        public int status;
    }

    public static class Account122 {
        public String ProvinceName, userType, vehicleAccount;
        public transient String user_id, psw;
        public transient List<Car122> cars = new ArrayList<>();
    }

    public static class Car122 {
        public String carnumber, proprefix, carcode = "", cardrivenumber = "", cartype;
    }
}
