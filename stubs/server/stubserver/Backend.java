// Stand-in for the app's back end (see StubServer): the in-memory state of one run and every endpoint under
// /api/android/v1/. Each answer is {status, msg, data} with the fields the app's beans read; every money
// movement is a fund log that also moves the balance.
package stubserver;

import static stubserver.Json.l;
import static stubserver.Json.o;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * All state lives in memory and is reached through two synchronized entry points, so calls never
 * interleave. The handle method dispatches API paths, and control lets a test read SMS codes, set
 * an update, edit tasks or users, settle withdrawals, review screenshots and add messages. Only
 * user/login runs without a user: it finds or creates one by deviceId and sets a session cookie.
 * Later calls match uid plus accessToken, or that cookie, else status -999. Amounts are cents. One
 * task at a time sits in inTask: a grab sets it, progress status 4 or 34 ends it and credits the
 * reward, and giveUp ends it.
 */
final class Backend {
	static final String FILES = "http://res.taskapp.example";
	static final int NOVICE_MONEY = 5, SKIP_MONEY = 2, INVITER_CENTS = 100; // 新手红包(元), 跳过(元), 师傅收徒奖励(分)
	static final int[][] LEVELS = { { 1, 1 }, { 3, 3 }, { 10, 10 }, { 30, 30 } }; // {直接徒弟数, 奖励元}
	static final String[] PRIVILEGE = { "徒弟任务提成5%", "徒弟任务提成8%", "徒弟任务提成10%", "徒弟任务提成15%" };
	static final String[] LOG_TYPES = { "task", "invite", "act", "other", "cash" }; // actionType 1..5
	static final Map<String, String[]> CASH_WAYS = new LinkedHashMap<>(); // cashType -> desc, title prefix, goods
	static {
		CASH_WAYS.put("phoneRecharge", new String[] { "话费充值，1-3个工作日到账", "话费充值", "11:10:10", "12:20:19", "13:30:29", "14:50:48" });
		CASH_WAYS.put("wechat", new String[] { "提现到微信钱包，请填写微信号", "微信提现", "21:5:5", "22:10:10", "23:20:20", "24:50:50" });
		CASH_WAYS.put("alipay", new String[] { "提现到支付宝，请填写账号和真实姓名", "支付宝提现", "31:10:10", "32:30:30", "33:50:50", "34:100:100" });
	}

	static final class Trial { int id, stock, hourLimit = 1000, playTime, sign; boolean shot, online = true; String name, pkg; long amount, hour, hourCount, emptyAt; }
	static final class Sign { int id, playTime; boolean online = true; String name, pkg; long[] days; }
	static final class Shot { String id, desc; int type; long amount; }
	static final class ShotApp { int id, adType, times; boolean online = true; String name, pkg; List<Shot> subs = new ArrayList<>(); }
	static final class Log { int id; String type, desc, from; long money, time; }
	static final class Msg { int id; boolean read; String title, content; long time; }
	static final class Order { int id, status; String title, account; long money, time; }
	static final class Mate { User u; String nick, avatar; long money, time; int days; }
	static final class User {
		String uid, device, token, nick, avatar, phone = "", wechat = "", pendingPhone = "", version = "1.0", push;
		int isCanCode = 1;
		long balance, created;
		int[] inTask; // {type 1 试玩 / 2 签到, id}
		User master;
		Set<Integer> trialsDone = new HashSet<>(), claimed = new HashSet<>();
		Map<Integer, long[]> signs = new HashMap<>(); // adId -> {已签天数, 最后签到日}
		Map<String, Integer> shots = new HashMap<>(); // jtTaskId -> 0 未做 / 1 审核中 / 2 已完成
		Map<String, String> progress = new HashMap<>(), apps = new HashMap<>();
		List<Log> logs = new ArrayList<>();
		List<Msg> msgs = new ArrayList<>();
		List<Order> orders = new ArrayList<>();
		List<Mate> direct = new ArrayList<>(), indirect = new ArrayList<>();
	}

	final Map<String, User> users = new LinkedHashMap<>(), devices = new HashMap<>(), sessions = new HashMap<>();
	final Map<Integer, Trial> trials = new LinkedHashMap<>();
	final Map<Integer, Sign> signs = new LinkedHashMap<>();
	final Map<Integer, ShotApp> shotApps = new LinkedHashMap<>();
	final Map<String, String> smsCodes = new HashMap<>(); // phone -> code
	final Map<String, byte[]> uploads = new HashMap<>(); // avatar file name -> bytes
	final SecureRandom random = new SecureRandom();
	String updateVersion; // null: no update
	int updateType = 1, nextId = 1, nextUid = 100000;
	User last;

	Backend() {
		trial(101, "星际农场", "com.example.trial.farm", 150, 20, 60).sign = 201;
		trial(102, "极速赛车", "com.example.trial.racing", 200, 5, 120);
		trial(103, "消消乐园", "com.example.trial.match", 80, 0, 60);
		Trial t = trial(104, "口袋书城", "com.example.trial.books", 120, 10, 90);
		t.sign = 202;
		t.hourLimit = 0;
		trial(105, "趣味相机", "com.example.shot.camera", 100, 8, 60).shot = true;
		sign(201, "星际农场", "com.example.trial.farm", 30, 30, 50);
		sign(202, "口袋书城", "com.example.trial.books", 20, 20, 20, 40);
		sign(203, "记账本", "com.example.sign.ledger", 50, 50);
		shotApp(301, "趣味相机", "com.example.shot.camera", 0, 1, "3011:1:60:注册后截图个人中心", "3012:2:40:截图相册中的会员页");
		shotApp(302, "优选商城", "com.example.shot.shop", 1, 2, "3021:3:100:截图商城活动页");
		shotApp(303, "阅读赚", "com.example.shot.reader", 0, 2, "3031:2:50:截图书架页");
		User m = newUser(null); // 种子师傅：邀请码 13800138000
		m.nick = "师傅";
		m.phone = "13800138000";
		m.isCanCode = 0;
	}

