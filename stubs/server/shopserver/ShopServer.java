// Stand-in for the shop's server: the JSON API the shop owner's app calls (login, shop, orders, goods, categories, units, promotions, withdrawals, version), in-memory, JDK only.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Serves the paths the app's config maps its {@code weidu.*} keys to, under {@link #baseUrl()}.
 * Every reply is {"success":…,"message":…,"data":{…}} computed from the public state below.
 * Money is in cents (fen) throughout the state and the replies; parameters the app sends in yuan
 * (typed prices, fees, amounts) are converted on the way in.
 * Order status: 3/4 pending (list status 5), 6 started/to ship, 7 shipped, 8 finished, 9 invalid.
 * Promotion status (computed from the dates): 1 running (进行中), 2 ended (已结束), 3 not started (未开始).
 * Every call is handled holding this server's monitor: a test touching the state can synchronize on it too.
 */
public class ShopServer {

    // ---------------------------------------------------------------- state types

    /** The one shop account; the initial values are the seed. */
    public static class Shop {
        public int storeId = 1;
        public String userName = "shop01", psw = "123456", name = "邻家便利店", img = "", telephone = "13800138000",
                address = "杭州市西湖区文三路100号", openTime = "08:00~22:00", notice = "本店满30元免配送费，欢迎光临！", clientId = "";
        public int postprice = 500, minPrice = 3000;  // cents
        public int payway = 3;                        // 1 online only, 2 offline only, 3 both
        public int postWay = 3;                       // 2 delivery only, 3 delivery and self pick-up
        public int deliverAverageTime = 30;           // minutes
        public int businessState = 1;                 // 1 open, 3 resting
        public int invoiceState = 0;                  // 0 unset, 1 offers invoices, 2 no invoices
        public int invoicePrice = 10000;              // cents
        public int money = 50000;                     // balance, cents
        public int saleCount = 128, saleMoney = 1234500; // saleMoney cents
        public boolean loggedIn;
    }

    public static class Category {
        public int id, parentId, isShow = 1, sortValue;
        public String name, code = "";
    }

    public static class Good {
        public int id, catId, shopId, isShow, stockNum, price, promotionPrice, weight, viewCount, volume, sortValue;
        public String name, imgs = "", unit, detail = "";
    }

    /** One line of an order: a snapshot of the good and the number bought. */
    public static class OrderLine {
        public int itemId, catId, price, num;
        public String name, unit, imgs;
    }

    public static class OrderPromotion {
        public String promotionName;
        public int promotionMoney, promotionType; // cents off
    }

    public static class Order {
        public int id, status, payway, postway, logisicsMoney; // payway 1 cash on delivery, 2 paid; postway 1 self pick-up, 2 delivery
        public String code, userName, cellphone, address, gmtCreate, sendTimeInfo = "立即送出", invoiceTitle = "", note = "";
        public double lat, lng;
        public List<OrderLine> items = new ArrayList<>();
        public List<OrderPromotion> promotions = new ArrayList<>();

        public int totalMoney() {
            int t = logisicsMoney;
            for (OrderLine l : items) t += l.price * l.num;
            for (OrderPromotion p : promotions) t -= p.promotionMoney;
            return Math.max(t, 0);
        }
    }

    /** Types: 1 goods discount (itemIds: the goods), 2 spend-and-save, 3 spend-and-gift (itemIds: the gifts), 4 whole-shop discount. */
    public static class Promotion {
        public int promotionId, promotionType;
        public int promotionPrice; // as sent in promotionMoney: types 1/4 percent of the price kept (85 = 8.5折); types 2/3 the amount to reach, cents
        public int money;          // as sent in money: type 2 the amount taken off, cents (else 0)
        public String name, startDate, endDate; // "yyyy-MM-dd HH:mm:ss"
        public List<Integer> itemIds = new ArrayList<>();
    }

    public static class Withdrawal {
        public int id, money; // cents
        public String time, status; // "申请中" or "成功"
    }

    public static class Unit {
        public int id, shopId;
        public String unit; // comma list, e.g. "个,斤,箱"
    }

    // ---------------------------------------------------------------- state

    public final Shop shop = new Shop();
    public final List<Category> categories = new ArrayList<>();
    public final List<Good> goods = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Promotion> promotions = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public final List<Unit> units = new ArrayList<>();
    /** Stored images by name, served at img/{name}. */
    public final Map<String, byte[]> images = new HashMap<>();
    public int versionCode = 1;
    public String versionName = "1.0";
    /** null: baseUrl + "download/jhlshop.apk". */
    public String versionUrl;
    /** Served at download/jhlshop.apk: an empty zip. */
    public byte[] apk = {0x50, 0x4b, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /** Every API call handled, path first (e.g. "order/list"), for tests to inspect. */
    public final List<String> calls = new ArrayList<>();
    public int nextId = 1000; // ids for anything added after the seed
    private int imageSeq = 1;

    private final HttpServer http;
    private ExecutorService pool;

    public static final String REFUSED = "用户名或密码错误";
    static final String TIME = "yyyy-MM-dd HH:mm:ss";

    public ShopServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        seed();
    }

