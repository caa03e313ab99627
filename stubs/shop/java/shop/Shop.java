/*
 * Stand-in for the shop's server (www.shop.example), which can't be had here: the in-memory
 * state and its rules (periods, purchases, draws, orders, addresses, shares, payments, SMS codes),
 * seeded from stubs/shop/data/shop-seed.json. Every answer is computed from this state.
 * Test and start infrastructure only; not part of the app.
 */
package shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Shop {
	static final String BASE = "http://www.shop.example";
	static final long DRAW_MS = 180_000;
	static final int FIRST_CODE = 10000001;
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final DateTimeFormatter SEC = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
	static final DateTimeFormatter MS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZONE);
	static final DateTimeFormatter PAY = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(ZONE);

	static final class User {
		int id, points, exp; String phone, pwd, nick, face, level, ip; double balance;
		String name() { return nick != null ? nick : phone.substring(0, 3) + "****" + phone.substring(7); }
	}
	static final class Goods {
		int id, quantity, sortID, pics; String name, sname, intro; final List<Period> periods = new ArrayList<>();
		Period current() { return periods.get(periods.size() - 1); }
		String pic(int i) { return BASE + "/img/g" + id + "_" + i + ".png"; }
	}
	static final class Period {
		int codeID, no, state, sales, rno; long soldAt, rtime; Goods g; Buy win; final List<Buy> buys = new ArrayList<>();
		int left() { return g.quantity - sales; }
	}
	static final class Buy { User u; Period p; int count, first; long time; String ip; }
	static final class Order { int no, state, post; Period p; User u; Address addr; }
	static final class Address { int id, status; User u; String consignee, phone, province, city, district, address; }
	static final class Post { int id, state; User u; Period p; String title, content, pics; long time; }
	static final class Entry { User u; boolean recharge; String type; int money; long time; }
	static final class Pending { String no, dt; User u; int money; boolean recharge; int type; JsonArray goods; }

	final Gson gson = new Gson();
	final long start;
	long offset;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<Integer, Goods> goods = new LinkedHashMap<>();
	final Map<Integer, Period> periods = new LinkedHashMap<>();
	final List<Order> orders = new ArrayList<>();
	final List<Address> addresses = new ArrayList<>();
	final List<Post> posts = new ArrayList<>();
	final List<Entry> records = new ArrayList<>();
	final Map<String, Pending> pending = new HashMap<>();
	final Map<String, String> regCodes = new HashMap<>(), backCodes = new HashMap<>(), backSigns = new HashMap<>(), sms = new HashMap<>();
	final Set<String> regVerified = new HashSet<>();
	final Map<String, Integer> colours = new HashMap<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	final Random random = new Random();
	int nextCodeID, nextOrderNo, nextAddressID, nextPostID, nextUserID, nextUpload = 1, nextPay = 1;

	Shop() {
		start = Instant.now().toEpochMilli();
		seed();
	}

	long now() { return Instant.now().toEpochMilli() + offset; }

	// ---------------------------------------------------------------- rules

	/** Lazy clock check: every period whose countdown has run out is announced. */
	void tick() {
		long now = now();
		periods.values().stream().filter(p -> p.state == 2 && p.soldAt + DRAW_MS <= now).sorted(Comparator.comparingLong(p -> p.soldAt))
				.collect(java.util.stream.Collectors.toList()).forEach(p -> draw(p, nextOrderNo++));
	}

	/** lucky number = 10000001 + (sum of the purchase times in ms) mod quantity; its owner wins. */
	Order draw(Period p, int orderNo) {
		long sum = 0;
		for (Buy b : p.buys) sum += b.time;
		p.rno = FIRST_CODE + (int) Math.floorMod(sum, (long) p.g.quantity);
		for (Buy b : p.buys) if (p.rno >= b.first && p.rno < b.first + b.count) p.win = b;
		p.state = 1;
		p.rtime = p.soldAt + DRAW_MS;
		Order o = new Order();
		o.no = orderNo; o.p = p; o.u = p.win.u; o.state = 1; o.post = -1;
		orders.add(o);
		return o;
	}

	Buy addBuy(Period p, User u, int n, long time, String ip) {
		Buy b = new Buy();
		b.u = u; b.p = p; b.count = n; b.time = time; b.ip = ip; b.first = FIRST_CODE + p.sales;
		p.sales += n;
		p.buys.add(b);
		return b;
	}

	Period open(Goods g, int codeID) {
		Period p = new Period();
		p.codeID = codeID; p.g = g; p.no = g.periods.size() + 1;
		g.periods.add(p);
		periods.put(codeID, p);
		return p;
	}

	/** Buys up to n shares of the goods' current period; a period that sells out starts its countdown and the next opens. */
	int buy(User u, Goods g, int n, String ip) {
		Period p = g.current();
		n = Math.min(n, p.left());
		if (n <= 0) return 0;
		long t = now();
		addBuy(p, u, n, t, ip);
		if (p.left() == 0) {
			p.state = 2;
			p.soldAt = t;
			open(g, nextCodeID++);
		}
		return n;
	}

	/** The shares that can be had: goodsID → count (capped by what is left); empty when none. */
	LinkedHashMap<Goods, Integer> plan(JsonArray items) {
		LinkedHashMap<Goods, Integer> plan = new LinkedHashMap<>();
		if (items == null) return plan;
		for (JsonElement e : items) {
			JsonObject o = e.getAsJsonObject();
			Goods g = goods.get(o.get("cPid").getAsInt());
			if (g == null) continue;
			int n = Math.min(o.get("cBuyNum").getAsInt() + plan.getOrDefault(g, 0), g.current().left());
			if (n > 0) plan.put(g, n);
		}
		return plan;
	}

	int buyAll(User u, Map<Goods, Integer> plan, String ip) {
		int total = 0;
		for (Map.Entry<Goods, Integer> e : plan.entrySet()) total += buy(u, e.getKey(), e.getValue(), ip);
		return total;
	}

	void record(User u, boolean recharge, String type, int money) {
		Entry r = new Entry();
		r.u = u; r.recharge = recharge; r.type = type; r.money = money; r.time = now();
		records.add(r);
	}

	Pending pendingOrder(User u, int money, boolean recharge, JsonArray goodsJson) {
		Pending p = new Pending();
		p.u = u; p.money = money; p.recharge = recharge; p.goods = goodsJson;
		p.dt = PAY.format(Instant.ofEpochMilli(now()));
		p.no = (recharge ? "CZ" : "GM") + p.dt + String.format("%04d", nextPay++);
		pending.put(p.no, p);
		return p;
	}

	Map<String, Object> payOrder(Pending p) {
		Map<String, Object> o = new TreeMap<>();
		o.put("busi_partner", "101001");
		o.put("dt_order", p.dt);
		o.put("money_order", String.format("%.2f", (double) p.money));
		o.put("name_goods", p.recharge ? "一元云购充值" : "一元云购商品");
		o.put("no_order", p.no);
		o.put("notify_url", BASE + "/api/pay/notify.action");
		o.put("oid_partner", "201408071000001539");
		o.put("sign_type", "MD5");
		o.put("user_id", String.valueOf(p.u.id));
		o.put("valid_order", "30");
		StringBuilder s = new StringBuilder();
		for (Map.Entry<String, Object> e : o.entrySet()) s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		o.put("sign", md5(s + "&key=shop-stand-in"));
		return o;
	}

	static String md5(String s) {
		try {
			StringBuilder h = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02x", b));
			return h.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	String sendSms(String phone, Map<String, String> codes) {
		String code = String.format("%06d", random.nextInt(1_000_000));
		codes.put(phone, code);
		sms.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
		return code;
	}

	User newUser(String phone, String pwd) {
		User u = new User();
		u.id = nextUserID++; u.phone = phone; u.pwd = pwd; u.level = "云购小将"; u.ip = "本机 (127.0.0.1)";
		colours.put("face" + u.id, colourOf("face" + u.id));
		u.face = BASE + "/img/face" + u.id + ".png";
		users.put(phone, u);
		return u;
	}

	String upload(String prefix, byte[] data) {
		String name = prefix + (nextUpload++) + (data.length > 3 && data[1] == 'P' && data[2] == 'N' ? ".png" : ".jpg");
		uploads.put(name, data);
		return BASE + "/img/" + name;
	}

	static int colourOf(String name) {
		int h = name.hashCode() * 0x9E3779B1;
		return 0x303030 + ((h ^ (h >>> 13)) & 0xbfbfbf);
	}

	// ---------------------------------------------------------------- seed

	void seed() {
		JsonObject s;
		try (InputStream in = seedStream()) {
			s = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
		} catch (Exception e) {
			throw new IllegalStateException("shop-seed.json", e);
		}
		int i = 1;
		for (JsonElement c : s.getAsJsonArray("banners")) colours.put("banner" + i++, Integer.parseInt(c.getAsString().substring(1), 16));
		for (JsonElement e : s.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			nextUserID = o.get("id").getAsInt();
			User u = newUser(o.get("phone").getAsString(), o.get("pwd").getAsString());
			u.nick = o.has("nickname") ? o.get("nickname").getAsString() : null;
			u.balance = o.get("balance").getAsDouble();
			u.points = o.get("points").getAsInt();
			u.exp = o.get("experience").getAsInt();
			u.level = o.get("levelName").getAsString();
			u.ip = o.get("ip").getAsString();
			colours.put("face" + u.id, Integer.parseInt(o.get("color").getAsString().substring(1), 16));
		}
		nextUserID++;
		for (JsonElement e : s.getAsJsonArray("addresses")) {
			JsonObject o = e.getAsJsonObject();
			Address a = new Address();
			a.id = o.get("id").getAsInt(); a.u = users.get(o.get("user").getAsString()); a.status = o.get("status").getAsInt();
			a.consignee = str(o, "consignee"); a.phone = str(o, "phone"); a.province = str(o, "province");
			a.city = str(o, "city"); a.district = str(o, "district"); a.address = str(o, "address");
			addresses.add(a);
			nextAddressID = Math.max(nextAddressID, a.id + 1);
		}
		for (JsonElement e : s.getAsJsonArray("goods")) {
			JsonObject o = e.getAsJsonObject();
			Goods g = new Goods();
			g.id = o.get("goodsID").getAsInt(); g.name = str(o, "name"); g.sname = str(o, "sname"); g.intro = str(o, "intro");
			g.quantity = o.get("quantity").getAsInt(); g.sortID = o.get("sortID").getAsInt(); g.pics = o.get("pics").getAsInt();
			goods.put(g.id, g);
			int rgb = Integer.parseInt(str(o, "color").substring(1), 16);
			for (int k = 1; k <= g.pics; k++) colours.put("g" + g.id + "_" + k, k == 1 ? rgb : colourOf("g" + g.id + "_" + k));
			for (JsonElement pe : o.getAsJsonArray("periods")) seedPeriod(g, pe.getAsJsonObject());
		}
		for (JsonElement e : s.getAsJsonArray("posts")) {
			JsonObject o = e.getAsJsonObject();
			Post p = new Post();
			p.id = o.get("postID").getAsInt(); p.p = periods.get(o.get("codeID").getAsInt()); p.u = p.p.win.u;
			p.title = str(o, "title"); p.content = str(o, "content"); p.state = o.get("state").getAsInt();
			p.time = start - o.get("ago").getAsLong() * 60_000;
			StringBuilder pics = new StringBuilder();
			for (int k = 1; k <= o.get("pics").getAsInt(); k++) {
				String name = "post" + p.id + "_" + k;
				colours.put(name, colourOf(name));
				pics.append(k == 1 ? "" : ",").append(BASE).append("/img/").append(name).append(".png");
			}
			p.pics = pics.toString();
			posts.add(p);
			nextPostID = Math.max(nextPostID, p.id + 1);
		}
		for (JsonElement e : s.getAsJsonArray("records")) {
			JsonObject o = e.getAsJsonObject();
			Entry r = new Entry();
			r.u = users.get(str(o, "user")); r.recharge = o.get("recharge").getAsBoolean(); r.type = str(o, "typeName");
			r.money = o.get("money").getAsInt(); r.time = start - o.get("ago").getAsLong() * 60_000;
			records.add(r);
		}
		records.sort(Comparator.comparingLong(r -> r.time));
		for (Period p : periods.values()) nextCodeID = Math.max(nextCodeID, p.codeID + 1);
		for (Order o : orders) nextOrderNo = Math.max(nextOrderNo, o.no + 1);
	}

	/** A seeded period: buys [phone, count, minutes ago]; state 1 names the winner, state 2 the seconds of countdown left. */
	void seedPeriod(Goods g, JsonObject o) {
		Period p = open(g, o.get("codeID").getAsInt());
		List<Buy> own = new ArrayList<>();
		for (JsonElement be : o.getAsJsonArray("buys")) {
			JsonArray b = be.getAsJsonArray();
			User u = users.get(b.get(0).getAsString());
			own.add(addBuy(p, u, b.get(1).getAsInt(), start - b.get(2).getAsLong() * 60_000 - p.buys.size() * 1237L, u.ip));
		}
		int state = o.get("state").getAsInt();
		if (state != 0 && p.sales != g.quantity) throw new IllegalStateException("period " + p.codeID + " is not sold out");
		if (state == 0 && p.sales >= g.quantity) throw new IllegalStateException("period " + p.codeID + " is sold out");
		Buy last = p.buys.isEmpty() ? null : p.buys.get(p.buys.size() - 1);
		if (state == 2) {
			p.state = 2;
			p.soldAt = start + o.get("drawIn").getAsLong() * 1000 - DRAW_MS;
			last.time = p.soldAt;
		} else if (state == 1) {
			User w = users.get(o.get("winner").getAsString());
			long sum = 0;
			for (Buy b : p.buys) sum += b.time;
			Buy wb = null;
			for (Buy b : own) if (b.u == w && wb == null) wb = b;
			last.time += Math.floorMod(wb.first - FIRST_CODE - sum, (long) g.quantity);
			p.soldAt = last.time;
			JsonObject so = o.getAsJsonObject("order");
			Order ord = draw(p, so.get("no").getAsInt());
			ord.state = so.get("state").getAsInt();
			ord.post = so.get("post").getAsInt();
			if (so.has("addr")) for (Address a : addresses) if (a.id == so.get("addr").getAsInt()) ord.addr = a;
		}
	}

	static String str(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null; }

	InputStream seedStream() throws Exception {
		InputStream in = Shop.class.getResourceAsStream("/shop-seed.json");
		return in != null ? in : Files.newInputStream(Paths.get("stubs/shop/data/shop-seed.json"));
	}
}