	private Trial trial(int id, String name, String pkg, long amount, int stock, int playTime) {
		Trial t = new Trial();
		t.id = id;
		t.name = name;
		t.pkg = pkg;
		t.amount = amount;
		t.stock = stock;
		t.playTime = playTime;
		trials.put(id, t);
		return t;
	}

	private void sign(int id, String name, String pkg, long... days) {
		Sign s = new Sign();
		s.id = id;
		s.name = name;
		s.pkg = pkg;
		s.days = days;
		s.playTime = 30;
		signs.put(id, s);
	}

	private void shotApp(int id, String name, String pkg, int adType, int times, String... subs) {
		ShotApp a = new ShotApp();
		a.id = id;
		a.name = name;
		a.pkg = pkg;
		a.adType = adType;
		a.times = times;
		for (String s : subs) {
			String[] f = s.split(":");
			Shot t = new Shot();
			t.id = f[0];
			t.type = Integer.parseInt(f[1]);
			t.amount = Long.parseLong(f[2]);
			t.desc = f[3];
			a.subs.add(t);
		}
		shotApps.put(id, a);
	}

	private User newUser(String device) {
		User u = new User();
		u.uid = "" + nextUid++;
		u.device = device;
		u.token = hex(16);
		u.nick = "用户" + u.uid;
		u.avatar = img("avatar_0");
		u.created = now();
		msg(u, "欢迎加入", "完成试玩任务即可获得现金奖励，快去任务大厅看看吧！", 3);
		msg(u, "新手红包", "填写邀请人手机号或跳过，即可领取新手红包。", 2);
		msg(u, "提现说明", "余额满5元即可申请提现，1-3个工作日到账。", 1);
		String[][] mates = { { "小明", "1250", "5" }, { "阿强", "320", "2" }, { "Lily", "80", "1" }, { "小红", "600", "3" }, { "大伟", "110", "1" } };
		for (int i = 0; i < mates.length; i++) {
			Mate a = new Mate();
			a.nick = mates[i][0];
			a.avatar = img("avatar_" + (i + 1));
			a.money = Long.parseLong(mates[i][1]);
			a.days = Integer.parseInt(mates[i][2]);
			a.time = now() - a.days * 86400000L;
			(i < 3 ? u.direct : u.indirect).add(a);
		}
		users.put(u.uid, u);
		if (device != null) devices.put(device, u);
		return u;
	}

	// ---------------------------------------------------------------- requests

	synchronized Map<String, Object> handle(String api, Map<String, String> p, Map<String, byte[]> files, String session,
			Map<String, String> headers) {
		try {
			if (api.equals("user/login")) return login(p, headers);
			User u = p.containsKey("uid") && p.containsKey("accessToken") ? users.get(p.get("uid")) : sessions.get(session);
			if (u == null || p.containsKey("accessToken") && p.containsKey("uid") && !u.token.equals(p.get("accessToken")))
				return fail(-999, "登录已失效，请重新登录");
			switch (api) {
			case "user/apps": u.apps.putAll(p); return ok(o());
			case "user/updateClientPush": u.push = p.get("chanelId"); return ok(o());
			case "count/pushOk": case "app/versionCount": case "jietu/ing": case "count/shareOk": u.progress.put(api, p.toString()); return ok(o());
			case "user/bindWechat": u.wechat = "微信用户" + p.get("code"); return ok(o());
			case "user/refreshToken": u.token = hex(16); return ok(o("accessToken", u.token));
			case "home": return ok(home(u));
			case "task/home": return ok(o("inTask", inTask(u), "list", taskHome(u)));
			case "home/bindInvite": return bindInvite(u, p);
			case "limitedTask/lst": return ok(trialList(u, num(p, "page")));
			case "limitedTask/grab": return grab(u, num(p, "adAppId"));
			case "limitedTask/detail": return trialDetail(num(p, "adAppId"));
			case "limitedTask/progress": case "signTask/progress": return progress(u, api, num(p, "adAppId"), p.get("status"));
			case "task/giveup": return giveUp(u, num(p, "id"), num(p, "type"));
			case "signTask/lst": return ok(signList(u, num(p, "page")));
			case "signTask/grab": return signGrab(u, num(p, "adId"));
			case "signTask/detail": return signDetail(u, num(p, "adId"));
			case "screenshotsTask/lst": return ok(shotList(u, num(p, "page")));
			case "screenshotsTask/detail": return shotDetail(num(p, "adAppId"), p.get("jtTaskId"));
			case "screenshotsTask/upload": return shotUpload(u, num(p, "adAppId"), p.get("jtTaskId"), files.get("uploadImg1"));
			case "superTask/lst": return ok(o("list", superTasks()));
			case "cash": return ok(o("uid", num(u.uid), "balance", money(u.balance), "isBindPhone", !u.phone.isEmpty(), "isBindWechat",
					!u.wechat.isEmpty(), "isBindAll", !u.phone.isEmpty() && !u.wechat.isEmpty(), "orderNum", pendingOrders(u),
					"urlData", o("wechatBind", wechatBindUrl(u))));
			case "cash/ways": return cashWays(p.get("cashType"));
			case "cash/application": return cash(u, p);
			case "cash/logLst": return ok(page(orders(u), num(p, "page"), 10));
			case "user/fundLogs": return ok(page(fundLogs(u, p.get("logType")), num(p, "page"), 10));
			case "user/msgs": return ok(msgs(u, num(p, "page")));
			case "user": return ok(o("userInfo", userInfo(u), "urlData", o("wechatBind", wechatBindUrl(u), "aboutUs", FILES
					+ "/web/about.html", "docQa", FILES + "/web/qa.html", "onlineKf", FILES + "/web/kf.html")));
			case "user/info": return ok(userInfo(u));
			case "user/updateNickName": return updateNickName(u, p.get("nickName"));
			case "user/updateAvatar": return updateAvatar(u, files.get("avatar"));
			case "user/getPCode": return getPCode(u, p.get("phoneNumber"));
			case "user/checkPCode": return checkPCode(u, p.get("phoneNumber"), p.get("code"));
			case "invitation": return ok(invitation(u));
			case "invitation/levelLst": return ok(levels(u));
			case "invitation/reward": return reward(u, num(p, "level"));
			case "invitation/logLst": return ok(o("list", mates(num(p, "logType") == 2 ? u.indirect : u.direct, num(p, "page"))));
			default: return fail(0, "接口不存在: " + api);
			}
		} catch (RuntimeException e) {
			return fail(-1, "参数错误: " + e);
		}
	}

