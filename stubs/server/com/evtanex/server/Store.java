/*
 * Holds all the in-memory data and state changes of a laundry service. load reads schools,
 * washers, price lists, users and couriers from seed.json with Gson, copies each group's price
 * onto its items, and records each positive seed balance as a type-1 bill. Orders, bills, notices
 * and addresses then grow through newOrder, pay, refund, bill and notice, all numbered by one
 * counter whose first id is 1001. tick completes any running washer order whose endMillis has
 * passed and frees its washer, while endWash and refund append progress steps and notices. The
 * view methods turn entities into ordered maps for JSON replies, rounding the minutes left up to
 * whole minuteMillis units; verification codes are limited to five per phone per day and are
 * removed once used.
 */
package com.evtanex.server;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 应用后台的替身（真实后台在此无法获得）：内存中的全部数据和它们的状态变化。
 * 学校、洗衣机、价目、学生和收派员来自同目录的 seed.json，其余在运行中产生。
 */
class Store {
    // ---- seed.json ----
    List<School> schools;
    List<Washer> washers;
    List<Group> clothes, shoes, bags;
    List<Advert> adverts;
    List<AppInfo> appInfos;
    Version version;
    List<User> users;
    List<Deliver> delivers;

    // ---- 运行中产生 ----
    final transient List<Address> addresses = new ArrayList<>();
    final transient List<Card> cards = new ArrayList<>();
    final transient List<Order> orders = new ArrayList<>();
    final transient List<Bill> bills = new ArrayList<>();
    final transient List<Notice> notices = new ArrayList<>();
    final transient List<LostFound> lostFounds = new ArrayList<>();
    final transient List<String> advices = new ArrayList<>();          // "userId:text"
    final transient Map<String, byte[]> uploads = new HashMap<>();     // 上传的图片，按文件名
    final transient Map<String, String> codes = new HashMap<>();       // 手机号 -> 待用的验证码
    final transient Map<String, String> lastCodes = new HashMap<>();   // 手机号 -> 最近发出的验证码
    final transient Map<String, Integer> sentToday = new HashMap<>();  // 手机号|日期 -> 已发条数
    private final transient Random random = new Random();
    private transient int nextId = 1000;
    /** 洗衣机的一“分钟”有多少毫秒（测试可用系统属性 laundryserver.minuteMillis 缩短） */
    transient long minuteMillis = Long.getLong("laundryserver.minuteMillis", 60_000L);
    transient String base = "";

    static final int DAILY_CODES = 5;