    public void start() {
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true); // the HttpServer's own dispatcher thread keeps a standalone run alive
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public void stop() {
        http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public String imageUrl(String name) { return baseUrl() + "img/" + name; }

    public static void main(String[] args) {
        ShopServer s = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- seed

    private void seed() {
        Date now = new Date();
        images.put("shop.jpg", jpeg());
        shop.img = imageUrl("shop.jpg");

        String[][] cats = {{"生鲜果蔬", "新鲜水果", "时令蔬菜"}, {"粮油调味", "米面粮油", "调味品"},
                {"休闲零食", "饼干糕点", "坚果炒货"}, {"酒水饮料"}};
        int cid = 1;
        for (String[] group : cats) {
            int parent = cid;
            addCat(cid++, group[0], 0);
            for (int i = 1; i < group.length; i++) addCat(cid++, group[i], parent);
        }

        Unit u = new Unit();
        u.id = 1; u.shopId = 1; u.unit = "个,斤,箱";
        units.add(u);

        // goods 1..19: name, catId, price (cents), stock, isShow, unit
        Object[][] goodRows = {
                {"红富士苹果", 2, 690, 120, 1, "斤"}, {"香蕉", 2, 399, 80, 1, "斤"}, {"赣南脐橙", 2, 599, 60, 1, "斤"},
                {"西红柿", 3, 350, 50, 1, "斤"}, {"黄瓜", 3, 260, 40, 1, "斤"}, {"土豆", 3, 180, 90, 1, "斤"},
                {"东北大米5kg", 5, 4990, 20, 1, "个"}, {"高筋面粉", 5, 1590, 25, 1, "个"}, {"花生油5L", 5, 8990, 10, 1, "箱"},
                {"生抽酱油", 6, 1290, 30, 1, "个"}, {"苏打饼干", 8, 890, 45, 1, "个"}, {"开心果", 9, 3290, 15, 1, "个"},
                {"矿泉水550ml", 10, 200, 200, 1, "个"},
                {"巨峰葡萄", 2, 1290, 0, 1, "斤"}, {"大白菜", 3, 150, 0, 1, "斤"}, {"精制食盐", 6, 250, 0, 1, "个"},
                {"焦糖瓜子", 9, 990, 35, 0, "个"}, {"可乐330ml", 10, 300, 48, 0, "箱"}, {"绿茶500ml", 10, 350, 24, 0, "个"}};
        for (int i = 0; i < goodRows.length; i++) {
            Object[] row = goodRows[i];
            Good g = new Good();
            g.id = i + 1; g.name = (String) row[0]; g.catId = (Integer) row[1]; g.price = (Integer) row[2];
            g.stockNum = (Integer) row[3]; g.isShow = (Integer) row[4]; g.unit = (String) row[5];
            g.shopId = 1; g.weight = 500; g.viewCount = 10 * g.id; g.volume = 3 * g.id; g.sortValue = g.id; g.detail = g.name;
            images.put("goods" + g.id + ".jpg", jpeg());
            g.imgs = imageUrl("goods" + g.id + ".jpg");
            goods.add(g);
        }

        // 12 pending (ids 1-12, raw 3 and 4), 3 started (6), 3 shipped (7), 3 finished (8), 2 invalid (9)
        String[] names = {"张伟", "王芳", "李娜", "刘洋", "陈静", "杨磊", "赵敏", "黄勇", "周杰", "吴婷", "徐强", "孙丽",
                "马超", "朱琳", "胡斌", "郭阳", "何欢", "林峰", "高雪", "罗刚", "梁爽", "宋佳", "郑凯"};
        int[] states = {3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, 6, 6, 6, 7, 7, 7, 8, 8, 8, 9, 9};
        for (int i = 0; i < states.length; i++) {
            Order o = new Order();
            o.id = i + 1; o.status = states[i]; o.code = "JH" + (100000 + o.id); o.userName = names[i];
            o.cellphone = String.format("1390000%04d", o.id); o.payway = o.id % 2 == 0 ? 1 : 2; // raw 4 (even ids) is cash on delivery
            o.gmtCreate = fmt(new Date(now.getTime() - (states.length - i) * 17L * 60_000L));
            if (o.id == 2) { // self pick-up: no address, no position
                o.postway = 1; o.address = "";
            } else {
                o.postway = 2;
                o.address = "杭州市西湖区文一路" + (10 + o.id) + "号" + o.id + "0" + (o.id % 3 + 1) + "室";
                o.lat = 30.27 + o.id * 0.003; o.lng = 120.13 + o.id * 0.002;
                o.logisicsMoney = o.id % 4 == 0 ? 0 : 500;
            }
            if (o.id % 3 == 0) o.sendTimeInfo = "今天 18:00-18:30";
            if (o.id % 5 == 0) o.invoiceTitle = "杭州某某科技有限公司";
            if (o.id % 4 == 1) o.note = "请尽快送达，谢谢";
            for (int k = 0; k < 1 + o.id % 3; k++) {
                Good g = goods.get((o.id * 3 + k * 5) % 13);
                OrderLine l = new OrderLine();
                l.itemId = g.id; l.catId = g.catId; l.name = g.name; l.price = g.price; l.unit = g.unit; l.imgs = g.imgs;
                l.num = 1 + (o.id + k) % 3;
                o.items.add(l);
            }
            if (o.id % 4 == 3) {
                OrderPromotion p = new OrderPromotion();
                p.promotionName = "满50减5"; p.promotionMoney = 500; p.promotionType = 2;
                o.promotions.add(p);
            }
            orders.add(o);
        }

        // 12 promotions, types cycling 1..4, phases cycling running / ended / not started
        long day = 86_400_000L;
        for (int i = 0; i < 12; i++) {
            Promotion p = new Promotion();
            p.promotionId = i + 1; p.promotionType = i % 4 + 1;
            long start = switch (i % 3) { case 0 -> now.getTime() - 3 * day; case 1 -> now.getTime() - 20 * day; default -> now.getTime() + 2 * day; };
            p.startDate = fmt(new Date(start)); p.endDate = fmt(new Date(start + 10 * day));
            switch (p.promotionType) {
                case 1 -> { p.name = "水果蔬菜" + (9 - i % 3) + "折" + (i + 1) + "号"; p.promotionPrice = 90 - (i % 3) * 10; p.itemIds.addAll(List.of(1 + i % 6, 2 + i % 6)); }
                case 2 -> { p.name = "满50减5第" + (i + 1) + "期"; p.promotionPrice = 5000; p.money = 500; }
                case 3 -> { p.name = "满100赠矿泉水" + (i + 1) + "号"; p.promotionPrice = 10000; p.itemIds.add(13); }
                default -> { p.name = "全场9.5折" + (i + 1) + "号"; p.promotionPrice = 95; }
            }
            promotions.add(p);
        }

        Withdrawal w = new Withdrawal();
        w.id = 1; w.money = 20000; w.status = "成功";
        w.time = fmt(new Date(now.getTime() - 7 * day));
        withdrawals.add(w);
    }

    private void addCat(int id, String name, int parent) {
        Category c = new Category();
        c.id = id; c.name = name; c.parentId = parent; c.sortValue = id;
        categories.add(c);
    }

    // ---------------------------------------------------------------- HTTP

    /** Thrown by a handler to reply success false with its message. */
    @SuppressWarnings("serial")
    static class Refused extends RuntimeException {
        Refused(String message) { super(message, null, false, false); }
    }

    /** A handler's result: message and data. */
    record Reply(String message, Object data) {}

    /** The API paths (what Config maps each weidu.* key to) and their handlers. */
    private final Map<String, Function<Map<String, String>, Reply>> routes = new HashMap<>();
    {
        routes.put("shop/login", this::login); routes.put("shop/logout", this::logout); routes.put("shop/edit", this::editShop);
        routes.put("shop/invoice", this::invoice); routes.put("order/list", this::orderList);
        routes.put("order/process", this::processOrders); routes.put("order/search", this::searchOrders);
        routes.put("goods/list", this::goodsList); routes.put("goods/show", this::showGood);
        routes.put("goods/add", p -> saveGood(p, false)); routes.put("goods/edit", p -> saveGood(p, true));
        routes.put("cat/list", this::catList); routes.put("cat/add", this::addCategory); routes.put("unit", this::unit);
        routes.put("promotion/list", this::promotionList); routes.put("promotion/add", this::addPromotion);
        routes.put("advance/list", this::advanceList); routes.put("advance/apply", this::applyMoney);
        routes.put("version", p -> new Reply("", m("versionCode", versionCode, "versionName", versionName,
                "url", versionUrl != null ? versionUrl : baseUrl() + "download/jhlshop.apk")));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] bytes = null;
            synchronized (this) {
                if (path.startsWith("img/")) bytes = images.get(path.substring(4));
                else if (path.equals("download/jhlshop.apk")) bytes = apk;
            }
            if (bytes != null) {
                send(ex, 200, path.startsWith("img/") ? "image/jpeg" : "application/vnd.android.package-archive", bytes);
            } else if (!routes.containsKey(path)) {
                send(ex, 404, "text/plain; charset=utf-8", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                Map<String, String> p = params(ex);
                String body;
                synchronized (this) { body = json(api(path, p)); }
                send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** Query string first, then the form body; for a repeated name the first value wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        parseForm(body.toString(StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            p.putIfAbsent(k, v);
        }
    }

    /** The reply {success, message, data} for a known API path. Called holding the lock. */
    private Map<String, Object> api(String path, Map<String, String> p) {
        calls.add(path);
        if (!path.equals("version") // the update check carries no account
                && !(shop.userName.equals(p.get("userName")) && shop.psw.equals(p.get("psw")))) {
            return m("success", false, "message", REFUSED, "data", m());
        }
        try {
            Reply reply = routes.get(path).apply(p);
            return m("success", true, "message", reply.message(), "data", reply.data());
        } catch (Refused e) {
            return m("success", false, "message", e.getMessage(), "data", m());
        }
    }

    // ---------------------------------------------------------------- shop

    private Reply login(Map<String, String> p) {
        shop.loggedIn = true;
        shop.clientId = p.getOrDefault("clientId", "");
        return new Reply("登录成功", shopJson());
    }

    private Reply logout(Map<String, String> p) {
        shop.loggedIn = false;
        return new Reply("退出成功", m());
    }

    public Map<String, Object> shopJson() {
        return m("storeId", shop.storeId, "userName", shop.userName, "img", shop.img, "name", shop.name,
                "postprice", shop.postprice, "telephone", shop.telephone, "money", String.valueOf(shop.money),
                "payway", shop.payway, "openTime", shop.openTime, "address", shop.address, "minPrice", shop.minPrice,
                "postWay", shop.postWay, "deliverAverageTime", shop.deliverAverageTime,
                "businessState", shop.businessState, "invoiceState", shop.invoiceState,
                "invoicePrice", shop.invoicePrice,
                "saleRecord", m("saleCount", String.valueOf(shop.saleCount), "saleMoney", String.valueOf(shop.saleMoney)),
                "psw", shop.psw, "notice", shop.notice);
    }

    private Reply editShop(Map<String, String> p) {
        String v = p.getOrDefault("value", "");
        int key = intParam(p, "key", -1);
        String text = v.trim();
        switch (key) {
            case 1 -> shop.img = imageUrl(storeImage(v, "shop"));
            case 2 -> shop.name = required(text, "店铺名称不能为空");
            case 3 -> shop.minPrice = yuanToCents(text, "包邮金额格式错误");
            case 4 -> shop.postprice = yuanToCents(text, "运费格式错误");
            case 5 -> shop.telephone = required(text, "联系电话不能为空");
            case 6 -> shop.payway = inRange(text, 1, 3, "支付方式错误");
            case 7 -> shop.openTime = required(text, "营业时间不能为空");
            case 8 -> shop.businessState = inRange(text, 1, 3, "营业状态错误");
            case 9 -> shop.address = required(text, "门店地址不能为空");
            case 10 -> shop.postWay = inRange(text, 1, 3, "配送方式错误");
            case 11 -> shop.deliverAverageTime = inRange(text, 1, 100000, "送达时效须为正整数");
            case 12 -> shop.notice = v;
            default -> throw new Refused("未知的修改项");
        }
        return new Reply("修改成功", shopJson());
    }

    private Reply invoice(Map<String, String> p) {
        int state = intParam(p, "invoiceState", -1);
        if (state < 0 || state > 2) throw new Refused("发票设置错误");
        // already in cents (the app sends p*100, possibly as "500.0")
        int price = decimal(p.getOrDefault("invoicePrice", "0"), "发票金额格式错误").setScale(0, RoundingMode.HALF_UP).intValue();
        if (price < 0) throw new Refused("发票金额格式错误");
        shop.invoiceState = state;
        shop.invoicePrice = price;
        return new Reply("发票设置成功", shopJson());
    }

    // ---------------------------------------------------------------- orders

    public static final int INVALID = 9;

    private Reply orderList(Map<String, String> p) {
        int status = intParam(p, "status", 0);
        Predicate<Order> f = switch (status) {
            case 5 -> o -> o.status == 3 || o.status == 4;
            case 6, 7 -> o -> o.status == status;
            case 8 -> o -> o.status == 8 || o.status == INVALID;
            default -> o -> true;
        };
        return new Reply("", ordersPage(f, p));
    }

    private Reply searchOrders(Map<String, String> p) {
        String condition = p.getOrDefault("condition", "").trim();
        return new Reply("", ordersPage(o -> o.code.contains(condition) || o.userName.contains(condition)
                || o.cellphone.contains(condition) || o.address.contains(condition), p));
    }

    private Map<String, Object> ordersPage(Predicate<Order> f, Map<String, String> p) {
        List<Order> all = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) if (f.test(orders.get(i))) all.add(orders.get(i)); // newest first
        List<Object> rows = new ArrayList<>();
        for (Order o : page(all, p)) rows.add(orderJson(o));
        return m("orderList", rows, "page", pageNo(p), "total", all.size());
    }

    public Map<String, Object> orderJson(Order o) {
        List<Object> items = new ArrayList<>();
        for (OrderLine l : o.items) {
            items.add(m("id", l.itemId, "name", l.name, "imgs", l.imgs, "price", l.price, "catId", l.catId,
                    "shopId", shop.storeId, "unit", l.unit, "num", l.num, "isShow", 1, "promotionPrice", 0));
        }
        List<Object> orderPromotions = new ArrayList<>();
        for (OrderPromotion promotion : o.promotions) {
            orderPromotions.add(m("promotionName", promotion.promotionName, "promotionMoney", promotion.promotionMoney, "promotionType", promotion.promotionType));
        }
        return m("id", o.id, "code", o.code, "status", o.status, "totalMoney", o.totalMoney(), "address", o.address,
                "userName", o.userName, "cellphone", o.cellphone, "payway", o.payway, "gmtCreate", o.gmtCreate,
                "postway", o.postway, "sendTimeInfo", o.sendTimeInfo, "invoiceTitle", o.invoiceTitle, "note", o.note,
                "lat", o.lat, "lng", o.lng, "logisicsMoney", o.logisicsMoney, "itemList", items, "orderPromotionList", orderPromotions);
    }

    /** type 3 start (3/4 → 6), 0 ship (6 → 7), 1 finish (6/7 → 8), 2 invalid (3/4/6 → 9); all or none. */
    private Reply processOrders(Map<String, String> p) {
        int type = intParam(p, "type", -1);
        List<Integer> from; int to; String done;
        switch (type) {
            case 3 -> { from = List.of(3, 4); to = 6; done = "订单已开始处理"; }
            case 0 -> { from = List.of(6); to = 7; done = "订单已发货"; }
            case 1 -> { from = List.of(6, 7); to = 8; done = "订单已完成"; }
            case 2 -> { from = List.of(3, 4, 6); to = INVALID; done = "订单已设为无效"; }
            default -> throw new Refused("未知的操作类型");
        }
        List<Order> hit = new ArrayList<>();
        for (int id : idList(p.get("ids"))) {
            Order o = orders.stream().filter(x -> x.id == id).findFirst()
                    .orElseThrow(() -> new Refused("订单不存在：" + id));
            if (!from.contains(o.status)) throw new Refused("订单" + o.code + "当前状态不能进行此操作");
            hit.add(o);
        }
        if (hit.isEmpty()) throw new Refused("请选择订单");
        List<Object> rows = new ArrayList<>();
        for (Order o : hit) {
            o.status = to;
            if (to == 8) {
                shop.saleCount++;
                shop.saleMoney += o.totalMoney();
            }
            rows.add(orderJson(o));
        }
        return new Reply(done, m("orderList", rows));
    }

    // ---------------------------------------------------------------- goods

    private Reply goodsList(Map<String, String> p) {
        int type = intParam(p, "type", 0);
        List<Good> all = new ArrayList<>();
        for (int i = goods.size() - 1; i >= 0; i--) { // newest first
            Good g = goods.get(i);
            boolean in = switch (type) {
                case 1 -> g.isShow == 1 && g.stockNum > 0;
                case 2 -> g.isShow == 1 && g.stockNum <= 0;
                case 3 -> g.isShow == 0;
                default -> true;
            };
            if (in) all.add(g);
        }
        List<Object> rows = new ArrayList<>();
        for (Good g : page(all, p)) rows.add(goodJson(g, effectivePromotionPrice(g)));
        return new Reply("", m("itemList", rows, "page", pageNo(p), "total", all.size()));
    }

    public Map<String, Object> goodJson(Good g, int promotionPrice) {
        Category c = category(g.catId);
        return m("id", g.id, "name", g.name, "imgs", g.imgs, "weight", g.weight, "price", g.price,
                "stockNum", g.stockNum, "catId", g.catId, "catName", c == null ? "" : c.name, "shopId", g.shopId,
                "detail", g.detail, "isShow", g.isShow, "promotionPrice", promotionPrice, "viewCount", g.viewCount,
                "volume", g.volume, "sorValue", g.sortValue, "marketCode", g.id, "unit", g.unit, "num", 0);
    }

    /** The lowest price a running goods-discount promotion gives, else the good's own promotionPrice. */
    private int effectivePromotionPrice(Good g) {
        int best = g.promotionPrice;
        long now = System.currentTimeMillis();
        for (Promotion pr : promotions) {
            if (pr.promotionType == 1 && pr.itemIds.contains(g.id) && promotionStatus(pr, now) == 1) {
                int v = discounted(g, pr);
                if (best == 0 || v < best) best = v;
            }
        }
        return best;
    }

    private static int discounted(Good g, Promotion pr) {
        return pr.promotionType == 1 || pr.promotionType == 4 ? g.price * pr.promotionPrice / 100 : 0;
    }

    private Reply showGood(Map<String, String> p) {
        Good g = good(intParam(p, "itemId", -1));
        g.isShow = inRange(p.getOrDefault("isShow", ""), 0, 1, "上下架参数错误");
        return new Reply(g.isShow == 1 ? "商品已上架" : "商品已下架", goodJson(g, effectivePromotionPrice(g)));
    }

    private Reply saveGood(Map<String, String> p, boolean edit) {
        Good g = edit ? good(intParam(p, "id", -1)) : new Good();
        String name = required(p.getOrDefault("name", "").trim(), "商品名称不能为空");
        int catId = intParam(p, "catId", -1);
        if (category(catId) == null) throw new Refused("请选择商品分类");
        String unit = required(p.getOrDefault("unit", "").trim(), "请选择商品的规格/单位");
        int price = yuanToCents(p.getOrDefault("price", "").trim(), "商品价格格式错误");
        int stock = inRange(p.getOrDefault("stockNum", "").trim(), 0, Integer.MAX_VALUE, "库存须为非负整数");
        String img = p.getOrDefault("img", "");
        String newImg = img.isBlank() ? null : imageUrl(storeImage(img, "goods"));
        g.name = name; g.catId = catId; g.unit = unit; g.price = price; g.stockNum = stock; g.shopId = shop.storeId;
        if (!edit) {
            g.id = nextId++; g.isShow = 1; g.detail = name; g.sortValue = g.id;
            g.imgs = newImg == null ? "" : newImg;
            goods.add(g);
        } else if (newImg != null) { // a new picture replaces delimg (or, without delimg, all)
            String del = p.getOrDefault("delimg", "");
            List<String> keep = new ArrayList<>();
            for (String s : g.imgs.split(",")) {
                if (s.isEmpty()) continue;
                if (del.isEmpty() || s.equals(del)) images.remove(s.substring(s.lastIndexOf('/') + 1));
                else keep.add(s);
            }
            keep.add(newImg);
            g.imgs = String.join(",", keep);
        }
        return new Reply(edit ? "修改商品成功" : "新增商品成功", goodJson(g, effectivePromotionPrice(g)));
    }

    private Good good(int id) {
        for (Good g : goods) if (g.id == id) return g;
        throw new Refused("商品不存在");
    }

    // ---------------------------------------------------------------- categories, units

    private Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    private List<Object> catChildren(int parentId, boolean withSubs) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories) if (c.parentId == parentId) list.add(c);
        list.sort((a, b) -> a.sortValue != b.sortValue ? Integer.compare(a.sortValue, b.sortValue) : Integer.compare(a.id, b.id));
        List<Object> out = new ArrayList<>();
        for (Category c : list) {
            Map<String, Object> row = m("id", c.id, "name", c.name, "parentId", c.parentId);
            row.put("subList", withSubs ? catChildren(c.id, false) : List.of());
            out.add(row);
        }
        return out;
    }

    /** Without level 3: the tree of top-level categories. level=3 and catId>0: that category's children. */
    private Reply catList(Map<String, String> p) {
        int catId = intParam(p, "catId", 0);
        boolean children = intParam(p, "level", 0) == 3 && catId > 0;
        return new Reply("", m("catList", catChildren(children ? catId : 0, true)));
    }

    private Reply addCategory(Map<String, String> p) {
        String name = required(p.getOrDefault("name", "").trim(), "商品类别不能为空");
        int parent = intParam(p, "parentId", 0);
        if (parent != 0 && category(parent) == null) throw new Refused("上级分类不存在");
        for (Category c : categories) if (c.parentId == parent && c.name.equals(name)) throw new Refused("该分类已存在");
        Category c = new Category();
        c.id = nextId++; c.name = name; c.parentId = parent; c.code = p.getOrDefault("code", "");
        c.isShow = intParam(p, "isShow", 1); c.sortValue = intParam(p, "sortValue", 0);
        categories.add(c);
        return new Reply("添加成功", m("id", c.id, "name", c.name, "parentId", c.parentId, "subList", List.of()));
    }

    /** Without unit: the shop's unit record ({id:0, unit:""} when none). With unit: appends it. */
    private Reply unit(Map<String, String> p) {
        Unit u = units.stream().filter(x -> x.shopId == shop.storeId).findFirst().orElse(null);
        String add = p.getOrDefault("unit", "").trim();
        if (!add.isEmpty()) {
            if (add.contains(",")) throw new Refused("规格/单位不能含逗号");
            if (u == null) {
                u = new Unit();
                u.id = nextId++; u.shopId = shop.storeId; u.unit = "";
                units.add(u);
            }
            if (List.of(u.unit.split(",")).contains(add)) throw new Refused("该规格/单位已存在");
            u.unit = u.unit.isEmpty() ? add : u.unit + "," + add;
            return new Reply("添加成功", m("id", u.id, "unit", u.unit));
        }
        return new Reply("", u == null ? m("id", 0, "unit", "") : m("id", u.id, "unit", u.unit));
    }

    // ---------------------------------------------------------------- promotions

    /** 1 running (进行中), 2 ended (已结束), 3 not started (未开始), from the dates against now. */
    public static int promotionStatus(Promotion pr, long now) {
        Date s = parseDate(pr.startDate), e = parseDate(pr.endDate);
        if (s != null && now < s.getTime()) return 3;
        if (e != null && now > e.getTime()) return 2;
        return 1;
    }

    private Reply promotionList(Map<String, String> p) {
        List<Promotion> all = new ArrayList<>();
        for (int i = promotions.size() - 1; i >= 0; i--) all.add(promotions.get(i)); // newest first
        long now = System.currentTimeMillis();
        List<Object> rows = new ArrayList<>();
        for (Promotion pr : page(all, p)) {
            List<Object> items = new ArrayList<>();
            for (int id : pr.itemIds) {
                for (Good g : goods) if (g.id == id) items.add(goodJson(g, discounted(g, pr)));
            }
            rows.add(m("promotionId", String.valueOf(pr.promotionId), "promotionType", pr.promotionType, "name", pr.name,
                    "promotionPrice", pr.promotionPrice, "startDate", pr.startDate, "endDate", pr.endDate,
                    "money", pr.money, "promotionStatus", promotionStatus(pr, now), "itemList", items));
        }
        return new Reply("", m("promotionList", rows, "page", pageNo(p), "total", all.size()));
    }

    private Reply addPromotion(Map<String, String> p) {
        int type = intParam(p, "promotionType", 0);
        if (type < 1 || type > 4) throw new Refused("请选择促销类型");
        String name = required(p.getOrDefault("name", "").trim(), "请填写促销名称");
        Date s = parseDate(required(p.getOrDefault("startDate", "").trim(), "请选择开始时间"));
        Date e = parseDate(required(p.getOrDefault("endDate", "").trim(), "请选择结束时间"));
        if (s == null || e == null) throw new Refused("日期格式错误");
        if (!e.after(s)) throw new Refused("结束时间必须晚于开始时间");
        String promotionMoney = required(p.getOrDefault("promotionMoney", "").trim(), "请填写优惠内容");
        int price;
        if (type == 1 || type == 4) { // the discount: a 折 rate such as 8.5 (or a percentage such as 85)
            BigDecimal rate = decimal(promotionMoney, "折扣格式错误");
            BigDecimal pct = rate.compareTo(BigDecimal.TEN) <= 0 ? rate.multiply(BigDecimal.TEN) : rate;
            if (rate.signum() <= 0 || pct.compareTo(BigDecimal.valueOf(100)) >= 0) throw new Refused("折扣格式错误");
            price = pct.setScale(0, RoundingMode.HALF_UP).intValue();
        } else { // the amount to reach (满足金额), yuan
            price = yuanToCents(promotionMoney, "满足金额格式错误");
        }
        String moneyText = p.getOrDefault("money", "").trim(); // type 2: the amount taken off, yuan
        int money = moneyText.isEmpty() ? 0 : yuanToCents(moneyText, "优惠金额格式错误");
        List<Integer> ids = idList(p.get("itemIds"));
        for (int id : ids) good(id);
        if ((type == 1 || type == 3) && ids.isEmpty()) throw new Refused("请选择促销商品");
        Promotion pr = new Promotion();
        pr.promotionId = nextId++; pr.promotionType = type; pr.name = name; pr.startDate = fmt(s); pr.endDate = fmt(e);
        pr.promotionPrice = price; pr.money = money;
        pr.itemIds.addAll(ids);
        promotions.add(pr);
        return new Reply("添加成功", m("promotionId", String.valueOf(pr.promotionId),
                "promotionStatus", promotionStatus(pr, System.currentTimeMillis())));
    }

    // ---------------------------------------------------------------- withdrawals

    private Map<String, Object> withdrawalJson(Withdrawal w) {
        return m("time", w.time, "id", String.valueOf(w.id), "money", String.valueOf(w.money), "status", w.status);
    }

    private Reply advanceList(Map<String, String> p) {
        List<Object> rows = new ArrayList<>();
        for (int i = withdrawals.size() - 1; i >= 0; i--) rows.add(withdrawalJson(withdrawals.get(i)));
        return new Reply("", m("shopWithdrawalRecordList", rows, "money", String.valueOf(shop.money)));
    }

    /** applyMoney is typed in yuan. */
    private Reply applyMoney(Map<String, String> p) {
        int cents = yuanToCents(p.getOrDefault("applyMoney", "").trim(), "请输入正确的提现金额");
        if (cents <= 0) throw new Refused("请输入正确的提现金额");
        if (cents > shop.money) throw new Refused("余额不足，当前可提现¥" + BigDecimal.valueOf(shop.money, 2).stripTrailingZeros().toPlainString());
        Withdrawal w = new Withdrawal();
        w.id = nextId++; w.money = cents; w.status = "申请中"; w.time = fmt(new Date());
        withdrawals.add(w);
        shop.money -= cents;
        Map<String, Object> data = withdrawalJson(w);
        data.put("balance", String.valueOf(shop.money));
        return new Reply("提现申请已提交", data);
    }

    // ---------------------------------------------------------------- helpers

    private String storeImage(String base64, String prefix) {
        byte[] b;
        try {
            b = Base64.getMimeDecoder().decode(base64.trim().replace(' ', '+')); // a '+' may arrive as a space
        } catch (IllegalArgumentException e) {
            throw new Refused("图片格式错误");
        }
        if (b.length == 0) throw new Refused("图片不能为空");
        String name = prefix + "_" + (imageSeq++) + ".jpg";
        images.put(name, b);
        return name;
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = (pageNo(p) - 1) * 10;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + 10));
    }

    private static int pageNo(Map<String, String> p) { return Math.max(1, intParam(p, "page", 1)); }

    private static int intParam(Map<String, String> p, String k, int dflt) {
        String v = p.get(k);
        return v == null || v.isBlank() ? dflt : inRange(v, Integer.MIN_VALUE, Integer.MAX_VALUE, "参数错误：" + k);
    }

    /** An integer in [lo, hi], else refused with msg. */
    private static int inRange(String v, int lo, int hi, String msg) {
        int i;
        try { i = Integer.parseInt(v.trim().replaceFirst("^\\+", "")); } catch (NumberFormatException e) { throw new Refused(msg); }
        if (i < lo || i > hi) throw new Refused(msg);
        return i;
    }

    private static String required(String v, String msg) {
        if (v == null || v.isBlank()) throw new Refused(msg);
        return v;
    }

    private static BigDecimal decimal(String v, String msg) {
        try {
            return new BigDecimal(v.trim().replaceFirst("^[¥￥]", ""));
        } catch (NumberFormatException | NullPointerException e) {
            throw new Refused(msg);
        }
    }

    /** "12.5" (yuan, optional ¥) → 1250; negative refused. */
    private static int yuanToCents(String v, String msg) {
        BigDecimal d = decimal(v, msg);
        if (d.signum() < 0) throw new Refused(msg);
        return d.movePointRight(2).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    private static List<Integer> idList(String s) {
        List<Integer> out = new ArrayList<>();
        if (s == null) return out;
        for (String x : s.split(",")) if (!x.isBlank()) out.add(inRange(x, Integer.MIN_VALUE, Integer.MAX_VALUE, "参数错误：" + x));
        return out;
    }

    static String fmt(Date d) { return new SimpleDateFormat(TIME).format(d); }

    /** "yyyy-M-d H:m[:s]" or a bare "yyyy-M-d"; null when unparsable. */
    static Date parseDate(String s) {
        if (s == null) return null;
        for (String f : new String[]{"yyyy-M-d H:m:s", "yyyy-M-d H:m", "yyyy-M-d"}) {
            SimpleDateFormat df = new SimpleDateFormat(f);
            df.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = df.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) return d;
        }
        return null;
    }

    /** A tiny (2x2, blue) JPEG: the seeded shop and goods pictures. */
    static final String TINY_JPEG = "/9j/4AAQSkZJRgABAgAAAQABAAD/2wBDABALDA4MChAODQ4SERATGCgaGBYWGDEjJR0oOjM9PDkzODdASFxOQERXRTc4UG1RV19i" +
            "Z2hnPk1xeXBkeFxlZ2P/2wBDARESEhgVGC8aGi9jQjhCY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2NjY2Nj" +
            "Y2NjY2NjY2P/wAARCAACAAIDASIAAhEBAxEB/8QAHwAAAQUBAQEBAQEAAAAAAAAAAAECAwQFBgcICQoL/8QAtRAAAgEDAwIEAwUF" +
            "BAQAAAF9AQIDAAQRBRIhMUEGE1FhByJxFDKBkaEII0KxwRVS0fAkM2JyggkKFhcYGRolJicoKSo0NTY3ODk6Q0RFRkdISUpTVFVW" +
            "V1hZWmNkZWZnaGlqc3R1dnd4eXqDhIWGh4iJipKTlJWWl5iZmqKjpKWmp6ipqrKztLW2t7i5usLDxMXGx8jJytLT1NXW19jZ2uHi" +
            "4+Tl5ufo6erx8vP09fb3+Pn6/8QAHwEAAwEBAQEBAQEBAQAAAAAAAAECAwQFBgcICQoL/8QAtREAAgECBAQDBAcFBAQAAQJ3AAEC" +
            "AxEEBSExBhJBUQdhcRMiMoEIFEKRobHBCSMzUvAVYnLRChYkNOEl8RcYGRomJygpKjU2Nzg5OkNERUZHSElKU1RVVldYWVpjZGVm" +
            "Z2hpanN0dXZ3eHl6goOEhYaHiImKkpOUlZaXmJmaoqOkpaanqKmqsrO0tba3uLm6wsPExcbHyMnK0tPU1dbX2Nna4uPk5ebn6Onq" +
            "8vP09fb3+Pn6/9oADAMBAAIRAxEAPwCKiiivXPIP/9k=";

    static byte[] jpeg() { return Base64.getDecoder().decode(TINY_JPEG); }

    /** A LinkedHashMap from key, value pairs. */
    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    /** JSON text of maps, lists, strings, numbers, booleans and null. */
    public static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(o, sb);
        return sb.toString();
    }

    private static void writeJson(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map<?, ?> map) {
            sb.append('{');
            int n = 0;
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (n++ > 0) sb.append(',');
                writeString(String.valueOf(e.getKey()), sb);
                sb.append(':');
                writeJson(e.getValue(), sb);
            }
            sb.append('}');
        } else if (o instanceof Iterable<?> it) {
            sb.append('[');
            int n = 0;
            for (Object x : it) {
                if (n++ > 0) sb.append(',');
                writeJson(x, sb);
            }
            sb.append(']');
        } else if (o instanceof Boolean || o instanceof Integer || o instanceof Long) {
            sb.append(o);
        } else if (o instanceof Number n) {
            double d = n.doubleValue();
            sb.append(Double.isFinite(d) ? BigDecimal.valueOf(d).stripTrailingZeros().toPlainString() : "null");
        } else {
            writeString(o.toString(), sb);
        }
    }

    private static void writeString(String s, StringBuilder sb) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int esc = "\"\\\n\r\t\b\f".indexOf(c);
            if (esc >= 0) sb.append('\\').append("\"\\nrtbf".charAt(esc));
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        sb.append('"');
    }
}