	private Map<String, Object> login(Map<String, String> p, Map<String, String> headers) {
		String device = p.get("deviceId");
		if (device == null || device.isEmpty()) return fail(2, "无法识别设备");
		User u = devices.get(device);
		if (u == null) u = newUser(device);
		u.version = p.getOrDefault("version", u.version);
		String session = hex(16);
		sessions.put(session, u);
		headers.put("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly");
		last = u;
		String invite = inviteUrl(u);
		boolean update = updateVersion != null;
		return ok(o("userId", u.uid, "accessToken", u.token, "nickName", u.nick, "avatar", u.avatar, "balance", money(u.balance),
				"totalMoney", money(income(u, false)), "isCanCode", u.isCanCode, "viewFreshTime", 0,
				"logOutNotes", l("还有任务没做完，确定要离开吗？", "明天记得回来签到哦！", "邀请好友一起赚零花钱吧！"),
				"shareConfig", o("IDShare", 1, "Title", "一起来赚零花钱", "Content", "试玩应用就能赚现金，快来一起吧！", "UrlQQHy", invite,
						"UrlQQZone", invite, "UrlWeixinHY", invite, "UrlWeixinPYQ", invite, "UrlSinaWeiBo", invite,
						"Icon", img("share_icon"), "Pic", img("poster_share")),
				"appVerInfo", o("appVerNumber", update ? updateVersion : u.version, "apkSize", update ? "0.3" : "0",
						"appUpdateMsg", update ? "1. 修复已知问题\n2. 优化任务体验" : "", "appDownloadUrl", update ? apk("cn.jaltavia.android.mainapp",
								updateVersion) : "", "noticeTime", update ? 1 : 0, "updateType", updateType),
				"welcomePicConfig", l(o("id", 1, "begintime", now() / 1000 - 86400, "endtime", now() / 1000 + 30 * 86400L,
						"pic", l(img("welcome_1")), "stay", 2))));
	}

	private Map<String, Object> home(User u) {
		int[] n = signCounts(u);
		return o("userInfo", o("isCanCode", u.isCanCode, "balance", money(u.balance), "totalMoney", money(income(u, false)),
				"todayMoney", money(income(u, true)), "msgNum", unread(u)),
				"noviceTask", o("status", u.isCanCode, "maxMoney", NOVICE_MONEY, "url", FILES + "/web/novice.html", "isRemind", u.isCanCode),
				"signTask", o("todayNum", n[0], "tomorrowNum", n[1]));
	}

	private Map<String, Object> bindInvite(User u, Map<String, String> p) {
		if (u.isCanCode == 0) return fail(0, "已领取过新手红包");
		if ("1".equals(p.get("bindType"))) {
			String code = p.getOrDefault("inviteCode", "").trim();
			if (code.isEmpty()) return fail(0, "邀请码不能为空");
			User m = null;
			for (User x : users.values())
				if (code.equals(x.phone) || code.equals(x.uid)) m = x;
			if (m == null || m == u) return fail(0, "邀请码不存在，请核对后重试");
			u.master = m;
			m.direct.add(mate(u));
			if (m.master != null) m.master.indirect.add(mate(u));
			log(m, "invite", INVITER_CENTS, "收徒奖励", u.nick);
			log(u, "act", NOVICE_MONEY * 100, "新手红包", "填写邀请码");
			u.isCanCode = 0;
			return ok(o("tips", "绑定成功，获得" + NOVICE_MONEY + "元新手红包"));
		}
		if (!"2".equals(p.get("bindType"))) return fail(0, "参数错误");
		log(u, "act", SKIP_MONEY * 100, "新手红包", "跳过邀请码");
		u.isCanCode = 0;
		return ok(o("tips", "已领取" + SKIP_MONEY + "元新手红包"));
	}

	// ---------------------------------------------------------------- trial tasks

	private List<Trial> openTrials(User u) {
		List<Trial> r = new ArrayList<>();
		for (Trial t : trials.values())
			if (t.online && !u.trialsDone.contains(t.id)) r.add(t);
		return r;
	}

	private boolean passLimit(Trial t) {
		if (t.hour != now() / 3600000) {
			t.hour = now() / 3600000;
			t.hourCount = 0;
		}
		return t.hourCount >= t.hourLimit;
	}

	private boolean doing(User u, int type, int id) {
		return u.inTask != null && u.inTask[0] == type && u.inTask[1] == id;
	}

