/*
 * 服务端替身 (stand-in): a small replacement for the company server of 智选理财, together with
 * stand-ins for the SMS gateway and the 富友 payment gateway, for tests and local runs. Not the
 * real server and not part of the app.
 *
 * It listens on 127.0.0.1 only and answers POST form params (or GET query) at
 * /fin/getview/app/<action> with {"code":200,"msg":"…","data":…}. It keeps users, SMS codes, tokens,
 * cards, vouchers, purchases, messages and feedback in memory and computes every answer from the
 * requests; only the product, bank and banner catalogue is seed data.
 * SMS stand-in: a code is only logged; a test reads it with lastCode(mobile).
 * Payment stand-in: the page at /fin/pay/fuyou shows the order and never pays it; only a test's own
 * call markPaid(bitId) marks an order paid (paid orders count in the assets).
 * It also serves placeholder pages (html5Dir, product pages), images (.png), the welcome video and
 * the update apk. The token is read from the form param "TOKEN", "token" or "tokenId".
 * Dates: "yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd" text, except the times the app formats itself
 * (voucher dates, message createTime, returndate: milliseconds) and bitLimit of an order (ms).
 *
 * Run on its own: java -cp <classes>:<android-all jar, for org.json> stubserver.StubServer [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request enters through handle, which routes by path; the app actions, the pay page and the
 * H5 lookup are synchronized on the one instance, so users, codes, tokens, cards, vouchers, orders
 * and messages live in a single in-memory store that each start fills afresh from the seed
 * catalogue.
 */
public class StubServer {

	private static final String APP = "/fin/getview/app/";
	private static final String H5 = "/fin/getview/sys/web/makeFinH5Page";
	private static final String PAY = "/fin/pay/fuyou";
	private static final long DAY = 24L * 3600 * 1000;

	/** indexPageData: the server's version (the app's versionCode is 2, so no update by default). */
	public volatile String serverVersion = "2";
	/** indexPageData: 0 optional update, 1 forced update. */
	public volatile int isMustUpdate = 0;
	/** How long an SMS code stays valid, and how many codes a number may get per day. */
	public volatile long codeTtlMs = 10 * 60 * 1000L;
	public volatile int codesPerDay = 10;

	static class User { String userId, mobile, password, idcardName = "", idcardNum = ""; int isSign; }
	static class Code { String codeId, mobile, code; long time; }
	static class Card { String cardId, userId, bankId, bankName, cardNum, logoPath; }
	static class Voucher { String juanId, userId, info, from; int amount; long start, end, cre; boolean used; }
	static class Product { String finId, list, name, rate, indexData; int days, iste, buyers; long total, sell, start; }
	static class Order { String bitId, userId, finId, juanId, cardId; long amount, pay, time; boolean paid; }
	static class Msg { int mId; String userId, content, mType; long time; boolean read; }

	private HttpServer http;
	private String url;
	private final Random random = new Random();
	private int seq = 10000;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Code> codes = new LinkedHashMap<String, Code>();
	private final Map<String, User> tokens = new HashMap<String, User>();
	private final List<Card> cards = new ArrayList<Card>();
	private final List<Voucher> vouchers = new ArrayList<Voucher>();
	private final Map<String, Product> products = new LinkedHashMap<String, Product>();
	private final List<Order> orders = new ArrayList<Order>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final String[][] banks = { { "1", "中国工商银行" }, { "2", "中国农业银行" }, { "3", "中国银行" },
			{ "4", "中国建设银行" }, { "5", "招商银行" } };
	private static byte[] png;

