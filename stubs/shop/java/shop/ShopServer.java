/*
 * Stand-in for the shop's server (www.shop.example), which can't be had here: the HTTP side.
 * A com.sun.net.httpserver.HttpServer on 127.0.0.1:80 (stubs/hosts points the host name here,
 * given to the JVM with -Djdk.net.hosts.file) that routes the app's requests to Api, keeps the
 * login sessions (JSESSIONID cookie) and serves the pictures (/img/<name>.png, generated solid
 * colours, and the uploaded ones). Test and start infrastructure only; not part of the app.
 *
 * Hooks for tests: start(), reset(), advance(seconds), lastSms(phone), setVersion(version),
 * fail(path, status).
 * They reach the running server through the platform MBean server, so they work from any class
 * loader of the JVM (Robolectric loads test classes in its own sandbox loaders).
 */
package shop;

import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class ShopServer {
	/** The newest release the version endpoint answers; "1.0" is the app's own versionName, so no upgrade dialog. */
	public static final String DEFAULT_VERSION = "1.0";

	public interface Control {
		String call(String cmd, String arg);
	}

	private static final String MBEAN = "shop:type=StandIn";
	private static volatile Shop shop;
	private static volatile String version = DEFAULT_VERSION;
	private static final Map<String, Integer> failing = new HashMap<>(); // path → 0 (connection dropped) or an HTTP status
	private static final Map<String, String> sessions = new HashMap<>(); // JSESSIONID → phone

	private ShopServer() {
	}

	// ---------------------------------------------------------------- hooks

	/** Starts the stand-in once per JVM (idempotent, thread-safe). */
	public static void start() {
		synchronized (System.class) {
			try {
				MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
				ObjectName name = new ObjectName(MBEAN);
				if (mbs.isRegistered(name)) return;
				shop = new Shop();
				ExecutorService pool = Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "shop-stand-in");
					t.setDaemon(true);
					return t;
				});
				ServerSocket front = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 50);
				server.createContext("/", ShopServer::handle);
				server.setExecutor(pool);
				server.start();
				Thread accept = new Thread(() -> {
					while (true) {
						try {
							Socket c = front.accept();
							pool.execute(() -> relay(c, server.getAddress().getPort(), pool));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}, "shop-stand-in-front");
				accept.setDaemon(true);
				accept.start();
				mbs.registerMBean(new StandardMBean((Control) ShopServer::control, Control.class), name);
				System.out.println("Shop stand-in listening on http://127.0.0.1:80 (www.shop.example)");
			} catch (Exception e) {
				throw new IllegalStateException("cannot start the shop stand-in", e);
			}
		}
	}

	/** Re-seeds the state from shop-seed.json (sessions stay; the clock and the version go back to their defaults). */
	public static void reset() { call("reset", null); }

	/** Moves the stand-in's clock forward (countdowns run out, draws happen on the next request). */
	public static void advance(int seconds) { call("advance", String.valueOf(seconds)); }

	/** The last SMS code "sent" to the phone (registration or password recovery), or null. */
	public static String lastSms(String phone) { return call("sms", phone); }

	/** Sets the newest release answered by /api/version/android.action. */
	public static void setVersion(String v) { call("version", v); }

	/**
	 * Makes every request for the path (without its query) fail until reset(): status 0 drops the
	 * connection (the app sees a network error), any other status answers with that status and an HTML error page.
	 */
	public static void fail(String path, int status) { call("fail", path + " " + status); }

	private static String call(String cmd, String arg) {
		start();
		try {
			return (String) ManagementFactory.getPlatformMBeanServer().invoke(new ObjectName(MBEAN), "call",
					new Object[] {cmd, arg}, new String[] {String.class.getName(), String.class.getName()});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String control(String cmd, String arg) {
		switch (cmd) {
			case "reset":
				Shop fresh = new Shop();
				synchronized (ShopServer.class) {
					shop = fresh;
					version = DEFAULT_VERSION;
					failing.clear();
				}
				return null;
			case "advance":
				synchronized (ShopServer.class) {
					shop.offset += Long.parseLong(arg) * 1000;
				}
				return null;
			case "sms":
				synchronized (ShopServer.class) {
					return shop.sms.get(arg);
				}
			case "version":
				version = arg;
				return null;
			case "fail":
				synchronized (ShopServer.class) {
					failing.put(arg.split(" ")[0], Integer.valueOf(arg.split(" ")[1]));
				}
				return null;
			default:
				throw new IllegalArgumentException(cmd);
		}
	}

	/** The start command: runs the stand-in until the JVM is stopped. */
	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- http

	private static final byte[] ERROR_PAGE = "<html><body><h1>500 Internal Server Error</h1></body></html>"
			.getBytes(StandardCharsets.UTF_8);

	private static final class Req {
		String method, path, ip, cookie;
		final Map<String, String> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
	}

	private static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			Req r = parse(ex);
			Object out;
			Integer failure;
			synchronized (ShopServer.class) {
				failure = failing.get(r.path);
				shop.tick();
				out = failure == null ? route(r, ex) : null;
			}
			if (failure != null && failure == 0) {
				ex.close();
				return;
			}
			if (failure != null) {
				ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
				ex.sendResponseHeaders(failure, ERROR_PAGE.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(ERROR_PAGE);
				}
				return;
			}
			if (out == null) {
				status = 404;
				out = Api.m("code", 404);
			}
			if (out instanceof byte[]) {
				body = (byte[]) out;
				type = body.length > 1 && body[1] == 'P' ? "image/png" : "image/jpeg";
			} else if (out instanceof String) {
				body = ((String) out).getBytes(StandardCharsets.UTF_8);
				type = "text/html;charset=UTF-8";
			} else {
				body = new GsonBuilder().create().toJson(out).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			status = 500;
			body = "{\"code\":500}".getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private static Object route(Req r, HttpExchange ex) {
		Api a = new Api(shop);
		Map<String, String> q = r.p;
		String path = r.path;
		if (path.startsWith("/img/")) return image(path.substring(5));
		switch (path) {
			case "/api/home/getIndexImg.action": return a.indexImg();
			case "/api/home/getAllLottery.action": return a.allLottery();
			case "/api/home/getListHomePage.action": return a.listHomePage();
			case "/api/home/getListOrderShows.action": return a.listOrderShows();
			case "/api/latestLottery/getLatestLottery.action": return a.latestLottery(q);
			case "/api/allgoods/getGoodsList.action": return a.goodsList(q);
			case "/api/allgoods/getSearchList.action": return a.searchList(q);
			case "/api/allgoods/getGoodsDetail.action": return a.goodsDetail(q);
			case "/api/latestLottery/getGoodsByCodeID.action": return a.goodsByCodeID(q);
			case "/api/latestLottery/getLotteryDetail.action": return a.lotteryDetail(q);
			case "/api/allgoods/getGoodsRecordList.action": return a.goodsRecordList(q);
			case "/api/allgoods/getGoodsShareList.action": return a.goodsShareList(q);
			case "/api/allgoods/getShareDetail.action": return a.shareDetail(q);
			case "/api/allgoods/getGoodsView.action": return a.goodsView(q);
			case "/api/allgoods/getCartStateJson.action": return a.cartState(q);
			case "/api/version/android.action":
				return Api.m("version", version, "url", Shop.BASE + "/download/yiyuangou-" + version + ".apk",
						"info", "发现新版本 " + version + "，是否升级？");
			case "/api/register/checkPhone.action": return a.checkPhone(q);
			case "/api/register/checkRandom.action": return a.checkRandom(q);
			case "/api/register/checkPwd.action": return a.checkPwd(q);
			case "/api/register/backPwd.action": return a.backPwd(q);
			case "/api/register/checkBackPwd.action": return a.checkBackPwd(q);
			case "/api/register/changePwd.action": return a.changePwd(q);
			case "/api/login/checkLogin.action": {
				Shop.User u = a.login(q);
				if (u == null) return Api.m("code", 1, "msg", "用户名或密码错误");
				String token = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
				sessions.put(token, u.phone);
				ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
				return Api.m("code", 0);
			}
			default:
		}
		if (!path.startsWith("/api/my/") && !path.startsWith("/api/pay/") && !path.equals("/api/login/userInfo2.action")) return null;
		Shop.User u = r.cookie == null ? null : shop.users.get(sessions.get(r.cookie));
		if (u == null) return Api.m("code", 999);
		switch (path) {
			case "/api/login/userInfo2.action": return a.userInfo(u);
			case "/api/my/updateNickName.action": return a.updateNickName(q, u);
			case "/api/my/updateFace.action": return a.upload(r.files, u, "face", true);
			case "/api/my/getAddressList.action": return a.addressList(u);
			case "/api/my/addAddress.action": return a.addAddress(q, u);
			case "/api/my/setAddressDefault.action": return a.setAddressDefault(q, u);
			case "/api/my/delAddress.action": return a.delAddress(q, u);
			case "/api/my/getMyOrderList.action": return a.myOrderList(q, u);
			case "/api/my/confimAddress.action": return a.confirmAddress(q, u);
			case "/api/my/confimShip.action": return a.confirmShip(q, u);
			case "/api/my/shareImage.action": return a.upload(r.files, u, "share", false);
			case "/api/my/setShare.action": return a.setShare(q, u);
			case "/api/my/getMyShareList.action": return a.myShareList(u);
			case "/api/my/getUserRechange.action": return a.records(u, true);
			case "/api/my/getUserConsumption.action": return a.records(u, false);
			case "/api/my/getDuoBao.action": return a.duoBao(q, u);
			case "/api/my/getUserBuyList.action": return a.userBuyList(q, u);
			case "/api/pay/toPayForAndroid.action": return a.toPay(q, u, r.ip);
			case "/api/pay/toRecharge.action": return a.toRecharge(q, u);
			case "/api/pay/payResult.action": return a.payResult(q, u, r.ip);
			default: return null;
		}
	}

	private static Object image(String file) {
		if (shop.uploads.containsKey(file)) return shop.uploads.get(file);
		Integer rgb = file.endsWith(".png") ? shop.colours.get(file.substring(0, file.length() - 4)) : null;
		return rgb == null ? null : png(rgb);
	}

	// ---------------------------------------------------------------- front

	/*
	 * The port-80 front of the HttpServer. The app's code puts raw keywords in its URLs (SearchActivity),
	 * so the JDK's HttpURLConnection sends raw UTF-8 bytes in the request line, which a real server takes
	 * but HttpServer refuses (400). The front percent-encodes those bytes and makes every connection
	 * carry one request ("Connection: close"), then relays the bytes both ways.
	 */
	private static void relay(Socket c, int port, ExecutorService pool) {
		try (Socket cs = c; Socket b = new Socket("127.0.0.1", port)) {
			InputStream in = cs.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int x, n = 0;
			while (n < 4 && (x = in.read()) >= 0) {
				head.write(x);
				n = (x == '\r' || x == '\n') ? n + 1 : 0;
			}
			String[] lines = head.toString(StandardCharsets.ISO_8859_1).split("\r\n");
			if (lines.length == 0 || lines[0].isEmpty()) return;
			String line = lines[0];
			int s1 = line.indexOf(' '), s2 = line.lastIndexOf(' ');
			StringBuilder out = new StringBuilder(line.substring(0, s1 + 1));
			for (char ch : line.substring(s1 + 1, s2).toCharArray())
				out.append(ch > 0x20 && ch < 0x7f ? String.valueOf(ch) : String.format("%%%02X", (int) ch));
			out.append(line.substring(s2)).append("\r\n");
			for (int i = 1; i < lines.length; i++)
				if (!lines[i].isEmpty() && !lines[i].toLowerCase(Locale.ROOT).startsWith("connection:")) out.append(lines[i]).append("\r\n");
			out.append("Connection: close\r\n\r\n");
			OutputStream bo = b.getOutputStream();
			bo.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
			bo.flush();
			pool.execute(() -> {
				try {
					in.transferTo(bo);
				} catch (IOException ignored) {
					// the client or the server closed the connection
				}
			});
			b.getInputStream().transferTo(cs.getOutputStream());
		} catch (Exception ignored) {
			// the client went away
		}
	}

	// ---------------------------------------------------------------- request parsing

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath();
		r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null)
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("JSESSIONID")) r.cookie = kv[1].trim();
			}
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = readAll(ex.getRequestBody());
		String ct = Optional.ofNullable(ex.getRequestHeaders().getFirst("Content-Type")).orElse("");
		if (ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, ct, r);
		else if (body.length > 0) form(new String(body, StandardCharsets.ISO_8859_1), r.p);
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	/** Url-encoded pairs; the raw text holds bytes as ISO-8859-1 chars (percent escapes or raw UTF-8). */
	private static void form(String raw, Map<String, String> into) {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '+') out.write(' ');
			else if (b[i] == '%' && i + 2 < b.length && Character.digit(b[i + 1], 16) >= 0 && Character.digit(b[i + 2], 16) >= 0) {
				out.write(Character.digit(b[i + 1], 16) * 16 + Character.digit(b[i + 2], 16));
				i += 2;
			} else out.write(b[i]);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Enough of multipart/form-data: parts with a file name become files, the others parameters. */
	private static void multipart(byte[] body, String ct, Req r) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0) return;
		String bnd = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + bnd).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name"), file = attr(head, "filename");
			if (name != null) {
				if (file != null) r.files.put(name, content);
				else r.p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		for (String line : head.split("\r\n")) {
			if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
			for (String part : line.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].trim().equalsIgnoreCase(key)) return kv[1].trim().replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- pictures

	/** A 64x64 PNG of one colour. */
	static byte[] png(int rgb) {
		int w = 64, h = 64;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0, i = 0; y < h; y++) {
			raw[i++] = 0;
			for (int x = 0; x < w; x++) {
				raw[i++] = (byte) (rgb >> 16);
				raw[i++] = (byte) (rgb >> 8);
				raw[i++] = (byte) rgb;
			}
		}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished()) z.write(buf, 0, d.deflate(buf));
		d.end();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