	private List<Object> taskHome(User u) {
		List<Object> r = new ArrayList<>();
		for (Trial t : openTrials(u))
			r.add(o("taskId", t.id, "appName", t.name, "download", apk(t.pkg, "1.0"), "img", icon(t.id), "state", doing(u, 1, t.id) ? 1 : 0,
					"taskAmount", dec(t.amount), "isSignTask", t.sign > 0 ? 1 : 0, "appCertificateId", t.pkg, "isJtTask", t.shot ? 1 : 0,
					"isPassLimit", passLimit(t) ? "1" : "0", "sNumber", t.stock, "extId", t.sign));
		return r;
	}

	private Map<String, Object> trialList(User u, int page) {
		List<Trial> all = openTrials(u);
		List<Object> r = new ArrayList<>();
		for (Trial t : all.subList(Math.min(all.size(), (page - 1) * 4), Math.min(all.size(), page * 4)))
			r.add(o("adId", "" + t.id, "adLogo", icon(t.id), "sNumber", t.stock, "appName", t.name, "taskAmount", money(t.amount),
					"isJtTask", t.shot ? 1 : 0, "isSignTask", t.sign > 0 ? 1 : 0, "appCertificateId", t.pkg, "downloadLink", apk(t.pkg, "1.0"),
					"ingStatus", doing(u, 1, t.id) ? 1 : 0, "isPassLimit", passLimit(t) ? "1" : "0"));
		return o("inTask", inTask(u), "maxPage", Math.max(1, (all.size() + 3) / 4), "curPage", page, "taskList", r);
	}

	private Map<String, Object> grab(User u, int id) {
		Trial t = trials.get(id);
		if (t == null || !t.online) return fail(-3, "应用已下架，请试玩其他应用");
		if (doing(u, 1, id)) return ok(o("adAppId", "" + id, "type", 1));
		if (u.inTask != null || u.trialsDone.contains(id) || passLimit(t)) return fail(-2, "抢任务失败，请稍后重试");
		if (t.stock <= 0) return fail(now() - t.emptyAt < 60000 ? -5 : -4, "没有剩余");
		if (--t.stock == 0) t.emptyAt = now();
		t.hourCount++;
		u.inTask = new int[] { 1, id };
		return ok(o("adAppId", "" + id, "type", 1));
	}

	private Map<String, Object> trialDetail(int id) {
		Trial t = trials.get(id);
		if (t == null || !t.online) return fail(-1, "任务已下架");
		return ok(o("adId", "" + id, "adLogo", icon(id), "taskAmount", money(t.amount), "appName", t.name, "downloadLink", apk(t.pkg, "1.0"),
				"appCertificateId", t.pkg, "taskSteps", "1. 下载并安装<b>" + t.name + "</b><br/>2. 打开应用试玩" + t.playTime + "秒<br/>3. 回到本页领取奖励",
				"extraRewardNote", t.sign > 0 ? "完成后可参加<font color='#ff0000'>连续签到</font>任务" : "",
				"toastContent", "请试玩满" + t.playTime + "秒，才能获得奖励哦！", "playTime", t.playTime));
	}

	/** Status 4 (app opened, "34" after an install record) is the last report of a task: it earns the reward. */
	private Map<String, Object> progress(User u, String api, int id, String status) {
		u.progress.put(api + id, status);
		boolean opened = "4".equals(status) || "34".equals(status);
		if (opened && api.startsWith("limited") && doing(u, 1, id)) {
			Trial t = trials.get(id);
			u.inTask = null;
			u.trialsDone.add(id);
			log(u, "task", t.amount, "试玩奖励", t.name);
		} else if (opened && api.startsWith("sign") && doing(u, 2, id)) {
			Sign s = signs.get(id);
			long[] pr = signProgress(u, id);
			u.inTask = null;
			if (pr[1] != today() && pr[0] < s.days.length) {
				log(u, "task", s.days[(int) pr[0]], "签到奖励（第" + (pr[0] + 1) + "天）", s.name);
				pr[0]++;
				pr[1] = today();
			}
		}
		return ok(o());
	}

	private Map<String, Object> giveUp(User u, int id, int type) {
		if (!doing(u, type, id)) return fail(-1, "任务已结束");
		if (type == 1) trials.get(id).stock++;
		u.inTask = null;
		return ok(o());
	}

	// ---------------------------------------------------------------- sign tasks

	private long[] signProgress(User u, int id) {
		return u.signs.computeIfAbsent(id, k -> new long[] { 0, Long.MIN_VALUE });
	}

	/** The day this sign task can next be signed: today, or tomorrow once signed today; -1 when all days are done. */
	private long nextSignDay(User u, Sign s) {
		long[] pr = signProgress(u, s.id);
		return pr[0] >= s.days.length ? -1 : pr[1] == today() ? today() + 1 : today();
	}

	private int[] signCounts(User u) {
		int[] n = new int[2];
		for (Sign s : signs.values()) {
			long d = nextSignDay(u, s) - today();
			if (s.online && (d == 0 || d == 1)) n[(int) d]++;
		}
		return n;
	}

