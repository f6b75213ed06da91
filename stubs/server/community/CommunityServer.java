// Stand-in for the game community's server (accounts and sign-in, scores, achievements, school and city
// competitions, its web pages), which is not rebuilt: a plain HTTP server on loopback answering the paths of
// com.branovex.config.Urls from its input and its state, with data from community-data.txt beside this file.
// A page's match start is a link egame://start?type=T&resultId=N (T: 1 PK, 2 challenge).
package server.community;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

public class CommunityServer {

	/** The system property that com.branovex.config.Urls reads for its server. */
	public static final String PROPERTY = "community.url";

	static class Account {
		int id, status = 1, schoolId;
		String phone, password, nickname, imsi = "", gender = "", school = "", province = "", city = "";
		Map<String, Integer> privacy = new HashMap<String, Integer>();
		Map<Integer, Integer> scores = new HashMap<Integer, Integer>();
		Map<Integer, Set<String>> achieved = new HashMap<Integer, Set<String>>();
		Set<Integer> friendRequests = new TreeSet<Integer>();
	}

	private static CommunityServer running;

	final Map<Integer, String[]> provinces = new LinkedHashMap<Integer, String[]>();
	final Map<Integer, String[]> schools = new LinkedHashMap<Integer, String[]>();
	final Map<String, String> sims = new HashMap<String, String>();
	final List<String[]> games = new ArrayList<String[]>();
	final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	final Map<Integer, String> matches = new HashMap<Integer, String>();
	final List<String> inputs = new ArrayList<String>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 10001;
	private HttpServer http;

	/**
	 * Starts the server once per class load on a free loopback port and sets the property that Urls reads;
	 * returns its address, e.g. http://127.0.0.1:40321.
	 */
	public static synchronized String start() throws Exception {
		if (running == null) {
			running = new CommunityServer(0);
		}
		String url = "http://127.0.0.1:" + running.http.getAddress().getPort();
		System.setProperty(PROPERTY, url);
		return url;
	}

	/** The running server (start() first). */
	public static CommunityServer get() {
		return running;
	}

	/** Runs the server alone: java server.community.CommunityServer [port]. */
	public static void main(String[] args) throws Exception {
		new CommunityServer(args.length > 0 ? Integer.parseInt(args[0]) : 8084);
		System.out.println("community server on http://127.0.0.1:" + (args.length > 0 ? args[0] : "8084"));
	}

