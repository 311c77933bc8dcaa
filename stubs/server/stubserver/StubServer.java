// Stand-in for the app's back end: the HTTP(S) server the *.example hosts point at (stubs/hosts), on
// 127.0.0.1:80 and 127.0.0.1:443 (key store from stubs/server/keys.sh). It reads requests as the app sends
// them (form field `param` encoded by EncryptUtilECB, GET queries, multipart uploads), answers from
// Backend's state, serves the files the data links to (APKs built with aapt, PNG placeholders, pages,
// uploaded avatars) with HTTP Range, and takes test controls under /stub/.
package stubserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
	/** The keys the app's call sites encode `param` with; the one that yields JSON is the right one. */
	static final String[] KEYS = { "YOUR_SIGN_KEY", "YOUR_APP_KEY", "YOUR_SEND_KEY", "APP_KEY_PLACEHOLDER", "YOUR_API_KEY",
			"YOUR_REQUEST_KEY", "YOUR_API_TOKEN", "YOUR_PRIVATE_KEY", "YOUR_KEY" };
	static final String PASSWORD = "changeit";
	static final int PORT = Integer.getInteger("stubserver.port", 80), SSL_PORT = Integer.getInteger("stubserver.sslPort", 443);

	private static Backend backend;
	private static HttpServer http, https;
	private static volatile int kbps; // file download speed limit, 0 = none
	private static final Map<String, byte[]> files = new HashMap<>();

	/** Starts the stand-in unless it (or a copy loaded by another class loader or JVM) already answers. */
	public static synchronized void start() {
		if (http != null || "ok".equals(call("ping"))) return;
		try {
			File dir = new File(System.getProperty("stubserver.dir", "target/stubserver"));
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
				ks.load(in, PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD.toCharArray());
			// The first TLS provider: under Robolectric that is Conscrypt, with which the JDK's own TLS classes
			// can no longer start; an engine made now readies whichever it is before a client connects.
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			ssl.createSSLEngine();
			ExecutorService pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			});
			backend = new Backend();
			HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", SSL_PORT), 50);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer x : new HttpServer[] { h, s }) {
				x.createContext("/", ex -> serve(ex, dir));
				x.setExecutor(pool);
				x.start();
			}
			http = h;
			https = s;
		} catch (Exception e) {
			throw new IllegalStateException("stub server could not start (keys from stubs/server/keys.sh in stubserver.dir?)", e);
		}
	}

	public static void main(String[] args) {
		if (args.length > 0) System.setProperty("stubserver.dir", args[0]);
		start();
		System.out.println("stub server: http://127.0.0.1:" + PORT + " and https://127.0.0.1:" + SSL_PORT + " (hosts in stubs/hosts)");
	}

	// ---------------------------------------------------------------- test controls, through HTTP so that any copy works

	/** The SMS code last sent to this phone by user/getPCode ("" if none). */
	public static String smsCode(String phone) {
		return call("sms", "phone", phone);
	}

	/** The userId of the device that logged in last ("" before any login). */
	public static String lastUid() {
		return call("lastUid");
	}

	/** A JSON summary of a user: balance, money, inTask, bind flags, orders, levels claimed, task progress... */
	public static String user(String uid) {
		return call("user", "uid", uid);
	}

	/** Field balance (yuan, logged as an adjustment), isCanCode, wechat (nickname, "" unbinds), phone, nickName. */
	public static void setUser(String uid, String field, String value) {
		call("setUser", "uid", uid, "field", field, "value", value);
	}

	/** Trial task field stock, hourLimit, playTime (s) or online ("0" takes it down); online and playTime also for sign tasks, online for screenshot tasks. */
	public static void setTask(int id, String field, String value) {
		call("setTask", "id", "" + id, "field", field, "value", value);
	}

	/** The version the login's appVerInfo offers with its APK (updateType 0 forced, 1 normal); null: no update. */
	public static void setUpdate(String version, int updateType) {
		call("update", "version", version == null ? "" : version, "type", "" + updateType);
	}

	/** Settles the user's pending cash orders: 1 paid, 98 failed, 99 cancelled (the last two refunded). */
	public static void settleOrders(String uid, int orderStatus) {
		call("orders", "uid", uid, "status", "" + orderStatus);
	}

	/** Reviews a submitted screenshot: passed pays it and ends the sub-task, failed lets it be done again. */
	public static void reviewShot(String uid, String jtTaskId, boolean pass) {
		call("review", "uid", uid, "jtTaskId", jtTaskId, "pass", pass ? "1" : "0");
	}

	public static void addMessage(String uid, String title, String content) {
		call("message", "uid", uid, "title", title, "content", content);
	}

	/** Limits file downloads to this many KB/s (0: no limit), so that a download can be caught half way. */
	public static void throttle(int kbPerSecond) {
		call("throttle", "kbps", "" + kbPerSecond);
	}

	/** Forgets every user, session and change: the seed data again. */
	public static void reset() {
		call("reset");
	}

	private static String call(String cmd, String... kv) {
		try {
			StringBuilder q = new StringBuilder("http://127.0.0.1:" + PORT + "/stub/" + cmd + "?");
			for (int i = 0; i < kv.length; i += 2)
				q.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
			HttpURLConnection c = (HttpURLConnection) new URL(q.toString()).openConnection();
			c.setConnectTimeout(1000);
			c.setReadTimeout(5000);
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), UTF_8);
			}
		} catch (IOException e) {
			if (cmd.equals("ping")) return "";
			throw new IllegalStateException("stub server not running", e);
		}
	}

	// ---------------------------------------------------------------- serving

	private static void serve(HttpExchange ex, File dir) {
		String path = ex.getRequestURI().getPath();
		try {
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/api/android/v1/")) {
				api(ex, path.substring(16), q);
			} else if (path.startsWith("/stub/")) {
				String cmd = path.substring(6), r;
				if (cmd.equals("ping")) r = "ok";
				else if (cmd.equals("reset")) { backend = new Backend(); r = "ok"; }
				else if (cmd.equals("throttle")) { kbps = Integer.parseInt(q.get("kbps")); r = "ok"; }
				else r = backend.control(cmd, q);
				send(ex, 200, r.getBytes(UTF_8), "text/plain; charset=utf-8");
			} else if (path.startsWith("/files/img/") && path.endsWith(".png")) {
				String name = path.substring(11, path.length() - 4);
				boolean tall = name.matches("(poster|welcome|example).*");
				int side = name.startsWith("qrcode") ? 200 : name.startsWith("avatar") ? 120 : 96;
				send(ex, 200, png(tall ? 360 : side, tall ? 640 : side, name.hashCode() & 0xffffff), "image/png");
			} else if (path.startsWith("/files/avatar/") && backend.uploads.containsKey(path.substring(14))) {
				send(ex, 200, backend.uploads.get(path.substring(14)), "image/jpeg");
			} else if (path.matches("/files/apk/[\\w.]+_[\\d.]+\\.apk")) {
				String[] pv = path.substring(11, path.length() - 4).split("_");
				send(ex, 200, apk(dir, pv[0], pv[1]), "application/vnd.android.package-archive");
			} else if (path.matches("/web/[\\w-]+\\.html")) {
				send(ex, 200, page(path.substring(5, path.length() - 5), q).getBytes(UTF_8), "text/html; charset=utf-8");
			} else {
				send(ex, 404, "not found".getBytes(UTF_8), "text/plain");
			}
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				send(ex, 500, ("" + t).getBytes(UTF_8), "text/plain");
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void api(HttpExchange ex, String api, Map<String, String> p) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = "" + ex.getRequestHeaders().getFirst("Content-Type");
		if (type.startsWith("multipart/")) multipart(body, type, p, parts);
		else p.putAll(form(new String(body, UTF_8)));
		String param = p.remove("param");
		Map<String, Object> answer;
		if (param != null && !param.isEmpty() && (param = decode(param)) == null) {
			answer = Backend.fail(0, "参数无法解析");
		} else {
			if (param != null && !param.isEmpty()) p.putAll(Json.parse(param));
			String cookie = "" + ex.getRequestHeaders().getFirst("Cookie");
			Matcher m = Pattern.compile("SESSION=(\\w+)").matcher(cookie);
			Map<String, String> headers = new HashMap<>();
			answer = backend.handle(api, p, parts, m.find() ? m.group(1) : "", headers);
			headers.forEach(ex.getResponseHeaders()::set);
		}
		System.out.println("[stub] " + ex.getRequestMethod() + " " + api + " " + p.keySet() + (parts.isEmpty() ? "" : " " + parts.keySet())
				+ " -> " + answer.get("status") + " " + answer.get("msg"));
		send(ex, 200, Json.write(answer).getBytes(UTF_8), "application/json; charset=utf-8");
	}

	/** The JSON text behind an EncryptUtilECB value, or null when no key yields JSON. */
	static String decode(String hex) {
		byte[] c = new byte[hex.length() / 2];
		for (int i = 0; i < c.length; i++)
			c[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		for (String k : KEYS) {
			try {
				Cipher ci = Cipher.getInstance("AES/ECB/PKCS5Padding");
				ci.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(k.getBytes(UTF_8), 16), "AES"));
				String s = new String(ci.doFinal(c), UTF_8);
				Json.parse(s);
				return s;
			} catch (Exception wrongKey) {
			}
		}
		return null;
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null && !s.isEmpty())
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) m.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
			}
		return m;
	}

	private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> parts) {
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) continue;
			String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.substring(0, h).contains("filename=")) parts.put(n.group(1), data.getBytes(ISO_8859_1));
			else p.put(n.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
		}
	}

	/** Whole body, or the one range asked for (206; an end past the file is cut to it). */
	private static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", type);
		h.set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = 0, to = b.length - 1;
		if (code == 200 && range != null && range.matches("bytes=\\d*-\\d*")) {
			String[] se = range.substring(6).split("-", -1);
			if (se[0].isEmpty()) from = Math.max(0, b.length - Integer.parseInt(se[1]));
			else from = Integer.parseInt(se[0]);
			if (!se[0].isEmpty() && !se[1].isEmpty()) to = Math.min(to, Integer.parseInt(se[1]));
			if (from > to) {
				h.set("Content-Range", "bytes */" + b.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
			code = 206;
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		}
		int len = to - from + 1;
		if (ex.getRequestMethod().equals("HEAD")) {
			h.set("Content-Length", "" + len);
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, len == 0 ? -1 : len);
		OutputStream out = ex.getResponseBody();
		for (int i = from; i <= to; i += 8192) {
			out.write(b, i, Math.min(8192, to + 1 - i));
			if (kbps > 0 && type.startsWith("application/vnd")) {
				out.flush();
				try {
					Thread.sleep(8000L / kbps);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	// ---------------------------------------------------------------- files

	/** A real APK of this package and version (aapt, framework-res), with 256 KB of stored filler to download. */
	private static byte[] apk(File dir, String pkg, String version) throws Exception {
		synchronized (files) {
			File f = new File(dir, "apk/" + pkg + "_" + version + ".apk"), w = new File(dir, "apk/" + pkg + "_" + version);
			if (!f.exists()) {
				new File(w, "assets").mkdirs();
				int code = Integer.parseInt(version.replaceAll("\\D", "") + "0");
				Files.write(new File(w, "AndroidManifest.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
						+ "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg + "\"\n"
						+ "\tandroid:versionCode=\"" + code + "\" android:versionName=\"" + version + "\">\n"
						+ "\t<uses-sdk android:minSdkVersion=\"14\" android:targetSdkVersion=\"22\" />\n"
						+ "\t<application android:label=\"" + backend.label(pkg) + "\">\n"
						+ "\t\t<activity android:name=\".MainActivity\">\n\t\t\t<intent-filter>\n"
						+ "\t\t\t\t<action android:name=\"android.intent.action.MAIN\" />\n"
						+ "\t\t\t\t<category android:name=\"android.intent.category.LAUNCHER\" />\n"
						+ "\t\t\t</intent-filter>\n\t\t</activity>\n\t</application>\n</manifest>\n").getBytes(UTF_8));
				byte[] filler = new byte[256 * 1024];
				new Random(pkg.hashCode()).nextBytes(filler);
				Files.write(new File(w, "assets/filler.bin").toPath(), filler);
				Process p = new ProcessBuilder("aapt", "package", "-f", "-0", "bin", "-M", w + "/AndroidManifest.xml", "-A", w + "/assets",
						"-I", "/usr/share/android-framework-res/framework-res.apk", "-F", f.getPath()).redirectErrorStream(true).start();
				String out = new String(p.getInputStream().readAllBytes(), UTF_8);
				if (p.waitFor() != 0) throw new IOException("aapt failed: " + out);
			}
			return Files.readAllBytes(f.toPath());
		}
	}

	/** A plain placeholder picture: a checker of the colour and a lighter one. */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		String key = w + "x" + h + ":" + rgb;
		synchronized (files) {
			if (files.containsKey(key)) return files.get(key);
		}
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int c = (x / 24 + y / 24) % 2 == 0 ? rgb : rgb | 0x808080;
					z.write(c >> 16);
					z.write(c >> 8);
					z.write(c);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(png, "IHDR", new byte[] { (byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w, (byte) (h >> 24), (byte) (h >> 16),
				(byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 });
		chunk(png, "IDAT", raw.toByteArray());
		chunk(png, "IEND", new byte[0]);
		synchronized (files) {
			files.put(key, png.toByteArray());
		}
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n });
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(ISO_8859_1));
		crc.update(data);
		out.write(type.getBytes(ISO_8859_1));
		out.write(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	/** The pages the data links to; the WeChat bind page binds the user it is opened for. */
	private static String page(String name, Map<String, String> q) {
		String body;
		if (name.equals("wechatBind")) body = "<p>微信绑定成功：" + backend.control("wechatBind", q) + "</p>";
		else if (name.equals("shop")) body = "<p>优选商城</p><a id=\"act\" href=\"shop-act.html\">进入活动详情</a>";
		else if (name.equals("shop-act")) body = "<p>活动详情：全场满100减20</p>";
		else body = "<p>" + name + "</p>";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>" + body + "</body></html>";
	}
}
