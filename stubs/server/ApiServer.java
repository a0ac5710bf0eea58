/*
 * Stand-in for the app's backend API, not the real server: a small in-memory imitation of the
 * endpoints the app calls (see connect/ServicePort), written from the app's own callers so the
 * app can be run and tried out locally. It keeps its data in memory and forgets it on exit.
 *
 * Start (Java 17, JDK only):
 *   java stubs/server/ApiServer.java <port> [version] [lowestVersion]
 * e.g. java stubs/server/ApiServer.java 8090 2.1 1.0    (version and lowestVersion default to "2.0")
 * and point the app at it with the system property zfsq.api=http://127.0.0.1:<port>/
 *
 * Users (phone / password): 13800000001 / 123456 (u1), 13800000002 / 654321 (u2),
 * 13800000003 / 111111 (u3, empty profile).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

public class ApiServer {

	static final int PAGE_SIZE = 5;
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
	static final String JSON = "application/json; charset=utf-8";

	/** A piece of JSON text that is written as it is (not quoted). */
	record Raw(String s) {}

	static class User {
		String id, phone, pwd, nick, sex, company, provId, provName, cityId, cityName, indId, indName, addFans, reg;
		String head; // path under the base, e.g. Images/avatar-u1.png
		int points;
		Set<String> follows = new LinkedHashSet<>();
	}

	record Like(String userId, int type, LocalDateTime date) {}

	record Comment(String id, String momentId, String fromId, String toId, String content, LocalDateTime date) {}

	static class Moment {
		String id, userId, content;
		LocalDateTime date;
		List<String> photos = new ArrayList<>();
		List<Like> likes = new ArrayList<>();
		Set<String> collectors = new LinkedHashSet<>();
		List<Comment> comments = new ArrayList<>();
	}

	record Product(String id, String title, String desc, String content, LocalDateTime date, int clicks,
			String userId, String catId, List<String> photos) {}

	record Image(String type, byte[] bytes) {}

	static final Map<String, String> INDUSTRIES = new LinkedHashMap<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final List<Moment> moments = new ArrayList<>();
	final List<Product> products = new ArrayList<>();
	final List<String[]> banners = new ArrayList<>(); // {link path, image path, title}
	final Map<String, Image> uploads = new HashMap<>(); // key: path under Images/
	final String version, lowest;
	final LocalDateTime start = LocalDateTime.now().withNano(0);
	int commentSeq = 100;

	static {
		INDUSTRIES.put("1", "服装");
		INDUSTRIES.put("2", "美妆");
		INDUSTRIES.put("3", "食品");
		INDUSTRIES.put("4", "母婴");
		INDUSTRIES.put("5", "数码");
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true");
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		ApiServer api = new ApiServer(args.length > 1 ? args[1] : "2.0", args.length > 2 ? args[2] : "2.0");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", api::handle);
		server.setExecutor(null); // one dispatcher thread; handle() is synchronized as well
		server.start();
		System.out.println("ApiServer (stand-in) on http://127.0.0.1:" + port + "/ version " + api.version + ", lowest " + api.lowest);
	}

	ApiServer(String version, String lowest) {
		this.version = version;
		this.lowest = lowest;
		seed();
	}

	// ---------------------------------------------------------------- data

	void seed() {
		User u1 = user("u1", "13800000001", "123456", "服装老王", "1", "北京衣尚服饰有限公司", "11", "北京", "1101", "北京市", "1", "35", "2025-03-01T09:30:00");
		User u2 = user("u2", "13800000002", "654321", "美妆小美", "2", "上海花颜美妆店", "31", "上海", "3101", "上海市", "2", "12", "2025-04-12T14:05:00");
		User u3 = user("u3", "13800000003", "111111", "", "", "", "", "", "", "", "", "0", "2025-06-20T18:45:00");
		u1.points = 1280;
		u2.points = 360;
		u3.points = 0;
		u1.follows.add("u2");
		u1.follows.add("u3");
		u2.follows.add("u1");

		String[][] ms = {
				{"u1", "0", "3", "春季新款卫衣到货，欢迎同行拿货，量大从优。", "3"},
				{"u2", "1", "5", "今天直播间口红试色，三款都很显白。", "2"},
				{"u3", "2", "2", "刚入行，求各位前辈带带。", "0"},
				{"u1", "4", "1", "工厂直发，一件代发，支持退换。", "1"},
				{"u2", "6", "7", "补水面膜第二批到了，老客户八折。", "4"},
				{"u1", "8", "4", "分享一下这个月的出货数据，涨粉靠内容。", "0"},
				{"u3", "10", "6", "有做母婴的朋友吗？交流一下。", "1"},
				{"u2", "13", "2", "新品眼影盘开团，限量两百份。", "2"},
				{"u1", "16", "9", "牛仔裤清仓，价格私聊。", "3"},
				{"u2", "19", "3", "护肤小知识：防晒一年四季都要做。", "0"},
				{"u1", "23", "8", "感谢老客户一直以来的支持！", "1"},
				{"u3", "27", "5", "第一次发动态，大家好。", "0"},
		};
		for (int i = 0; i < ms.length; i++) {
			Moment m = new Moment();
			m.id = "m" + (i + 1);
			m.userId = ms[i][0];
			m.date = start.minusDays(Long.parseLong(ms[i][1])).minusHours(Long.parseLong(ms[i][2]));
			m.content = ms[i][3];
			for (int k = 1; k <= Integer.parseInt(ms[i][4]); k++)
				m.photos.add("Images/moment-" + m.id + "-" + k + ".png");
			moments.add(m);
		}
		like("m1", "u2", 30);
		like("m1", "u3", 50);
		like("m2", "u1", 20);
		like("m4", "u2", 90);
		like("m5", "u1", 15);
		like("m5", "u3", 40);
		like("m8", "u1", 60);
		like("m9", "u2", 120);
		like("m11", "u2", 10);
		like("m11", "u3", 25);
		comment("m1", "u2", null, "款式不错，有没有大码？", 35);
		comment("m1", "u1", "u2", "有的，到三个X。", 45);
		comment("m2", "u1", null, "第二款好看。", 25);
		comment("m3", "u1", null, "欢迎欢迎！", 10);
		comment("m3", "u3", "u1", "谢谢王哥！", 30);
		comment("m5", "u3", null, "敏感肌能用吗？", 70);
		comment("m5", "u2", "u3", "可以的，成分很温和。", 95);
		comment("m9", "u2", null, "还有二十八码吗？", 130);
		comment("m12", "u1", null, "欢迎新朋友。", 60);
		find("m2").collectors.add("u1");
		find("m5").collectors.add("u1");
		find("m9").collectors.add("u1");
		find("m1").collectors.add("u2");

		String[][] ps = {
				{"1", "u1", "1", "春款卫衣批发", "纯棉卫衣，多色可选", "面料纯棉，M到3XL，三十件起批。", "356", "2"},
				{"1", "u1", "3", "牛仔裤一件代发", "工厂直供，支持代发", "全国包邮，七天无理由。", "210", "1"},
				{"1", "u2", "5", "女装连衣裙招代理", "夏季新款，利润高", "零库存，一件起发，素材齐全。", "98", "3"},
				{"1", "u1", "8", "童装外套清仓", "秋冬尾货", "按斤出，先到先得。", "77", "0"},
				{"1", "u1", "12", "衬衫定制", "企业工装定制", "五十件起订，支持绣字。", "45", "1"},
				{"1", "u2", "17", "运动套装现货", "热卖款", "颜色齐全，当天发货。", "160", "2"},
				{"1", "u1", "22", "羽绒服预售", "冬季新款", "预售价比现货低两成。", "30", "1"},
				{"2", "u2", "2", "口红批发", "哑光系列", "十二色号，支持混批。", "420", "2"},
				{"2", "u2", "6", "补水面膜代理", "微商爆款", "一盒十片，代理价低。", "260", "1"},
				{"2", "u2", "11", "眼影盘团购", "限量款", "二十色大盘，团购价更低。", "88", "3"},
				{"3", "u1", "4", "新疆红枣直供", "产地直发", "一级灰枣，五斤装。", "150", "1"},
				{"3", "u3", "9", "手工辣酱", "家乡味道", "无添加，瓶装二百五十克。", "64", "0"},
				{"4", "u3", "7", "婴儿纸尿裤", "超薄透气", "整箱批发，保真。", "190", "2"},
				{"4", "u2", "15", "儿童绘本套装", "启蒙阅读", "一套二十本，适合三到六岁。", "55", "1"},
				{"5", "u1", "10", "蓝牙耳机批发", "降噪款", "续航二十小时，支持贴牌。", "300", "2"},
				{"5", "u3", "20", "充电宝代理", "两万毫安", "支持快充，质保一年。", "120", "1"},
		};
		for (int i = 0; i < ps.length; i++) {
			String[] p = ps[i];
			String id = "p" + (i + 1);
			List<String> photos = new ArrayList<>();
			for (int k = 1; k <= Integer.parseInt(p[7]); k++)
				photos.add("Images/product-" + id + "-" + k + ".png");
			products.add(new Product(id, p[3], p[4], p[5], start.minusDays(Long.parseLong(p[2])).minusHours(i % 5),
					Integer.parseInt(p[6]), p[1], p[0], photos));
		}

		banners.add(new String[] {"Share/banner1", "Images/banner-1.png", "新人入驻送积分"});
		banners.add(new String[] {"Share/banner2", "Images/banner-2.png", "每日互动涨粉攻略"});
		banners.add(new String[] {"Share/banner3", "Images/banner-3.png", "商机专区上线"});
	}

	User user(String id, String phone, String pwd, String nick, String sex, String company, String provId,
			String provName, String cityId, String cityName, String indId, String addFans, String reg) {
		User u = new User();
		u.id = id;
		u.phone = phone;
		u.pwd = pwd;
		u.nick = nick;
		u.sex = sex;
		u.company = company;
		u.provId = provId;
		u.provName = provName;
		u.cityId = cityId;
		u.cityName = cityName;
		u.indId = indId;
		u.indName = indId.isEmpty() ? "" : INDUSTRIES.get(indId);
		u.addFans = addFans;
		u.reg = reg;
		u.head = "Images/avatar-" + id + ".png";
		users.put(id, u);
		return u;
	}

	Moment find(String id) {
		for (Moment m : moments)
			if (m.id.equals(id))
				return m;
		return null;
	}

	void like(String momentId, String userId, int minutesAfter) {
		Moment m = find(momentId);
		m.likes.add(new Like(userId, 1, m.date.plusMinutes(minutesAfter)));
	}

	void comment(String momentId, String from, String to, String content, int minutesAfter) {
		Moment m = find(momentId);
		m.comments.add(new Comment("c" + (++commentSeq), momentId, from, to, content, m.date.plusMinutes(minutesAfter)));
	}

	// ---------------------------------------------------------------- http

	synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host) + "/";
			switch (path) {
				case "User/Login" -> login(ex, params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), base);
				case "App/Version" -> reply(ex, "0", "", obj("Version", version, "UpdateLog", "1. 互动圈子支持评论\n2. 商机按行业浏览\n3. 修复若干问题",
						"LowestVersion", lowest, "ShareLink", base + "Share/zfsq",
						"QQGroupList", List.of(obj("Name", "粉丝交流一群", "Num", 123456789), obj("Name", "粉丝交流二群", "Num", 234567890))));
				case "Moment/Header" -> {
					List<Raw> items = new ArrayList<>();
					for (String[] b : banners)
						items.add(obj("Link", base + b[0], "Url", base + b[1], "Title", b[2]));
					reply(ex, "0", "", obj("Items", items));
				}
				case "Moment/List" -> momentList(ex, q, base);
				case "Moment/Comment" -> postComment(ex, params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), base);
				case "Product/List" -> productList(ex, q, base);
				case "User/UploadHeadImage" -> upload(ex, q, base);
				case "Account/Points", "Collection/Count", "Follow/Count" -> {
					User u = users.get(q.getOrDefault("userId", ""));
					if (u == null) {
						reply(ex, "1", "用户不存在", obj());
						return;
					}
					int n = switch (path) {
						case "Account/Points" -> u.points;
						case "Collection/Count" -> (int) moments.stream().filter(m -> m.collectors.contains(u.id)).count();
						default -> u.follows.size();
					};
					reply(ex, "0", "", String.valueOf(n));
				}
				default -> {
					if (path.startsWith("Images/"))
						image(ex, path.substring("Images/".length()));
					else
						send(ex, 404, "text/plain; charset=utf-8", ("Not found: /" + path).getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	void login(HttpExchange ex, Map<String, String> f, String base) throws IOException {
		String phone = f.getOrDefault("LoginId", "");
		User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
		if (u == null) {
			reply(ex, "1", "用户不存在", obj());
		} else if (!u.pwd.equals(f.getOrDefault("LoginPwd", ""))) {
			reply(ex, "2", "密码错误", obj());
		} else {
			reply(ex, "0", "登录成功", obj("Id", u.id, "ShareLink", base + "Share/" + u.id, "Phone", u.phone,
					"HeadImageUrl", base + u.head, "NickName", u.nick, "Sex", u.sex, "CompanyName", u.company,
					"Province", obj("Id", u.provId, "Name", u.provName), "City", obj("Id", u.cityId, "Name", u.cityName),
					"Industry", obj("Id", u.indId, "Name", u.indName), "AddFans", u.addFans, "RegisterDate", u.reg));
		}
	}

	void momentList(HttpExchange ex, Map<String, String> q, String base) throws IOException {
		long ts = tsOf(q.get("ts"));
		String cur = q.getOrDefault("currentUserId", "");
		User me = users.get(cur);
		List<Moment> hits = moments.stream().filter(m -> epoch(m.date) < ts)
				.sorted(Comparator.comparing((Moment m) -> m.date).reversed()).toList();
		List<Raw> items = new ArrayList<>();
		for (Moment m : hits.subList(0, Math.min(PAGE_SIZE, hits.size()))) {
			List<Raw> likes = new ArrayList<>(), comments = new ArrayList<>();
			for (Like l : m.likes)
				likes.add(obj("MomentId", m.id, "Type", l.type(), "Date", FMT.format(l.date()), "User", userObj(l.userId(), base)));
			for (Comment c : m.comments)
				comments.add(commentObj(c, base));
			long followers = users.values().stream().filter(u -> u.follows.contains(m.userId)).count();
			items.add(obj("Id", m.id, "Content", m.content, "PublishDate", FMT.format(m.date),
					"Follows", me != null && me.follows.contains(m.userId),
					"Collects", m.collectors.contains(cur),
					"Likes", m.likes.stream().anyMatch(l -> l.userId().equals(cur)),
					"FollowerNum", String.valueOf(followers), "PhotoList", urls(m.photos, base),
					"LikeList", likes, "CommentList", comments, "User", userObj(m.userId, base)));
		}
		reply(ex, "0", "", obj("Count", hits.size(), "Items", items));
	}

	void postComment(HttpExchange ex, Map<String, String> f, String base) throws IOException {
		Moment m = find(f.getOrDefault("MomentId", ""));
		User u = users.get(f.getOrDefault("UserId", ""));
		String content = f.getOrDefault("Content", "").trim();
		if (m == null) {
			reply(ex, "1", "动态不存在", obj());
		} else if (u == null) {
			reply(ex, "1", "用户不存在", obj());
		} else if (content.isEmpty()) {
			reply(ex, "1", "评论内容不能为空", obj());
		} else {
			Comment c = new Comment("c" + (++commentSeq), m.id, u.id, null, content, LocalDateTime.now().withNano(0));
			m.comments.add(c);
			reply(ex, "0", "评论成功", commentObj(c, base));
		}
	}

	void productList(HttpExchange ex, Map<String, String> q, String base) throws IOException {
		String cat = q.getOrDefault("category", "").isEmpty() ? "0" : q.get("category");
		if (!cat.equals("0") && !INDUSTRIES.containsKey(cat)) {
			reply(ex, "1", "行业不存在", obj());
			return;
		}
		long ts = tsOf(q.get("ts"));
		List<Product> hits = products.stream().filter(p -> (cat.equals("0") || p.catId().equals(cat)) && epoch(p.date()) < ts)
				.sorted(Comparator.comparing(Product::date).reversed()).toList();
		if (hits.isEmpty()) { // the app's end of data is an empty Data
			reply(ex, "0", "", obj());
			return;
		}
		List<Raw> items = new ArrayList<>();
		for (Product p : hits.subList(0, Math.min(PAGE_SIZE, hits.size())))
			items.add(obj("Id", p.id(), "Title", p.title(), "Description", p.desc(), "Content", p.content(),
					"Date", FMT.format(p.date()), "ClickNum", p.clicks(), "User", userObj(p.userId(), base),
					"Category", obj("Id", p.catId(), "Name", INDUSTRIES.get(p.catId())), "PhotoList", urls(p.photos(), base)));
		reply(ex, "0", "", obj("Count", hits.size(), "Items", items));
	}

	void upload(HttpExchange ex, Map<String, String> q, String base) throws IOException {
		User u = users.get(q.getOrDefault("userId", ""));
		byte[] body = ex.getRequestBody().readAllBytes();
		if (u == null) {
			reply(ex, "1", "用户不存在", obj());
			return;
		}
		Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
		byte[] img = parts.get("img");
		if (img == null || img.length == 0) {
			reply(ex, "1", "没有图片", obj());
			return;
		}
		String ext = parts.containsKey("ext") ? new String(parts.get("ext"), StandardCharsets.UTF_8).trim().toLowerCase() : "png";
		ext = ext.replaceAll("[^a-z0-9]", "");
		if (ext.isEmpty())
			ext = "png";
		String name = "head/" + u.id + "." + ext;
		uploads.put(name, new Image(ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : "image/png", img));
		u.head = "Images/" + name;
		reply(ex, "0", "头像上传成功", base + u.head);
	}

	/** Splits a multipart/form-data body into part name -> bytes. */
	static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		if (contentType == null || !contentType.contains("boundary="))
			return parts;
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
		String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		String delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0) {
			int headStart = pos + delim.length();
			if (s.startsWith("--", headStart))
				break;
			int headEnd = s.indexOf("\r\n\r\n", headStart);
			int next = headEnd < 0 ? -1 : s.indexOf("\r\n" + delim, headEnd + 2);
			if (headEnd < 0 || next < 0)
				break;
			String head = s.substring(headStart, headEnd);
			int n = head.indexOf("name=\"");
			if (n >= 0) {
				String name = head.substring(n + 6, head.indexOf('"', n + 6));
				parts.put(name, s.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1));
			}
			pos = next + 2;
		}
		return parts;
	}

	void image(HttpExchange ex, String name) throws IOException {
		Image up = uploads.get(name);
		if (up != null) {
			send(ex, 200, up.type(), up.bytes());
		} else if (name.matches("[A-Za-z0-9_./-]+\\.png") && !name.contains("..")) {
			BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = bi.createGraphics();
			g.setColor(new Color(name.hashCode() & 0xFFFFFF | 0x404040));
			g.fillRect(0, 0, 32, 32);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(bi, "png", out);
			send(ex, 200, "image/png", out.toByteArray());
		} else {
			send(ex, 404, "text/plain; charset=utf-8", ("Not found: /Images/" + name).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- json and helpers

	Raw userObj(String id, String base) {
		User u = users.get(id);
		return obj("Id", u.id, "NickName", u.nick, "HeadImageUrl", base + u.head, "QRCodeImageUrl", base + "Images/qr-" + u.id + ".png");
	}

	Raw commentObj(Comment c, String base) {
		return obj("Id", c.id(), "MomentId", c.momentId(), "Content", c.content(), "PublishDate", FMT.format(c.date()),
				"FromUser", userObj(c.fromId(), base), "ToUser", c.toId() == null ? obj() : userObj(c.toId(), base));
	}

	static List<String> urls(List<String> paths, String base) {
		return paths.stream().map(p -> base + p).toList();
	}

	static long epoch(LocalDateTime t) {
		return t.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/** The paging cursor in unix seconds; missing or not a number ("null") means now. */
	static long tsOf(String ts) {
		try {
			return Long.parseLong(ts.trim());
		} catch (RuntimeException e) {
			return System.currentTimeMillis() / 1000;
		}
	}

	static Map<String, String> params(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	static Raw obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2)
			sb.append(i == 0 ? "" : ",").append(json(kv[i])).append(':').append(json(kv[i + 1]));
		return new Raw(sb.append('}').toString());
	}

	static String json(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Raw r)
			return r.s();
		if (v instanceof Number || v instanceof Boolean)
			return v.toString();
		if (v instanceof List<?> list) {
			StringBuilder sb = new StringBuilder("[");
			for (int i = 0; i < list.size(); i++)
				sb.append(i == 0 ? "" : ",").append(json(list.get(i)));
			return sb.append(']').toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : v.toString().toCharArray()) {
			switch (c) {
				case '"' -> sb.append("\\\"");
				case '\\' -> sb.append("\\\\");
				case '\n' -> sb.append("\\n");
				case '\r' -> sb.append("\\r");
				case '\t' -> sb.append("\\t");
				default -> {
					if (c < 0x20)
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
				}
			}
		}
		return sb.append('"').toString();
	}

	static void reply(HttpExchange ex, String code, String message, Object data) throws IOException {
		send(ex, 200, JSON, json(obj("Code", code, "Message", message, "Data", data)).getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