	public CommunityServer(int port) throws Exception {
		File data = new File(System.getProperty("community.data", "stubs/server/community/community-data.txt"));
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("P|")) {
				provinces.put(Integer.parseInt(f[1]), new String[] { f[2], f[3] });
			} else if (line.startsWith("S|")) {
				schools.put(Integer.parseInt(f[1]), new String[] { f[2], f[3], f[4] });
			} else if (line.startsWith("M|")) {
				sims.put(f[1], f[2]);
			} else if (line.startsWith("G|")) {
				games.add(new String[] { f[1], f[2] });
			} else if (line.startsWith("U|")) {
				Account a = newAccount(f[1], f[2]);
				a.nickname = f[3];
				setSchool(a, Integer.parseInt(f[4]));
				a.province = f[5];
				a.city = f[6];
				for (String s : f[7].split(",")) {
					a.scores.put(Integer.parseInt(s.split(":")[0]), Integer.parseInt(s.split(":")[1]));
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange ex) {
		try {
			Map<String, String> q = new HashMap<String, String>();
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			String path = ex.getRequestURI().getPath();
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/sns-clientV4/icon/")) {
				send(ex, 200, "image/png", icon(Integer.parseInt(path.replaceAll("\\D", ""))));
			} else if (path.startsWith("/egame-web-new/") || path.startsWith("/sns-clientV4/four/jspView/")) {
				String page = q.containsKey("page") ? q.get("page") : path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*", "");
				send(ex, 200, "text/html; charset=utf-8", page(page, q).getBytes(StandardCharsets.UTF_8));
			} else {
				String name = path.substring(path.lastIndexOf('/') + 1);
				send(ex, 200, "application/json; charset=utf-8", answer(name, q, host).toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject result(int code, String msg) throws Exception {
		JSONObject r = new JSONObject().put("resultcode", String.valueOf(code)).put("resultmsg", msg);
		return new JSONObject().put("result", r);
	}

	JSONObject answer(String name, Map<String, String> q, String host) throws Exception {
		Account user = q.containsKey("USERID") ? accounts.get(toInt(q.get("USERID"))) : null;
		String phone = q.containsKey("phone") ? q.get("phone") : q.get("mobilePhone");
		Account byPhone = phone == null ? null : accountOf(phone);
		if ("softupdate.json".equals(name)) {
			String ua = (q.get("brand") + "_" + q.get("model")).replaceAll("\\W+", "_").toUpperCase();
			return result(0, "").put("defineua", ua).put("hasUpdate", 0);
		} else if ("getGameListByHot.json".equals(name)) {
			JSONArray list = new JSONArray();
			int start = toInt(q.get("startIndex")), size = toInt(q.get("pageSize"));
			for (int i = start; i < games.size() && i < start + size; i++) {
				list.put(new JSONObject().put("gameId", toInt(games.get(i)[0])).put("gameName", games.get(i)[1]));
			}
			return result(0, "").put("gameList", list).put("total", games.size()).put("UA", q.get("UA"));
		} else if ("getMobilePhone.json".equals(name)) {
			Account a = null;
			for (Account b : accounts.values()) {
				if (b.imsi.equals(q.get("imsi"))) {
					a = b;
				}
			}
			String known = a != null ? a.phone : sims.get(q.get("imsi"));
			if (known == null) {
				return result(1, "无法识别该手机卡");
			}
			a = accountOf(known);
			if (a == null) {
				return result(0, "").put("userId", 0).put("mobilePhone", known);
			}
			return result(0, "").put("userId", a.id).put("accountStatus", a.status).put("mobilePhone", a.phone)
					.put("nickName", a.nickname);
		} else if ("getValidateCode.json".equals(name)) {
			if (byPhone != null && byPhone.status == 1) {
				return result(1, "该手机号已经注册");
			}
			Account a = byPhone != null ? byPhone : newAccount(phone, code());
			a.status = 3;
			sms(phone, "您的验证码为[" + a.password + "]");
			return result(0, "").put("validateCode", "您的验证码为[" + a.password + "]");
		} else if ("userLogin.json".equals(name)) {
			Account a = accountOf(q.get("account"));
			if (a == null || !a.password.equals(q.get("cipher"))) {
				return result(1, "帐号或密码错误");
			}
			a.status = 1;
			bindSim(a, q.get("imsi"));
			return result(0, "").put("userId", a.id).put("nickName", a.nickname).put("mobilephone", a.phone);
		} else if ("userRegister.json".equals(name)) {
			if (byPhone != null && byPhone.status == 1) {
				return result(1, "该手机号已经注册");
			}
			Account a = byPhone != null ? byPhone : newAccount(phone, code());
			a.status = 1;
			a.gender = q.get("gender");
			bindSim(a, q.get("LOGIMSI"));
			sms(phone, "注册成功，您的密码为" + a.password);
			return result(0, "").put("userId", a.id).put("nickName", a.nickname);
		} else if ("retrievePassword.json".equals(name)) {
			if (byPhone == null) {
				return result(1, "该手机号尚未注册");
			}
			sms(phone, "您的密码为" + byPhone.password);
			return result(0, "");
		} else if ("provinceAndCityList.json".equals(name)) {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, String[]> p : provinces.entrySet()) {
				JSONObject o = new JSONObject().put("provinceId", p.getKey()).put("provinceName", p.getValue()[0]);
				if ("0".equals(q.get("fetchCityFlag"))) {
					JSONArray cities = new JSONArray();
					for (String c : p.getValue()[1].split(",")) {
						cities.put(new JSONObject().put("cityName", c));
					}
					o.put("citys", cities);
				}
				list.put(o);
			}
			return result(0, "").put("provinceAndCityList", list);
		} else if ("schoolInitial.json".equals(name)) {
			Set<String> letters = new TreeSet<String>();
			for (String[] s : schools.values()) {
				if (s[0].equals(q.get("provinceId"))) {
					letters.add(s[1]);
				}
			}
			return letters.isEmpty() ? result(1, "该省暂无学校") : result(0, "").put("shortName", String.join(",", letters));
		} else if ("shcoolList.json".equals(name)) {
			JSONArray list = new JSONArray();
			for (Map.Entry<Integer, String[]> s : schools.entrySet()) {
				if (s.getValue()[0].equals(q.get("provinceId")) && s.getValue()[1].equals(q.get("schoolInitial"))) {
					list.put(new JSONObject().put("schoolId", s.getKey()).put("schoolName", s.getValue()[2]));
				}
			}
			return result(0, "").put("shcoolList", list);
		}
		if (user == null) {
			return q.containsKey("content") ? input(q) : result(2, "用户不存在");
		}
		if ("passwordModify.json".equals(name)) {
			if (!user.password.equals(q.get("oldCipher"))) {
				return result(1, "原密码错误");
			}
			user.password = q.get("newCipher");
			return result(0, "密码修改成功");
		} else if ("privacySettings.json".equals(name)) {
			for (String key : new String[] { "canSeeHomepage", "canSendMessage", "showAge", "showLocation" }) {
				user.privacy.put(key, toInt(q.get(key)));
			}
			return result(0, "");
		} else if ("commitScore.json".equals(name)) {
			int game = toInt(q.get("gameId")), score = toInt(q.get("score"));
			if (!md5(user.id + "" + game + score).equalsIgnoreCase(q.get("code"))) {
				return result(1, "成绩校验失败");
			}
			Integer best = user.scores.get(game);
			user.scores.put(game, best == null || best < score ? score : best);
			return result(0, "").put("score", user.scores.get(game));
		} else if ("reachAchieve.json".equals(name)) {
			int game = toInt(q.get("gameId"));
			if (!user.achieved.containsKey(game)) {
				user.achieved.put(game, new TreeSet<String>());
			}
			boolean added = false;
			for (String id : q.get("achieveId").split(",")) {
				added |= id.matches("\\d+") && user.achieved.get(game).add(id);
			}
			return added ? result(0, "") : result(1, "成就已达成");
		} else if ("myInfo.json".equals(name)) {
			JSONObject info = new JSONObject().put("userId", user.id).put("nickName", user.nickname)
					.put("mobilePhone", user.phone).put("gender", user.gender).put("school", user.school)
					.put("schoolId", user.schoolId).put("province", user.province).put("city", user.city);
			return result(0, "").put("myInfo", info);
		} else if ("modifyMyInfo.json".equals(name)) {
			if (q.containsKey("schoolId") && !setSchool(user, toInt(q.get("schoolId")))) {
				return result(1, "学校不存在");
			}
			if (q.containsKey("province")) {
				user.province = q.get("province");
				user.city = q.get("city");
			}
			return result(0, "");
		} else if ("schoolFriendsList.json".equals(name)) {
			JSONArray list = new JSONArray();
			int school = toInt(q.get("schoolId")), skip = toInt(q.get("startIndex")), size = toInt(q.get("pageSize"));
			for (Account a : accounts.values()) {
				if (a != user && school != 0 && a.schoolId == school && skip-- <= 0 && list.length() < size) {
					list.put(new JSONObject().put("reachId", a.id).put("reachName", a.nickname)
							.put("reachIcon", host + "/sns-clientV4/icon/" + a.id + ".png"));
				}
			}
			return result(0, "").put("friendList", list);
		} else if ("requestAddFriend.json".equals(name)) {
			Account friend = accounts.get(toInt(q.get("friendId")));
			if (friend == null || friend == user) {
				return result(1, "该用户不存在");
			}
			return user.friendRequests.add(friend.id) ? result(0, "") : result(1, "已经发送过好友请求");
		}
		return q.containsKey("content") ? input(q) : result(1, "未知的请求: " + name);
	}

	/** An input posted to a service path (feedback and the like) is kept. */
	private JSONObject input(Map<String, String> q) throws Exception {
		inputs.add(q.get("USERID") + ": " + q.get("content"));
		return result(0, "");
	}

	String page(String page, Map<String, String> q) {
		Account user = accounts.get(toInt(q.get("USERID")));
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(page)
				.append("</title></head><body><h1>").append(page).append("</h1>");
		if (user != null) {
			b.append("<p>").append(user.nickname).append("</p>");
		}
		if ("rank".equals(page) || "mDarenSchool".equals(page) || "provinceHot".equals(page)) {
			// the players' best scores; by school or by province, each group's best
			int game = q.containsKey("gameId") ? toInt(q.get("gameId")) : 0;
			Map<String, Integer> best = new HashMap<String, Integer>();
			for (Account a : accounts.values()) {
				for (Map.Entry<Integer, Integer> s : a.scores.entrySet()) {
					String key = "rank".equals(page) ? a.nickname : "mDarenSchool".equals(page) ? a.school : a.province;
					if ((game == 0 || s.getKey() == game) && !key.isEmpty() && (!best.containsKey(key) || best.get(key) < s.getValue())) {
						best.put(key, s.getValue());
					}
				}
			}
			TreeMap<Integer, List<String>> sorted = new TreeMap<Integer, List<String>>();
			for (Map.Entry<String, Integer> e : best.entrySet()) {
				if (!sorted.containsKey(-e.getValue())) {
					sorted.put(-e.getValue(), new ArrayList<String>());
				}
				sorted.get(-e.getValue()).add(e.getKey());
			}
			b.append("<ol>");
			for (Map.Entry<Integer, List<String>> e : sorted.entrySet()) {
				for (String key : e.getValue()) {
					b.append("<li>").append(key).append(" ").append(-e.getKey()).append("</li>");
				}
			}
			b.append("</ol>");
		} else if ("PK".equals(page) || "PKSM".equals(page)) {
			int id = matches.size() + 1;
			matches.put(id, page + " " + (user == null ? "" : user.id));
			b.append("<a href=\"egame://start?type=").append("PK".equals(page) ? 1 : 2).append("&resultId=").append(id)
					.append("\">开始</a>");
		} else if ("challengeOver".equals(page) || "pkover".equals(page)) {
			if (q.containsKey("resultId")) {
				matches.put(toInt(q.get("resultId")), matches.get(toInt(q.get("resultId"))) + " score " + q.get("score"));
			}
			b.append("<p>").append(q.get("score")).append("</p>");
		} else if ("moreGame".equals(page) || "developerGame".equals(page)) {
			b.append("<ul>");
			for (String[] g : games) {
				b.append("<li>").append(g[1]).append("</li>");
			}
			b.append("</ul>");
		} else {
			for (String p : new String[] { "rank", "moreGame", "PK", "PKSM", "mDarenSchool", "provinceHot" }) {
				b.append("<p><a href=\"").append(p).append(".jsp?gameId=").append(q.get("gameId")).append("&USERID=").append(user == null ? 0 : user.id).append("\">")
						.append(p).append("</a></p>");
			}
		}
		return b.append("</body></html>").toString();
	}

	private byte[] icon(int userId) throws Exception {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((userId % 12) / 12f, 0.6f, 0.9f);
		for (int i = 0; i < 48 * 48; i++) {
			image.setRGB(i % 48, i / 48, rgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private Account newAccount(String phone, String password) {
		Account a = new Account();
		a.id = nextId++;
		a.phone = phone;
		a.password = password;
		a.nickname = "玩家" + phone.substring(Math.max(0, phone.length() - 4));
		accounts.put(a.id, a);
		return a;
	}

	private Account accountOf(String phone) {
		for (Account a : accounts.values()) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private void bindSim(Account a, String imsi) {
		if (imsi != null && imsi.matches("\\d+")) {
			a.imsi = imsi;
		}
	}

	private boolean setSchool(Account a, int schoolId) {
		String[] s = schools.get(schoolId);
		if (s != null) {
			a.schoolId = schoolId;
			a.school = s[2];
		}
		return s != null;
	}

	private String code() {
		return String.valueOf(100000 + random.nextInt(900000));
	}

	/** The SMS a real server would send. */
	private static void sms(String phone, String text) {
		System.out.println("community server, SMS to " + phone + ": " + text);
	}

	static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
