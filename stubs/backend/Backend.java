/*
 * The constructor loads the seed records into one list per kind and raises nextId past every
 * seeded Id. start must run before httpPort, socketPort or any answer that builds a URL, because
 * those read the servers it opens. Each HTTP exchange merges the query parameters with the UTF-8
 * form body. It then either returns the stored bytes for a file/ path or runs answer while holding
 * the Backend lock, which also guards the socket map and the file map. answer chooses its case by
 * path, reads and changes the Rec lists through find, one and all, and turns records into JSON
 * through the Key#/Key? spec strings of obj. A socket client is registered under its agent Id once
 * its login object closes its braces; push writes to each stream registered for that Id and drops
 * any whose write throws, and a daemon thread sends "2:" to every connected agent every 30
 * seconds.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend: the HTTP web service (every url.* request of the app, answered
 * as {"code","msg","data"} JSON wrapped in an XML string) and the push socket (one GBK JSON line
 * {"Type":1..8,...} per event). The state lives in memory, seeded from stubs/backend/seed.txt.
 * The paths under sim/ act as the customer and the platform: each changes the state and pushes
 * the matching socket line. Start: java backend.Backend [httpPort [socketPort [seedFile]]].
 */
public class Backend {

	/** One record of the state: a customer, agent, chat, mark, ... as its JSON keys to text. */
	static class Rec extends LinkedHashMap<String, String> {
		String s(String key) {
			String v = get(key);
			return v == null ? "" : v;
		}

		int i(String key) {
			String v = get(key);
			return v == null || v.isEmpty() ? 0 : Integer.parseInt(v);
		}

		Rec with(String key, Object value) {
			put(key, String.valueOf(value));
			return this;
		}
	}

	static final String CUSTOMER = "Id#,AId#,OpenId,NickName,Sex,City,Country,Province,Language,HeadImgUrl,SubscribeTime,"
			+ "LastMsg,IsLock?,LockTime,IsReply?,ReplyTime,IsDel?,FirstAddTime,LastAddTime,MsgTimes#,WeimobId,MarkName,Mark,"
			+ "Channel#,Address,AddTime,VIP";
	static final String CHAT = "Id#,AId#,OpenId,MsgType,Content,PicUrl,BigPicUrl,Location_X,Location_Y,Scale,Label,Title,"
			+ "Description,Url,ReplyUserId#,ReplyUserName,AddTime,FromType#";
	static final String MARK = "Id#,AId#,OpenId,NickName,WeimobId,Flag#,Mark,AddTime,IsComplete?";
	static final String TAG = "Id#,AId#,TagName,AddTime";
	static final String REPLY = "Id#,AId#,CustomerServiceUserId#,Details,Sort#,AddTime";
	static final String[] MODULES = { "Weimob", "Order", "Member" };

	private final Map<String, List<Rec>> db = new HashMap<String, List<Rec>>();
	private final Map<Integer, List<OutputStream>> sockets = new HashMap<Integer, List<OutputStream>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId = 1000;
	private HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private ServerSocket socketServer;