	private Map<String, Object> signList(User u, int page) {
		TreeMap<Long, List<Object>> days = new TreeMap<>();
		for (Sign s : signs.values()) {
			long day = nextSignDay(u, s);
			if (!s.online || day < 0 || page > 1) continue;
			days.computeIfAbsent(day, k -> new ArrayList<>()).add(o("adId", s.id, "appName", s.name, "adLogo", icon(s.id),
					"ingStatus", day == today() && doing(u, 2, s.id) ? 1 : 0, "signAmount", money(s.days[(int) signProgress(u, s.id)[0]]),
					"appCertificateId", s.pkg, "isFirst", false, "downloadLink", apk(s.pkg, "1.0")));
		}
		List<Object> groups = new ArrayList<>();
		for (Map.Entry<Long, List<Object>> e : days.entrySet())
			groups.add(o("date", LocalDate.ofEpochDay(e.getKey()).atStartOfDay(ZoneId.systemDefault()).toEpochSecond(),
					"dayIndex", "" + (e.getKey() - today()), "subTask", e.getValue()));
		return o("taskList", groups, "totalPage", 1, "page", page, "inTask", inTask(u), "serverTime", now() / 1000);
	}

	private Map<String, Object> signGrab(User u, int id) {
		Sign s = signs.get(id);
		if (s == null || !s.online) return fail(-1, "应用已下架，请签到其他应用");
		if (nextSignDay(u, s) != today()) return fail(-3, "已签到该应用");
		if (doing(u, 2, id)) return ok(o("adAppId", "" + id, "type", 2));
		if (u.inTask != null) return fail(-2, "抢任务失败，请稍后重试");
		u.inTask = new int[] { 2, id };
		return ok(o("adAppId", "" + id, "type", 2));
	}

	private Map<String, Object> signDetail(User u, int id) {
		Sign s = signs.get(id);
		if (s == null || !s.online) return fail(-1, "任务已下架");
		long[] pr = signProgress(u, id);
		List<Object> days = new ArrayList<>();
		for (int i = 0; i < s.days.length; i++)
			days.add(o("dayIndex", i + 1, "signAmount", money(s.days[i]), "signStatus", i < pr[0] ? 2 : i == pr[0] && pr[1] != today() ? 1 : 0));
		return ok(o("adId", "" + id, "adLogo", icon(id), "taskAmount", money(s.days[(int) Math.min(pr[0], s.days.length - 1)]),
				"appName", s.name, "downloadLink", apk(s.pkg, "1.0"), "appCertificateId", s.pkg,
				"taskSteps", "每天打开<b>" + s.name + "</b>试玩" + s.playTime + "秒即可签到，连续" + s.days.length + "天", "playTime", s.playTime,
				"signList", days));
	}

	// ---------------------------------------------------------------- screenshot tasks

	private Map<String, Object> shotList(User u, int page) {
		List<Object> apps = new ArrayList<>();
		for (ShotApp a : shotApps.values()) {
			List<Object> subs = new ArrayList<>();
			for (Shot s : a.subs) {
				int st = u.shots.getOrDefault(s.id, 0);
				if (st != 2) subs.add(o("jtTaskId", s.id, "jtDesc", s.desc, "jtAmount", money(s.amount), "jtStatus", st, "taskType", s.type));
			}
			if (a.online && !subs.isEmpty())
				apps.add(o("adId", "" + a.id, "appName", a.name, "adLogo", icon(a.id), "subTask", subs, "adType", a.adType, "taskTimes", a.times));
		}
		return o("taskList", apps.subList(Math.min(apps.size(), (page - 1) * 2), Math.min(apps.size(), page * 2)),
				"totalPage", Math.max(1, (apps.size() + 1) / 2), "page", page);
	}

	private Shot shot(ShotApp a, String jtTaskId) {
		if (a != null && a.online)
			for (Shot s : a.subs)
				if (s.id.equals(jtTaskId)) return s;
		return null;
	}

	private Map<String, Object> shotDetail(int id, String jtTaskId) {
		ShotApp a = shotApps.get(id);
		Shot s = shot(a, jtTaskId);
		if (s == null) return fail(-1, "任务已下架");
		boolean web = s.type == 3;
		return ok(o("jtDir", l("screenshots", "screenshot", "screencapture", "截屏"), "adId", "" + id, "adLogo", icon(id), "jtTaskId", s.id,
				"adUrl", web ? "shop-act" : "", "title", a.name + "：" + s.desc, "docUrl", FILES + "/web/shot-help.html", "jtDesc", s.desc,
				"downloadLink", web ? "" : apk(a.pkg, "1.0"), "appCertificateId", web ? "" : a.pkg, "appName", a.name, "jtAmount", money(s.amount),
				"taskSteps", web ? "打开活动页，进入<b>活动详情</b>后截图提交" : "1. 下载安装<b>" + a.name + "</b><br/>2. " + s.desc + "<br/>3. 提交截图等待审核",
				"jtDescUrl", web ? FILES + "/web/shop.html" : "", "submitTip", "请提交<font color='#ff0000'>完整清晰</font>的截图，审核通过后发放奖励",
				"slPic", o("imgUrl", img("example_" + s.id), "imgWidth", 360, "imgHeight", 640)));
	}

	private Map<String, Object> shotUpload(User u, int id, String jtTaskId, byte[] pic) {
		if (shot(shotApps.get(id), jtTaskId) == null) return fail(-1, "任务已下架");
		if (pic == null || pic.length == 0) return fail(0, "请上传截图");
		int st = u.shots.getOrDefault(jtTaskId, 0);
		if (st != 0) return fail(0, st == 1 ? "截图审核中，请勿重复提交" : "任务已完成");
		u.shots.put(jtTaskId, 1);
		return ok(o("jtTaskId", jtTaskId, "jtStatus", 1));
	}

	private List<Object> superTasks() {
		return l(o("sId", 401, "appName", "理财助手", "appLogo", icon(401), "appDesc", "注册并完成首次理财", "taskTotalMoney", dec(1000), "tag", "高额",
				"taskStatus", 0, "appCertificateId", "com.example.super.finance", "downloadUrl", apk("com.example.super.finance", "1.0")),
				o("sId", 402, "appName", "外卖优选", "appLogo", icon(402), "appDesc", "注册并下单一次", "taskTotalMoney", dec(500), "tag", "新品",
						"taskStatus", 0, "appCertificateId", "com.example.super.food", "downloadUrl", apk("com.example.super.food", "1.0")));
	}