    static Store load() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            Store s = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Store.class);
            for (List<Group> groups : List.of(s.clothes, s.shoes, s.bags))
                for (Group g : groups)
                    for (Item i : g.clothes) i.unitPrice = g.values;
            for (User u : s.users)   // 种子余额记为一笔充值
                if (u.balance > 0) s.bill(u.userId, 1, u.balance, "账户充值");
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- 实体 ----
    static class School { int id; String name; List<Campus> campuses; }
    static class Campus { int id; String name; boolean laundry; List<Dormitory> dormitories; }
    static class Dormitory { int id; String name; }
    static class Mode { int washType; double unitPrice; int averageMinutes; }
    static class Washer {
        int deviceId, dormitoryId, status;
        String deviceNum, addrDetail, lastCleanTime, lastUsedTime;
        List<Mode> modes;
    }
    static class Group { double values; String remark; List<Item> clothes; }
    static class Item { int clothesId; String name; double unitPrice; }
    static class Advert { int picId; String htmlPath; }
    static class AppInfo { String title, content; boolean picture; }
    static class Version { int code; String file; }
    static class User {
        int userId, dormitoryId;
        String username, name, imei, payPassword, picAddr;
        double balance;
        boolean needPwd;
    }
    static class Deliver { int deliverId; String username, password, name; }
    static class Address {
        int addrId, userId, dormitoryId;
        String orderName, telephone, addrBase, addrDetail;
        boolean defaulted;
    }
    static class Card { int cardId, userId; String cardNum, type; }
    static class Line { int clothesId; String name; int num; double unitPrice; }
    static class Order {
        int orderId, userId, deliverId, state, refundStatus, deviceId, deviceStatus, minutes;
        String orderNum, orderType, createTime, completeTime, pickupTime, addr, deviceNum;
        String userRemark, ownerRemark, ownerName, telephone, addrBase, addrDetail;
        double value, refundValue;
        long endMillis;
        List<Line> items = new ArrayList<>();
        List<Map<String, Object>> progress = new ArrayList<>();
    }
    static class Bill { int userId, type; String value, detail, createTime; }
    static class Notice {
        int notifyId, userId, orderId, orderStatus;
        String type, title, content, createTime, refundType, deviceNum;
        double orderValue;
    }
    static class LostFound {
        int lostAndFoundId, userId, schoolId;
        String type, itemDetail, address, contact, time, picPath;
    }
    record Place(School school, Campus campus, Dormitory dormitory) {
        String text() { return school.name + campus.name + dormitory.name; }
    }

    // ---- 订单状态（同 ConsumptionInfo） ----
    static final int APPOINT = 0, UNPAID = 1, CANCEL = 2, RUNNING = 3, COMPLETE = 4, RECEIVED = 5;
    static final int REFUND_NONE = 0, REFUND_COMPLETE = 4;
    // 洗衣机状态（同 Washer）
    static final int DEVICE_FREE = 1, DEVICE_BUSY = 2, DEVICE_DAMAGE = 3;
    static final int RUN_COMPLETE = 0, RUN_RUNNING = 2, RUN_ERROR = 5;

    // ---- 查找 ----
    int newId() { return ++nextId; }

    User user(int id) {
        return users.stream().filter(u -> u.userId == id).findFirst().orElse(null);
    }

    User userByPhone(String phone) {
        return users.stream().filter(u -> u.username.equals(phone)).findFirst().orElse(null);
    }

    Deliver deliver(int id) {
        return delivers.stream().filter(d -> d.deliverId == id).findFirst().orElse(null);
    }

    Washer washer(String deviceNum) {
        return washers.stream().filter(w -> w.deviceNum.equals(deviceNum)).findFirst().orElse(null);
    }

    Order order(int id) {
        return orders.stream().filter(o -> o.orderId == id).findFirst().orElse(null);
    }

    Address address(int id) {
        return addresses.stream().filter(a -> a.addrId == id).findFirst().orElse(null);
    }

    School school(int id) {
        return schools.stream().filter(s -> s.id == id).findFirst().orElse(null);
    }

    Place place(int dormitoryId) {
        for (School s : schools)
            for (Campus c : s.campuses)
                for (Dormitory d : c.dormitories)
                    if (d.id == dormitoryId) return new Place(s, c, d);
        return null;
    }

    /** 按“学校校区楼名”全称找宿舍楼（修改地址时只带地址文字） */
    Place placeByText(String text) {
        for (School s : schools)
            for (Campus c : s.campuses)
                for (Dormitory d : c.dormitories)
                    if ((s.name + c.name + d.name).equals(text)) return new Place(s, c, d);
        return null;
    }

    Item item(int clothesId, List<List<Group>> catalogues) {
        for (List<Group> groups : catalogues)
            for (Group g : groups)
                for (Item i : g.clothes)
                    if (i.clothesId == clothesId) return i;
        return null;
    }

    Mode mode(Washer w, int washType) {
        return w.modes.stream().filter(m -> m.washType == washType).findFirst().orElse(null);
    }

    Order runningOrder(Washer w) {
        return orders.stream().filter(o -> "washer".equals(o.orderType) && o.deviceId == w.deviceId
                && o.state == RUNNING).findFirst().orElse(null);
    }

    boolean isClothes(User u) {
        Place p = place(u.dormitoryId);
        return p != null && p.campus.laundry;
    }

    // ---- 验证码 ----
    /** 发出一个验证码并打印在控制台（代替短信）：1 已发，3 超过每日条数 */
    int sendCode(String phone) {
        String key = phone + "|" + LocalDate.now();
        int sent = sentToday.getOrDefault(key, 0);
        if (sent >= DAILY_CODES) return 3;
        sentToday.put(key, sent + 1);
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("[短信] 发往 " + phone + " 的验证码：" + code);
        return 1;
    }

    /** 验证码对则用掉它 */
    boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    // ---- 时间与金额 ----
    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format("%.2f", v);
    }

    static String modeName(int washType) {
        switch (washType) {
            case 1: return "标准洗";
            case 2: return "大件洗";
            case 3: return "快速洗";
            case 4: return "脱水";
            default: return "洗衣";
        }
    }

    String url(String path) {
        return path == null || !path.startsWith("/") ? path : base + path;
    }

    // ---- 状态变化 ----
    /** 到时的洗衣机订单结束，洗衣机重新空闲 */
    void tick() {
        long now = System.currentTimeMillis();
        for (Order o : orders)
            if ("washer".equals(o.orderType) && o.state == RUNNING && now >= o.endMillis)
                endWash(o, RUN_COMPLETE, o.endMillis);
    }

    void endWash(Order o, int deviceStatus, long at) {
        o.state = COMPLETE;
        o.deviceStatus = deviceStatus;
        o.completeTime = time(at);
        Washer w = washer(o.deviceNum);
        if (w != null && w.status == DEVICE_BUSY) w.status = DEVICE_FREE;
        String text = deviceStatus == RUN_COMPLETE ? "洗衣完成，请及时取衣"
                : "洗衣机故障，洗衣中断，可申请退款";
        step(o, text);
        notice(o, "washer", "洗衣机" + o.deviceNum, text);
    }

    Order newOrder(User u, String type) {
        Order o = new Order();
        o.orderId = newId();
        o.userId = u.userId;
        o.orderType = type;
        long now = System.currentTimeMillis();
        o.createTime = time(now);
        o.orderNum = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + o.orderId;
        orders.add(o);
        return o;
    }

    void step(Order o, String content) {
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("content", content);
        s.put("time", now());
        o.progress.add(s);
    }

    void bill(int userId, int type, double amount, String detail) {
        Bill b = new Bill();
        b.userId = userId;
        b.type = type;
        b.value = money(amount);
        b.detail = detail;
        b.createTime = now();
        bills.add(b);
    }

    /** 从余额付款并记账；余额不足返回 false */
    boolean pay(User u, double amount, String detail) {
        if (u.balance + 1e-9 < amount) return false;
        u.balance = r2(u.balance - amount);
        bill(u.userId, 2, amount, detail);
        return true;
    }

    void refund(Order o, double amount) {
        User u = user(o.userId);
        u.balance = r2(u.balance + amount);
        o.refundStatus = REFUND_COMPLETE;
        o.refundValue = r2(amount);
        if (o.state == RUNNING) {   // 洗衣订单退款后即结束
            o.state = COMPLETE;
            o.completeTime = now();
        }
        bill(u.userId, 3, amount, "订单" + o.orderNum + "退款");
        step(o, "已退款" + money(amount) + "元");
        Notice n = notice(o, "refund", "退款完成", "订单" + o.orderNum + "已退款" + money(amount) + "元");
        n.refundType = o.orderType;
        n.orderValue = o.refundValue;
    }

    Notice notice(Order o, String type, String title, String content) {
        Notice n = new Notice();
        n.notifyId = newId();
        n.userId = o.userId;
        n.orderId = o.orderId;
        n.orderStatus = o.state;
        n.type = type;
        n.title = title;
        n.content = content;
        n.createTime = now();
        n.deviceNum = o.deviceNum;
        n.orderValue = o.value;
        notices.add(n);
        return n;
    }

    /** 用户有地址却没有默认地址时，最早的一个成为默认 */
    void keepDefault(int userId) {
        List<Address> own = addressesOf(userId);
        if (!own.isEmpty() && own.stream().noneMatch(a -> a.defaulted)) own.get(0).defaulted = true;
    }

    void makeDefault(Address a) {
        for (Address other : addresses)
            if (other.userId == a.userId) other.defaulted = false;
        a.defaulted = true;
    }

    List<Address> addressesOf(int userId) {
        List<Address> own = new ArrayList<>();
        for (Address a : addresses)
            if (a.userId == userId) own.add(a);
        return own;
    }

    /** items 形如 101:2,104:1，物品须在给定价目中；格式或物品不对返回 null */
    List<Line> lines(String items, List<List<Group>> catalogues) {
        if (items == null || items.trim().isEmpty()) return null;
        Map<Integer, Line> lines = new LinkedHashMap<>();
        for (String part : items.split(",")) {
            String[] f = part.trim().split(":");
            if (f.length != 2) return null;
            int id, num;
            try {
                id = Integer.parseInt(f[0].trim());
                num = Integer.parseInt(f[1].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            Item item = item(id, catalogues);
            if (item == null || num <= 0) return null;
            Line line = lines.computeIfAbsent(id, k -> {
                Line l = new Line();
                l.clothesId = id;
                l.name = item.name;
                l.unitPrice = item.unitPrice;
                return l;
            });
            line.num += num;
        }
        return new ArrayList<>(lines.values());
    }

    List<List<Group>> cataloguesFor(String orderType) {
        switch (orderType) {
            case "dry_clean": return List.of(clothes);
            case "shoe_clean": return List.of(shoes);
            default: return List.of(clothes, shoes, bags);
        }
    }

    static double total(List<Line> lines) {
        double sum = 0;
        for (Line l : lines) sum += l.num * l.unitPrice;
        return r2(sum);
    }

    // ---- 应用读取的 JSON 形状 ----
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** User：登录、setUserInfo 的 userInfo */
    Map<String, Object> userInfo(User u) {
        Place p = place(u.dormitoryId);
        return map("userId", u.userId, "name", u.name, "username", u.username,
                "userAccount", u.balance,
                "schoolId", p == null ? 0 : p.school.id, "schoolName", p == null ? null : p.school.name,
                "campusName", p == null ? null : p.campus.name,
                "dormitoryId", p == null ? 0 : u.dormitoryId, "dormitoryName", p == null ? null : p.dormitory.name,
                "address", p == null ? "" : p.text(), "picAddr", url(u.picAddr),
                "needPwd", u.needPwd ? 1 : 0, "hasPassword", u.payPassword != null ? 1 : 0);
    }

    /** Washer（getWasherInfo 另带 washTypes） */
    Map<String, Object> washerView(Washer w, boolean withModes) {
        Place p = place(w.dormitoryId);
        Mode standard = mode(w, 1) != null ? mode(w, 1) : w.modes.get(0);
        Map<String, Object> m = map("deviceId", w.deviceId, "deviceNum", w.deviceNum,
                "address", p == null ? null : p.text(), "addrDetail", w.addrDetail, "status", w.status,
                "averageMinutes", standard.averageMinutes, "unitPrice", standard.unitPrice,
                "lastUsedTime", w.lastUsedTime, "lastCleanTime", w.lastCleanTime);
        Order running = runningOrder(w);
        if (running != null) {
            long left = Math.max(0, running.endMillis - System.currentTimeMillis());
            m.put("restMinute", (int) ((left + minuteMillis - 1) / minuteMillis));
            m.put("completeTime", running.completeTime);
        }
        if (withModes) {
            List<Map<String, Object>> modes = new ArrayList<>();
            w.modes.stream().sorted(Comparator.comparingInt(x -> x.washType)).forEach(x -> modes.add(
                    map("washType", x.washType, "unitPrice", x.unitPrice, "averageMinutes", x.averageMinutes)));
            m.put("washTypes", modes);
        }
        return m;
    }

    /** ConsumptionInfo：学生的订单记录 */
    Map<String, Object> consumption(Order o) {
        long left = Math.max(0, o.endMillis - System.currentTimeMillis());
        boolean washer = "washer".equals(o.orderType);
        return map("orderId", o.orderId, "orderType", o.orderType, "orderNum", o.orderNum,
                "consume_statu", o.state, "consume_date", o.createTime, "complete_time", o.completeTime,
                "consume_minute", washer && o.state == RUNNING ? (int) ((left + minuteMillis - 1) / minuteMillis) : o.minutes,
                "consume_addr", o.addr, "deviceId", o.deviceId, "deviceNum", o.deviceNum,
                "device_status", o.deviceStatus, "orderValue", o.value,
                "refundStatus", o.refundStatus, "refundValue", o.refundValue, "nowTime", now());
    }

    /** DeliverOrderInfo：收派员的订单列表行 */
    Map<String, Object> deliverRow(Order o) {
        return map("orderId", o.orderId, "orderType", o.orderType, "orderNum", o.orderNum,
                "time", o.createTime, "address", o.addr, "orderStatus", o.state);
    }

    /** OrderInfo / DeliverOrderDetailInfo：订单详情 */
    Map<String, Object> orderDetail(Order o, boolean forDeliver) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Line l : o.items) items.add(map("clothesId", l.clothesId, "name", l.name, "num", l.num, "unitPrice", l.unitPrice));
        return map("orderId", o.orderId, "orderType", o.orderType, "orderNum", o.orderNum,
                "orderStatus", o.state, "refundStatus", o.refundStatus, "refundValue", o.refundValue,
                "createTime", o.createTime, "pickupTime", o.pickupTime,
                "totalPrice", forDeliver ? money(o.value) : (Object) o.value,
                "userRemark", o.userRemark, "ownerRemark", o.ownerRemark,
                "ownerName", o.ownerName, "telephone", o.telephone,
                "addrBase", o.addrBase, "addrDetail", o.addrDetail,
                "deviceNum", o.deviceNum, "itemInfos", items, "orderProgress", o.progress);
    }

    Map<String, Object> addressView(Address a) {
        return map("addrId", a.addrId, "orderName", a.orderName, "telephone", a.telephone,
                "dormitoryId", a.dormitoryId, "addrBase", a.addrBase, "addrDetail", a.addrDetail,
                "defaulted", a.defaulted);
    }

    Map<String, Object> noticeView(Notice n) {
        return map("notifyId", n.notifyId, "title", n.title, "content", n.content, "createTime", n.createTime,
                "type", n.type, "refundType", n.refundType, "orderId", n.orderId, "deviceNum", n.deviceNum,
                "orderValue", n.orderValue, "orderStatus", n.orderStatus);
    }

    Map<String, Object> lostFoundView(LostFound l) {
        return map("lostAndFoundId", l.lostAndFoundId, "itemDetail", l.itemDetail, "contact", l.contact,
                "address", l.address, "time", l.time, "type", l.type, "picPath", url(l.picPath));
    }

    /** Clothes 分组及其中的 Cloth */
    List<Map<String, Object>> catalogue(List<Group> groups) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Group g : groups) {
            List<Map<String, Object>> items = new ArrayList<>();
            for (Item i : g.clothes)
                items.add(map("clothesId", i.clothesId, "name", i.name,
                        "picture", url("/pic/item/" + i.clothesId + ".png"), "unitPrice", i.unitPrice));
            rows.add(map("values", g.values, "remark", g.remark, "clothes", items));
        }
        return rows;
    }
}
