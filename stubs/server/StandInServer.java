// Stand-in for the app's HTTP server (ROOT_URL + "Mobile/<Name>", see api/Api1 and api/Api2).
// Written from the app's callers: it keeps users, tasks, notes, carts, orders and addresses in
// memory, seeded from data/seed.json, and serves the placeholder images of data/ plus uploaded photos.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class StandInServer {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	public final File dataDir;
	/** The parsed data/seed.json (books, activities, contentTypes, contentAges, taskPlan, regions, postage). */
	public final JsonObject seed;
	/** What the server now holds. Each user/task/note/cart line/order carries its "UserId". */
	public final List<JsonObject> users = new ArrayList<>();
	public final List<JsonObject> tasks = new ArrayList<>();
	public final List<JsonObject> notes = new ArrayList<>();
	public final List<JsonObject> cartLines = new ArrayList<>();
	public final List<JsonObject> orders = new ArrayList<>();
	/** Delivery address per UserId: userId, parents, mobile, location ("省,市,区"), address (detail). */
	public final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
	/** Scan-to-login records: UserId, code, time. */
	public final List<JsonObject> guestLogins = new ArrayList<>();
	/** Viewed ContentIds per UserId, most recent first. */
	public final Map<Integer, List<Integer>> views = new HashMap<>();
	/** Uploaded photos by file name, served at /images/<name>. */
	public final Map<String, byte[]> photos = new HashMap<>();

	private final Map<String, String> issuedCodes = new HashMap<>(), liveCodes = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1, nextTaskId = 1, nextDetailId = 1, nextNoteId = 1, nextCarId = 1, nextOrderId = 1, nextPhotoId = 1;
	private HttpServer http;
	private ExecutorService executor;
	private int port;
	private String imageBase = "http://127.0.0.1:8006/images/"; // set per request (under the lock)

	public StandInServer(File dataDir) {
		this.dataDir = dataDir;
		try {
			seed = JsonParser.parseString(Files.readString(new File(dataDir, "seed.json").toPath(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + new File(dataDir, "seed.json"), e);
		}
		for (JsonElement e : arr(seed, "users")) nextUserId = Math.max(nextUserId, e.getAsJsonObject().get("UserId").getAsInt() + 1);
		for (JsonElement e : arr(seed, "users")) {
			JsonObject s = e.getAsJsonObject(), u = newUser(s.get("UserId").getAsInt(), str(s, "Mobile"), str(s, "password"));
			for (String k : s.keySet()) u.add(k, s.get(k).deepCopy());
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8006;
		File dir = new File(args.length > 1 ? args[1] : "stubs/server/data");
		StandInServer s = new StandInServer(dir);
		int p = s.start(port);
		System.out.println("Stand-in server for the app is listening on " + s.url() + " (data: " + dir.getAbsolutePath() + ")");
		System.out.println("Point the app at it: -Deastchild.rootUrl=" + s.url() + "  (or System.setProperty(\"eastchild.rootUrl\", \"" + s.url() + "\"))");
		System.out.println("Verification codes are printed here. Seeded users: " + s.users.stream().map(u -> str(u, "Mobile")).collect(Collectors.joining(", ")) + ". Port " + p + "; Ctrl-C stops it.");
	}

	public synchronized int start(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		} catch (IOException e) {
			throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
		}
		executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in-server"); t.setDaemon(true); return t; });
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
		this.port = http.getAddress().getPort();
		imageBase = "http://127.0.0.1:" + this.port + "/images/";
		return this.port;
	}

	public synchronized void stop() {
		if (http != null) http.stop(0);
		if (executor != null) executor.shutdownNow();
		http = null;
	}

	public int port() { return port; }

	/** "http://127.0.0.1:<port>/", the value for eastchild.rootUrl. */
	public String url() { return "http://127.0.0.1:" + port + "/"; }

	/** The last verification code issued for that mobile (also printed on the console), or null. */
	public synchronized String lastCode(String mobile) { return issuedCodes.get(mobile); }

	public synchronized JsonObject userByMobile(String mobile) {
		return users.stream().filter(u -> str(u, "Mobile").equals(mobile)).findFirst().orElse(null);
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.toLowerCase().startsWith("/images/")) { serveImage(ex, path.substring(8)); return; }
			Map<String, String> p = params(ex);
			String name = path.replaceAll("^/+|/+$", "");
			if (name.toLowerCase().startsWith("mobile/")) name = name.substring(7);
			JsonObject out;
			synchronized (this) {
				String host = ex.getRequestHeaders().getFirst("Host");
				imageBase = "http://" + (host == null || host.isBlank() ? "127.0.0.1:" + port : host.trim()) + "/images/";
				out = dispatch(name.toLowerCase(), p);
			}
			if (out == null) send(ex, 404, fail("接口不存在: " + name));
			else send(ex, 200, out);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, fail("服务器内部错误"));
		}
	}

	private JsonObject dispatch(String n, Map<String, String> p) {
		return switch (n) {
			case "sendverification" -> sendVerification(p);
			case "registeruser" -> registerUser(p);
			case "confirmverification" -> confirmVerification(p);
			case "login" -> login(p);
			case "setnewpassword" -> setNewPassword(p);
			case "getthirdlogin" -> getThirdLogin(p);
			case "registeruserbind" -> registerUserBind(p);
			case "getuserinfo" -> withUser(p, u -> userAnswer(u, "获取成功"));
			case "savepersoninfo" -> withUser(p, u -> savePersonInfo(u, p));
			case "photoupdate" -> withUser(p, u -> photoUpdate(u, p));
			case "loginguest" -> withUser(p, u -> loginGuest(u, p));
			case "saveispost" -> withUser(p, u -> { u.addProperty("IsPost", num(p, "type", 0)); return ok("设置成功"); });
			case "ishasnewsnote" -> withUser(p, this::hasNewsNote);
			case "getnotelist" -> withUser(p, u -> noteList(u, p));
			case "setalreadyreadnotestatus" -> withUser(p, u -> readNotes(u, p));
			case "clearnotelist" -> withUser(p, u -> clearNotes(u, p));
			case "gettasklist" -> withUser(p, u -> taskList(u, p));
			case "getcontentlistbyids" -> contentByDetailIds(p);
			case "getcontentlist" -> contentList(p);
			case "getcontenttypelist" -> listAnswer("contentTypes", arr(seed, "contentTypes"), "ContentTypeId");
			case "getcontentagestylelist" -> listAnswer("contentAges", arr(seed, "contentAges"), "ContentAgeId");
			case "getcontentbyid" -> contentById(p);
			case "getactivitylist" -> activityList();
			case "getactivitybyid" -> activityById(p);
			case "addshoppingcar" -> withUser(p, u -> addToCart(u, p));
			case "getshoppingcarlist" -> withUser(p, u -> cartList(u, p));
			case "updateshoppingcarbyid" -> withUser(p, u -> updateCart(u, p));
			case "deleteshoppingcarbyids" -> deleteCart(p);
			case "getdeliverinfo" -> withUser(p, this::deliverInfo);
			case "savedeliverinfo" -> withUser(p, u -> saveDeliverInfo(u, p));
			case "getpostagebyarea" -> postage(p);
			case "getprovincelist" -> provinces();
			case "getcitylist" -> cities(p);
			case "getarealist" -> areas(p);
			case "addorderrecord" -> withUser(p, u -> addOrder(u, p));
			case "getmybuycontentlist" -> withUser(p, u -> bookPage(boughtBooks(id(u)), p));
			case "addmyviewcontent" -> withUser(p, u -> addView(u, p));
			case "getmyviewcontentlist" -> withUser(p, u -> bookPage(views.getOrDefault(id(u), List.of()), p));
			case "" -> ok("Stand-in server for the app: POST /Mobile/<Name>");
			default -> null;
		};
	}

	// ---------------------------------------------------------------- accounts

	private JsonObject sendVerification(Map<String, String> p) {
		String mobile = s(p, "mobile");
		if (!mobile.matches("1\\d{10}")) return fail("手机号码格式有误");
		if (num(p, "type", 0) == 0 && userByMobile(mobile) != null) return fail("该手机号已注册");
		String code = String.format("%06d", random.nextInt(1_000_000));
		issuedCodes.put(mobile, code);
		liveCodes.put(mobile, code);
		System.out.println("[stand-in SMS] verification code for " + mobile + " (type " + s(p, "type") + "): " + code);
		return ok("验证码已发送，请注意查收");
	}

	private boolean codeOk(String mobile, String code) {
		return !code.isEmpty() && code.equals(liveCodes.get(mobile));
	}

	private JsonObject registerUser(Map<String, String> p) {
		String mobile = s(p, "mobile"), pwd = s(p, "pwd");
		if (!mobile.matches("1\\d{10}")) return fail("手机号码格式有误");
		if (userByMobile(mobile) != null) return fail("该手机号已注册");
		if (!codeOk(mobile, s(p, "code"))) return fail("验证码错误");
		if (pwd.isEmpty()) return fail("密码不能为空");
		liveCodes.remove(mobile);
		return userAnswer(newUser(nextUserId++, mobile, pwd), "注册成功");
	}

	private JsonObject confirmVerification(Map<String, String> p) {
		String code = s(p, "code"), mobile = s(p, "mobile");
		if (!codeOk(mobile, code)) return fail("验证码错误");
		return ok("验证成功");
	}

	private JsonObject login(Map<String, String> p) {
		JsonObject u = userByMobile(s(p, "userName"));
		String pwd = s(p, "pwd");
		if (u == null) return fail("该手机号未注册");
		if (pwd.isEmpty() || !pwd.equals(str(u, "password"))) return fail("用户名或密码错误");
		return userAnswer(u, "登录成功");
	}

	private JsonObject setNewPassword(Map<String, String> p) {
		String uid = s(p, "uid"), np = s(p, "newPassword"), op = s(p, "oldPassword");
		JsonObject u = user(uid);
		if (u == null) return fail("用户不存在");
		if (np.isEmpty()) return fail("新密码不能为空");
		if (num(p, "type", 1) == 1 && !op.equals(str(u, "password"))) return fail("原密码错误");
		u.addProperty("password", np);
		return ok("密码修改成功");
	}

	private JsonObject getThirdLogin(Map<String, String> p) {
		String key = s(p, "loginType") + ":" + s(p, "thirdUserId");
		if (s(p, "thirdUserId").isEmpty()) return fail("第三方账号为空");
		for (JsonObject u : users)
			for (JsonElement b : arr(u, "ThirdLogins")) if (b.getAsString().equals(key)) return userAnswer(u, "登录成功");
		JsonObject o = fail("该账号尚未绑定手机号");
		o.addProperty("result", -1);
		o.addProperty("thirdUserId", s(p, "thirdUserId"));
		o.addProperty("loginType", num(p, "loginType", -1));
		return o;
	}

	private JsonObject registerUserBind(Map<String, String> p) {
		String mobile = s(p, "mobile"), third = s(p, "thirdUserId");
		if (!mobile.matches("1\\d{10}")) return fail("手机号码格式有误");
		if (third.isEmpty()) return fail("第三方账号为空");
		if (!codeOk(mobile, s(p, "code"))) return fail("验证码错误");
		liveCodes.remove(mobile);
		String key = s(p, "loginType") + ":" + third;
		for (JsonObject o : users) arr(o, "ThirdLogins").remove(new JsonPrimitive(key));
		JsonObject u = userByMobile(mobile);
		if (u == null) u = newUser(nextUserId++, mobile, "");
		arr(u, "ThirdLogins").add(key);
		JsonObject o = userAnswer(u, "绑定成功");
		o.addProperty("thirdUserId", third);
		o.addProperty("loginType", num(p, "loginType", -1));
		return o;
	}

	private JsonObject newUser(int id, String mobile, String pwd) {
		JsonObject u = new JsonObject();
		u.addProperty("UserId", id);
		u.addProperty("Mobile", mobile);
		u.addProperty("password", pwd);
		for (String k : new String[] {"NickName", "RealName", "Birthday", "Location", "Parents", "ParentMobile", "ParentLoaction", "Photo"}) u.addProperty(k, "");
		u.addProperty("Sex", -1);
		u.addProperty("IsPost", 0);
		u.add("ThirdLogins", new JsonArray());
		u.addProperty("CreateTime", now());
		users.add(u);
		for (JsonElement e : arr(seed, "taskPlan")) { // a new user gets the plan as their tasks
			JsonObject plan = e.getAsJsonObject(), t = new JsonObject();
			int taskId = nextTaskId++;
			t.addProperty("TaskId", taskId);
			t.addProperty("UserId", id);
			t.addProperty("Star", plan.get("Star").getAsInt());
			t.addProperty("Status", plan.get("Status").getAsInt());
			JsonArray ds = new JsonArray();
			for (JsonElement de : arr(plan, "Details")) {
				JsonObject pd = de.getAsJsonObject(), d = new JsonObject();
				int type = pd.get("ContentType").getAsInt(), cid = pd.get("ContentId").getAsInt();
				JsonObject b = book(cid);
				d.addProperty("DetailsId", nextDetailId++);
				d.addProperty("TaskId", taskId);
				d.addProperty("ContentType", type);
				d.addProperty("ContentTypeStr", str(seed.getAsJsonObject("taskContentTypes"), String.valueOf(type)));
				d.addProperty("ContentId", cid);
				d.addProperty("ContentTitle", b == null ? "" : str(b, "Title"));
				d.addProperty("Status", pd.get("Status").getAsInt());
				ds.add(d);
			}
			t.add("TaskDetails", ds);
			tasks.add(t);
		}
		addNote(id, "欢迎加入成长日记", "欢迎注册！我们已为宝宝准备好每日成长任务，完成任务就能点亮星星，快去看看吧~");
		return u;
	}

	private JsonObject userOut(JsonObject u) {
		JsonObject o = new JsonObject();
		String photo = str(u, "Photo").isEmpty() ? "" : img(str(u, "Photo"));
		int sex = u.get("Sex").getAsInt();
		o.addProperty("UserId", id(u));
		o.addProperty("UserName", str(u, "Mobile"));
		o.addProperty("Mobile", str(u, "Mobile"));
		o.addProperty("NickName", str(u, "NickName"));
		o.addProperty("RealName", str(u, "RealName"));
		o.addProperty("Sex", sex);
		o.addProperty("SexStr", sex == 0 ? "男" : sex == 1 ? "女" : "");
		o.addProperty("Birthday", str(u, "Birthday"));
		o.addProperty("BirthdayStr", str(u, "Birthday"));
		o.addProperty("Location", str(u, "Location"));
		o.addProperty("LocationStr", str(u, "Location"));
		o.addProperty("Photo", photo);
		o.addProperty("PhotoStr", photo);
		o.addProperty("Parents", str(u, "Parents"));
		o.addProperty("ParentMobile", str(u, "ParentMobile"));
		o.addProperty("ParentLoaction", str(u, "ParentLoaction"));
		o.addProperty("IsPost", u.get("IsPost").getAsInt());
		return o;
	}

	private JsonObject userAnswer(JsonObject u, String msg) {
		JsonObject o = ok(msg);
		o.add("user", userOut(u));
		return o;
	}

	private JsonObject savePersonInfo(JsonObject u, Map<String, String> p) {
		if (s(p, "nickName").isEmpty()) return fail("昵称不能为空");
		String[][] map = {{"realMame", "RealName"}, {"nickName", "NickName"}, {"birthday", "Birthday"}, {"location", "Location"},
				{"parentName", "Parents"}, {"phone", "ParentMobile"}, {"parentLocation", "ParentLoaction"}};
		for (String[] m : map) if (p.containsKey(m[0].toLowerCase())) u.addProperty(m[1], s(p, m[0]));
		if (p.containsKey("sex")) u.addProperty("Sex", num(p, "sex", 0) == 1 ? 1 : 0);
		return userAnswer(u, "保存成功");
	}

	private JsonObject photoUpdate(JsonObject u, Map<String, String> p) {
		String data = s(p, "imagedata").replace(' ', '+').replaceFirst("^data:[^,]*,", "");
		byte[] b;
		try { b = Base64.getMimeDecoder().decode(data); } catch (IllegalArgumentException e) { b = new byte[0]; }
		if (b.length == 0) return fail("图片数据有误");
		String name = "photo_" + id(u) + "_" + nextPhotoId++ + "." + ext(b);
		photos.put(name, b);
		u.addProperty("Photo", name);
		JsonObject o = ok("头像修改成功");
		o.addProperty("photo", img(name));
		return o;
	}

	private JsonObject loginGuest(JsonObject u, Map<String, String> p) {
		if (s(p, "code").isEmpty()) return fail("二维码无效");
		JsonObject g = new JsonObject();
		g.addProperty("UserId", id(u));
		g.addProperty("code", s(p, "code"));
		g.addProperty("time", now());
		guestLogins.add(g);
		return ok("扫码登录成功");
	}

	// ---------------------------------------------------------------- notes and tasks

	private void addNote(int uid, String title, String content) {
		JsonObject n = new JsonObject();
		n.addProperty("NoteId", nextNoteId++);
		n.addProperty("UserId", uid);
		n.addProperty("Title", title);
		n.addProperty("Content", content);
		n.addProperty("PublishTime", now());
		n.addProperty("PublishTimeStr", now());
		n.addProperty("CreateTime", now());
		n.addProperty("IsRead", "0");
		notes.add(n);
	}

	private List<JsonObject> myNotes(int uid) { // newest first
		return notes.stream().filter(n -> n.get("UserId").getAsInt() == uid)
				.sorted(Comparator.comparingInt((JsonObject n) -> n.get("NoteId").getAsInt()).reversed()).collect(Collectors.toList());
	}

	private JsonObject hasNewsNote(JsonObject u) {
		long unread = myNotes(id(u)).stream().filter(n -> "0".equals(str(n, "IsRead"))).count();
		JsonObject o = ok(unread > 0 ? "您有" + unread + "条新消息" : "暂无新消息");
		o.addProperty("isHas", unread > 0);
		o.addProperty("msgCount", unread);
		return o;
	}

	private JsonObject noteList(JsonObject u, Map<String, String> p) {
		List<JsonObject> all = myNotes(id(u));
		JsonObject o = ok("获取成功");
		o.addProperty("recordCount", all.size());
		o.add("notes", copyAll(page(all, p)));
		return o;
	}

	private JsonObject readNotes(JsonObject u, Map<String, String> p) {
		Set<Integer> ids = ids(s(p, "ids"));
		if (ids.isEmpty()) return fail("消息id为空");
		myNotes(id(u)).stream().filter(n -> ids.contains(n.get("NoteId").getAsInt())).forEach(n -> n.addProperty("IsRead", "1"));
		return ok("操作成功");
	}

	private JsonObject clearNotes(JsonObject u, Map<String, String> p) {
		Set<Integer> ids = ids(s(p, "ids")); // no ids: clear all of the user's notes
		notes.removeIf(n -> n.get("UserId").getAsInt() == id(u) && (ids.isEmpty() || ids.contains(n.get("NoteId").getAsInt())));
		return ok("清空成功");
	}

	private JsonObject taskList(JsonObject u, Map<String, String> p) {
		List<JsonObject> all = tasks.stream().filter(t -> t.get("UserId").getAsInt() == id(u)).collect(Collectors.toList());
		List<JsonObject> pg = page(all, p);
		JsonObject o = pg.isEmpty() ? fail(all.isEmpty() ? "暂无任务" : "没有更多任务了") : ok("获取成功");
		o.addProperty("recordCount", all.size());
		o.add("tasks", copyAll(pg));
		return o;
	}

	private JsonObject contentByDetailIds(Map<String, String> p) {
		JsonArray list = new JsonArray();
		for (int did : ids(s(p, "ids")))
			for (JsonObject t : tasks)
				for (JsonElement de : arr(t, "TaskDetails")) {
					JsonObject d = de.getAsJsonObject(), b = book(d.get("ContentId").getAsInt());
					if (d.get("DetailsId").getAsInt() != did || b == null) continue;
					JsonObject c = contentOut(b);
					c.addProperty("DetailsId", did);
					c.addProperty("TaskId", d.get("TaskId").getAsInt());
					c.addProperty("DetailsStatus", d.get("Status").getAsInt());
					c.addProperty("TaskContentType", d.get("ContentType").getAsInt());
					c.addProperty("TaskContentTypeStr", str(d, "ContentTypeStr"));
					list.add(c);
				}
		if (list.isEmpty()) return fail("任务内容不存在");
		JsonObject o = ok("获取成功");
		o.add("content", list.get(0));
		o.add("contents", list);
		return o;
	}

	// ---------------------------------------------------------------- books and activities

	private JsonObject book(int id) {
		for (JsonElement e : arr(seed, "books")) if (e.getAsJsonObject().get("ContentId").getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	private JsonObject activity(int id) {
		for (JsonElement e : arr(seed, "activities")) if (e.getAsJsonObject().get("ActivityId").getAsInt() == id) return e.getAsJsonObject();
		return null;
	}

	private String label(String list, String idKey, int id) {
		for (JsonElement e : arr(seed, list)) if (e.getAsJsonObject().get(idKey).getAsInt() == id) return str(e.getAsJsonObject(), "Text");
		return "";
	}

	/** A book as BookBean / ContentsBean (list rows). */
	private JsonObject bookOut(JsonObject b) {
		JsonObject o = new JsonObject();
		int id = b.get("ContentId").getAsInt(), type = b.get("ContentType").getAsInt(), age = b.get("AgeStyle").getAsInt();
		o.addProperty("Id", id);
		o.addProperty("ContentId", id);
		o.addProperty("Title", str(b, "Title"));
		o.addProperty("Author", str(b, "Author"));
		o.addProperty("Press", str(b, "Press"));
		o.addProperty("Number", str(b, "Number"));
		o.addProperty("TotalPrice", b.get("TotalPrice").getAsDouble());
		o.addProperty("ContentType", type);
		o.addProperty("ContentTypeStr", b.has("ContentTypeStr") ? str(b, "ContentTypeStr") : label("contentTypes", "ContentTypeId", type));
		o.addProperty("Age", age);
		o.addProperty("AgeStr", label("contentAges", "ContentAgeId", age));
		o.addProperty("Area", 0);
		o.addProperty("AreaStr", "全国");
		o.addProperty("ImageUrl", img(str(b, "Image")));
		o.addProperty("IsRecommend", b.get("Recommend").getAsBoolean() ? 1 : 0);
		o.addProperty("SalesCount", b.get("Sales").getAsInt());
		return o;
	}

	/** A single book as SingleTaskDetailBean: ContentFile is an object there (a String in BookBean). */
	private JsonObject contentOut(JsonObject b) {
		JsonObject o = bookOut(b), f = new JsonObject();
		f.addProperty("FileId", b.get("ContentId").getAsInt());
		f.addProperty("FileName", str(b, "Image"));
		f.addProperty("FileType", 1);
		f.addProperty("SaveName", img(str(b, "Image")));
		f.addProperty("ContentId", b.get("ContentId").getAsInt());
		f.addProperty("PackId", 0);
		o.add("ContentFile", f);
		return o;
	}

	private JsonObject contentById(Map<String, String> p) {
		JsonObject b = book(num(p, "id", -1));
		if (b == null) return fail("内容不存在");
		JsonObject o = ok("获取成功");
		o.add("content", contentOut(b));
		return o;
	}

	private JsonObject contentList(Map<String, String> p) {
		List<JsonObject> all = new ArrayList<>();
		for (JsonElement e : arr(seed, "books")) all.add(e.getAsJsonObject());
		boolean recommendOnly = "1".equals(s(p, "recommend"));
		int type = num(p, "ContentType", 0), age = num(p, "AgeStyle", 0);
		all.removeIf(b -> (recommendOnly && !b.get("Recommend").getAsBoolean()) || (type != 0 && b.get("ContentType").getAsInt() != type)
				|| (age != 0 && b.get("AgeStyle").getAsInt() != age));
		if ("2".equals(s(p, "kb"))) all.sort(Comparator.comparingInt((JsonObject b) -> b.get("Sales").getAsInt()).reversed());
		List<JsonObject> pg = p.containsKey("pageindex") ? page(all, p) : all; // the hot list sends only "recommend"
		return books(all.size(), pg, pg.isEmpty() ? "暂无数据" : "获取成功");
	}

	private JsonObject bookPage(List<Integer> ids, Map<String, String> p) {
		List<JsonObject> all = ids.stream().map(this::book).filter(b -> b != null).collect(Collectors.toList());
		return books(all.size(), page(all, p), "获取成功");
	}

	private JsonObject books(int recordCount, List<JsonObject> rowsOfPage, String msg) {
		JsonObject o = ok(msg);
		o.addProperty("recordCount", recordCount);
		JsonArray rows = new JsonArray();
		rowsOfPage.forEach(b -> rows.add(bookOut(b)));
		o.add("contents", rows);
		return o;
	}

	private JsonObject activityOut(JsonObject a) {
		JsonObject o = new JsonObject();
		JsonArray contents = new JsonArray();
		List<String> ids = new ArrayList<>();
		for (JsonElement e : arr(a, "ContentIds")) {
			JsonObject b = book(e.getAsInt());
			if (b != null) { contents.add(bookOut(b)); ids.add(e.getAsString()); }
		}
		o.addProperty("ActivityId", a.get("ActivityId").getAsInt());
		o.addProperty("ActiveName", str(a, "ActiveName"));
		o.addProperty("OriginalPrice", a.get("OriginalPrice").getAsDouble());
		o.addProperty("TotalPrice", a.get("TotalPrice").getAsDouble());
		o.addProperty("Type", a.has("Type") ? a.get("Type").getAsInt() : 1);
		o.addProperty("Introduce", str(a, "Introduce"));
		o.addProperty("PicUrl", img(str(a, "Image")));
		o.addProperty("ContentIds", String.join(",", ids));
		o.add("Contents", contents);
		return o;
	}

	private JsonObject activityList() {
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(seed, "activities")) list.add(activityOut(e.getAsJsonObject()));
		JsonObject o = ok("获取成功");
		o.addProperty("recordCount", list.size());
		o.add("activitys", list);
		return o;
	}

	private JsonObject activityById(Map<String, String> p) {
		JsonObject a = activity(num(p, "id", -1));
		if (a == null) return fail("活动不存在");
		JsonObject o = ok("获取成功");
		o.add("activity", activityOut(a));
		return o;
	}

	private JsonObject addView(JsonObject u, Map<String, String> p) {
		int cid = num(p, "contentid", -1);
		if (book(cid) == null) return fail("内容不存在");
		List<Integer> v = views.computeIfAbsent(id(u), k -> new ArrayList<>());
		v.remove(Integer.valueOf(cid));
		v.add(0, cid);
		return ok("记录成功");
	}

	// ---------------------------------------------------------------- cart, address, postage, orders

	private JsonObject addToCart(JsonObject u, Map<String, String> p) {
		int type = num(p, "type", 0) == 1 ? 1 : 0, rid = num(p, "relationid", -1);
		JsonObject item = type == 1 ? activity(rid) : book(rid);
		if (item == null) return fail(type == 1 ? "活动不存在" : "商品不存在");
		JsonObject line = cartLines.stream().filter(c -> c.get("UserId").getAsInt() == id(u) && c.get("Type").getAsInt() == type
				&& c.get("RelationId").getAsInt() == rid).findFirst().orElse(null);
		if (line != null) {
			line.addProperty("Number", line.get("Number").getAsInt() + 1);
		} else {
			double price = item.get("TotalPrice").getAsDouble();
			int relType = type == 1 ? 0 : item.get("ContentType").getAsInt();
			line = new JsonObject();
			line.addProperty("CarId", nextCarId++);
			line.addProperty("UserId", id(u));
			line.addProperty("Type", type);
			line.addProperty("RelationId", rid);
			line.addProperty("RelationTitle", str(item, type == 1 ? "ActiveName" : "Title"));
			line.addProperty("RelationImgUrl", str(item, "Image")); // a file name; the answer makes it a URL
			line.addProperty("RelationPrice", price);
			line.addProperty("RelationType", relType);
			line.addProperty("RelationTypeTxt", relType == 0 ? "活动" : bookOut(item).get("ContentTypeStr").getAsString());
			line.addProperty("Money", price);
			line.addProperty("Number", 1);
			line.addProperty("CreateTime", now());
			cartLines.add(line);
		}
		JsonObject o = ok("加入购物车成功");
		o.addProperty("CarId", line.get("CarId").getAsInt());
		o.addProperty("Number", line.get("Number").getAsInt());
		return o;
	}

	private JsonObject cartList(JsonObject u, Map<String, String> p) {
		List<JsonObject> all = cartLines.stream().filter(c -> c.get("UserId").getAsInt() == id(u))
				.sorted(Comparator.comparingInt((JsonObject c) -> c.get("CarId").getAsInt()).reversed()).collect(Collectors.toList());
		List<JsonObject> pg = page(all, p);
		JsonObject o = pg.isEmpty() ? fail(all.isEmpty() ? "购物车暂无商品" : "没有更多数据了") : ok("获取成功");
		o.addProperty("recordCount", all.size());
		JsonArray rows = new JsonArray();
		for (JsonObject c : pg) {
			JsonObject r = c.deepCopy();
			r.addProperty("RelationImgUrl", img(str(c, "RelationImgUrl")));
			rows.add(r);
		}
		o.add("shoppingcars", rows);
		return o;
	}

	private JsonObject updateCart(JsonObject u, Map<String, String> p) {
		int cid = num(p, "id", -1), n = num(p, "newNum", 0);
		JsonObject line = cartLines.stream().filter(c -> c.get("CarId").getAsInt() == cid && c.get("UserId").getAsInt() == id(u)).findFirst().orElse(null);
		if (line == null) return fail("购物车记录不存在");
		if (n < 1) return fail("商品数量不能小于1");
		line.addProperty("Number", n);
		return ok("修改成功");
	}

	private JsonObject deleteCart(Map<String, String> p) {
		Set<Integer> ids = ids(s(p, "ids"));
		int before = cartLines.size();
		cartLines.removeIf(c -> ids.contains(c.get("CarId").getAsInt()));
		return before == cartLines.size() ? fail("购物车记录不存在") : ok("删除成功");
	}

	private JsonObject deliverInfo(JsonObject u) {
		JsonObject o = ok(addresses.containsKey(id(u)) ? "获取成功" : "暂无收货地址");
		if (addresses.containsKey(id(u))) o.add("deliver", addresses.get(id(u)).deepCopy());
		return o;
	}

	private JsonObject saveDeliverInfo(JsonObject u, Map<String, String> p) {
		if (s(p, "parents").isEmpty()) return fail("收货人姓名不能为空");
		if (!s(p, "mobile").matches("1\\d{10}")) return fail("手机号码格式有误");
		if (s(p, "location").isEmpty()) return fail("请选择省市区");
		JsonObject a = new JsonObject();
		a.addProperty("userId", String.valueOf(id(u)));
		a.addProperty("parents", s(p, "parents"));
		a.addProperty("mobile", s(p, "mobile"));
		a.addProperty("location", s(p, "location"));
		a.addProperty("address", s(p, "parentLocation"));
		addresses.put(id(u), a);
		JsonObject o = ok("保存成功");
		o.add("deliver", a.deepCopy());
		return o;
	}

	private JsonObject postage(Map<String, String> p) {
		String province = s(p, "area").split("[,，\\-\\s]+")[0];
		if (province.isEmpty()) return fail("请选择地区");
		JsonObject table = seed.getAsJsonObject("postage"), row = table.getAsJsonObject("default");
		int id = 0, i = 0;
		for (String k : table.keySet()) {
			i++;
			if (norm(k).equals(norm(province))) { row = table.getAsJsonObject(k); id = i; }
		}
		JsonObject pb = new JsonObject();
		pb.addProperty("Id", id);
		pb.addProperty("Area", province);
		pb.addProperty("Price", row.get("Price").getAsDouble());
		pb.addProperty("FreePrice", row.get("FreePrice").getAsDouble());
		JsonObject o = ok("获取成功");
		o.add("postage", pb);
		return o;
	}

	private JsonObject region(String province) {
		for (JsonElement e : arr(seed, "regions")) if (norm(str(e.getAsJsonObject(), "Province")).equals(norm(province))) return e.getAsJsonObject();
		return null;
	}

	private JsonObject provinces() {
		JsonArray list = new JsonArray();
		for (JsonElement e : arr(seed, "regions")) list.add(str(e.getAsJsonObject(), "Province"));
		JsonObject o = ok("获取成功");
		o.add("provincesList", list);
		return o;
	}

	private JsonObject cities(Map<String, String> p) {
		JsonObject r = region(s(p, "province"));
		if (r == null) return fail("省份不存在");
		JsonArray list = new JsonArray();
		r.getAsJsonObject("Cities").keySet().forEach(list::add);
		JsonObject o = ok("获取成功");
		o.add("cityList", list);
		return o;
	}

	private JsonObject areas(Map<String, String> p) {
		JsonObject r = region(s(p, "province"));
		if (r == null) return fail("省份不存在");
		JsonObject cs = r.getAsJsonObject("Cities");
		String city = cs.keySet().stream().filter(c -> norm(c).equals(norm(s(p, "city")))).findFirst().orElse(null);
		if (city == null) return fail("城市不存在");
		JsonObject o = ok("获取成功");
		o.add("areaList", cs.getAsJsonArray(city).deepCopy()); // a municipality has no districts: empty list
		return o;
	}

	private JsonObject addOrder(JsonObject u, Map<String, String> p) {
		JsonArray details;
		try { details = JsonParser.parseString(s(p, "details")).getAsJsonArray(); } catch (RuntimeException e) { return fail("订单明细格式有误"); }
		if (details.isEmpty()) return fail("订单明细为空");
		BigDecimal postage = new BigDecimal(String.valueOf(dbl(s(p, "postage")))), amount = postage;
		JsonArray items = new JsonArray();
		for (JsonElement de : details) {
			JsonObject d = de.getAsJsonObject(), it = d.deepCopy();
			int rid = d.has("RelationId") ? d.get("RelationId").getAsInt() : -1, type = d.has("Type") ? d.get("Type").getAsInt() : 0;
			String name = str(d, "goodName");
			JsonObject a = activity(rid), b = book(rid);
			// Cart lines send Type 0 (book) / 1 (activity); the detail screens send the book's ContentType
			// or the activity's Type, so the name decides when both could match.
			boolean isAct = a != null && (b == null || name.equals(str(a, "ActiveName")) || (!name.equals(str(b, "Title")) && type == 1));
			if (a == null && b == null) return fail("商品不存在: " + rid);
			JsonArray cids = new JsonArray();
			if (isAct) arr(a, "ContentIds").forEach(cids::add); else cids.add(rid);
			it.addProperty("Kind", isAct ? "activity" : "book");
			it.add("ContentIds", cids);
			items.add(it);
			amount = amount.add(new BigDecimal(String.valueOf(d.has("Money") ? d.get("Money").getAsDouble() : 0)));
		}
		int oid = nextOrderId++;
		String code = "EC" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", oid);
		Set<Integer> carIds = ids(s(p, "shopCarIds"));
		cartLines.removeIf(c -> c.get("UserId").getAsInt() == id(u) && carIds.contains(c.get("CarId").getAsInt()));
		JsonObject order = new JsonObject();
		order.addProperty("orderRecordId", oid);
		order.addProperty("orderCode", code);
		order.addProperty("UserId", id(u));
		order.addProperty("Money", dbl(s(p, "money")));
		order.addProperty("Postage", postage.doubleValue());
		order.addProperty("Amount", amount.doubleValue());
		order.addProperty("OrderType", num(p, "ordertype", 0));
		order.addProperty("Address", s(p, "adress"));
		order.add("Details", items);
		order.addProperty("ShopCarIds", s(p, "shopCarIds"));
		order.addProperty("CreateTime", now());
		orders.add(order);
		addNote(id(u), "订单提交成功", "您的订单" + code + "已提交，共" + items.size() + "件商品，合计￥" + amount.toPlainString() + "。");
		JsonObject o = ok("订单提交成功");
		o.addProperty("orderRecordId", oid);
		o.addProperty("orderCode", code);
		o.addProperty("Amount", amount.doubleValue());
		return o;
	}

	private List<Integer> boughtBooks(int uid) { // newest order first, each book once
		Set<Integer> ids = new LinkedHashSet<>();
		for (int i = orders.size() - 1; i >= 0; i--) {
			JsonObject o = orders.get(i);
			if (o.get("UserId").getAsInt() != uid) continue;
			for (JsonElement it : arr(o, "Details")) arr(it.getAsJsonObject(), "ContentIds").forEach(c -> ids.add(c.getAsInt()));
		}
		return new ArrayList<>(ids);
	}

	// ---------------------------------------------------------------- helpers

	private JsonObject user(String uid) {
		try {
			int id = Integer.parseInt(uid.trim());
			return users.stream().filter(u -> id(u) == id).findFirst().orElse(null);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private JsonObject withUser(Map<String, String> p, java.util.function.Function<JsonObject, JsonObject> f) {
		JsonObject u = user(s(p, "uid"));
		return u == null ? fail("用户不存在，请重新登录") : f.apply(u);
	}

	private JsonObject listAnswer(String key, JsonArray list, String idKey) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : list) {
			JsonObject r = e.getAsJsonObject().deepCopy();
			r.addProperty("cateId", r.get(idKey).getAsInt());
			rows.add(r);
		}
		JsonObject o = ok("获取成功");
		o.add(key, rows);
		return o;
	}

	private String img(String file) { return file == null || file.isEmpty() ? "" : imageBase + file; }

	private static int id(JsonObject u) { return u.get("UserId").getAsInt(); }

	private static JsonObject ok(String msg) { return answer(1, msg); }

	private static JsonObject fail(String msg) { return answer(0, msg); }

	private static JsonObject answer(int result, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("result", result);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonArray arr(JsonObject o, String k) {
		return o != null && o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static String str(JsonObject o, String k) {
		return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
	}

	private static String s(Map<String, String> p, String k) { return p.getOrDefault(k.toLowerCase(), "").trim(); }

	private static int num(Map<String, String> p, String k, int def) {
		String v = s(p, k);
		try { return Integer.parseInt(v); } catch (NumberFormatException e) {
			try { return (int) Double.parseDouble(v); } catch (NumberFormatException e2) { return def; }
		}
	}

	private static double dbl(String v) {
		try { return Double.parseDouble(v.trim()); } catch (RuntimeException e) { return 0; }
	}

	private static Set<Integer> ids(String csv) {
		Set<Integer> ids = new LinkedHashSet<>();
		for (String t : csv.split("[,，\\s]+")) try { ids.add(Integer.parseInt(t.trim())); } catch (NumberFormatException ignored) { }
		return ids;
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		long index = Math.max(1, num(p, "pageIndex", 1)), size = num(p, "pageSize", 10);
		if (size < 1) size = 10;
		long from = (index - 1) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	private static JsonArray copyAll(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		list.forEach(o -> a.add(o.deepCopy()));
		return a;
	}

	private static String norm(String s) { return s.trim().replaceAll("(省|市|自治区|特别行政区)$", ""); }

	private static String now() { return LocalDateTime.now().format(TIME); }

	private static String ext(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "png";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
		if (b.length > 11 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B') return "webp";
		return "jpg";
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p); // the app posts forms
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			p.put(dec(i < 0 ? kv : kv.substring(0, i)).toLowerCase(), i < 0 ? "" : dec(kv.substring(i + 1)));
		}
	}

	private static String dec(String s) {
		try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
	}

	private void serveImage(HttpExchange ex, String name) throws IOException {
		byte[] b;
		synchronized (this) { b = photos.get(name); }
		File f = new File(dataDir, name);
		if (b == null && name.matches("[A-Za-z0-9._-]+") && !name.startsWith(".") && f.isFile()) b = Files.readAllBytes(f.toPath());
		if (b == null) { send(ex, 404, fail("图片不存在")); return; }
		String e = ext(b);
		ex.getResponseHeaders().set("Content-Type", e.equals("jpg") ? "image/jpeg" : "image/" + e);
		write(ex, 200, b);
	}

	private static void send(HttpExchange ex, int code, JsonObject o) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		write(ex, code, GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void write(HttpExchange ex, int code, byte[] b) throws IOException {
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head ? -1 : b.length);
		if (!head) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
		ex.close();
	}
}