	// ---------------------------------------------------------------- money

	private Map<String, Object> cashWays(String type) {
		String[] w = CASH_WAYS.get(type);
		if (w == null) return fail(0, "不支持的提现方式");
		List<Object> list = new ArrayList<>();
		for (int i = 2; i < w.length; i++) {
			String[] g = w[i].split(":");
			int good = Integer.parseInt(g[1]), buy = Integer.parseInt(g[2]);
			list.add(o("title", good + "元", "goodsId", Integer.parseInt(g[0]), "buyPrice", buy, "goodPrice", good, "discount", good - buy, "unit", "元"));
		}
		return ok(o("desc", w[0], "list", list));
	}

	private Map<String, Object> cash(User u, Map<String, String> p) {
		String type = p.getOrDefault("cashType", ""), account = p.getOrDefault(type.equals("phoneRecharge") ? "phoneNumber"
				: type.equals("wechat") ? "wechatNumber" : "account", "").trim();
		String[] w = CASH_WAYS.get(type), good = null;
		for (int i = 2; w != null && i < w.length; i++)
			if (w[i].startsWith(p.get("goodsId") + ":")) good = w[i].split(":");
		if (type.equals("alipay") && !account.isEmpty()) account += "（" + p.getOrDefault("trueName", "").trim() + "）";
		String why = good == null ? "请选择提现金额" : account.isEmpty() || account.endsWith("（）") ? "请填写收款账号"
				: u.phone.isEmpty() || u.wechat.isEmpty() ? "请先绑定微信和手机" : u.balance < Long.parseLong(good[2]) * 100 ? "余额不足" : null;
		if (why != null) return o("status", 1, "msg", why, "data", o("result", false));
		Order r = new Order();
		r.id = nextId++;
		r.title = w[1] + good[1] + "元";
		r.account = account;
		r.money = Long.parseLong(good[2]) * 100;
		r.time = now();
		u.orders.add(0, r);
		log(u, "cash", -r.money, "提现申请", r.title);
		msg(u, "提现申请已提交", r.title + "，预计1-3个工作日到账。", 0);
		return ok(o("result", true));
	}

	private List<Object> orders(User u) {
		List<Object> r = new ArrayList<>();
		for (Order x : u.orders)
			r.add(o("title", x.title, "logId", x.id, "statusNote", x.status == 0 ? "预计1-3个工作日到账" : x.status == 1 ? "已到账，请注意查收"
					: "金额已退回余额", "addTime", time(x.time), "orderStatus", x.status, "accountInfo", x.account, "extNote", ""));
		return r;
	}

	private int pendingOrders(User u) {
		int n = 0;
		for (Order x : u.orders)
			if (x.status == 0) n++;
		return n;
	}

	private List<Object> fundLogs(User u, String type) {
		List<Object> r = new ArrayList<>();
		for (Log g : u.logs)
			if (type == null || type.isEmpty() || type.equals("all") || type.equals(g.type))
				r.add(o("logId", g.id, "uid", num(u.uid), "actionType", List.of(LOG_TYPES).indexOf(g.type) + 1, "desc", g.desc,
						"money", (g.money < 0 ? "-" : "+") + money(Math.abs(g.money)), "addTime", time(g.time), "fromNote", g.from));
		return r;
	}

	void log(User u, String type, long cents, String desc, String from) {
		Log g = new Log();
		g.id = nextId++;
		g.type = type;
		g.money = cents;
		g.desc = desc;
		g.from = from;
		g.time = now();
		u.logs.add(0, g);
		u.balance += cents;
	}

	/** Income: every log but withdrawals (and their refunds); today's only when asked. */
	private long income(User u, boolean today) {
		long s = 0;
		for (Log g : u.logs)
			if (!g.type.equals("cash") && g.money > 0 && (!today || day(g.time) == today())) s += g.money;
		return s;
	}

	// ---------------------------------------------------------------- user, messages

	private Map<String, Object> userInfo(User u) {
		return o("uid", num(u.uid), "nickName", u.nick, "avatar", u.avatar, "totalMoney", money(income(u, false)), "balance", money(u.balance),
				"isBindWechat", !u.wechat.isEmpty(), "wechatNickName", u.wechat, "isBindPhone", !u.phone.isEmpty(), "phoneNumber", u.phone,
				"msgNum", unread(u));
	}

	String wechatBindUrl(User u) {
		return FILES + "/web/wechatBind.html?uid=" + u.uid;
	}

	private void msg(User u, String title, String content, int hoursAgo) {
		Msg m = new Msg();
		m.id = nextId++;
		m.title = title;
		m.content = content;
		m.time = now() - hoursAgo * 3600000L;
		u.msgs.add(0, m);
	}

	private int unread(User u) {
		int n = 0;
		for (Msg m : u.msgs)
			if (!m.read) n++;
		return n;
	}

	/** A page of messages, newest first; the ones shown are read from then on. */
	private Map<String, Object> msgs(User u, int page) {
		List<Object> all = new ArrayList<>();
		for (Msg m : u.msgs)
			all.add(o("logId", m.id, "uid", num(u.uid), "isRead", m.read ? 1 : 0, "addTime", time(m.time), "title", m.title, "content", m.content));
		Map<String, Object> r = page(all, page, 10);
		for (Msg m : u.msgs.subList(Math.min(u.msgs.size(), (page - 1) * 10), Math.min(u.msgs.size(), page * 10)))
			m.read = true;
		return r;
	}

