/*
 * Stand-in for the shop's server (www.shop.example), which can't be had here: the answers of
 * its endpoints, computed from the state in Shop. Keys are the Gson field names of the app's
 * beans (src/main/java/vo). Test and start infrastructure only; not part of the app.
 */
package shop;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.util.*;
import java.util.stream.Collectors;

import shop.Shop.*;

final class Api {
	final Shop s;

	Api(Shop s) { this.s = s; }

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static int num(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(p.get(k).trim());
		} catch (Exception e) {
			return def;
		}
	}

	static boolean blank(String v) { return v == null || v.trim().isEmpty(); }

	/** Rows FIdx..EIdx (both included, from 0); without them the first 10. */
	static <T> List<T> page(List<T> all, Map<String, String> p) {
		int f = Math.max(0, num(p, "FIdx", 0)), e = Math.min(num(p, "EIdx", f + 9), all.size() - 1);
		return f > e ? new ArrayList<>() : new ArrayList<>(all.subList(f, e + 1));
	}

	static String sec(long t) { return Shop.SEC.format(Instant.ofEpochMilli(t)); }

	static String ms(long t) { return Shop.MS.format(Instant.ofEpochMilli(t)); }

	static int userCount(Period p, User u) {
		int n = 0;
		for (Buy b : p.buys) if (b.u == u) n += b.count;
		return n;
	}

	Period period(Map<String, String> p) { return s.periods.get(num(p, "codeID", -1)); }

	Post post(int id) {
		for (Post p : s.posts) if (p.id == id) return p;
		return null;
	}

	List<Post> approved(int goodsID) {
		return s.posts.stream().filter(p -> p.state == 2 && (goodsID == 0 || p.p.g.id == goodsID))
				.sorted(Comparator.comparingLong((Post p) -> p.time).reversed()).collect(Collectors.toList());
	}

	static String firstPic(Post p) { return p.pics.split(",")[0]; }

	// ---------------------------------------------------------------- public

	Object indexImg() {
		List<Object> rows = new ArrayList<>();
		for (int i = 1; s.colours.containsKey("banner" + i); i++) rows.add(m("src", Shop.BASE + "/img/banner" + i + ".png"));
		return m("Rows", rows);
	}

	Object allLottery() {
		long now = s.now();
		List<Object> rows = s.periods.values().stream().filter(p -> p.state == 2).sorted(Comparator.comparingLong(p -> p.soldAt))
				.map(p -> m("codeID", p.codeID, "period", p.no, "price", p.g.quantity, "codeQuantity", p.g.quantity,
						"codeSales", p.sales, "goodsPic", p.g.pic(1), "goodsSName", p.g.sname,
						"seconds", String.valueOf(Math.max(0, (p.soldAt + Shop.DRAW_MS - now + 999) / 1000))))
				.collect(Collectors.toList());
		return m("listItems", rows);
	}

	Object listHomePage() {
		List<Object> rows = s.goods.values().stream().map(Goods::current)
				.sorted(Comparator.comparingDouble((Period p) -> -(double) p.sales / p.g.quantity).thenComparingInt(p -> p.g.id))
				.map(p -> m("codePrice", p.g.quantity, "codeSales", p.sales, "codeQuantity", p.g.quantity,
						"goodsID", p.g.id, "goodsPic", p.g.pic(1), "goodsSName", p.g.sname))
				.collect(Collectors.toList());
		return m("Rows2", rows);
	}

	Object listOrderShows() {
		return m("listItems", approved(0).stream().limit(3).map(p -> m("postID", p.id, "postTitle", p.title, "postAllPic", firstPic(p)))
				.collect(Collectors.toList()));
	}

	Map<String, Object> newKnow(Period p) {
		User w = p.win.u;
		return m("codeID", p.codeID, "codePeriod", p.no, "goodsName", p.g.name, "userName", w.name(), "codePrice", p.g.quantity,
				"userPhoto", w.face, "codeRIpAddr", p.win.ip, "codeRNO", p.rno, "codeRTime", sec(p.rtime), "userWeb", String.valueOf(w.id),
				"codeType", 0, "codeRUserBuyCount", userCount(p, w), "codeGoodsPic", p.g.pic(1), "codeGoodsID", String.valueOf(p.g.id));
	}

	Object latestLottery(Map<String, String> q) {
		int sort = num(q, "sortID", 1000);
		List<Period> all = s.periods.values().stream().filter(p -> p.state == 1 && (sort == 1000 || p.g.sortID == sort))
				.sorted(Comparator.comparingLong((Period p) -> p.rtime).reversed()).collect(Collectors.toList());
		return m("Rows", page(all, q).stream().map(this::newKnow).collect(Collectors.toList()), "count", all.size());
	}

	static Map<String, Object> product(Goods g) {
		Period p = g.current();
		return m("codeID", p.codeID, "codePeriod", p.no, "codePrice", g.quantity, "codeQuantity", g.quantity, "codeSales", p.sales,
				"codeType", 0, "goodsID", g.id, "goodsPic", g.pic(1), "goodsSName", g.sname, "goodsTag", 0);
	}

	static int totalSales(Goods g) {
		int n = 0;
		for (Period p : g.periods) n += p.sales;
		return n;
	}

	Object goodsList(Map<String, String> q) {
		int sort = num(q, "sortID", 1000), flag = num(q, "orderFlag", 10);
		Comparator<Goods> c;
		if (flag == 20) c = Comparator.comparingDouble(g -> -(double) g.current().sales / g.quantity);
		else if (flag == 30) c = Comparator.comparingInt(g -> -g.quantity);
		else if (flag == 31) c = Comparator.comparingInt(g -> g.quantity);
		else if (flag == 50) c = Comparator.comparingInt(g -> -g.id);
		else c = Comparator.comparingInt(g -> -totalSales(g));
		List<Goods> all = s.goods.values().stream().filter(g -> sort == 1000 || g.sortID == sort)
				.sorted(c.thenComparingInt(g -> g.id)).collect(Collectors.toList());
		return m("Rows", page(all, q).stream().map(Api::product).collect(Collectors.toList()), "count", all.size());
	}

	Object searchList(Map<String, String> q) {
		String key = q.getOrDefault("key", "").trim().toLowerCase(Locale.ROOT);
		List<Goods> all = s.goods.values().stream()
				.filter(g -> g.name.toLowerCase(Locale.ROOT).contains(key) || g.sname.toLowerCase(Locale.ROOT).contains(key))
				.collect(Collectors.toList());
		return m("Rows", page(all, q).stream().map(Api::product).collect(Collectors.toList()), "count", all.size());
	}

	Object goodsDetail(Map<String, String> q) {
		Goods g = s.goods.get(num(q, "goodsID", -1));
		if (g == null) return m("Rows1", new ArrayList<>(), "Rows3", m("Topic", 0, "Reply", 0));
		List<Object> pics = new ArrayList<>();
		for (int i = 1; i <= g.pics; i++) pics.add(m("picName", g.pic(i), "picRemark", g.sname + " " + i));
		Period c = g.current();
		Map<String, Object> r2 = m("goodsName", g.name, "goodsAltName", g.intro, "codeID", c.codeID, "codePrice", g.quantity,
				"codeQuantity", g.quantity, "codeSales", c.sales, "codeState", c.state, "codePeriod", c.no, "codeType", 0, "seconds", 0);
		Period last = null;
		for (Period p : g.periods) if (p.state == 1) last = p;
		if (last != null) {
			User w = last.win.u;
			r2.putAll(m("codeRNO", last.rno, "codeRTime", sec(last.rtime), "codeRBuyTime", ms(last.win.time), "codeRIpAddr", last.win.ip,
					"userName", w.name(), "userWeb", String.valueOf(w.id), "userPhoto", w.face, "codeRUserBuyCount", userCount(last, w)));
		}
		return m("Rows1", pics, "Rows2", r2, "Rows3", m("Topic", approved(g.id).size(), "Reply", 0));
	}

	Object goodsByCodeID(Map<String, String> q) {
		Period p = period(q);
		List<Object> rows = new ArrayList<>();
		if (p != null)
			for (int i = p.g.periods.size() - 1; i >= 0; i--) {
				Period x = p.g.periods.get(i);
				rows.add(m("codeID", x.codeID, "codePeriod", x.no, "codeState", x.state, "goodsID", x.g.id));
			}
		return m("Rows", rows);
	}

	Object lotteryDetail(Map<String, String> q) {
		Period p = period(q);
		if (p == null) return m("Rows4", new ArrayList<>());
		Map<String, Object> info = m("goodsName", p.g.name, "codeGoodsPic", p.g.pic(1), "codePrice", p.g.quantity, "codeGoodsID", p.g.id,
				"codePeriod", p.no, "codeState", p.state, "codeType", 0, "codeQuantity", p.g.quantity, "codeSales", p.sales);
		List<Object> codes = new ArrayList<>();
		if (p.state == 1) {
			User w = p.win.u;
			info.putAll(m("codeRTime", sec(p.rtime), "codeRBuyTime", ms(p.win.time), "codeRIpAddr", p.win.ip, "userName", w.name(),
					"userPhoto", w.face, "userWeb", String.valueOf(w.id), "codeRNO", p.rno, "codeRUserBuyCount", userCount(p, w)));
			for (Buy b : p.buys)
				if (b.u == w) for (int c = b.first; c < b.first + b.count; c++) codes.add(m("rnoNum", String.valueOf(c), "buyTime", ms(b.time)));
		}
		return m("Rows2", info, "Rows4", codes);
	}

	Object goodsRecordList(Map<String, String> q) {
		Period p = period(q);
		List<Buy> all = p == null ? new ArrayList<>() : new ArrayList<>(p.buys);
		Collections.reverse(all);
		return m("Rows", page(all, q).stream().map(b -> m("userPhoto", b.u.face, "userName", b.u.name(), "buyIPAddr", b.ip,
				"buyNum", b.count, "buyTime", ms(b.time))).collect(Collectors.toList()), "count", all.size());
	}

	Object goodsShareList(Map<String, String> q) {
		List<Post> all = approved(num(q, "goodsID", 0));
		return m("Rows", page(all, q).stream().map(p -> m("postID", p.id, "userName", p.u.name(), "postTime", sec(p.time),
				"postTitle", p.title, "postContent", p.content, "userPhoto", p.u.face, "postAllPic", p.pics))
				.collect(Collectors.toList()), "count", all.size());
	}

	Object shareDetail(Map<String, String> q) {
		Post p = post(num(q, "postID", -1));
		if (p == null) return m("code", 1);
		Period c = p.p;
		return m("Rows", m("codeID", c.codeID, "codeGoodsID", c.g.id, "codeGoodsPic", c.g.pic(1), "codeGoodsSName", c.g.sname,
				"codePrice", c.g.quantity, "codePeriod", c.no, "nowCodePeriod", c.g.current().no, "userName", p.u.name(),
				"userPhoto", p.u.face, "userWeb", String.valueOf(p.u.id), "codeRNO", c.rno, "codeRTime", sec(c.rtime), "codeType", 0,
				"codeRUserBuyCount", userCount(c, p.u), "postTitle", p.title, "postContent", p.content, "postTime", sec(p.time),
				"postAllPic", p.pics, "postHits", 10 + p.id * 7, "postReplyCount", 0, "postPoint", 0));
	}

	/** The page of the WebView of 图文详情. */
	String goodsView(Map<String, String> q) {
		Goods g = s.goods.get(num(q, "goodsID", -1));
		if (g == null) return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>商品不存在</p></body></html>";
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(g.name)
				.append("</title></head><body><h3>").append(g.name).append("</h3><p>").append(g.intro).append("</p>");
		for (int i = 1; i <= g.pics; i++) h.append("<p><img src=\"").append(g.pic(i)).append("\" width=\"100%\"></p>");
		return h.append("<p>价值：￥").append(g.quantity).append(".00</p></body></html>").toString();
	}

	Object cartState(Map<String, String> q) {
		List<Object> rows = new ArrayList<>();
		JsonArray ids = blank(q.get("goodsIds")) ? new JsonArray() : JsonParser.parseString(q.get("goodsIds")).getAsJsonArray();
		for (JsonElement e : ids) {
			Goods g = s.goods.get(e.getAsInt());
			rows.add(g == null ? m("codeID", 0, "goodsID", e.getAsInt(), "productPeriod", 0, "spellbuyCount", 0)
					: m("codeID", g.current().codeID, "goodsID", g.id, "productPeriod", g.current().no, "spellbuyCount", g.current().left()));
		}
		return m("list", rows);
	}

	// ---------------------------------------------------------------- registration, password recovery, login

	Object checkPhone(Map<String, String> q) {
		String phone = q.getOrDefault("mobile", "").trim(), ref = q.getOrDefault("tuiJianRen", "").trim();
		if (phone.length() != 11 || s.users.containsKey(phone)) return m("state", 3);
		if (!ref.isEmpty() && !s.users.containsKey(ref)) return m("state", 2);
		s.regVerified.remove(phone);
		s.sendSms(phone, s.regCodes);
		return m("state", 0);
	}

	Object checkRandom(Map<String, String> q) {
		String phone = q.getOrDefault("mobile", "").trim();
		String code = s.regCodes.get(phone);
		if (code == null || !code.equals(q.getOrDefault("sn", "").trim())) return m("state", 1);
		s.regVerified.add(phone);
		return m("state", 0);
	}

	Object checkPwd(Map<String, String> q) {
		String phone = q.getOrDefault("str", "").trim(), pwd = q.get("pwd");
		if (!s.regVerified.contains(phone) || s.users.containsKey(phone) || blank(pwd)) return m("state", 1);
		s.regVerified.remove(phone);
		s.regCodes.remove(phone);
		s.newUser(phone, pwd);
		return m("state", 0);
	}

	Object backPwd(Map<String, String> q) {
		String phone = q.getOrDefault("phone", "").trim();
		if (!s.users.containsKey(phone)) return m("state", 1);
		s.sendSms(phone, s.backCodes);
		return m("state", 0);
	}

	Object checkBackPwd(Map<String, String> q) {
		String phone = q.getOrDefault("phone", "").trim(), code = s.backCodes.get(phone);
		if (code == null || !code.equals(q.getOrDefault("sn", "").trim())) return m("state", 1);
		s.backCodes.remove(phone);
		String sign = Shop.md5(phone + code + s.now());
		s.backSigns.put(phone, sign);
		return m("state", 0, "sign", sign);
	}

	Object changePwd(Map<String, String> q) {
		String phone = q.getOrDefault("str", "").trim(), sign = s.backSigns.get(phone);
		if (sign == null || !sign.equals(q.get("sign")) || blank(q.get("pwd"))) return m("state", 1);
		s.backSigns.remove(phone);
		s.users.get(phone).pwd = q.get("pwd");
		return m("state", 0);
	}

	User login(Map<String, String> q) {
		User u = s.users.get(q.getOrDefault("name", "").trim());
		return u != null && u.pwd.equals(q.get("pwd")) ? u : null;
	}

	// ---------------------------------------------------------------- with a session

	Object userInfo(User u) {
		return m("points", u.points, "balance", u.balance, "levelName", u.level, "phone", u.nick != null ? u.nick : u.phone,
				"experience", u.exp, "faceImg", u.face);
	}

	Object updateNickName(Map<String, String> q, User u) {
		if (blank(q.get("nicheng"))) return m("code", 1);
		u.nick = q.get("nicheng").trim();
		return m("code", 0);
	}

	Object upload(Map<String, byte[]> files, User u, String prefix, boolean face) {
		byte[] f = files.containsKey("file") ? files.get("file") : files.values().stream().findFirst().orElse(null);
		if (f == null || f.length == 0) return m("code", 1);
		String url = s.upload(prefix + u.id + "_", f);
		if (face) u.face = url;
		return m("code", 0, "img", url);
	}

	List<Address> addresses(User u) {
		return s.addresses.stream().filter(a -> a.u == u).collect(Collectors.toList());
	}

	Address address(User u, int id) {
		for (Address a : addresses(u)) if (a.id == id) return a;
		return null;
	}

	Object addressList(User u) {
		return m("list", addresses(u).stream().map(a -> m("status", a.status, "addressID", a.id, "id", a.id, "consignee", a.consignee,
				"phone", a.phone, "province", a.province, "city", a.city, "district", a.district, "address", a.address))
				.collect(Collectors.toList()));
	}

	Object addAddress(Map<String, String> q, User u) {
		for (String k : new String[] {"consignee", "phone", "province", "city", "district", "address"})
			if (blank(q.get(k))) return m("code", 1);
		Address a = new Address();
		a.id = s.nextAddressID++; a.u = u; a.status = addresses(u).isEmpty() ? 1 : 0;
		a.consignee = q.get("consignee").trim(); a.phone = q.get("phone").trim(); a.province = q.get("province").trim();
		a.city = q.get("city").trim(); a.district = q.get("district").trim(); a.address = q.get("address").trim();
		s.addresses.add(a);
		return m("code", 0);
	}

	Object setAddressDefault(Map<String, String> q, User u) {
		Address a = address(u, num(q, "contactID", -1));
		if (a == null) return m("code", 1);
		for (Address x : addresses(u)) x.status = x == a ? 1 : 0;
		return m("code", 0);
	}

	Object delAddress(Map<String, String> q, User u) {
		Address a = address(u, num(q, "contactID", -1));
		if (a == null) return m("code", 2);
		if (a.status == 1) return m("code", 1);
		s.addresses.remove(a);
		return m("code", 0);
	}

	Order order(User u, int no) {
		for (Order o : s.orders) if (o.u == u && o.no == no) return o;
		return null;
	}

	Object myOrderList(Map<String, String> q, User u) {
		List<Order> all = s.orders.stream().filter(o -> o.u == u).sorted(Comparator.comparingLong((Order o) -> o.p.rtime).reversed())
				.collect(Collectors.toList());
		return m("listItems", page(all, q).stream().map(o -> m("codeID", o.p.codeID, "goodsPic", o.p.g.pic(1), "goodsSName", o.p.g.sname,
				"codeRNO", o.p.rno, "codeRTime", sec(o.p.rtime), "codePeriod", o.p.no, "orderState", o.state, "orderNo", o.no,
				"isPostSingle", o.post)).collect(Collectors.toList()), "count", all.size());
	}

	Object confirmAddress(Map<String, String> q, User u) {
		Order o = order(u, num(q, "oid", -1));
		Address a = address(u, num(q, "cid", -1));
		if (o == null || a == null || o.state != 1) return m("code", 1);
		o.addr = a;
		o.state = 2;
		return m("code", 0);
	}

	Object confirmShip(Map<String, String> q, User u) {
		Order o = order(u, num(q, "oid", -1));
		if (o == null || o.state != 3) return m("code", 1);
		o.state = 4;
		return m("code", 0);
	}

	Object setShare(Map<String, String> q, User u) {
		if (blank(q.get("title")) || blank(q.get("ganYan")) || blank(q.get("filePath"))) return m("code", 1);
		int codeID = num(q, "codeID", -1);
		Order o = null;
		for (Order x : s.orders) if (x.u == u && x.p.codeID == codeID && (x.post == -1 || x.post == 1)) o = x;
		if (o == null) return m("code", 2);
		Post p = new Post();
		p.id = s.nextPostID++; p.u = u; p.p = o.p; p.title = q.get("title").trim(); p.content = q.get("ganYan").trim();
		p.pics = q.get("filePath").trim(); p.time = s.now(); p.state = 0;
		s.posts.add(p);
		o.post = 0;
		return m("code", 0);
	}

	Object myShareList(User u) {
		return m("listItems", s.posts.stream().filter(p -> p.u == u).sorted(Comparator.comparingLong((Post p) -> p.time).reversed())
				.map(p -> m("postState", p.state, "postID", String.valueOf(p.id), "postPic", firstPic(p), "postTitle", p.title,
						"postTime", sec(p.time), "postContent", p.content)).collect(Collectors.toList()));
	}

	Object records(User u, boolean recharge) {
		List<Object> rows = new ArrayList<>();
		for (int i = s.records.size() - 1; i >= 0; i--) {
			Entry r = s.records.get(i);
			if (r.u == u && r.recharge == recharge) rows.add(m("logTime", sec(r.time), "typeName", r.type, "logMoney", r.money));
		}
		return m("listItems", rows);
	}

	Object duoBao(Map<String, String> q, User u) {
		Period p = period(q);
		List<Object> rows = new ArrayList<>();
		if (p != null)
			for (Buy b : p.buys)
				if (b.u == u) {
					String[] codes = new String[b.count];
					for (int i = 0; i < b.count; i++) codes[i] = String.valueOf(b.first + i);
					rows.add(m("time", ms(b.time), "count", b.count, "randomNumber", codes));
				}
		return m("duoBaoListItem", rows);
	}

	Object userBuyList(Map<String, String> q, User u) {
		Map<Period, Long> last = new HashMap<>();
		for (Period p : s.periods.values())
			for (Buy b : p.buys) if (b.u == u) last.merge(p, b.time, Math::max);
		List<Period> all = last.keySet().stream().sorted(Comparator.comparingLong((Period p) -> last.get(p)).reversed())
				.collect(Collectors.toList());
		return m("listItems", page(all, q).stream().map(p -> m("codeID", p.codeID, "goodsName", p.g.name, "goodsPic", p.g.pic(1),
				"buyNum", userCount(p, u), "codePeriod", p.no, "userName", p.state == 1 ? p.win.u.name() : null,
				"codeSales", p.sales, "codeQuantity", p.g.quantity, "userWeb", p.state == 1 ? String.valueOf(p.win.u.id) : null,
				"codeRTime", p.state == 1 ? sec(p.rtime) : null, "codeState", p.state)).collect(Collectors.toList()), "count", all.size());
	}

	// ---------------------------------------------------------------- payments

	Object toPay(Map<String, String> q, User u, String ip) {
		int type = num(q, "type", 0);
		JsonArray items;
		try {
			items = JsonParser.parseString(q.getOrDefault("goods", "[]")).getAsJsonArray();
		} catch (Exception e) {
			return m("code", 4, "msg", "参数错误");
		}
		Map<Goods, Integer> plan = s.plan(items);
		int money = plan.values().stream().mapToInt(Integer::intValue).sum();
		if (money == 0) return m("code", 3, "msg", "商品已售完");
		if (type == 1) {
			if (u.points < money * 100) return m("code", 2, "msg", "福分不足");
			int n = s.buyAll(u, plan, ip);
			u.points -= n * 100;
			s.record(u, false, "福分支付", n);
		} else if (type == 2) {
			if (u.balance < money) return m("code", 2, "msg", "余额不足");
			int n = s.buyAll(u, plan, ip);
			u.balance -= n;
			s.record(u, false, "余额支付", n);
		} else if (type == 3) {
			return m("code", 1, "order", s.payOrder(s.pendingOrder(u, money, false, items)));
		} else {
			return m("code", 4, "msg", "支付方式错误");
		}
		return m("code", 0);
	}

	Object toRecharge(Map<String, String> q, User u) {
		int money = num(q, "money", 0);
		if (money <= 0) return m("code", 2, "msg", "金额错误");
		return m("code", 1, "order", s.payOrder(s.pendingOrder(u, money, true, null)));
	}

	Object payResult(Map<String, String> q, User u, String ip) {
		Pending p = s.pending.get(q.getOrDefault("no_order", ""));
		if (p == null || p.u != u || !p.dt.equals(q.get("dt_order")) || !"SUCCESS".equals(q.get("result_pay"))) return m("code", 1);
		s.pending.remove(p.no);
		if (p.recharge) {
			u.balance += p.money;
			s.record(u, true, "连连支付充值", p.money);
		} else {
			int n = s.buyAll(u, s.plan(p.goods), ip);
			u.balance += p.money - n;
			if (n > 0) s.record(u, false, "连连支付", n);
		}
		return m("code", 0);
	}
}