	/** Starts the server on 127.0.0.1:port (0 = any free port). */
	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", ex -> s.handle(ex));
		s.http.start();
		s.url = "http://127.0.0.1:" + s.http.getAddress().getPort();
		s.seed();
		return s;
	}

	public String url() {
		return url;
	}

	public void stop() {
		http.stop(0);
	}

	/** The last SMS code the gateway stand-in "sent" to this number, or null. */
	public synchronized String lastCode(String mobile) {
		String last = null;
		for (Code c : codes.values()) {
			if (c.mobile.equals(mobile)) last = c.code;
		}
		return last;
	}

	/** The bitId (order number) of this number's latest purchase, or null. */
	public synchronized String lastOrder(String mobile) {
		User u = users.get(mobile);
		String last = null;
		for (Order o : orders) {
			if (u != null && o.userId.equals(u.userId)) last = o.bitId;
		}
		return last;
	}

	/** The payment gateway's confirmation, for tests only: marks the order paid. */
	public synchronized boolean markPaid(String bitId) {
		Order o = order(bitId);
		if (o == null) return false;
		o.paid = true;
		return true;
	}

	/** Gives a number a voucher valid for validDays from now (0 or less: already expired). */
	public synchronized String giveVoucher(String mobile, int amount, int validDays) {
		return voucher(users.get(mobile), amount, validDays, "活动代金券", "活动赠送").juanId;
	}

	/** The feedback stored by o/concatus. */
	public synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.url());
	}

	// ---------------------------------------------------------------- seed catalogue

	private void seed() {
		product("101", "act", "智选宝·新手专享", "10.00", 7, 100000, 100000, 1, "1", 0);
		product("102", "act", "智选宝·14天", "8.00", 14, 500000, 380000, 0, "1", 36);
		product("103", "act", "智选宝·21天", "8.50", 21, 200000, 0, 0, "1", 58);
		product("104", "act", "智选宝·28天", "8.60", 28, 200000, 150000, 0, "1", 12);
		product("105", "act", "智选宝·35天", "8.70", 35, 200000, 200000, 0, "1", 0);
		product("106", "act", "智选宝·42天", "8.80", 42, 200000, 90000, 0, "1", 25);
		product("107", "act", "智选宝·56天", "8.90", 56, 300000, 300000, 0, "1", 0);
		product("201", "long", "稳盈·90天", "9.00", 90, 1000000, 650000, 0, "2", 41);
		product("202", "long", "稳盈·180天", "9.60", 180, 2000000, 2000000, 0, "2", 0);
		product("203", "long", "稳盈·365天", "10.50", 365, 3000000, 0, 0, "2", 120);
		product("204", "long", "稳盈·新手专享", "9.20", 60, 500000, 500000, 1, "2", 0);
		product("205", "long", "稳盈·120天", "9.30", 120, 1000000, 800000, 0, "2", 15);
		product("206", "long", "稳盈·150天", "9.40", 150, 1000000, 1000000, 0, "2", 0);
		product("207", "long", "稳盈·270天", "10.00", 270, 2000000, 1200000, 0, "2", 33);
		product("208", "long", "稳盈·730天", "11.00", 730, 5000000, 5000000, 0, "2", 0);
	}

	private void product(String finId, String list, String name, String rate, int days, long total, long sell,
			int iste, String indexData, int buyers) {
		Product p = new Product();
		p.finId = finId; p.list = list; p.name = name; p.rate = rate; p.days = days; p.total = total;
		p.sell = sell; p.iste = iste; p.indexData = indexData; p.buyers = buyers; p.start = dayStart(now());
		products.put(finId, p);
	}

	// ---------------------------------------------------------------- http

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			if (path.startsWith(APP)) {
				send(ex, "application/json;charset=UTF-8", action(path.substring(APP.length()), p).toString());
			} else if (path.equals(H5)) {
				send(ex, "application/json;charset=UTF-8", h5(p).toString());
			} else if (path.equals(PAY)) {
				send(ex, "text/html;charset=UTF-8", payPage(p));
			} else if (path.startsWith("/fin/") && path.endsWith(".png")) {
				// Every path ending in .png gets the same generated 16×16 single-colour image,
				// whether a bank logo, a banner or a popup is asked for; it is built once and kept
				// in the static field png.
				send(ex, 200, "image/png", png());
			} else if (path.startsWith("/fin/") && path.endsWith(".mp4")) {
				send(ex, 200, "video/mp4", new byte[] { 0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0 });
			} else if (path.startsWith("/fin/") && path.endsWith(".apk")) {
				// The body is a short text and not an installable Android package, although the
				// content type names one.
				send(ex, 200, "application/vnd.android.package-archive", "placeholder apk".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/fin/html5Dir/")) {
				send(ex, "text/html;charset=UTF-8", "<html><head><meta charset=\"utf-8\"><title>智选理财</title></head><body><p>"
						+ path.substring(path.lastIndexOf('/') + 1) + "</p><p>页面占位（替身服务器）</p></body></html>");
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, "application/json;charset=UTF-8", fail(500, "系统异常").toString());
		}
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		form(ex.getRequestURI().getRawQuery(), p);
		form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, String type, String body) throws IOException {
		send(ex, 200, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static synchronized byte[] png() throws IOException {
		if (png == null) {
			BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 16; x++)
				for (int y = 0; y < 16; y++)
					img.setRGB(x, y, 0xE8503A);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			png = out.toByteArray();
		}
		return png;
	}

	// ---------------------------------------------------------------- actions

	private synchronized JSONObject action(String a, Map<String, String> p) {
		User me = null;
		if (a.startsWith("u/") && !a.equals("u/getUserInfoByMobile")) {
			String t = p.get("TOKEN") != null ? p.get("TOKEN") : p.get("token") != null ? p.get("token") : p.get("tokenId");
			me = t == null ? null : tokens.get(t);
			if (me == null) return fail(220, "登录已失效，请重新登录");
		}
		String mobile = p.get("mobile");
		User u = mobile == null ? null : users.get(mobile);
		JSONObject err;
		switch (a) {
		case "o/sendVerifyCode": {
			if ("1".equals(p.get("soyo"))) {
				if (u == null) return fail(20008, "该手机号未注册");
			} else if (u != null) return fail(-20004, "该手机号已注册");
			int today = 0;
			for (Code c : codes.values()) {
				if (c.mobile.equals(mobile) && c.time >= dayStart(now())) today++;
			}
			if (today >= codesPerDay) return fail(-20012, "今日短信发送次数已达上限");
			Code c = new Code();
			c.codeId = String.valueOf(++seq); c.mobile = mobile; c.time = now();
			c.code = String.format("%06d", random.nextInt(1000000));
			codes.put(c.codeId, c);
			System.out.println("[SMS stand-in] to " + mobile + ": 验证码 " + c.code + " (codeId " + c.codeId + ")");
			return ok(o("RcodeId", c.codeId, "userId", u == null ? "" : u.userId));
		}
		case "o/regist": {
			if ((err = code(p, mobile)) != null) return err;
			if (u != null) return fail(-20004, "该手机号已注册");
			u = new User();
			u.userId = String.valueOf(++seq); u.mobile = mobile; u.password = p.get("userPassword");
			users.put(mobile, u);
			voucher(u, 20, 30, "新手代金券", "注册赠送");
			msg(u, "欢迎注册智选理财！新手代金券20元已放入您的账户，请在30天内使用。");
			return ok(o("tokenId", token(u), "userCode", u.mobile, "userId", u.userId));
		}
		case "o/login":
			u = users.get(p.get("username"));
			if (u == null || !u.password.equals(p.get("password"))) return fail(201, "用户名或密码错误");
			return ok(o("userId", u.userId, "tokenId", token(u)));
		case "u/getUserLoingInfoByTOKEN":
			return ok(o("userId", me.userId, "mobile", me.mobile));
		case "u/getUserInfoByMobile": {
			if (u == null) return fail(20008, "该手机号未注册");
			JSONArray cs = new JSONArray(), js = new JSONArray();
			for (Card c : cards) {
				if (c.userId.equals(u.userId)) cs.put(o("cardId", c.cardId, "bankId", c.bankId, "bankName", c.bankName,
						"cardNum", c.cardNum, "logoPath", c.logoPath));
			}
			for (Voucher v : vouchers) {
				if (v.userId.equals(u.userId) && !v.used) js.put(o("juanId", v.juanId, "userId", v.userId,
						"startdate", ms(v.start), "enddate", ms(v.end), "juanType", "1", "juanFrom", v.from,
						"juanAccount", String.valueOf(v.amount), "juanInfo", v.info, "creTime", ms(v.cre),
						"isused", "0", "isdelete", v.end < now() ? "1" : "0"));
			}
			return ok(o("userId", u.userId, "mobile", u.mobile, "isSign", u.isSign, "idcardName", u.idcardName,
					"idcardNum", u.idcardNum, "cards", cs, "juans", js));
		}
		case "o/CheckUserExist":
			if (u == null || !u.idcardNum.equalsIgnoreCase(p.get("sfz"))) return fail(201, "身份证号与手机号不匹配");
			return ok(o("userId", u.userId));
		case "o/checkCode":
			if ((err = code(p, null)) != null) return err;
			return ok(o("codeId", p.get("codeId")));
		case "o/findPwd":
			if ((err = code(p, mobile)) != null) return err;
			if (u == null) return fail(20008, "该手机号未注册");
			u.password = p.get("newPwd");
			return ok(o("userId", u.userId));
		case "u/changePWD":
			if (!me.password.equals(p.get("password"))) return fail(201, "原密码错误");
			me.password = p.get("newPwd");
			return ok(o("userId", me.userId));
		case "o/indexPageData": {
			Product f = products.get("101");
			JSONArray adv = new JSONArray(), pics = new JSONArray();
			for (int i = 1; i <= 3; i++) {
				adv.put(o("advid", String.valueOf(i), "advurl", url + "/fin/upload/adv" + i + ".png", "advname", "活动" + i,
						"width", "750", "height", "340", "memo", "big", "cretime", time(f.start),
						"linkurl", url + "/fin/html5Dir/adv/" + i + ".html"));
			}
			pics.put(o("advid", "11", "advurl", url + "/fin/upload/popup.png", "advname", "活动弹窗", "width", "600",
					"height", "800", "memo", "pop", "linkurl", ""));
			pics.put(o("advid", "12", "advurl", url + "/fin/upload/close.png", "advname", "关闭", "width", "35",
					"height", "35", "memo", "close", "linkurl", ""));
			return ok(o("serverVersion", serverVersion, "message", "发现新版本，是否更新？", "isMustUpdate", isMustUpdate,
					"apkurl", url + "/fin/download/zhixuan.apk", "advList", adv, "iPicList", pics, "finId", f.finId,
					"finrate", f.rate, "updays", f.days));
		}
		case "o/actBowBillList":
		case "o/longBowBillList": {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (Product pr : products.values()) {
				if (a.equals("o/actBowBillList") == pr.list.equals("act")) all.add(productJson(pr));
			}
			int size = num(p.get("pageSize"), all.size()), page = num(p.get("pageNum"), 1);
			JSONArray arr = new JSONArray();
			for (int i = Math.max(0, (page - 1) * size); i < all.size() && i < page * size; i++) arr.put(all.get(i));
			return ok(arr);
		}
		case "o/getSingleProfit": {
			Product pr = products.get(p.get("finId"));
			if (pr == null) return fail(201, "该产品不存在");
			JSONObject j = productJson(pr);
			return ok(put(j, "finname", pr.name, "bitLimit", String.valueOf(pr.days), "sellamount",
					String.valueOf(pr.sell), "isout", j.optInt("idout"), "indexData", pr.indexData));
		}
		case "ut/getAllBankList": {
			JSONArray arr = new JSONArray();
			for (String[] b : banks) {
				arr.put(o("bankId", b[0], "bankname", b[1], "logoPath", url + "/fin/upload/bank/" + b[0] + ".png",
						"limits", "单笔限额5万元，单日限额20万元"));
			}
			return ok(arr);
		}
		case "u/cardBinQuery": {
			String n = p.get("Ono");
			if (n == null || !n.matches("\\d{12,19}") || !luhn(n)) return fail(201, "银行卡号无效");
			return ok(o("cardNum", n));
		}
		case "u/bundCreditCard": {
			String n = p.get("cardNum");
			for (Card c : cards) {
				if (c.cardNum.equals(n)) return fail(506, "该银行卡已绑定");
			}
			Card c = new Card();
			c.cardId = String.valueOf(++seq); c.userId = me.userId; c.bankId = p.get("bankId"); c.cardNum = n;
			c.bankName = p.get("bankName");
			for (String[] b : banks) {
				if (b[0].equals(c.bankId)) c.bankName = b[1];
			}
			c.logoPath = url + "/fin/upload/bank/" + c.bankId + ".png";
			cards.add(c);
			if (me.isSign == 0) {
				me.isSign = 1; me.idcardName = p.get("idcardName"); me.idcardNum = p.get("idcardNum");
			}
			return ok(o("cardId", c.cardId));
		}
		case "u/disCreditCard": {
			Card c = card(me, p.get("cardId"));
			if (c == null) return fail(201, "银行卡不存在");
			cards.remove(c);
			return ok(o("cardId", c.cardId));
		}
		case "u/buyfinancing":
			return buy(me, p);
		case "u/userBitfinancingList": {
			double profit = 0, capital = 0, yesterday = 0;
			JSONArray list = new JSONArray();
			for (Order od : orders) {
				if (!od.userId.equals(me.userId) || !od.paid) continue;
				Product pr = products.get(od.finId);
				double perDay = od.amount * Double.parseDouble(pr.rate) / 100 / 365;
				long start = valueDate(od), d = days(od, pr);
				profit += perDay * d;
				if (d < pr.days) capital += od.amount + perDay * d;
				long y = dayStart(now()) - DAY;
				if (y >= start && y < start + pr.days * DAY) yesterday += perDay;
				list.put(orderJson(od));
			}
			return ok(o("capital", money(capital), "profit", money(profit), "DAYAMOUNT", money(yesterday), "finList", list));
		}
		case "u/userTradeList": {
			JSONArray list = new JSONArray();
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (orders.get(i).userId.equals(me.userId)) list.put(orderJson(orders.get(i)));
			}
			return ok(o("finList", list));
		}
		case "u/userBitfinancingDetail": {
			Order od = order(p.get("bitId"));
			if (od == null || !od.userId.equals(me.userId)) return fail(201, "投资记录不存在");
			return ok(orderJson(od));
		}
		case "u/getUserNewsByUserId": {
			JSONArray list = new JSONArray();
			int unread = 0;
			for (int i = msgs.size() - 1; i >= 0; i--) {
				Msg m = msgs.get(i);
				if (!m.userId.equals(me.userId)) continue;
				list.put(o("mId", m.mId, "createTime", ms(m.time), "content", m.content, "mType", m.mType,
						"isRead", m.read ? "1" : "0"));
				if (!m.read) unread++;
			}
			return ok(o("dataList", list, "dataSize", unread));
		}
		case "u/ReadNewsByUserId":
			for (Msg m : msgs) {
				if (m.userId.equals(me.userId)) m.read = true;
			}
			return ok(o("dataSize", 0));
		case "u/DelUserNewsByUserId":
			for (Msg m : msgs) {
				if (m.userId.equals(me.userId) && String.valueOf(m.mId).equals(p.get("mId"))) {
					msgs.remove(m);
					return ok(o("mId", m.mId));
				}
			}
			return fail(201, "消息不存在");
		case "o/concatus":
			feedback.add(o("content", p.get("content"), "email", p.get("email"), "createTime", time(now())));
			return ok(o("result", "感谢您的反馈"));
		default:
			return fail(404, "未知接口 " + a);
		}
	}

	/** u/buyfinancing: checks product, amount, card and voucher; records the order unpaid. */
	private JSONObject buy(User me, Map<String, String> p) {
		Product pr = products.get(p.get("finId"));
		if (pr == null) return fail(201, "该产品不存在");
		if (pr.sell <= 0) return fail(201, "当前标已经售罄");
		long amount = num(p.get("bitAmount"), -1L);
		if (amount <= 0) return fail(201, "购买金额错误");
		if (amount > pr.sell) return fail(201, "购买金额超过剩余可购金额" + pr.sell + "元");
		Card c = card(me, p.get("cardId"));
		if (c == null && p.get("cardId") == null) {
			for (Card k : cards) {
				if (k.userId.equals(me.userId) && k.cardNum.equals(p.get("ono"))) c = k;
			}
		}
		if (c == null) return fail(201, "请选择本人绑定的银行卡");
		Voucher v = null;
		String juanId = p.get("juanId");
		if (juanId != null && !juanId.isEmpty()) {
			for (Voucher k : vouchers) {
				if (k.juanId.equals(juanId) && k.userId.equals(me.userId)) v = k;
			}
			if (v == null || v.used) return fail(201, "代金券不可用");
			if (v.end < now()) return fail(201, "代金券已过期");
		}
		Order od = new Order();
		od.bitId = String.valueOf(++seq); od.userId = me.userId; od.finId = pr.finId; od.cardId = c.cardId;
		od.amount = amount; od.time = now();
		od.pay = v != null && v.amount <= amount ? amount - v.amount : amount;
		if (v != null && od.pay < amount) {
			v.used = true;
			od.juanId = v.juanId;
		}
		orders.add(od);
		pr.sell -= amount;
		msg(me, "您购买的" + pr.name + " " + amount + "元已下单，订单号" + od.bitId + "，待支付" + od.pay + "元。");
		return ok(o("bitId", od.bitId, "codeStr", "orderNo=" + od.bitId + "&amount=" + od.pay, "url", url + PAY));
	}

	private synchronized String payPage(Map<String, String> p) {
		Order od = order(p.get("orderNo"));
		return "<html><head><meta charset=\"utf-8\"><title>富友支付</title></head><body><h3>富友支付（替身）</h3>"
				+ (od == null ? "<p>订单不存在</p>" : "<p>订单号：" + od.bitId + "</p><p>应付金额：" + od.pay
						+ "元</p><p>支付状态：" + (od.paid ? "已支付" : "未支付") + "</p>")
				+ "</body></html>";
	}

	private synchronized JSONObject h5(Map<String, String> p) {
		String id = p.get("finId");
		if (id == null || !products.containsKey(id)) return fail(201, "该产品不存在");
		String base = url + "/fin/html5Dir/fin/" + id + "/";
		return ok(o("url1", base + "introduce.html", "url2", base + "supplier.html", "url3", base + "safe.html"));
	}

	// ---------------------------------------------------------------- helpers

	private JSONObject code(Map<String, String> p, String mobile) {
		Code c = p.get("codeId") == null ? null : codes.get(p.get("codeId"));
		if (c == null) return fail(-20009, "验证码编号无效");
		if (now() - c.time > codeTtlMs) return fail(-20002, "验证码已过期");
		if (!c.code.equals(p.get("code")) || (mobile != null && !mobile.equals(c.mobile))) return fail(-20001, "验证码错误");
		return null;
	}

	private String token(User u) {
		String t = Long.toHexString(random.nextLong()) + Long.toHexString(now());
		tokens.put(t, u);
		return t;
	}

	private Voucher voucher(User u, int amount, int days, String info, String from) {
		Voucher v = new Voucher();
		v.juanId = String.valueOf(++seq); v.userId = u.userId; v.amount = amount; v.info = info; v.from = from;
		v.cre = now(); v.start = Math.min(v.cre, v.cre + (days - 30) * DAY); v.end = v.cre + days * DAY;
		vouchers.add(v);
		return v;
	}

	private void msg(User u, String content) {
		Msg m = new Msg();
		m.mId = ++seq; m.userId = u.userId; m.content = content; m.mType = "0"; m.time = now();
		msgs.add(m);
	}

	private Card card(User u, String cardId) {
		for (Card c : cards) {
			if (c.userId.equals(u.userId) && c.cardId.equals(cardId)) return c;
		}
		return null;
	}

	private Order order(String bitId) {
		for (Order od : orders) {
			if (od.bitId.equals(bitId)) return od;
		}
		return null;
	}

	private JSONObject productJson(Product pr) {
		long end = pr.start + pr.days * DAY, sold = pr.total - pr.sell;
		double share = Math.floor(sold * 10000.0 / pr.total) / 100;
		int buyers = pr.buyers;
		for (Order od : orders) {
			if (od.finId.equals(pr.finId)) buyers++;
		}
		return o("proId", "P" + pr.finId, "finId", pr.finId, "proName", pr.name, "finRate", pr.rate,
				"startDate", date(pr.start), "endDate", date(end), "lastDateLong", Math.max(0, end - now()),
				"totalMount", String.valueOf(pr.total), "upedMount", String.valueOf(sold),
				"lateMountPresent", new DecimalFormat("0.##").format(share), "soldPre", new DecimalFormat("0.##").format(share),
				"totalPre", "100", "upedbuyer", String.valueOf(buyers), "isdelete", "0",
				"isfull", pr.sell <= 0 ? "1" : "0", "idout", end < now() ? "1" : "0", "iste", String.valueOf(pr.iste));
	}

	private JSONObject orderJson(Order od) {
		Product pr = products.get(od.finId);
		long start = valueDate(od), ret = start + pr.days * DAY;
		double perDay = od.amount * Double.parseDouble(pr.rate) / 100 / 365;
		String state = !od.paid ? "0" : now() >= ret ? "9" : "1";
		return o("bitId", od.bitId, "userid", od.userId, "finId", pr.finId, "proId", "P" + pr.finId, "finname", pr.name,
				"finrate", pr.rate, "bitAmount", String.valueOf(od.amount), "TRADEAMOUNT", String.valueOf(od.pay),
				"cardid", od.cardId, "juanId", od.juanId, "buyingTime", time(od.time), "valuedate", date(start),
				"startDate", date(start), "returndate", ms(ret), "endDate", date(ret), "updays", String.valueOf(pr.days),
				"bitLimit", String.valueOf(pr.days * DAY), "TOTALPROFIT", String.format("%.2f", perDay * days(od, pr)),
				"bitprofit", String.format("%.2f", perDay * pr.days), "DIFFDATE", String.valueOf(Math.max(0, (ret - dayStart(now())) / DAY)),
				"isSuccess", state, "isPaid", od.paid ? "1" : "0");
	}

	/** Interest starts the day after the purchase. */
	private static long valueDate(Order od) {
		return dayStart(od.time) + DAY;
	}

	/** Days of interest earned so far: from the value date to today, at most the term. */
	private static long days(Order od, Product pr) {
		return Math.max(0, Math.min(pr.days, (dayStart(now()) - valueDate(od)) / DAY));
	}

	private static boolean luhn(String n) {
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			sum += d;
		}
		return sum % 10 == 0;
	}

	private static long num(String s, long def) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static int num(String s, int def) {
		return (int) num(s, (long) def);
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	private static long dayStart(long ms) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ms);
		c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** Times the app passes through Utils.getSimpleDateStr/getSimpleDate03 go out as milliseconds. */
	private static String ms(long ms) {
		return String.valueOf(ms);
	}

	private static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** Money text with a leading currency sign, as MyAssetDialog parses it: ¥1,234.50 */
	private static String money(double v) {
		return "¥" + new DecimalFormat("#,##0.00").format(v);
	}

	private static JSONObject ok(Object data) {
		return o("code", 200, "msg", "成功", "data", data);
	}

	private static JSONObject fail(int code, String msg) {
		return o("code", code, "msg", msg);
	}

	private static JSONObject o(Object... kv) {
		return put(new JSONObject(), kv);
	}

	private static JSONObject put(JSONObject j, Object... kv) {
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return j;
	}
}