	public static void main(String[] args) throws Exception {
		Backend backend = new Backend(args.length > 2 ? args[2] : "stubs/backend/seed.txt");
		backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? Integer.parseInt(args[1]) : 8091);
		System.out.println("backend stand-in: http://127.0.0.1:" + backend.httpPort() + "/ socket " + backend.socketPort());
	}

	/** Reads the seed: one record a line, "kind|Key=value|Key=value"; # starts a comment. */
	public Backend(String seedFile) throws Exception {
		for (String line : Files.readAllLines(new File(seedFile).toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Rec rec = new Rec();
			for (int k = 1; k < parts.length; k++) {
				int eq = parts[k].indexOf('=');
				rec.put(parts[k].substring(0, eq), parts[k].substring(eq + 1));
			}
			if (rec.containsKey("Id")) {
				nextId = Math.max(nextId, rec.i("Id") + 1);
			}
			all(parts[0]).add(rec);
		}
	}

	public void start(int httpPort, int socketPort) throws Exception {
		socketServer = new ServerSocket(socketPort, 50, java.net.InetAddress.getLoopbackAddress());
		http = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), httpPort), 0);
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		http.start();
		daemon(new Runnable() {
			public void run() {
				acceptSockets();
			}
		});
		daemon(new Runnable() {
			public void run() {
				while (!socketServer.isClosed()) {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						return;
					}
					synchronized (Backend.this) {
						for (Integer id : new ArrayList<Integer>(sockets.keySet())) {
							push(id, "2:");
						}
					}
				}
			}
		});
	}

	public void stop() throws Exception {
		http.stop(0);
		executor.shutdown();
		socketServer.close();
		synchronized (this) {
			for (List<OutputStream> list : sockets.values()) {
				for (OutputStream out : list) {
					out.close();
				}
			}
		}
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int socketPort() {
		return socketServer.getLocalPort();
	}

	// ---- socket ----

	private void acceptSockets() {
		while (!socketServer.isClosed()) {
			try {
				final Socket socket = socketServer.accept();
				daemon(new Runnable() {
					public void run() {
						login(socket);
					}
				});
			} catch (Exception e) {
				return;
			}
		}
	}

	/** Reads the login payload (a JSON object with no line end), then keeps the stream for pushes. */
	private void login(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream payload = new ByteArrayOutputStream();
			int depth = 0;
			for (int b; (b = in.read()) >= 0;) {
				payload.write(b);
				depth += b == '{' ? 1 : b == '}' ? -1 : 0;
				if (depth == 0 && b == '}') {
					break;
				}
			}
			Matcher m = Pattern.compile("\"Id\":(\\d+)").matcher(payload.toString("GBK"));
			if (!m.find()) {
				socket.close();
				return;
			}
			int id = Integer.parseInt(m.group(1));
			OutputStream out = socket.getOutputStream();
			synchronized (this) {
				List<OutputStream> list = sockets.get(id);
				if (list == null) {
					sockets.put(id, list = new ArrayList<OutputStream>());
				}
				list.add(out);
			}
			while (in.read() >= 0) {
				// the client sends nothing more; the end of the stream ends the connection
			}
			synchronized (this) {
				sockets.get(id).remove(out);
			}
			socket.close();
		} catch (Exception e) {
			// the connection is gone
		}
	}

	/** Writes one line to every connection of the agent. */
	synchronized void push(int agentId, String line) {
		List<OutputStream> list = sockets.get(agentId);
		if (list == null) {
			return;
		}
		for (Iterator<OutputStream> it = list.iterator(); it.hasNext();) {
			OutputStream out = it.next();
			try {
				out.write((line + "\n").getBytes("GBK"));
				out.flush();
			} catch (Exception e) {
				it.remove();
			}
		}
	}

	/** Pushes {"Type":type,"OpenId":openid} to every agent of the account. */
	private void pushAccount(int aid, int type, String openid) {
		for (Rec agent : find("agent", "AId", aid)) {
			push(agent.i("Id"), event(type, openid));
		}
	}

	private static String event(int type, String openid) {
		return "{\"Type\":" + type + ",\"OpenId\":" + Json.write(openid) + "}";
	}

	/** Connections open for the agent (tests wait on it). */
	public synchronized int connections(int agentId) {
		List<OutputStream> list = sockets.get(agentId);
		return list == null ? 0 : list.size();
	}

	// ---- HTTP ----

	private void serve(HttpExchange exchange) {
		try {
			Map<String, String> p = form(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				InputStream in = exchange.getRequestBody();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				p.putAll(form(body.toString("UTF-8")));
			}
			String path = exchange.getRequestURI().getPath().substring(1);
			byte[] out;
			String type = "text/xml; charset=utf-8";
			if (path.startsWith("file/")) {
				synchronized (this) {
					out = files.get(path);
				}
				type = "application/octet-stream";
			} else {
				Object[] answer;
				synchronized (this) {
					answer = answer(path, p);
				}
				out = answer == null ? null : wrap((Integer) answer[0], (String) answer[1], answer[2]).getBytes("UTF-8");
			}
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
			if (out != null) {
				exchange.getResponseBody().write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// the exchange is closed below
			}
		}
		exchange.close();
	}

	/** The JSON answer in the XML string envelope of a web service. */
	static String wrap(int code, String msg, Object data) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("code", code);
		json.put("msg", msg);
		json.put("data", data);
		String text = Json.write(json).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + text + "</string>";
	}

	static Map<String, String> form(String text) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static Object[] ok(Object data) {
		return new Object[] { 200, "ok", data };
	}

	private static Object[] fail(int code, String msg) {
		return new Object[] { code, msg, "" };
	}

	/** Computes the answer {code, msg, data} of a request from the state; null for an unknown path. */
	Object[] answer(String path, Map<String, String> p) {
		int aid = num(p.get("aid"));
		int id = num(p.get("id"));
		String openid = p.get("openid");
		Rec agent = one("agent", "Id", id);
		Rec customer = openid == null ? null : customer(aid, openid);
		String now = now();
		switch (path) {
		case "Login":
			return login(p.get("loginname"), p.get("loginpwd"));
		case "sim/Version":
			all("version").get(0).with("VersionCode", num(p.get("versioncode"))).with("MinVersionCode", num(p.get("minversioncode")));
			// fall through: the answer is the new version
		case "GetVersionInfo":
			Rec v = all("version").get(0);
			files.put(v.s("DownloadUrl"), ("stand-in package " + v.s("VersionName")).getBytes(StandardCharsets.UTF_8));
			Map<String, Object> version = obj(v, "VersionCode#,MinVersionCode#,VersionName,DownloadUrl,Message");
			version.put("DownloadUrl", "http://127.0.0.1:" + httpPort() + "/" + v.s("DownloadUrl"));
			return ok(version);
		case "GetIosVersion":
			Rec ios = all("version").get(0);
			return ok(obj(new Rec().with("Version", ios.s("VersionName")).with("Message", ios.s("Message"))
					.with("DownloadUrl", "http://127.0.0.1:" + httpPort() + "/" + ios.s("DownloadUrl")), "Version,Message,DownloadUrl"));
		case "UserLogout":
		case "SetOnlineType":
		case "GetCustomerServiceUsersById":
		case "UpdateCustomerServiceUser":
		case "GetMessageSetting":
		case "UpdateNoTrouble":
		case "SetUseType":
		case "SetPushMsgState":
			return agent == null || agent.i("AId") != aid ? fail(300, "客服不存在") : agentCall(path, agent, p);
		case "GetCustomerServiceUsersByAId":
		case "GetAllCustomerUsersList":
			List<Object> agents = new ArrayList<Object>();
			for (Rec a : find("agent", "AId", aid)) {
				if (a.i("Id") != id) {
					agents.add(obj(a, "AId#,Id#,BId#,NickName,UserName,HeadUrl"));
				}
			}
			return ok(agents);
		case "AppQuickReplyFolderAndAll":
			List<Object> folders = new ArrayList<Object>();
			for (Rec f : find("folder", "AId", aid)) {
				if (f.i("CustomerServiceUserId") == id) {
					Map<String, Object> folder = obj(f, REPLY);
					folder.put("QuickReplys", list(find("reply", "Folder", f.i("Id")), REPLY));
					folders.add(folder);
				}
			}
			return ok(folders);
		case "AddQuickReply":
			Rec folder = one("folder", "Id", num(p.get("folderid")));
			if (folder == null || folder.i("AId") != aid) {
				return fail(300, "分组不存在");
			}
			Rec added = new Rec().with("Id", nextId++).with("AId", aid).with("CustomerServiceUserId", id)
					.with("Folder", folder.i("Id")).with("Details", p.get("details")).with("Sort", num(p.get("sort")))
					.with("AddTime", now);
			all("reply").add(added);
			return ok(obj(added, REPLY));
		case "ChangeQuickReply":
		case "DelQuickReply":
			Rec reply = one("reply", "Id", num(p.get("replyid")));
			if (reply == null || reply.i("AId") != aid) {
				return fail(300, "常用语不存在");
			}
			if (path.equals("DelQuickReply")) {
				all("reply").remove(reply);
				return ok("");
			}
			reply.with("Details", p.get("details")).with("Folder", num(p.get("folderid")));
			return ok(obj(reply, REPLY));
		case "AddQuickReplyFolder":
			Rec created = new Rec().with("Id", nextId++).with("AId", aid).with("CustomerServiceUserId", id)
					.with("Details", p.get("details")).with("Sort", num(p.get("sort"))).with("AddTime", now);
			all("folder").add(created);
			return ok(obj(created, REPLY));
		case "ChangeQuickReplyFolder":
		case "DelQuickReplyFolder":
			Rec changed = one("folder", "Id", num(p.get("folderid")));
			if (changed == null || changed.i("AId") != aid) {
				return fail(300, "分组不存在");
			}
			if (path.equals("DelQuickReplyFolder")) {
				all("folder").remove(changed);
				all("reply").removeAll(find("reply", "Folder", changed.i("Id")));
				return ok("");
			}
			changed.with("Details", p.get("details"));
			return ok(obj(changed, REPLY));
		case "GetTuWen":
			List<Rec> articles = find("article", "AId", aid);
			int page = Math.max(1, num(p.get("page")));
			Map<String, Object> tuwen = new LinkedHashMap<String, Object>();
			tuwen.put("Count", articles.size());
			tuwen.put("List", list(articles.subList(Math.min(articles.size(), (page - 1) * 10),
					Math.min(articles.size(), page * 10)), "Id#,KeyWord,Title,PicUrl,Url,CTime"));
			return ok(tuwen);
		case "GetWeTagsByAId":
			return ok(list(find("tag", "AId", aid), TAG));
		case "GetAddressBookList":
			Map<String, Object> book = new LinkedHashMap<String, Object>();
			List<Rec> transfer = new ArrayList<Rec>();
			for (Rec c : find("customer", "State", "transfer")) {
				if (c.i("AId") == aid && c.i("TransferTo") == id) {
					transfer.add(c);
				}
			}
			book.put("Wait", list(inAccount(aid, "wait"), "AId#,OpenId,NickName,HeadImgUrl,LastMsg,LastAddTime,MsgTimes#,WeimobId,MarkName,VIP"));
			book.put("Transfer", list(transfer, "AId#,OpenId,NickName,HeadImgUrl,SourceCId#,SourceCName,Mark,AddTime,WeimobId,VIP,LastMsg"));
			List<Object> browse = new ArrayList<Object>();
			for (Rec c : inAccount(aid, "browse")) {
				Map<String, Object> b = obj(c, "AId#,OpenId,NickName,HeadImgUrl,MarkName,Source,AddTime,VIP");
				b.put("WeiMobId", c.s("WeimobId"));
				browse.add(b);
			}
			book.put("Browse", browse);
			return ok(book);
		case "GetLockingWaitNewMsg":
			List<Rec> locked = new ArrayList<Rec>();
			List<Object> newChat = new ArrayList<Object>();
			for (Rec c : inAccount(aid, "lock")) {
				if (c.i("Agent") == id) {
					locked.add(c);
					Map<String, Object> item = new LinkedHashMap<String, Object>();
					item.put("OpenId", c.s("OpenId"));
					item.put("Chats", takeNew(aid, c.s("OpenId")));
					newChat.add(item);
				}
			}
			Map<String, Object> lwn = new LinkedHashMap<String, Object>();
			lwn.put("LockCustomers", list(locked, CUSTOMER));
			lwn.put("CustomerMarks", list(marks(aid, id), MARK));
			lwn.put("NewChat", newChat);
			return ok(lwn);
		case "GetSocketNewMsgForOpenId":
			List<Object> chats = new ArrayList<Object>();
			for (String o : p.get("openids").split(",")) {
				chats.addAll(takeNew(aid, o));
			}
			Map<String, Object> news = new LinkedHashMap<String, Object>();
			news.put("Count", chats.size());
			news.put("Chats", chats);
			return ok(Collections.singletonList(news));
		case "GetPushMessage":
			List<Object> notices = new ArrayList<Object>();
			for (Rec n : find("notice", "AId", aid)) {
				if (n.s("Module").equals(p.get("module")) && !("," + n.s("Seen") + ",").contains("," + id + ",")) {
					n.with("Seen", n.s("Seen") + "," + id);
					notices.add(notice(n));
				}
			}
			return ok(notices);
		case "UpdatePushMessageState":
			for (Rec n : find("notice", "AId", aid)) {
				if (n.s("OrderId").equals(p.get("orderid")) && n.s("Module").equals(p.get("module"))) {
					n.with("Action", p.get("eventkey")).with("Button", "");
					return ok(notice(n));
				}
			}
			return fail(300, "消息不存在");
		case "BatchAccess":
			List<Rec> waiting = inAccount(aid, "wait");
			List<Object> taken = new ArrayList<Object>();
			for (Rec c : waiting.subList(0, Math.min(waiting.size(), num(p.get("count"))))) {
				lock(c, agent, now);
				taken.add(obj(c, CUSTOMER));
			}
			if (!taken.isEmpty()) {
				pushAccount(aid, 2, "");
			}
			return ok(taken);
		case "BatchRefused":
			for (String o : p.get("openids").split(",")) {
				Rec c = customer(aid, o);
				if (c != null && c.s("State").equals("lock") && c.i("Agent") == id) {
					close(c, agent, p.get("closetext"), now);
				}
			}
			return ok("");
		case "SendMessage":
			return send(customer, p, now);
		case "sim/Notice":
			int module = java.util.Arrays.asList(MODULES).indexOf(p.get("module"));
			if (module < 0) {
				return fail(300, "模块不存在");
			}
			Rec n = new Rec().with("AId", aid).with("OrderId", p.containsKey("orderid") ? p.get("orderid") : "N" + nextId++);
			for (String key : new String[] { "Module", "ModuleType", "OpenId", "Title", "Describe", "Action", "Attribute", "Button", "News" }) {
				n.with(key, p.containsKey(key.toLowerCase()) ? p.get(key.toLowerCase()) : "");
			}
			all("notice").add(n.with("AddTime", now));
			pushAccount(aid, 5 + module, n.s("OpenId"));
			return ok(notice(n));
		case "sim/Elsewhere":
			push(id, event(8, ""));
			return ok("");
		}
		if (openid == null) {
			return null;
		}
		if (path.equals("sim/Write") || path.equals("sim/Visit")) {
			if (customer == null) {
				all("customer").add(customer = new Rec().with("Id", nextId++).with("AId", aid).with("OpenId", openid)
						.with("NickName", p.get("nickname")).with("State", "closed").with("FirstAddTime", now).with("AddTime", now)
						.with("IsLock", false).with("IsReply", false).with("IsDel", false));
			}
			return path.equals("sim/Write") ? customerWrites(customer, p, now) : visit(customer, p.get("page"), now);
		}
		if (customer == null) {
			return fail(300, "客户不存在");
		}
		switch (path) {
		case "GetCustomerUserByOpenId":
			return ok(obj(customer, CUSTOMER));
		case "GetConnectedServiceName":
			StringBuilder names = new StringBuilder();
			for (String served : customer.s("Served").split(",")) {
				Rec a = served.isEmpty() ? null : one("agent", "Id", num(served));
				if (a != null) {
					names.append(names.length() == 0 ? "" : ",").append(a.s("NickName"));
				}
			}
			return ok(names.toString());
		case "GetCustomerLocation":
			return ok(customer.s("Page").replace("&", "&amp;"));
		case "GetWeTagsByOpenId":
			List<Rec> tags = new ArrayList<Rec>();
			for (String t : customer.s("Tags").split(",")) {
				Rec tag = t.isEmpty() ? null : one("tag", "Id", num(t));
				if (tag != null) {
					tags.add(tag);
				}
			}
			return ok(list(tags, TAG));
		case "SetWeTags":
			StringBuilder ids = new StringBuilder();
			for (String t : p.get("tags").replaceAll("[\\[\\]\\s]", "").split(",")) {
				Rec tag = t.isEmpty() ? null : one("tag", "Id", num(t));
				if (tag == null || tag.i("AId") != aid) {
					return fail(300, "标签不存在");
				}
				ids.append(ids.length() == 0 ? "" : ",").append(t);
			}
			customer.with("Tags", ids);
			return ok("");
		case "SetCustomerRemark":
			customer.with("MarkName", p.get("markname")).with("Mark", p.get("mark"));
			return ok("");
		case "SaveMarks":
			Rec mark = mark(aid, openid, id);
			if (mark == null) {
				all("mark").add(mark = new Rec().with("Id", customer.i("Id")).with("AId", aid).with("OpenId", openid).with("Agent", id));
			}
			mark.with("NickName", customer.s("NickName")).with("WeimobId", customer.s("WeimobId")).with("Flag", num(p.get("flag")))
					.with("Mark", p.get("mark")).with("AddTime", now).with("IsComplete", false);
			return ok(obj(mark, MARK));
		case "CompleteMark":
		case "DeleteMark":
			Rec old = mark(aid, openid, id);
			if (old == null) {
				return fail(300, "标记不存在");
			}
			if (path.equals("DeleteMark")) {
				all("mark").remove(old);
			} else {
				old.with("IsComplete", true).with("Flag", 0);
			}
			return ok("");
		case "GetHistoryChatMsgByAIdAndOpenId":
			List<Rec> history = new ArrayList<Rec>();
			int cid = num(p.get("cid"));
			int anchor = num(p.get("anchorid"));
			for (Rec c : chats(aid, openid)) {
				if ((cid == 0 || c.i("ReplyUserId") == cid) && (anchor == 0 || c.i("Id") <= anchor)) {
					history.add(0, c);
				}
			}
			int offset = Math.min(history.size(), num(p.get("offset")));
			Map<String, Object> page0 = new LinkedHashMap<String, Object>();
			page0.put("Count", history.size());
			page0.put("Chats", list(history.subList(offset, Math.min(history.size(), offset + num(p.get("count")))), CHAT));
			return ok(Collections.singletonList(page0));
		case "AccessOrRefusedCustomerUser":
			boolean mine = customer.s("State").equals("lock") && customer.i("Agent") == id;
			if ("true".equals(p.get("access"))) {
				if (customer.s("State").equals("lock") && !mine
						|| customer.s("State").equals("transfer") && customer.i("TransferTo") != id) {
					return fail(300, "该客户已被其他客服接入");
				}
				boolean queue = !mine;
				lock(customer, agent, now);
				if (queue) {
					pushAccount(aid, 2, openid);
				}
			} else if (mine) {
				close(customer, agent, p.get("closetext"), now);
			} else if (customer.s("State").equals("transfer") && customer.i("TransferTo") == id) {
				// a refused transfer goes back to the agent who transferred the customer
				lock(customer, one("agent", "Id", customer.i("SourceCId")), now);
			}
			Map<String, Object> objCus = new LinkedHashMap<String, Object>();
			objCus.put("objCus", obj(customer, CUSTOMER));
			return ok(objCus);
		case "TransferCustomerUsers":
			Rec to = one("agent", "Id", num(p.get("toid")));
			if (!customer.s("State").equals("lock") || customer.i("Agent") != id || to == null || to.i("AId") != aid) {
				return fail(300, "转接失败");
			}
			customer.with("State", "transfer").with("TransferTo", to.i("Id")).with("SourceCId", id)
					.with("SourceCName", p.get("usernickname")).with("Agent", 0).with("IsLock", false);
			push(to.i("Id"), event(3, openid));
			return ok("");
		}
		return null;
	}

	private Object[] login(String name, String pwd) {
		Rec account = one("agent", "UserName", name);
		int type = 2;
		List<Rec> agents = new ArrayList<Rec>();
		if (account != null) {
			agents.add(account);
		} else if ((account = one("platform", "LoginName", name)) != null) {
			type = 1;
			for (String a : account.s("Agents").split(",")) {
				agents.add(one("agent", "Id", num(a)));
			}
		} else {
			return fail(600, "账号不存在");
		}
		if (!account.s("Pwd").equals(pwd)) {
			return fail(300, "密码错误");
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("LoginType", type);
		data.put("BId", account.i("BId"));
		data.put("MemGrade", account.i("MemGrade"));
		data.put("SLBSocketIp", "127.0.0.1");
		data.put("SLBPort", String.valueOf(socketPort()));
		data.put("SocketIp", "127.0.0.1");
		data.put("Port", String.valueOf(socketPort()));
		List<Object> accounts = new ArrayList<Object>();
		for (Rec a : agents) {
			Map<String, Object> item = obj(a, "AId#,Name,Id#,NickName,UserName,Tel,HeadUrl,Role#,AutoGetTimes#,AutoReplyId#,"
					+ "IsAccessReply?,AccessReply,AutoCloseMin#,AutoCloseReply,LastLoginTime,Email,QQ");
			item.put("Name", one("account", "AId", a.i("AId")).s("Name"));
			accounts.add(item);
			a.with("LastLoginTime", now()).with("Online", 1);
		}
		data.put("PublicAccounts", accounts);
		return ok(data);
	}

	private Object[] agentCall(String path, Rec agent, Map<String, String> p) {
		switch (path) {
		case "UserLogout":
			agent.with("Online", 0);
			break;
		case "SetOnlineType":
			agent.with("Online", num(p.get("type")));
			break;
		case "GetCustomerServiceUsersById":
			Map<String, Object> profile = obj(agent, "NickName,HeadUrl,Tel,Email,QQ");
			int count = served(agent.i("Id"));
			int ranking = 1;
			for (Rec a : find("agent", "AId", agent.i("AId"))) {
				ranking += served(a.i("Id")) > count ? 1 : 0;
			}
			profile.put("AccessCount", count);
			profile.put("AccessRanking", ranking);
			return ok(profile);
		case "GetMessageSetting":
			return ok(obj(agent, "NoTrouble#"));
		case "UpdateNoTrouble":
			agent.with("NoTrouble", num(p.get("notrouble")));
			break;
		case "UpdateCustomerServiceUser":
			agent.with("NickName", p.get("nickname")).with("Tel", p.get("tel")).with("Email", p.get("email")).with("QQ", p.get("qq"));
			break;
		case "SetPushMsgState":
			agent.with("IsNotice" + p.get("module"), p.get("isnotice"));
			// fall through: the use type is set as well
		default:
			agent.with("UseType" + p.get("module"), p.get("usetype"));
		}
		return ok("");
	}

	/** The customer writes: stored as a new chat, the customer queued unless served, the matching line pushed. */
	private Object[] customerWrites(Rec c, Map<String, String> p, String now) {
		String type = p.containsKey("msgtype") ? p.get("msgtype") : "text";
		Rec chat = chat(c, type, p.get("content"), now).with("FromType", 1).with("New", 1)
				.with("PicUrl", p.containsKey("picurl") ? p.get("picurl") : "").with("BigPicUrl", p.containsKey("picurl") ? p.get("picurl") : "");
		if (p.containsKey("stream")) {
			String url = file(chat, p);
			chat.with(type.equals("image") ? "PicUrl" : "Content", url).with("BigPicUrl", url);
		}
		if (c.s("State").equals("lock")) {
			Rec agent = one("agent", "Id", c.i("Agent"));
			chat.with("ReplyUserId", agent.i("Id")).with("ReplyUserName", agent.s("NickName"));
		}
		c.with("LastMsg", type.equals("text") ? p.get("content") : "[" + type + "]").with("LastAddTime", now)
				.with("MsgTimes", c.i("MsgTimes") + 1).with("IsDel", false);
		if (c.s("State").equals("lock")) {
			push(c.i("Agent"), "{\"Type\":1,\"OpenIds\":[" + Json.write(c.s("OpenId")) + "]}");
		} else if (c.s("State").equals("transfer")) {
			push(c.i("TransferTo"), event(3, c.s("OpenId")));
		} else {
			c.with("State", "wait");
			pushAccount(c.i("AId"), 2, c.s("OpenId"));
		}
		return ok(obj(chat, CHAT));
	}

	private Object[] visit(Rec c, String page, String now) {
		c.with("Page", page).with("Source", page).with("AddTime", now);
		if (c.s("State").equals("closed")) {
			c.with("State", "browse");
		}
		pushAccount(c.i("AId"), 4, c.s("OpenId"));
		return ok(obj(c, CUSTOMER));
	}

	/** An agent's message to the customer (a form POST); image and voice streams become files. */
	private Object[] send(Rec c, Map<String, String> p, String now) {
		Rec agent = one("agent", "Id", num(p.get("customerserviceid")));
		if (c == null || agent == null) {
			return fail(300, "发送失败");
		}
		String type = p.get("msgtype");
		Rec chat = chat(c, type, p.get("content"), now).with("FromType", 2).with("ReplyUserId", agent.i("Id"))
				.with("ReplyUserName", agent.s("NickName")).with("Title", p.get("title"))
				.with("Description", p.get("description")).with("PicUrl", p.get("picurl"));
		if (!p.get("stream").isEmpty()) {
			String url = file(chat, p);
			chat.with("BigPicUrl", url).with("PicUrl", type.equals("image") ? url : "");
		}
		if (type.equals("news")) {
			Rec article = one("article", "Id", num(p.get("content")));
			chat.with("Url", article == null ? "" : article.s("Url"));
		}
		c.with("IsReply", true).with("ReplyTime", now);
		return ok(obj(chat, "PicUrl,BigPicUrl"));
	}

	/** Keeps the Base64 stream of the request as a file of the chat; returns its address. */
	private String file(Rec chat, Map<String, String> p) {
		String file = "file/" + chat.s("Id") + "." + p.get("format");
		files.put(file, Base64.getMimeDecoder().decode(p.get("stream")));
		return "http://127.0.0.1:" + httpPort() + "/" + file;
	}

	private Rec chat(Rec c, String type, String content, String now) {
		Rec chat = new Rec().with("Id", nextId++).with("AId", c.i("AId")).with("OpenId", c.s("OpenId")).with("MsgType", type)
				.with("Content", content == null ? "" : content).with("AddTime", now);
		all("chat").add(chat);
		return chat;
	}

	private void lock(Rec c, Rec agent, String now) {
		c.with("State", "lock").with("Agent", agent.i("Id")).with("IsLock", true).with("LockTime", now).with("TransferTo", 0);
		if (!("," + c.s("Served") + ",").contains("," + agent.i("Id") + ",")) {
			c.with("Served", c.s("Served").isEmpty() ? agent.s("Id") : c.s("Served") + "," + agent.s("Id"));
		}
	}

	private void close(Rec c, Rec agent, String closeText, String now) {
		if (closeText != null && !closeText.isEmpty()) {
			chat(c, "text", closeText, now).with("FromType", 2).with("ReplyUserId", agent.i("Id")).with("ReplyUserName", agent.s("NickName"));
		}
		c.with("State", "closed").with("Agent", 0).with("IsLock", false);
	}

	/** The customer's chats not yet fetched by the app, now marked fetched. */
	private List<Object> takeNew(int aid, String openid) {
		List<Object> list = new ArrayList<Object>();
		for (Rec chat : chats(aid, openid)) {
			if (chat.i("New") == 1) {
				chat.with("New", 0);
				list.add(obj(chat, CHAT));
			}
		}
		return list;
	}

	private Map<String, Object> notice(Rec n) {
		Map<String, Object> item = obj(n, "OrderId,Action,OpenId,Module,ModuleType,Title,AddTime,Describe");
		item.put("Attribute", items(n.s("Attribute"), "AttributeName", "AttributeValue", "AttributeType"));
		item.put("AttributeNews", items(n.s("News"), "Title", "KeyWord", "Url", "PicUrl"));
		item.put("Button", items(n.s("Button"), "Name", "Event", "Type", "Color"));
		return item;
	}

	/** Items written "a^b^c;a^b^c" in the seed, as objects with the given keys. */
	private static List<Object> items(String text, String... keys) {
		List<Object> list = new ArrayList<Object>();
		for (String item : text.split(";")) {
			if (!item.isEmpty()) {
				String[] values = item.split("\\^");
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				for (int k = 0; k < keys.length; k++) {
					map.put(keys[k], k < values.length ? values[k] : "");
				}
				list.add(map);
			}
		}
		return list;
	}

	// ---- state ----

	private List<Rec> all(String kind) {
		List<Rec> list = db.get(kind);
		if (list == null) {
			db.put(kind, list = new ArrayList<Rec>());
		}
		return list;
	}

	private List<Rec> find(String kind, String key, Object value) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec rec : all(kind)) {
			if (rec.s(key).equals(String.valueOf(value))) {
				list.add(rec);
			}
		}
		return list;
	}

	private Rec one(String kind, String key, Object value) {
		List<Rec> list = find(kind, key, value);
		return list.isEmpty() ? null : list.get(0);
	}

	private Rec customer(int aid, String openid) {
		for (Rec c : find("customer", "OpenId", openid)) {
			if (c.i("AId") == aid) {
				return c;
			}
		}
		return null;
	}

	private List<Rec> inAccount(int aid, String state) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec c : find("customer", "State", state)) {
			if (c.i("AId") == aid) {
				list.add(c);
			}
		}
		return list;
	}

	private List<Rec> chats(int aid, String openid) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec c : find("chat", "OpenId", openid)) {
			if (c.i("AId") == aid) {
				list.add(c);
			}
		}
		return list;
	}

	private List<Rec> marks(int aid, int agentId) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec m : find("mark", "Agent", agentId)) {
			if (m.i("AId") == aid) {
				list.add(m);
			}
		}
		return list;
	}

	private Rec mark(int aid, String openid, int agentId) {
		for (Rec m : marks(aid, agentId)) {
			if (m.s("OpenId").equals(openid)) {
				return m;
			}
		}
		return null;
	}

	private int served(int agentId) {
		int count = 0;
		for (Rec c : all("customer")) {
			count += ("," + c.s("Served") + ",").contains("," + agentId + ",") ? 1 : 0;
		}
		return count;
	}

	/** The record as a JSON object of the keys in spec: "Key#" an int, "Key?" a boolean, else text. */
	static Map<String, Object> obj(Rec rec, String spec) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String key : spec.split(",")) {
			char last = key.charAt(key.length() - 1);
			String name = last == '#' || last == '?' ? key.substring(0, key.length() - 1) : key;
			map.put(name, last == '#' ? (Object) rec.i(name) : last == '?' ? (Object) Boolean.valueOf(rec.s(name)) : rec.s(name));
		}
		return map;
	}

	static List<Object> list(List<Rec> recs, String spec) {
		List<Object> list = new ArrayList<Object>();
		for (Rec rec : recs) {
			list.add(obj(rec, spec));
		}
		return list;
	}

	private static int num(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.start();
	}
}
