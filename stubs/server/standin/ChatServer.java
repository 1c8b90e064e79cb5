/*
 * Server stand-in: a small working replacement of the SayMeet server (which cannot be had), written
 * from the client's own code. It is not the
 * real server. One plain JDK HTTP server serves the paths of every host named in Contants
 * (open/*, client/*, chat/server/*, upload/server/*, img/*, download/saymeet.apk, AndroidPaypal.jsp,
 * /), GET and POST alike, and keeps all state in memory: every answer is computed from what was sent
 * before. Log in answers the app's own version and no url, unless a test's setVersion offers another.
 * Billing: the PayPal page and pay/android4Check never credit anything; users start with 0 gold,
 * membership 0 and role 1. Only a test's own call (setGold, setMembership, setRole) changes them.
 * Requests are logged on stderr only when the system property standin.log is set.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChatServer {

	private static final int WALL_PRICE = 10;
	private static final long ONLINE_MS = 60000;
	private static final int[] COLOURS = { 0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0xA1887F };
	private static final int GIFT = 0, VISITOR = 1, MATCH = 2, PASSIVE = 3;

	static class User {
		String id, name, password, email, birth, age, icon = "", token = "";
		String about = "", city = "", work = "", country = "", language = "";
		int gender, iconTag, membership, role = 1, gold, iconSeq;
		int height = -1, weight = -1, sexuality = -1, relationship = -1, education = -1, income = -1;
		long seen;
		int[] badge = new int[4];
		Set<String> packs = new LinkedHashSet<String>();
	}

	static class Album {
		String id, owner, name;
	}

	static class Photo {
		String id, owner, album, url, key;
	}

	static class Msg {
		String id, from, to, content, type, url, trans = "";
		long time;
		boolean delivered;
	}

	/** A relation a → b: like (a likes b), favourite, visit (a visited b), gift (a sent ref to b), report. */
	static class Rel {
		String id, a, b, ref;
		long time;
	}

	/** A catalogue entry: virtual gift, real gift or sticker pack. */
	static class Item {
		String id, name = "", words = "", introduce = "", describe = "", material = "", url;
		int category, price, capacity;
	}

	private HttpServer server;
	private ExecutorService pool;
	private String base = "http://127.0.0.1/";
	private long userSeq = 10000, seq = 300, lastTime;
	/** The app version the login answer offers, with a download url; null: none is offered. */
	private String offered;

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final List<Album> albums = new ArrayList<Album>();
	private final List<Photo> photos = new ArrayList<Photo>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final List<Rel> likes = new ArrayList<Rel>(), favs = new ArrayList<Rel>(),
			visits = new ArrayList<Rel>(), gifts = new ArrayList<Rel>(), reports = new ArrayList<Rel>(),
			wall = new ArrayList<Rel>();
	private final Set<String> blocks = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<Item> giftShop = new ArrayList<Item>(), realShop = new ArrayList<Item>(),
			packShop = new ArrayList<Item>();

	public ChatServer() {
		String[] gn = { "Cake", "Candle", "Rose", "Heart", "Ring", "Kiss", "Lantern", "Firework", "Clown", "Duck" };
		for (int i = 0; i < gn.length; i++) {
			Item g = item(String.valueOf(i + 1), gn[i], 10 * (i + 1));
			g.category = i / 2 + 1;
			giftShop.add(g);
		}
		String[][] rn = { { "Roses", "300", "Eleven red roses", "silk ribbon" },
				{ "Chocolates", "150", "A box of chocolates", "cocoa" },
				{ "Teddy bear", "400", "A soft bear", "plush" } };
		for (int i = 0; i < rn.length; i++) {
			Item r = item(String.valueOf(101 + i), rn[i][0], Integer.parseInt(rn[i][1]));
			r.words = rn[i][2];
			r.introduce = rn[i][2] + ", delivered to the receiver.";
			r.describe = rn[i][0] + " (" + rn[i][1] + " gold)";
			r.material = rn[i][3];
			realShop.add(r);
		}
		String[][] pn = { { "cat", "8", "30" }, { "dog", "6", "50" }, { "smile", "5", "0" } };
		for (int i = 0; i < pn.length; i++) {
			Item k = item(String.valueOf(201 + i), pn[i][0], Integer.parseInt(pn[i][2]));
			k.capacity = Integer.parseInt(pn[i][1]);
			k.words = pn[i][0] + " stickers";
			packShop.add(k);
		}
	}

	private static Item item(String id, String name, int price) {
		Item it = new Item();
		it.id = id;
		it.name = name;
		it.price = price;
		return it;
	}

	// ---------------------------------------------------------------- lifecycle and test hooks

	public int start(String host, int port) {
		try {
			server = HttpServer.create(new InetSocketAddress(host, port), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
		int p = server.getAddress().getPort();
		synchronized (this) {
			base = "http://" + host + ":" + p + "/";
		}
		return p;
	}

	public synchronized String baseUrl() {
		return base;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** Test only: sets the user's gold balance. */
	public synchronized void setGold(String userId, int gold) {
		users.get(userId).gold = gold;
	}

	/** Test only: sets the membership level (0 member, 1 diamond, 2 crown). */
	public synchronized void setMembership(String userId, int level) {
		users.get(userId).membership = level;
	}

	/** Test only: sets the role (1 normal, 2 promoter, 3 silent). */
	public synchronized void setRole(String userId, int role) {
		users.get(userId).role = role;
	}

	/** Test only: offers this app version at log in (null: the app's own version, no url). */
	public synchronized void setVersion(String version) {
		offered = version;
	}

	/** Test only: the id of the user with this name, or null. */
	public synchronized String idOf(String userName) {
		User u = byName(userName);
		return u == null ? null : u.id;
	}

	public static void main(String[] args) throws Exception {
		ChatServer s = new ChatServer();
		s.start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.baseUrl());
		System.out.flush();
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			while (path.startsWith("/")) {
				path = path.substring(1);
			}
			if (System.getProperty("standin.log") != null) {
				System.err.println("standin: " + ex.getRequestMethod() + " /" + path);
			}
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> up = new HashMap<String, byte[]>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, ct, p, up);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
			}
			if (path.equals("download/saymeet.apk")) {
				reply(ex, 200, "application/vnd.android.package-archive", apk());
				return;
			}
			if (path.startsWith("img/")) {
				byte[] img = image(path);
				if (img == null) {
					reply(ex, 404, "text/plain", new byte[0]);
				} else {
					reply(ex, 200, img[0] == 'G' ? "image/gif" : img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
				}
				return;
			}
			if (path.isEmpty() || path.equals("AndroidPaypal.jsp")) {
				String html = path.isEmpty() ? "<p>SayMeet server stand-in: " + userCount() + " users.</p>"
						: "<p>Payment unavailable: this stand-in takes no payments (income "
								+ esc(s(p, "income")) + ", type " + esc(s(p, "type")) + ").</p>";
				reply(ex, 200, "text/html; charset=utf-8",
						("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
				return;
			}
			for (String pre : new String[] { "client/", "chat/server/", "upload/server/" }) {
				if (path.startsWith(pre)) {
					path = path.substring(pre.length());
					break;
				}
			}
			Object answer;
			synchronized (this) {
				User me = users.get(s(p, "userId"));
				if (me != null) {
					me.seen = System.currentTimeMillis();
				}
				answer = api(path, p, up);
			}
			reply(ex, 200, "application/json; charset=utf-8", json(answer).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			if (System.getProperty("standin.log") != null) {
				e.printStackTrace();
			}
			reply(ex, 200, "application/json; charset=utf-8", "{\"status\":500}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** a=b&c=d with lenient decoding: '+' is a space, only valid %XX is decoded, raw bytes are UTF-8. */
	private static void parseForm(String raw, Map<String, String> p) {
		if (raw == null) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			p.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c < 256) {
				out.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				out.write(b, 0, b.length);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static void parseMultipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> up) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0) {
			return;
		}
		String b = ct.substring(bi + 9).split(";")[0].trim();
		if (b.startsWith("\"")) {
			b = b.substring(1, b.length() - 1);
		}
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			int next = indexOf(body, delim, start);
			if (next < 0) {
				break;
			}
			int hEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (hEnd > 0 && hEnd < next) {
				String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
				int dEnd = next - 2 >= hEnd + 4 ? next - 2 : hEnd + 4; // drop the CRLF before the delimiter
				byte[] data = new byte[dEnd - (hEnd + 4)];
				System.arraycopy(body, hEnd + 4, data, 0, data.length);
				String name = attr(head, "name");
				if (name != null) {
					if (attr(head, "filename") != null) {
						up.put(name, data);
					} else {
						p.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf("; " + key + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + key + "=\"");
			if (i < 0) {
				return null;
			}
			i -= 1;
		}
		int from = i + key.length() + 4;
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON

	private static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> st(int status) {
		return o("status", status);
	}

	private static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (int i = 0; i < ((List<?>) v).size(); i++) {
				if (i > 0) {
					sb.append(',');
				}
				write(sb, ((List<?>) v).get(i));
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			String s = v == null ? "" : v.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	// ---------------------------------------------------------------- helpers

	/** The first non-empty value among the names, or "". */
	private static String s(Map<String, String> p, String... names) {
		for (String n : names) {
			String v = p.get(n);
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return "";
	}

	private static Integer parseInt(String v) {
		try {
			return Integer.valueOf(v.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static int num(Map<String, String> p, String name, int def) {
		Integer v = parseInt(s(p, name));
		return v == null ? def : v;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** Strictly increasing epoch ms, so message times sort and never repeat. */
	private long now() {
		long t = System.currentTimeMillis();
		lastTime = t > lastTime ? t : lastTime + 1;
		return lastTime;
	}

	private String nextId() {
		if (++seq == 20141314) {
			++seq;
		}
		return String.valueOf(seq);
	}

	private synchronized int userCount() {
		return users.size();
	}

	private User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equalsIgnoreCase(name.trim())) {
				return u;
			}
		}
		return null;
	}

	private static String age(String birth) {
		try {
			String[] d = birth.trim().split("-");
			int y = Period.between(LocalDate.of(Integer.parseInt(d[0]), Integer.parseInt(d[1]),
					Integer.parseInt(d[2])), LocalDate.now()).getYears();
			return y < 0 ? null : String.valueOf(y);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean active(User u) {
		return System.currentTimeMillis() - u.seen < ONLINE_MS;
	}

	private boolean hidden(String a, String b) {
		return blocks.contains(a + ">" + b) || blocks.contains(b + ">" + a);
	}

	private static Rel find(List<Rel> list, String a, String b) {
		for (Rel r : list) {
			if (r.a.equals(a) && r.b.equals(b)) {
				return r;
			}
		}
		return null;
	}

	private Rel rel(List<Rel> list, String a, String b, String ref) {
		Rel r = new Rel();
		r.id = nextId();
		r.a = a;
		r.b = b;
		r.ref = ref;
		r.time = now();
		list.add(r);
		return r;
	}

	/** Removes the relation with this id whose a (or, when either is true, a or b) is the user. */
	private static boolean remove(List<Rel> list, String id, String user, boolean either) {
		for (Iterator<Rel> it = list.iterator(); it.hasNext();) {
			Rel r = it.next();
			if (r.id.equals(id) && (r.a.equals(user) || either && r.b.equals(user))) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	private Album album(String owner, String id) {
		for (Album a : albums) {
			if (a.owner.equals(owner) && a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private void addAlbum(String owner, String id, String name) {
		Album a = new Album();
		a.owner = owner;
		a.id = id;
		a.name = name;
		albums.add(a);
	}

	private Photo addPhoto(User u, String albumId, byte[] data) {
		Photo ph = new Photo();
		ph.id = nextId();
		ph.owner = u.id;
		ph.album = albumId;
		ph.key = "img/photo/" + ph.id + "_p200.jpg";
		ph.url = base + ph.key;
		files.put(ph.key, data);
		photos.add(ph);
		return ph;
	}

	private static Item item(List<Item> list, String id) {
		for (Item it : list) {
			if (it.id.equals(id)) {
				return it;
			}
		}
		return null;
	}

	private String giftUrl(Item g) {
		return realShop.contains(g) ? base + "img/real/" + g.id + "_r200.png" : base + "img/gift/" + g.id + ".png";
	}

	private static Map<String, Object> userCard(User u) {
		return o("id", u.id, "name", u.name, "age", u.age, "gender", u.gender, "country", u.country, "city", u.city,
				"membership", u.membership, "icon", u.icon, "active", active(u), "about", u.about);
	}

	private List<Object> relCards(List<Rel> rels, boolean showA, String timeKey, Map<String, String> p) {
		List<Object> out = new ArrayList<Object>();
		for (int i = rels.size() - 1; i >= 0; i--) {
			Rel r = rels.get(i);
			User u = users.get(showA ? r.a : r.b);
			if (u != null && !hidden(r.a, r.b)) {
				out.add(o("id", u.id, "name", u.name, "icon", u.icon, "gender", u.gender, "age", u.age, "active",
						active(u), "about", u.about, "bindId", r.id, timeKey, String.valueOf(r.time)));
			}
		}
		return page(out, p, 20);
	}

	private static List<Object> page(List<Object> all, Map<String, String> p, int defSize) {
		int no = Math.max(1, num(p, "no", 1));
		int size = Math.max(1, num(p, "size", defSize));
		int from = Math.min(all.size(), (no - 1) * size);
		return new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size)));
	}

	private static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		Collections.addAll(l, items);
		return l;
	}

	private Map<String, Object> ok(String key, List<Object> data) {
		return o("status", 1, key, data);
	}

	/** Contacts of the user: partners of its messages, newest first. */
	private List<String> partners(User me) {
		List<String> out = new ArrayList<String>();
		for (int i = msgs.size() - 1; i >= 0; i--) {
			Msg m = msgs.get(i);
			String other = m.from.equals(me.id) ? m.to : m.to.equals(me.id) ? m.from : null;
			if (other != null && !out.contains(other) && !hidden(me.id, other) && users.containsKey(other)) {
				out.add(other);
			}
		}
		return out;
	}

	private List<Object> life(List<String> ids) {
		List<Object> out = new ArrayList<Object>();
		for (String id : ids) {
			out.add(o("id", id, "active", active(users.get(id))));
		}
		return out;
	}

	private static Map<String, Object> msgJson(Msg m) {
		return o("id", m.id, "sendId", m.from, "receiveId", m.to, "content", m.content, "trans", m.trans,
				"insertTime", String.valueOf(m.time), "type", m.type, "url", m.url);
	}

	/** Translation price in gold: 1 per started 100 characters; free for promoters and crown members. */
	private static int cost(User u, String text) {
		return u.role == 2 || u.membership == 2 ? 0 : (text.length() + 99) / 100;
	}

	private static String translate(String tl, String text) {
		return "[" + tl + "] " + text;
	}

	// ---------------------------------------------------------------- images

	private final Map<String, byte[]> placeholders = new HashMap<String, byte[]>();

	/** The update's file: a zip (an apk's format) holding only a note that the stand-in made it. */
	private static byte[] apk() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("standin.txt"));
			zip.write("SayMeet update from the server stand-in".getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	private synchronized byte[] image(String path) {
		String key = path.replaceAll("_i\\d+", "_i200").replaceAll("_p\\d+", "_p200").replaceAll("_r\\d+", "_r200");
		byte[] b = files.get(key);
		if (b != null) {
			return b;
		}
		String[] part = key.split("/");
		boolean known = false;
		if (part.length == 3 && part[1].equals("gift")) {
			known = item(giftShop, part[2].replaceAll("\\..*", "")) != null;
		} else if (part.length == 3 && part[1].equals("real")) {
			known = item(realShop, part[2].replaceAll("_.*", "")) != null;
		} else if (part.length == 4 && part[1].equals("sticker")) {
			for (Item k : packShop) {
				known |= k.name.equals(part[2]);
			}
		}
		if (!known) {
			return null;
		}
		b = placeholders.get(key);
		if (b == null) {
			b = gif(COLOURS[(key.hashCode() & 0x7fffffff) % COLOURS.length]);
			placeholders.put(key, b);
		}
		return b;
	}

	/** A 32x32 GIF of one colour (0xRRGGBB): every pixel is coded as clear code + index 0. */
	private static byte[] gif(int rgb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] head = { 'G', 'I', 'F', '8', '9', 'a', 32, 0, 32, 0, (byte) 0x80, 0, 0, (byte) (rgb >> 16),
				(byte) (rgb >> 8), (byte) rgb, 0, 0, 0, 0x2C, 0, 0, 0, 0, 32, 0, 32, 0, 0, 2 };
		out.write(head, 0, head.length);
		ByteArrayOutputStream lzw = new ByteArrayOutputStream();
		int acc = 0, bits = 0;
		for (int i = 0; i <= 32 * 32; i++) {
			for (int n = 0; n < 2; n++) {
				int code = i < 32 * 32 ? (n == 0 ? 4 : 0) : (n == 0 ? 5 : -1);
				if (code < 0) {
					break;
				}
				acc |= code << bits;
				bits += 3;
				while (bits >= 8) {
					lzw.write(acc & 0xff);
					acc >>= 8;
					bits -= 8;
				}
			}
		}
		if (bits > 0) {
			lzw.write(acc & 0xff);
		}
		byte[] data = lzw.toByteArray();
		for (int i = 0; i < data.length; i += 255) {
			int n = Math.min(255, data.length - i);
			out.write(n);
			out.write(data, i, n);
		}
		out.write(0);
		out.write(0x3B);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- endpoints

	private Object api(String path, Map<String, String> p, Map<String, byte[]> up) {
		User me = users.get(s(p, "userId", "id"));
		switch (path) {
		case "open/login": {
			User u = byName(s(p, "name"));
			if (u == null) {
				return st(2);
			}
			if (!u.password.equals(s(p, "password"))) {
				return st(3);
			}
			if (u.token.isEmpty()) {
				u.token = UUID.randomUUID().toString().replace("-", "");
			}
			u.seen = System.currentTimeMillis();
			List<Object> owned = new ArrayList<Object>();
			for (Item k : packShop) {
				if (u.packs.contains(k.id)) {
					owned.add(o("name", k.name, "capacity", k.capacity));
				}
			}
			String version = s(p, "version");
			return o("status", 1, "id", u.id, "name", u.name, "icon", u.icon, "membership", u.membership, "gender",
					u.gender, "version", offered != null ? offered : version.isEmpty() ? "1.0" : version, "url",
					offered != null ? base + "download/saymeet.apk" : "", "token", u.token, "icon_tag",
					u.iconTag, "role", u.role, "sticker", owned, "gold", String.valueOf(u.gold));
		}
		case "open/register": {
			String name = s(p, "name").trim(), email = s(p, "email").trim(), birth = s(p, "birth");
			int gender = num(p, "gender", 0);
			if (name.isEmpty() || s(p, "password").isEmpty() || gender != 1 && gender != 2 || age(birth) == null) {
				return st(4);
			}
			if (byName(name) != null) {
				return st(2);
			}
			for (User x : users.values()) {
				if (!email.isEmpty() && x.email.equalsIgnoreCase(email)) {
					return st(3);
				}
			}
			User u = new User();
			u.id = String.valueOf(++userSeq);
			u.name = name;
			u.password = s(p, "password");
			u.email = email;
			u.gender = gender;
			u.birth = birth;
			u.age = age(birth);
			u.token = UUID.randomUUID().toString().replace("-", "");
			u.seen = System.currentTimeMillis();
			users.put(u.id, u);
			addAlbum(u.id, "1", "Default");
			addAlbum(u.id, "2", "Avatar");
			return o("status", 1, "id", u.id, "name", u.name, "icon", "", "membership", 0, "gender", gender,
					"icon_tag", 0, "token", u.token, "role", u.role, "gold", String.valueOf(u.gold));
		}
		case "open/Pass4Email": {
			String email = s(p, "email").trim();
			for (User x : users.values()) {
				if (!email.isEmpty() && x.email.equalsIgnoreCase(email)) {
					return st(1);
				}
			}
			return st(2);
		}
		case "pay/android4Check":
			return me == null ? o("status", 2, "data", o()) : o("status", 1, "data", o("gold", me.gold));
		case "global/active": {
			if (me == null) {
				return o("status", 2, "data", list());
			}
			List<User> l = new ArrayList<User>();
			for (User x : users.values()) {
				if (x != me && !hidden(me.id, x.id)) {
					l.add(x);
				}
			}
			Collections.sort(l, (a, b) -> active(a) != active(b) ? (active(a) ? -1 : 1) : Long.compare(b.seen, a.seen));
			List<Object> out = new ArrayList<Object>();
			for (User x : l) {
				out.add(userCard(x));
			}
			return ok("data", page(out, p, 20));
		}
		case "global/notice":
			return me == null ? st(2) : o("status", 1, "interact", o("gift", me.badge[GIFT], "visitor",
					me.badge[VISITOR], "match", me.badge[MATCH], "passive", me.badge[PASSIVE]));
		case "wall/Query": {
			List<Object> out = new ArrayList<Object>();
			for (Rel r : wall) {
				if (out.size() < 30 && (me == null || !hidden(me.id, r.a))) {
					out.add(userCard(users.get(r.a)));
				}
			}
			return ok("data", out);
		}
		case "wall/Add": {
			if (me == null || me.gold < WALL_PRICE) {
				return st(2);
			}
			me.gold -= WALL_PRICE;
			Rel old = find(wall, me.id, "");
			if (old != null) {
				wall.remove(old);
			}
			Rel r = rel(wall, me.id, "", "");
			wall.remove(r);
			wall.add(0, r);
			return o("status", 1, "balance", me.gold);
		}
		case "user/base": {
			User f = users.get(s(p, "friendId"));
			if (f == null) {
				return o("status", 2, "data", o("info", "user not found"));
			}
			if (me != null && me != f) {
				Rel v = find(visits, me.id, f.id);
				if (v != null) {
					visits.remove(v);
				}
				rel(visits, me.id, f.id, "");
				f.badge[VISITOR]++;
			}
			return o("status", 1, "data", o("id", f.id, "name", f.name, "age", f.age, "country", f.country, "gender",
					f.gender, "height", f.height, "icon", f.icon, "weight", f.weight, "sexuality", f.sexuality, "about",
					f.about, "city", f.city, "work", f.work, "education", f.education, "income", f.income,
					"membership", f.membership, "language", f.language, "relationship", f.relationship));
		}
		case "about/common": {
			String c = s(p, "content");
			int type = num(p, "type", -1);
			if (me == null) {
				return st(2);
			}
			if (type == 0) {
				if (age(c) == null) {
					return st(2);
				}
				me.birth = c;
				me.age = age(c);
			} else if (type == 3 || type == 4 || type == 7 || type == 10 || type == 11) {
				if (c.length() > (type == 3 ? 248 : 100)) {
					return st(2);
				}
				if (type == 3) {
					me.about = c;
				} else if (type == 4) {
					me.country = c;
				} else if (type == 7) {
					me.work = c;
				} else if (type == 10) {
					me.language = c;
				} else {
					me.city = c;
				}
			} else {
				Integer v = parseInt(c);
				if (v == null) {
					return st(2);
				}
				switch (type) {
				case 1: me.sexuality = v; break;
				case 2: me.relationship = v; break;
				case 5: me.weight = v; break;
				case 6: me.height = v; break;
				case 8: me.income = v; break;
				case 9: me.education = v; break;
				default: return st(2);
				}
			}
			return st(1);
		}
		case "user/password":
			if (me == null) {
				return st(3);
			}
			if (s(p, "pass").isEmpty()) {
				return st(2);
			}
			me.password = s(p, "pass");
			return st(1);
		case "user/search": {
			String name = s(p, "name").trim().toLowerCase();
			int min = num(p, "minAge", 0), max = num(p, "maxAge", 200);
			List<Object> out = new ArrayList<Object>();
			for (User x : users.values()) {
				Integer a = parseInt(x.age);
				if (x != me && (me == null || !hidden(me.id, x.id)) && x.name.toLowerCase().contains(name)
						&& a != null && a >= min && a <= max) {
					out.add(userCard(x));
				}
			}
			return ok("data", page(out, p, 50));
		}
		case "user/report": {
			User f = users.get(s(p, "reportedId"));
			if (me == null || f == null) {
				return st(2);
			}
			rel(reports, me.id, f.id, s(p, "type") + ":" + s(p, "content"));
			return st(1);
		}
		case "manage/Stop": {
			User f = users.get(s(p, "friendId"));
			if (me == null || f == null || f == me) {
				return st(2);
			}
			blocks.add(me.id + ">" + f.id);
			return st(1);
		}
		case "favor/add": {
			User f = users.get(s(p, "favorId"));
			if (me == null || f == null || f == me) {
				return st(2);
			}
			if (find(favs, me.id, f.id) == null) {
				rel(favs, me.id, f.id, "");
			}
			return st(1);
		}
		case "favor/query":
			return me == null ? st(2) : ok("data", relCards(mine(favs, me, true), false, "updateTime", p));
		case "favor/remove": {
			if (me == null) {
				return st(2);
			}
			Rel r = find(favs, me.id, s(p, "favorId"));
			boolean gone = remove(favs, s(p, "bindId"), me.id, false) || r != null && favs.remove(r);
			return st(gone ? 1 : 2);
		}
		case "visitor/query":
			if (me == null) {
				return st(2);
			}
			me.badge[VISITOR] = 0;
			return ok("data", relCards(mine(visits, me, false), true, "visitTime", p));
		case "visitor/remove": {
			boolean gone = false;
			for (Iterator<Rel> it = visits.iterator(); me != null && it.hasNext();) {
				Rel r = it.next();
				if (r.id.equals(s(p, "bindId")) && r.b.equals(me.id)) {
					it.remove();
					gone = true;
				}
			}
			return st(gone ? 1 : 2);
		}
		case "encounter/add": {
			User f = users.get(s(p, "likeId"));
			if (me == null || f == null || f == me || hidden(me.id, f.id)) {
				return st(2);
			}
			if (find(likes, me.id, f.id) == null) {
				rel(likes, me.id, f.id, "");
				f.badge[PASSIVE]++;
				if (find(likes, f.id, me.id) != null) {
					f.badge[MATCH]++;
					me.badge[MATCH]++;
				}
			}
			return st(1);
		}
		case "encounter/initiative":
			return me == null ? st(2) : ok("data", relCards(mine(likes, me, true), false, "updateTime", p));
		case "encounter/passive":
			if (me == null) {
				return st(2);
			}
			me.badge[PASSIVE] = 0;
			return ok("data", relCards(mine(likes, me, false), true, "updateTime", p));
		case "encounter/match": {
			if (me == null) {
				return st(2);
			}
			me.badge[MATCH] = 0;
			List<Rel> l = new ArrayList<Rel>();
			for (Rel r : mine(likes, me, true)) {
				if (find(likes, r.b, me.id) != null) {
					l.add(r);
				}
			}
			return ok("data", relCards(l, false, "updateTime", p));
		}
		case "encounter/remove": {
			if (me == null) {
				return st(2);
			}
			Rel r = find(likes, me.id, s(p, "likeId"));
			boolean gone = remove(likes, s(p, "bindId"), me.id, true) || r != null && likes.remove(r);
			return st(gone ? 1 : 2);
		}
		case "album/get": {
			User owner = users.get(s(p, "friendId", "userId"));
			if (owner == null) {
				return o("status", 2, "data", list());
			}
			List<Object> out = new ArrayList<Object>();
			for (Album a : albums) {
				if (a.owner.equals(owner.id)) {
					out.add(o("id", a.id, "name", a.name, "photos", photoList(a, false)));
				}
			}
			return ok("data", out);
		}
		case "album/add":
			if (me == null || s(p, "name").trim().isEmpty()) {
				return st(2);
			}
			addAlbum(me.id, nextId(), s(p, "name").trim());
			return st(1);
		case "album/remove": {
			int removed = 0;
			for (String id : s(p, "albumId").split(",")) {
				Album a = me == null ? null : album(me.id, id.trim());
				if (a != null && !a.id.equals("1") && !a.id.equals("2")) {
					albums.remove(a);
					for (Iterator<Photo> it = photos.iterator(); it.hasNext();) {
						Photo ph = it.next();
						if (ph.owner.equals(me.id) && ph.album.equals(a.id)) {
							files.remove(ph.key);
							it.remove();
						}
					}
					removed++;
				}
			}
			return st(removed > 0 ? 1 : 2);
		}
		case "photo/remove":
			for (Iterator<Photo> it = photos.iterator(); me != null && it.hasNext();) {
				Photo ph = it.next();
				if (ph.owner.equals(me.id) && ph.id.equals(s(p, "photoId"))) {
					files.remove(ph.key);
					it.remove();
					return st(1);
				}
			}
			return st(2);
		case "friend_photos": {
			Album a = album(s(p, "id"), s(p, "index").isEmpty() ? "1" : s(p, "index"));
			return a == null ? o("status", 2, "name", "", "data", list())
					: o("status", 1, "name", a.name, "data", photoList(a, true));
		}
		case "gift/query": {
			int type = num(p, "type", 0);
			List<Object> out = new ArrayList<Object>();
			for (Item g : type < 0 ? realShop : giftShop) {
				if (type < 0) {
					out.add(o("id", g.id, "price", String.valueOf(g.price), "name", g.name, "url", giftUrl(g), "words",
							g.words));
				} else if (type == 0 || g.category == type) {
					out.add(o("id", g.id, "price", String.valueOf(g.price), "url", giftUrl(g)));
				}
			}
			return ok("data", page(out, p, 40));
		}
		case "real/detail": {
			Item g = item(realShop, s(p, "realId", "giftId"));
			return g == null ? o("status", 2, "data", o())
					: o("status", 1, "data", o("id", g.id, "price", String.valueOf(g.price), "name", g.name, "url",
							giftUrl(g), "words", g.words, "introduce", g.introduce, "describe", g.describe,
							"material", g.material));
		}
		case "gift/send": {
			boolean real = num(p, "type", 0) == 1;
			User from = users.get(s(p, "userId", "id", "sendId")), to = users.get(s(p, "friendId", "acceptId"));
			Item g = item(real ? realShop : giftShop, s(p, "giftId"));
			if (from == null || to == null || from == to || g == null) {
				return st(3);
			}
			int price = !real && from.role == 2 ? 0 : g.price;
			if (from.gold < price) {
				return st(4);
			}
			from.gold -= price;
			rel(gifts, from.id, to.id, g.id);
			to.badge[GIFT]++;
			return o("status", 1, "balance", String.valueOf(from.gold));
		}
		case "gift/history": {
			if (me == null) {
				return st(2);
			}
			me.badge[GIFT] = 0;
			List<Object> out = new ArrayList<Object>();
			for (int i = gifts.size() - 1; i >= 0; i--) {
				Rel r = gifts.get(i);
				Item g = item(giftShop, r.ref) != null ? item(giftShop, r.ref) : item(realShop, r.ref);
				if (r.b.equals(me.id) && users.containsKey(r.a)) {
					out.add(o("id", r.id, "url", giftUrl(g), "sendId", r.a, "name", users.get(r.a).name));
				}
			}
			return ok("data", page(out, p, 40));
		}
		case "sticker/shop": {
			List<Object> out = new ArrayList<Object>();
			for (Item k : packShop) {
				out.add(o("id", k.id, "name", k.name, "capacity", k.capacity, "price", k.price, "permission",
						String.valueOf(me != null && me.packs.contains(k.id)), "des", k.words));
			}
			return ok("data", out);
		}
		case "sticker/buy": {
			Item k = item(packShop, s(p, "stickerId"));
			if (me == null || k == null) {
				return st(3);
			}
			if (!me.packs.contains(k.id)) {
				int price = me.role == 2 ? 0 : k.price;
				if (me.gold < price) {
					return st(2);
				}
				me.gold -= price;
				me.packs.add(k.id);
			}
			return o("status", 1, "data", list(o("name", k.name, "capacity", k.capacity)));
		}
		case "friend": {
			if (me == null) {
				return o("status", 2, "mark", String.valueOf(now()), "data", list());
			}
			List<Object> out = new ArrayList<Object>();
			for (String id : partners(me)) {
				User f = users.get(id);
				Msg last = null;
				for (Msg m : msgs) {
					if (m.from.equals(id) && m.to.equals(me.id) || m.to.equals(id) && m.from.equals(me.id)) {
						last = m;
					}
				}
				out.add(o("id", f.id, "name", f.name, "icon", f.icon, "lastContent", last.content, "updateTime",
						String.valueOf(last.time), "gender", String.valueOf(f.gender), "active", active(f)));
			}
			return o("status", 1, "mark", String.valueOf(now()), "data", out);
		}
		case "poll": {
			if (me == null) {
				return st(2);
			}
			List<Object> out = new ArrayList<Object>();
			for (Msg m : msgs) {
				if (m.to.equals(me.id) && !m.delivered) {
					m.delivered = true;
					User f = users.get(m.from);
					if (f != null && !hidden(me.id, f.id)) {
						Map<String, Object> j = msgJson(m);
						j.put("profile", o("name", f.name, "icon", f.icon));
						out.add(j);
					}
				}
			}
			return o("status", 1, "mark", String.valueOf(now()), "user", o("role", me.role, "membership",
					me.membership), "msg", out, "life", life(partners(me)));
		}
		case "send": {
			User to = users.get(s(p, "friendId"));
			if (me == null || to == null || to == me || hidden(me.id, to.id)) {
				return st(2);
			}
			if (me.membership < 1 && me.role != 2 || me.role == 3) {
				return st(4); // chatting needs a paid membership (or the promoter role)
			}
			String content = s(p, "content"), type = s(p, "type").isEmpty() ? "0" : s(p, "type");
			String url = s(p, "url"), tl = s(p, "tl"), trans = "";
			if (url.startsWith("nameList=")) {
				url = url.substring("nameList=".length());
			}
			if (!url.isEmpty() && !url.startsWith("http")) {
				url = base + "img/up/" + url;
			}
			if (!tl.isEmpty() && !content.isEmpty() && type.equals("0")) {
				if (me.gold < cost(me, content)) {
					return st(3);
				}
				me.gold -= cost(me, content);
				trans = translate(tl, content);
			}
			Msg m = new Msg();
			m.id = nextId();
			m.from = me.id;
			m.to = to.id;
			m.content = content;
			m.type = type;
			m.url = url;
			m.trans = trans;
			m.time = now();
			msgs.add(m);
			return o("status", 1, "mark", String.valueOf(m.time), "msg", list(msgJson(m)), "life",
					life(Collections.singletonList(to.id)), "user", o("balance", String.valueOf(me.gold)));
		}
		case "translate": {
			Msg m = null;
			for (Msg x : msgs) {
				if (me != null && x.id.equals(s(p, "msgId")) && (x.to.equals(me.id) || x.from.equals(me.id))) {
					m = x;
				}
			}
			String content = m != null ? m.content : s(p, "content"), tl = s(p, "tl").isEmpty() ? "en" : s(p, "tl");
			if (me == null || content.isEmpty()) {
				return st(3);
			}
			if (me.gold < cost(me, content)) {
				return st(2);
			}
			me.gold -= cost(me, content);
			String trans = translate(tl, content);
			if (m != null) {
				m.trans = trans;
			}
			return o("status", 1, "data", o("msgId", s(p, "msgId"), "trans", trans), "user",
					o("balance", String.valueOf(me.gold)));
		}
		case "album/upload": {
			byte[] data = file(up, "pic", "image", "icon");
			if (data == null) {
				return st(2);
			}
			String name = "c" + nextId() + ".jpg";
			files.put("img/up/" + name, data);
			return o("status", 1, "src", list(name));
		}
		case "album/upload2": {
			byte[] data = file(up, "pic", "icon", "image");
			Album a = me == null ? null : album(me.id, s(p, "albumId", "index").isEmpty() ? "1" : s(p, "albumId", "index"));
			if (data == null || a == null) {
				return st(2);
			}
			Photo ph = addPhoto(me, a.id, data);
			return o("status", 1, "data", list(o("id", ph.id, "url", ph.url)));
		}
		case "icon/upload2": {
			byte[] data = file(up, "image", "icon", "pic");
			if (me == null || data == null) {
				return o("status", 2, "info", me == null ? "user not found" : "bad image");
			}
			String key = "img/icon/" + me.id + "_" + (++me.iconSeq) + "_i200.jpg";
			files.put(key, data);
			me.icon = base + key;
			me.iconTag = 0;
			addPhoto(me, "2", data);
			return o("status", 1, "data", me.icon);
		}
		case "friend_add": {
			User f = users.get(s(p, "fid"));
			if (me == null || f == null || f == me) {
				return o("status", 3, "info", "user not found");
			}
			String last = "";
			for (Msg m : msgs) {
				if (m.from.equals(f.id) && m.to.equals(me.id) || m.to.equals(f.id) && m.from.equals(me.id)) {
					last = m.content;
				}
			}
			return o("status", 1, "fid", f.id, "lastContent", last, "name", f.name, "active", active(f));
		}
		case "global/Dynamic":
			return ok("data", list());
		case "version_check":
		case "gold_check":
		case "gold_gift":
			return st(1);
		default:
			return o("status", 500, "info", "unknown path " + path);
		}
	}

	/** Relations where the user is a (mine) or b (others on me). */
	private static List<Rel> mine(List<Rel> list, User me, boolean asA) {
		List<Rel> out = new ArrayList<Rel>();
		for (Rel r : list) {
			if ((asA ? r.a : r.b).equals(me.id)) {
				out.add(r);
			}
		}
		return out;
	}

	private List<Object> photoList(Album a, boolean withDescription) {
		List<Object> out = new ArrayList<Object>();
		for (Photo ph : photos) {
			if (ph.owner.equals(a.owner) && ph.album.equals(a.id)) {
				out.add(withDescription ? o("id", ph.id, "description", "", "url", ph.url) : o("id", ph.id, "url", ph.url));
			}
		}
		return out;
	}

	private static byte[] file(Map<String, byte[]> up, String... names) {
		for (String n : names) {
			if (up.containsKey(n) && up.get(n).length > 0) {
				return up.get(n);
			}
		}
		return null;
	}
}