	private Map<String, Object> updateNickName(User u, String nick) {
		nick = nick == null ? "" : nick.trim();
		if (nick.isEmpty() || nick.length() > 12) return o("status", 1, "msg", "昵称须为1-12个字", "data", o("result", false));
		u.nick = nick;
		return ok(o("result", true));
	}

	private Map<String, Object> updateAvatar(User u, byte[] pic) {
		if (pic == null || pic.length == 0) return fail(0, "请选择头像");
		String name = u.uid + "-" + nextId++ + ".jpg";
		uploads.put(name, pic);
		u.avatar = FILES + "/files/avatar/" + name;
		return ok(o("avatar", u.avatar));
	}

	private Map<String, Object> getPCode(User u, String phone) {
		if (phone == null || !phone.matches("1\\d{10}")) return o("status", 1, "msg", "手机号格式不正确", "data", o("result", false));
		for (User x : users.values())
			if (x != u && phone.equals(x.phone)) return o("status", 1, "msg", "该手机号已绑定其他账号", "data", o("result", false));
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		u.pendingPhone = phone;
		return ok(o("result", true));
	}

	private Map<String, Object> checkPCode(User u, String phone, String code) {
		if (phone == null || !phone.equals(u.pendingPhone) || code == null || !code.equals(smsCodes.get(phone)))
			return o("status", 1, "msg", "验证码错误", "data", o("result", false));
		smsCodes.remove(phone);
		u.phone = phone;
		return ok(o("result", true));
	}

	// ---------------------------------------------------------------- invitation

	private String inviteUrl(User u) {
		return FILES + "/web/invite.html?code=" + u.uid;
	}

	private int level(User u) {
		int lv = 0;
		for (int i = 0; i < LEVELS.length; i++)
			if (u.direct.size() >= LEVELS[i][0]) lv = i + 1;
		return lv;
	}

	private Map<String, Object> invitation(User u) {
		long reward = 0;
		for (Log g : u.logs)
			if (g.type.equals("invite")) reward += g.money;
		String url = inviteUrl(u);
		return o("userInfo", o("level", level(u), "iNum1", u.direct.size(), "iNum2", u.indirect.size(), "inviteReward", dec(reward), "inviteUrl", url),
				"urlData", o("logUrl", FILES + "/web/invite-log.html", "levelUrl", FILES + "/web/invite-level.html", "helpUrl", FILES + "/web/invite-help.html"),
				"qrcodeInfo", o("logo", img("logo"), "qrcode", img("qrcode_" + u.uid), "bPic", l(img("poster_1"), img("poster_2"), img("poster_3"))),
				"shareInfo", o("smallPic", img("share_icon"), "title", "一起来赚零花钱", "content", "试玩应用就能赚现金，快来一起吧！",
						"qqHyUrl", url + "&to=qq", "qqZoneUrl", url + "&to=qzone", "wechatHyUrl", url + "&to=wx", "wechatPyqUrl", url + "&to=pyq"));
	}

	private Map<String, Object> levels(User u) {
		int n = u.direct.size(), lv = level(u);
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < LEVELS.length; i++) {
			int need = LEVELS[i][0];
			int st = n >= need ? (u.claimed.contains(i + 1) ? 2 : 3) : i == lv ? 1 : 0; // 0 未达到 1 进行中 2 已领取 3 可领取
			list.add(o("lv", i + 1, "lvMoney", LEVELS[i][1], "condition", "直接收徒" + need + "人", "privilege", PRIVILEGE[i],
					"progressNumber", Math.min(n, need) + "/" + need, "progressRate", Math.min(100, n * 100 / need), "lvStatus", st));
		}
		return o("currentLv", lv, "privilege", lv == 0 ? "暂无特权" : PRIVILEGE[lv - 1], "noteTitle", "任务提成说明",
				"noteDesc", "徒弟每完成一个任务，师傅按等级获得相应比例的提成，提成由平台额外发放，不影响徒弟收入。", "list", list);
	}

	private Map<String, Object> reward(User u, int lv) {
		if (lv < 1 || lv > LEVELS.length || u.direct.size() < LEVELS[lv - 1][0]) return fail(0, "未达到领取条件");
		if (!u.claimed.add(lv)) return fail(0, "该等级奖励已领取");
		log(u, "invite", LEVELS[lv - 1][1] * 100L, "Lv" + lv + "等级奖励", "收徒等级");
		return ok(o("result", true));
	}

	private Mate mate(User u) {
		Mate m = new Mate();
		m.u = u;
		m.time = now();
		return m;
	}

	private List<Object> mates(List<Mate> list, int page) {
		List<Object> r = new ArrayList<>();
		for (Mate m : list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10)))
			r.add(o("avatar", m.u != null ? m.u.avatar : m.avatar, "nickName", m.u != null ? m.u.nick : m.nick, "inviteTime", time(m.time).substring(0, 10),
					"totalMoney", dec(m.u != null ? income(m.u, false) : m.money), "dayNum", m.u != null ? (int) (today() - day(m.time)) + 1 : m.days));
		return r;
	}

	// ---------------------------------------------------------------- control (StubServer's /stub/ calls)

	synchronized String control(String cmd, Map<String, String> q) {
		User u = users.get(q.getOrDefault("uid", ""));
		switch (cmd) {
		case "sms": return smsCodes.getOrDefault(q.get("phone"), "");
		case "lastUid": return last == null ? "" : last.uid;
		case "update":
			updateVersion = q.getOrDefault("version", "").isEmpty() ? null : q.get("version");
			updateType = Integer.parseInt(q.getOrDefault("type", "1"));
			return "ok";
		case "wechatBind": // the bind page a WebView opens
			if (u != null && u.wechat.isEmpty()) u.wechat = "微信用户" + u.uid;
			return u == null ? "" : u.wechat;
		case "setTask":
			int id = Integer.parseInt(q.get("id"));
			String f = q.get("field"), v = q.get("value");
			if (trials.containsKey(id)) {
				Trial t = trials.get(id);
				if (f.equals("stock")) t.stock = Integer.parseInt(v);
				if (f.equals("hourLimit")) t.hourLimit = Integer.parseInt(v);
				if (f.equals("online")) t.online = v.equals("1");
				if (f.equals("playTime")) t.playTime = Integer.parseInt(v);
			}
			if (f.equals("online") && signs.containsKey(id)) signs.get(id).online = v.equals("1");
			if (f.equals("playTime") && signs.containsKey(id)) signs.get(id).playTime = Integer.parseInt(v);
			if (f.equals("online") && shotApps.containsKey(id)) shotApps.get(id).online = v.equals("1");
			return "ok";
		}
		if (u == null) return "no such user";
		switch (cmd) {
		case "user":
			return Json.write(o("uid", u.uid, "device", u.device, "nickName", u.nick, "avatar", u.avatar, "balance", money(u.balance),
					"totalMoney", money(income(u, false)), "todayMoney", money(income(u, true)), "isCanCode", u.isCanCode,
					"inTask", inTask(u), "phone", u.phone, "wechat", u.wechat, "msgNum", unread(u), "orders", orders(u),
					"level", level(u), "claimed", new ArrayList<>(u.claimed), "trialsDone", new ArrayList<>(u.trialsDone), "shots", u.shots,
					"progress", u.progress, "apps", u.apps.size(), "push", u.push));
		case "setUser":
			String f = q.get("field"), v = q.getOrDefault("value", "");
			if (f.equals("balance")) log(u, "other", new BigDecimal(v).movePointRight(2).longValueExact() - u.balance, "余额调整", "系统");
			if (f.equals("isCanCode")) u.isCanCode = Integer.parseInt(v);
			if (f.equals("wechat")) u.wechat = v;
			if (f.equals("phone")) u.phone = v;
			if (f.equals("nickName")) u.nick = v;
			return "ok";
		case "orders": // settle every pending order: 1 paid, 98 failed, 99 cancelled (both refunded)
			int st = Integer.parseInt(q.get("status"));
			for (Order r : u.orders) {
				if (r.status != 0) continue;
				r.status = st;
				if (st != 1) log(u, "cash", r.money, "提现退回", r.title);
				msg(u, st == 1 ? "提现已到账" : "提现失败", r.title + (st == 1 ? "已到账，请注意查收。" : "未成功，金额已退回余额。"), 0);
			}
			return "ok";
		case "review": // a submitted screenshot passes (paid, done) or fails (can be done again)
			String jt = q.get("jtTaskId");
			if (u.shots.getOrDefault(jt, 0) != 1) return "not under review";
			boolean pass = !"0".equals(q.get("pass"));
			u.shots.put(jt, pass ? 2 : 0);
			for (ShotApp a : shotApps.values())
				for (Shot s : a.subs)
					if (pass && s.id.equals(jt)) log(u, "task", s.amount, "截图奖励", a.name);
			msg(u, pass ? "截图审核通过" : "截图审核未通过", pass ? "奖励已发放到余额。" : "请按要求重新截图提交。", 0);
			return "ok";
		case "message":
			msg(u, q.getOrDefault("title", ""), q.getOrDefault("content", ""), 0);
			return "ok";
		}
		return "unknown command " + cmd;
	}

	// ---------------------------------------------------------------- helpers

	static Map<String, Object> ok(Object data) {
		return o("status", 1, "msg", "ok", "data", data);
	}

	static Map<String, Object> fail(int status, String msg) {
		return o("status", status, "msg", msg);
	}

	private Map<String, Object> inTask(User u) {
		return u.inTask == null ? null : o("type", u.inTask[0], "id", u.inTask[1]);
	}

	private static Map<String, Object> page(List<Object> all, int page, int size) {
		return o("page", page, "totalPage", Math.max(1, (all.size() + size - 1) / size), "total", all.size(),
				"list", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
	}

	private static int num(Map<String, String> p, String k) {
		return Integer.parseInt(p.get(k).trim());
	}

	private static int num(String s) {
		return Integer.parseInt(s);
	}

	static String img(String name) {
		return FILES + "/files/img/" + name + ".png";
	}

	private static String icon(int id) {
		return img("icon_" + id);
	}

	static String apk(String pkg, String version) {
		return FILES + "/files/apk/" + pkg + "_" + version + ".apk";
	}

	String label(String pkg) {
		for (Trial t : trials.values())
			if (t.pkg.equals(pkg)) return t.name;
		for (Sign s : signs.values())
			if (s.pkg.equals(pkg)) return s.name;
		for (ShotApp a : shotApps.values())
			if (a.pkg.equals(pkg)) return a.name;
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	static String money(long cents) {
		return BigDecimal.valueOf(cents, 2).toPlainString();
	}

	static BigDecimal dec(long cents) {
		return BigDecimal.valueOf(cents, 2).stripTrailingZeros();
	}

	/** Called in this class, so that under Robolectric the stand-in reads the same clock as the app. */
	static long now() {
		return System.currentTimeMillis();
	}

	static long day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate().toEpochDay();
	}

	static long today() {
		return day(now());
	}

	static String time(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	private String hex(int bytes) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < bytes; i++)
			b.append(String.format("%02x", random.nextInt(256)));
		return b.toString();
	}
}
