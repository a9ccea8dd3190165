/*
 * 替代件：原后台服务无法取得，此类是替代后台的数据与业务部分。
 * 状态在内存中，由 stubs/server/data/seed.json 建立（日期按“距今天数”换算），每次写操作都会改变它；
 * 占位图片（纯色 PNG）在建立状态时用代码生成。
 */
package com.obdavex.summitplus.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 替代后台的各个服务（UserService、SummitQueryService ……）。所有方法在同一把锁下执行。
 */
public class BackendService {
	/* 种子文件：系统属性 summitplus.seed 优先，否则从当前目录、再从类所在目录逐级向上找 stubs/server/data/seed.json **/
	public static final String SEED = "stubs/server/data/seed.json";
	private static final String TOKEN_SALT = "summitplus-backend-token:";
	private static final int[] PALETTE = { 0x4A90D9, 0xE67E22, 0x27AE60, 0x8E44AD, 0xC0392B, 0x16A085, 0x2C3E50, 0xD35400 };

	/* 请求失败：HTTP 状态码 + 应用认识的错误码 **/
	public static class ApiException extends Exception {
		private static final long serialVersionUID = 1L;
		final int status;
		final int code;

		ApiException(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private final SecureRandom random = new SecureRandom();

	// 实体：编号 → 对象（字段与接口返回的字段同名）
	private Map<Integer, JSONObject> users, summits, rooms, sessions, speakers, sponsors, documents, questions, answers, papers;
	// 关系：用户 → 已加入的峰会 / 我的议程 / 已签到的会议；问题、回复 → 点赞的用户
	private Map<Integer, Set<Integer>> joined, agenda, checkins, questionVotes, answerVotes;
	// 问卷答案：用户 → (题目 → "A,C")
	private Map<Integer, Map<Integer, String>> paperAnswers;
	// 文件：名称 → 内容
	private Map<String, byte[]> files;
	// 短信：手机号 → 最近一条短信
	private Map<String, String> smsOutbox;
	private int nextUser, nextQuestion, nextAnswer, uploadCount;

	public BackendService() {
		reset();
	}

	/**
	 * 按种子数据重建全部状态
	 */
	public synchronized void reset() {
		try {
			load(new JSONObject(readSeed()));
		} catch (Exception e) {
			throw new IllegalStateException("无法读取种子数据 " + SEED, e);
		}
	}

	private static String readSeed() throws IOException {
		String path = System.getProperty("summitplus.seed");
		if (path != null) {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		}
		List<File> starts = new ArrayList<File>();
		starts.add(new File("").getAbsoluteFile());
		try {
			starts.add(new File(BackendService.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception ignored) {
		}
		for (File start : starts) {
			for (File dir = start; dir != null; dir = dir.getParentFile()) {
				File file = new File(dir, SEED);
				if (file.isFile()) {
					return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				}
			}
		}
		InputStream in = BackendService.class.getResourceAsStream("/seed.json");
		if (in == null) {
			throw new IOException(SEED + " 不存在");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private void load(JSONObject seed) throws Exception {
		users = index(seed, "users", "useruid");
		summits = index(seed, "summits", "summituid");
		rooms = index(seed, "rooms", "roomuid");
		sessions = index(seed, "sessions", "sessionuid");
		speakers = index(seed, "speakers", "speakeruid");
		sponsors = index(seed, "sponsors", "sponsoruid");
		documents = index(seed, "documents", "docuid");
		questions = index(seed, "questions", "questionuid");
		papers = index(seed, "papers", "paperuid");
		answers = new LinkedHashMap<Integer, JSONObject>();
		joined = new HashMap<Integer, Set<Integer>>();
		agenda = new HashMap<Integer, Set<Integer>>();
		checkins = new HashMap<Integer, Set<Integer>>();
		questionVotes = new HashMap<Integer, Set<Integer>>();
		answerVotes = new HashMap<Integer, Set<Integer>>();
		paperAnswers = new HashMap<Integer, Map<Integer, String>>();
		files = new HashMap<String, byte[]>();
		smsOutbox = new HashMap<String, String>();
		uploadCount = 0;
		long now = System.currentTimeMillis();

		for (JSONObject user : users.values()) {
			int uid = user.getInt("useruid");
			user.put("passwordhash", md5(user.getString("password")));
			user.remove("password");
			joined.put(uid, ints(user.optJSONArray("summits")));
			agenda.put(uid, ints(user.optJSONArray("agenda")));
			checkins.put(uid, ints(user.optJSONArray("checkins")));
			user.put("logofile", image("user" + uid + "_logo.png", 96, 96, user, uid));
		}
		for (JSONObject summit : summits.values()) {
			int id = summit.getInt("summituid");
			summit.put("begindate", day(summit.getInt("begin")) + 8L * 3600000L + 30L * 60000L);
			summit.put("enddate", day(summit.getInt("end")) + 18L * 3600000L);
			summit.put("logofile", image("summit" + id + "_logo.png", 120, 120, summit, id));
			summit.put("bannerfile", image("summit" + id + "_banner.png", 640, 240, summit, id + 3));
		}
		for (JSONObject session : sessions.values()) {
			JSONObject summit = summits.get(session.getInt("summituid"));
			if (session.optBoolean("live")) {
				// 正在进行的会议：今天，当前整点前一小时开始，一个半小时后结束
				int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				session.put("sessiondate", day(0));
				session.put("begintime", String.format("%02d:00", Math.max(hour - 1, 0)));
				session.put("endtime", hour >= 23 ? "23:59" : String.format("%02d:30", hour + 1));
			} else {
				session.put("sessiondate", day(summit.getInt("begin") + session.getInt("day")));
			}
		}
		for (JSONObject speaker : speakers.values()) {
			int id = speaker.getInt("speakeruid");
			if (!speaker.optBoolean("nologo")) {
				speaker.put("logofile", image("speaker" + id + ".png", 96, 96, speaker, id));
			}
		}
		for (JSONObject sponsor : sponsors.values()) {
			int id = sponsor.getInt("sponsoruid");
			if (!sponsor.optBoolean("nologo")) {
				sponsor.put("logofile", image("sponsor" + id + ".png", 120, 120, sponsor, id));
			}
		}
		for (JSONObject document : documents.values()) {
			String filename = document.getString("filename");
			String file = "doc" + document.getInt("docuid") + (filename.lastIndexOf('.') >= 0 ? filename.substring(filename.lastIndexOf('.')) : ".txt");
			files.put(file, document.getString("content").getBytes(StandardCharsets.UTF_8));
			document.put("file", file);
			document.remove("content");
		}
		for (JSONObject question : questions.values()) {
			question.put("createdate", now - question.optLong("minutesago") * 60000L);
			questionVotes.put(question.getInt("questionuid"), ints(question.optJSONArray("votes")));
			JSONArray replies = question.optJSONArray("replies");
			for (int i = 0; replies != null && i < replies.length(); i++) {
				JSONObject answer = replies.getJSONObject(i);
				answer.put("questionuid", question.getInt("questionuid"));
				answer.put("createdate", now - answer.optLong("minutesago") * 60000L);
				answers.put(answer.getInt("answeruid"), answer);
				answerVotes.put(answer.getInt("answeruid"), ints(answer.optJSONArray("votes")));
			}
			question.remove("replies");
		}
		for (JSONObject paper : papers.values()) {
			JSONObject given = paper.optJSONObject("answers");
			if (given != null) {
				for (Iterator<String> it = given.keys(); it.hasNext();) {
					String uid = it.next();
					JSONObject topics = given.getJSONObject(uid);
					for (Iterator<String> t = topics.keys(); t.hasNext();) {
						String topicuid = t.next();
						answersOf(Integer.parseInt(uid)).put(Integer.parseInt(topicuid), topics.getString(topicuid));
					}
				}
			}
			paper.remove("answers");
		}
		nextUser = max(users) + 1;
		nextQuestion = max(questions) + 1;
		nextAnswer = max(answers) + 1;
	}

	// ----------------------------------- 分发 -----------------------------------

	/**
	 * 一次接口调用：arguments 为按顺序的 arguments[] 值（已解码）。JSON 对象参数合并为 params，
	 * 其余为位置参数（getUserProfile 的 useruid、token）
	 */
	synchronized BackendServer.Reply call(String service, String method, List<String> arguments, String base) throws Exception {
		JSONObject params = new JSONObject();
		List<String> positional = new ArrayList<String>();
		for (String argument : arguments) {
			if (argument.trim().startsWith("{")) {
				JSONObject object;
				try {
					object = new JSONObject(argument.trim());
				} catch (Exception e) {
					throw error(1000, "参数不是合法的 JSON");
				}
				for (Iterator<String> it = object.keys(); it.hasNext();) {
					String key = it.next();
					params.put(key, object.get(key));
				}
			} else {
				positional.add(argument);
			}
		}
		switch (service + "." + method) {
		case "UserService.userLogin":
			return userLogin(params, base);
		case "UserQueryService.getUserProfile":
			if (positional.size() >= 2) {
				params.put("useruid", positional.get(0));
				params.put("token", positional.get(1));
			}
			return BackendServer.Reply.json(profile(auth(params, true), base, true).toString());
		case "UserService.userRegister":
			return userRegister(params);
		case "UserService.forgetPW":
			return forgetPW(params);
		case "UserService.userPWModify":
			return userPWModify(params);
		case "UserService.userProfileModify":
			return userProfileModify(params);
		case "UserQueryService.checkTelephoneExist":
			return BackendServer.Reply.text(String.valueOf(findUser(required(params, "telephone")) != null));
		case "UserService.sendSMSConfirmCode":
			return sendSMSConfirmCode(params);
		case "SummitQueryService.getSummitList":
			return summitList(auth(params, false), false, base);
		case "SummitQueryService.getMySummitList":
			return summitList(auth(params, true), true, base);
		case "SummitQueryService.getSummitDetail":
			return summitDetail(params, base);
		case "SummitService.addSummit":
			return addSummit(params);
		case "SessionQueryService.getSessionList":
			return sessionList(params);
		case "SessionQueryService.getSessionDetail":
			return sessionDetail(params, base);
		case "SessionService.setSession":
			return setSession(params);
		case "SessionService.enrollSession":
			return enrollSession(params);
		case "SpeakerQueryService.getSpeakerList":
			return speakerList(params, base);
		case "SpeakerQueryService.getSpeakerDetail":
			return speakerDetail(params, base);
		case "SponsorQueryService.getSponsorList":
			return sponsorList(params, base);
		case "SponsorQueryService.getSponsorDetail":
			return sponsorDetail(params, base);
		case "DocumentQueryService.getDocumentList":
			return documentList(params, base);
		case "AttendeeQueryService.getAttendeeList":
			return attendeeList(params, base);
		case "QuestionQueryService.getQuestionList":
			return questionList(params);
		case "QuestionQueryService.getReplyList":
			return replyList(params);
		case "QuestionService.addQuestion":
		case "QuestionService.modifyQuestion":
		case "QuestionService.deleteQuestion":
		case "QuestionService.addReply":
		case "QuestionService.modifyReply":
		case "QuestionService.deleteReply":
		case "QuestionService.setQuestionVote":
		case "QuestionService.setAnswerVote":
			return question(method, params);
		case "QuestionaireQueryService.getPaperList":
			return paperList(params);
		case "QuestionaireService.setPaper":
			return setPaper(params);
		default:
			throw new ApiException(404, 9999, "未知的服务或方法: " + service + "." + method);
		}
	}

	// ----------------------------------- 用户 -----------------------------------

	private BackendServer.Reply userLogin(JSONObject params, String base) throws Exception {
		String account = required(params, "loginaccount");
		String password = required(params, "password");
		JSONObject user = findUser(account);
		if (user == null) {
			throw error(1002, "用户不存在");
		}
		if (!md5(password).equals(user.getString("passwordhash"))) {
			throw error(1001, "用户名或密码错误");
		}
		JSONObject reply = new JSONObject();
		reply.put("useruid", user.getInt("useruid"));
		reply.put("token", token(user));
		reply.put("logo", url(base, user.getString("logofile")));
		return BackendServer.Reply.json(reply.toString());
	}

	private BackendServer.Reply userRegister(JSONObject params) throws Exception {
		String telephone = telephone(required(params, "telephone"));
		String password = required(params, "passwordhash");
		if (findUser(telephone) != null) {
			throw error(1003, "用户已存在");
		}
		if (password.length() < 6) {
			throw error(1000, "密码至少6位");
		}
		int uid = nextUser++;
		JSONObject user = new JSONObject();
		user.put("useruid", uid);
		user.put("telephone", telephone);
		user.put("passwordhash", md5(password));
		user.put("qq", 0);
		user.put("logofile", image("user" + uid + "_logo.png", 96, 96, user, uid));
		users.put(uid, user);
		joined.put(uid, new TreeSet<Integer>());
		agenda.put(uid, new TreeSet<Integer>());
		checkins.put(uid, new TreeSet<Integer>());
		return BackendServer.Reply.json("{}");
	}

	/* 忘记密码：重置为随机的6位新密码，用短信发给用户 **/
	private BackendServer.Reply forgetPW(JSONObject params) throws Exception {
		String telephone = telephone(required(params, "telephone"));
		JSONObject user = findUser(telephone);
		if (user == null) {
			throw error(1002, "用户不存在");
		}
		String password = code();
		user.put("passwordhash", md5(password));
		smsOutbox.put(telephone, "您的新密码为" + password + "，请登录后及时修改。");
		return BackendServer.Reply.json("{}");
	}

	/* 修改密码：oldpassword 须与当前密码一致，newpassword 为新密码（键名同 string_user_columns[14]、[15]） **/
	private BackendServer.Reply userPWModify(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		String oldPassword = str(params, "oldpassword");
		String newPassword = str(params, "newpassword");
		if (oldPassword == null || newPassword == null) {
			throw error(1000, "缺少旧密码或新密码");
		}
		if (!md5(oldPassword).equals(user.getString("passwordhash"))) {
			throw error(1004, "旧密码错误");
		}
		if (newPassword.length() < 6) {
			throw error(1000, "新密码至少6位");
		}
		// 新密码使旧 token 失效
		user.put("passwordhash", md5(newPassword));
		return BackendServer.Reply.json("{}");
	}

	/* 修改资料：头像只由上传接口修改，密码只由修改密码接口修改 **/
	private BackendServer.Reply userProfileModify(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		if (!params.isNull("telephone")) {
			String telephone = telephone(params.getString("telephone"));
			JSONObject other = findUser(telephone);
			if (other != null && other != user) {
				throw error(1003, "该手机号已被使用");
			}
			user.put("telephone", telephone);
		}
		for (String key : new String[] { "company", "email", "firstname", "lastname", "introduction", "jobtitle", "website", "wechat" }) {
			if (params.has(key)) {
				user.put(key, str(params, key));
			}
		}
		if (params.has("qq")) {
			user.put("qq", params.optLong("qq", 0));
		}
		return BackendServer.Reply.json("{}");
	}

	/* 发送验证码：生成6位随机数，记入短信，并作为应答内容返回 **/
	private BackendServer.Reply sendSMSConfirmCode(JSONObject params) throws Exception {
		String telephone = telephone(required(params, "telephone"));
		String code = code();
		smsOutbox.put(telephone, "您的验证码为" + code + "，5分钟内有效。");
		return BackendServer.Reply.text("\"" + code + "\"");
	}

	synchronized BackendServer.Reply uploadLogo(String useruid, String token, String action, byte[] image, String base) throws Exception {
		JSONObject params = new JSONObject();
		if (useruid != null && token != null) {
			params.put("useruid", useruid.trim());
			params.put("token", token.trim());
		}
		JSONObject user = auth(params, true);
		if (!"USERLOGO".equals(action == null ? null : action.trim())) {
			throw error(1000, "action 只支持 USERLOGO");
		}
		if (image == null || image.length == 0) {
			throw error(5002, "没有收到图片");
		}
		String name = "user" + user.getInt("useruid") + "_logo_" + (++uploadCount) + (isJpeg(image) ? ".jpg" : ".png");
		files.put(name, image);
		user.put("logofile", name);
		JSONObject reply = new JSONObject();
		reply.put("logo", url(base, name));
		return BackendServer.Reply.json(reply.toString());
	}

	synchronized BackendServer.Reply file(String name) throws Exception {
		byte[] bytes = name == null ? null : files.get(name);
		if (bytes == null) {
			throw new ApiException(404, 2011, "文件不存在");
		}
		String type = name.endsWith(".txt") ? "text/plain;charset=UTF-8"
				: isJpeg(bytes) ? "image/jpeg" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
		return new BackendServer.Reply(200, type, bytes);
	}

	synchronized String lastSms(String telephone) {
		return smsOutbox.get(telephone);
	}

	private JSONObject profile(JSONObject user, String base, boolean own) throws Exception {
		JSONObject reply = copy(user, "useruid", "qq", "email", "firstname", "lastname", "jobtitle", "telephone", "company",
				"introduction", "website", "wechat");
		reply.put("logo", url(base, user.getString("logofile")));
		if (own) {
			reply.put("passwordhash", user.getString("passwordhash"));
			reply.put("token", token(user));
		}
		return reply;
	}

	// ----------------------------------- 峰会 -----------------------------------

	private BackendServer.Reply summitList(JSONObject user, boolean mine, String base) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>(summits.values());
		Collections.sort(list, (a, b) -> Long.compare(b.optLong("begindate"), a.optLong("begindate")));
		JSONArray array = new JSONArray();
		for (JSONObject summit : list) {
			if (!mine || joinedOf(user).contains(summit.getInt("summituid"))) {
				array.put(summit(summit, user, base, false));
			}
		}
		return list(array);
	}

	private BackendServer.Reply summitDetail(JSONObject params, String base) throws Exception {
		JSONObject user = auth(params, false);
		return BackendServer.Reply.json(summit(summit(params), user, base, true).toString());
	}

	private JSONObject summit(JSONObject summit, JSONObject user, String base, boolean detail) throws Exception {
		JSONObject reply = copy(summit, "summituid", "name", "organizer", "begindate", "enddate");
		reply.put("banner", url(base, summit.getString("bannerfile")));
		reply.put("logo", url(base, summit.getString("logofile")));
		reply.put("placename", summit.getJSONObject("place").getString("name"));
		reply.put("isjoined", joinedOf(user).contains(summit.getInt("summituid")));
		if (detail) {
			reply.put("description", str(summit, "description"));
			reply.put("province", str(summit, "province"));
			reply.put("place", copy(summit.getJSONObject("place"), "placeuid", "name", "longitude", "latitude", "country",
					"address", "contact", "contactinfo"));
		}
		return reply;
	}

	private BackendServer.Reply addSummit(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		String code = required(params, "summitcode").trim();
		for (JSONObject summit : summits.values()) {
			if (summit.getString("summitcode").equalsIgnoreCase(code)) {
				if (!joinedOf(user).add(summit.getInt("summituid"))) {
					throw error(2002, "已加入该峰会");
				}
				return BackendServer.Reply.text(summit.getString("name"));
			}
		}
		throw error(2001, "峰会码错误");
	}

	// ----------------------------------- 会议 -----------------------------------

	private BackendServer.Reply sessionList(JSONObject params) throws Exception {
		JSONObject user = auth(params, false);
		int summituid = summit(params).getInt("summituid");
		JSONArray array = new JSONArray();
		for (JSONObject session : sortedSessions()) {
			if (session.getInt("summituid") == summituid) {
				array.put(session(session, user));
			}
		}
		return list(array);
	}

	private BackendServer.Reply sessionDetail(JSONObject params, String base) throws Exception {
		JSONObject user = auth(params, false);
		JSONObject session = sessions.get(params.optInt("sessionuid", -1));
		if (session == null) {
			throw error(2004, "会议不存在");
		}
		JSONObject reply = session(session, user);
		reply.put("maxcapacity", session.getInt("maxcapacity"));
		reply.put("description", str(session, "description"));
		JSONArray roomlist = new JSONArray();
		for (int roomuid : ints(session.optJSONArray("rooms"))) {
			roomlist.put(copy(rooms.get(roomuid), "roomuid", "name", "maxcapacity", "place"));
		}
		reply.put("roomlist", roomlist);
		JSONArray speakerlist = new JSONArray();
		for (int speakeruid : ints(session.optJSONArray("speakers"))) {
			speakerlist.put(speaker(speakers.get(speakeruid), base));
		}
		reply.put("speakerlist", speakerlist);
		// 每份资料一项：文件名 → 下载地址
		JSONArray documentlist = new JSONArray();
		for (JSONObject document : documents.values()) {
			if (document.optInt("sessionuid") == session.getInt("sessionuid")) {
				documentlist.put(new JSONObject().put(document.getString("filename"), url(base, document.getString("file"))));
			}
		}
		reply.put("documentlist", documentlist);
		return BackendServer.Reply.json(reply.toString());
	}

	private JSONObject session(JSONObject session, JSONObject user) throws Exception {
		JSONObject reply = copy(session, "sessionuid", "subject", "sessiondate", "begintime", "endtime");
		StringBuilder placename = new StringBuilder();
		for (int roomuid : ints(session.optJSONArray("rooms"))) {
			placename.append(placename.length() > 0 ? "、" : "").append(rooms.get(roomuid).getString("name"));
		}
		reply.put("placename", placename.toString());
		reply.put("ischecked", user != null && agenda.get(user.getInt("useruid")).contains(session.getInt("sessionuid")));
		return reply;
	}

	private List<JSONObject> sortedSessions() {
		List<JSONObject> list = new ArrayList<JSONObject>(sessions.values());
		Collections.sort(list, (a, b) -> {
			int i = Long.compare(a.optLong("sessiondate"), b.optLong("sessiondate"));
			return i != 0 ? i : a.optString("begintime").compareTo(b.optString("begintime"));
		});
		return list;
	}

	/* 加入/移出我的议程：enable 1 加入，0 移出 **/
	private BackendServer.Reply setSession(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		JSONObject session = sessions.get(params.optInt("sessionuid", -1));
		if (session == null) {
			throw error(2004, "会议不存在");
		}
		if (enable(params)) {
			agenda.get(user.getInt("useruid")).add(session.getInt("sessionuid"));
		} else {
			agenda.get(user.getInt("useruid")).remove(session.getInt("sessionuid"));
		}
		return BackendServer.Reply.json("{}");
	}

	/* 扫码签到：sessiontoken 对应一场会议，须已加入其峰会 **/
	private BackendServer.Reply enrollSession(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		String token = required(params, "sessiontoken").trim();
		for (JSONObject session : sessions.values()) {
			if (session.getString("sessiontoken").equals(token)) {
				int sessionuid = session.getInt("sessionuid");
				requireJoined(user, session.getInt("summituid"));
				if (checkinsOf(user).contains(sessionuid)) {
					throw error(2006, "已签到");
				}
				int count = 0;
				for (Set<Integer> set : checkins.values()) {
					count += set.contains(sessionuid) ? 1 : 0;
				}
				if (count >= session.getInt("maxcapacity")) {
					throw error(2005, "会议已满");
				}
				checkinsOf(user).add(sessionuid);
				return BackendServer.Reply.json("{}");
			}
		}
		throw error(2007, "签到码无效");
	}

	// ----------------------------------- 讲者、赞助商、资料、参会者 -----------------------------------

	private BackendServer.Reply speakerList(JSONObject params, String base) throws Exception {
		auth(params, false);
		int summituid = summit(params).getInt("summituid");
		JSONArray array = new JSONArray();
		for (JSONObject speaker : speakers.values()) {
			if (speaker.getInt("summituid") == summituid) {
				array.put(speaker(speaker, base));
			}
		}
		return list(array);
	}

	private BackendServer.Reply speakerDetail(JSONObject params, String base) throws Exception {
		JSONObject user = auth(params, false);
		JSONObject speaker = speakers.get(params.optInt("speakeruid", -1));
		if (speaker == null) {
			throw error(2008, "讲者不存在");
		}
		JSONObject reply = speaker(speaker, base);
		reply.put("introduction", str(speaker, "introduction"));
		JSONArray sessionlist = new JSONArray();
		for (JSONObject session : sortedSessions()) {
			if (ints(session.optJSONArray("speakers")).contains(speaker.getInt("speakeruid"))) {
				sessionlist.put(session(session, user));
			}
		}
		reply.put("sessionlist", sessionlist);
		return BackendServer.Reply.json(reply.toString());
	}

	private JSONObject speaker(JSONObject speaker, String base) throws Exception {
		JSONObject reply = copy(speaker, "speakeruid", "lastname", "firstname", "company", "jobtitle");
		if (speaker.has("logofile")) {
			reply.put("logo", url(base, speaker.getString("logofile")));
		}
		return reply;
	}

	private BackendServer.Reply sponsorList(JSONObject params, String base) throws Exception {
		auth(params, false);
		int summituid = summit(params).getInt("summituid");
		JSONArray array = new JSONArray();
		for (JSONObject sponsor : sponsors.values()) {
			if (sponsor.getInt("summituid") == summituid) {
				JSONObject reply = copy(sponsor, "sponsoruid", "name", "description");
				if (sponsor.has("logofile")) {
					reply.put("logo", url(base, sponsor.getString("logofile")));
				}
				array.put(reply);
			}
		}
		return list(array);
	}

	private BackendServer.Reply sponsorDetail(JSONObject params, String base) throws Exception {
		JSONObject sponsor = sponsors.get(params.optInt("sponsoruid", -1));
		if (sponsor == null) {
			throw error(2009, "赞助商不存在");
		}
		JSONObject reply = copy(sponsor, "sponsoruid", "name", "description", "url", "email", "telephone", "address", "contact");
		if (sponsor.has("logofile")) {
			reply.put("logo", url(base, sponsor.getString("logofile")));
		}
		return BackendServer.Reply.json(reply.toString());
	}

	private BackendServer.Reply documentList(JSONObject params, String base) throws Exception {
		JSONObject user = auth(params, true);
		int summituid = summit(params).getInt("summituid");
		requireJoined(user, summituid);
		JSONArray array = new JSONArray();
		for (JSONObject document : documents.values()) {
			if (document.getInt("summituid") == summituid) {
				JSONObject reply = copy(document, "docuid", "sessionuid", "documentuid", "filename");
				reply.put("docurl", url(base, document.getString("file")));
				array.put(reply);
			}
		}
		return list(array);
	}

	/* 参会者：已加入该峰会的用户；status 1 表示已在该峰会签到过 **/
	private BackendServer.Reply attendeeList(JSONObject params, String base) throws Exception {
		JSONObject user = auth(params, true);
		int summituid = summit(params).getInt("summituid");
		requireJoined(user, summituid);
		JSONArray array = new JSONArray();
		for (JSONObject attendee : users.values()) {
			if (joinedOf(attendee).contains(summituid)) {
				JSONObject reply = profile(attendee, base, false);
				int status = 0;
				for (int sessionuid : checkinsOf(attendee)) {
					status = sessions.get(sessionuid).getInt("summituid") == summituid ? 1 : status;
				}
				reply.put("status", status);
				array.put(reply);
			}
		}
		return list(array);
	}

	// ----------------------------------- 问答 -----------------------------------

	private BackendServer.Reply questionList(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		int summituid = summit(params).getInt("summituid");
		requireJoined(user, summituid);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject question : questions.values()) {
			if (question.getInt("summituid") == summituid) {
				list.add(question);
			}
		}
		Collections.sort(list, (a, b) -> Long.compare(b.optLong("createdate"), a.optLong("createdate")));
		JSONArray array = new JSONArray();
		for (JSONObject question : list) {
			int questionuid = question.getInt("questionuid");
			JSONObject reply = copy(question, "questionuid", "summituid", "useruid", "content", "createdate");
			names(reply, question.getInt("useruid"));
			reply.put("voteamount", questionVotes.get(questionuid).size());
			reply.put("isvoted", questionVotes.get(questionuid).contains(user.getInt("useruid")));
			int replyamount = 0;
			for (JSONObject answer : answers.values()) {
				replyamount += answer.getInt("questionuid") == questionuid ? 1 : 0;
			}
			reply.put("replyamount", replyamount);
			array.put(reply);
		}
		return list(array);
	}

	private BackendServer.Reply replyList(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		JSONObject question = question(params, user);
		JSONArray array = new JSONArray();
		for (JSONObject answer : answers.values()) {
			if (answer.getInt("questionuid") == question.getInt("questionuid")) {
				int answeruid = answer.getInt("answeruid");
				JSONObject reply = copy(answer, "answeruid", "questionuid", "useruid", "content", "createdate");
				names(reply, answer.getInt("useruid"));
				reply.put("voteamount", answerVotes.get(answeruid).size());
				reply.put("isvoted", answerVotes.get(answeruid).contains(user.getInt("useruid")));
				array.put(reply);
			}
		}
		return list(array);
	}

	/* 问答的增、改、删与点赞；只能改删自己的问题和回复 **/
	private BackendServer.Reply question(String method, JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		int uid = user.getInt("useruid");
		long date = params.optLong("date", 0L) > 0 ? params.optLong("date") : System.currentTimeMillis();
		if (method.equals("addQuestion")) {
			requireJoined(user, summit(params).getInt("summituid"));
			JSONObject question = new JSONObject();
			question.put("questionuid", nextQuestion);
			question.put("summituid", params.getInt("summituid"));
			question.put("useruid", uid);
			question.put("content", content(params));
			question.put("createdate", date);
			questions.put(nextQuestion, question);
			questionVotes.put(nextQuestion++, new TreeSet<Integer>());
		} else if (method.equals("addReply")) {
			JSONObject question = question(params, user);
			JSONObject answer = new JSONObject();
			answer.put("answeruid", nextAnswer);
			answer.put("questionuid", question.getInt("questionuid"));
			answer.put("useruid", uid);
			answer.put("content", content(params));
			answer.put("createdate", date);
			answers.put(nextAnswer, answer);
			answerVotes.put(nextAnswer++, new TreeSet<Integer>());
		} else if (method.equals("setQuestionVote")) {
			Set<Integer> votes = questionVotes.get(question(params, user).getInt("questionuid"));
			if (enable(params)) {
				votes.add(uid);
			} else {
				votes.remove(uid);
			}
		} else if (method.equals("setAnswerVote")) {
			Set<Integer> votes = answerVotes.get(answer(params, user).getInt("answeruid"));
			if (enable(params)) {
				votes.add(uid);
			} else {
				votes.remove(uid);
			}
		} else {
			boolean isQuestion = method.endsWith("Question");
			JSONObject target = isQuestion ? question(params, user) : answer(params, user);
			if (target.getInt("useruid") != uid) {
				throw error(1000, "只能修改或删除自己的内容");
			}
			if (method.startsWith("modify")) {
				target.put("content", content(params));
			} else if (isQuestion) {
				int questionuid = target.getInt("questionuid");
				questions.remove(questionuid);
				questionVotes.remove(questionuid);
				for (Iterator<JSONObject> it = answers.values().iterator(); it.hasNext();) {
					JSONObject answer = it.next();
					if (answer.getInt("questionuid") == questionuid) {
						answerVotes.remove(answer.getInt("answeruid"));
						it.remove();
					}
				}
			} else {
				answers.remove(target.getInt("answeruid"));
				answerVotes.remove(target.getInt("answeruid"));
			}
		}
		return BackendServer.Reply.json("{}");
	}

	private JSONObject question(JSONObject params, JSONObject user) throws Exception {
		JSONObject question = questions.get(params.optInt("questionuid", -1));
		if (question == null) {
			throw error(2016, "问题不存在");
		}
		requireJoined(user, question.getInt("summituid"));
		return question;
	}

	private JSONObject answer(JSONObject params, JSONObject user) throws Exception {
		JSONObject answer = answers.get(params.optInt("answeruid", -1));
		if (answer == null) {
			throw error(2018, "回复不存在");
		}
		requireJoined(user, questions.get(answer.getInt("questionuid")).getInt("summituid"));
		return answer;
	}

	/* 提问人、回复人的姓名取自其当前资料 **/
	private void names(JSONObject reply, int useruid) throws Exception {
		JSONObject user = users.get(useruid);
		if (user != null) {
			reply.put("userlastname", str(user, "lastname"));
			reply.put("userfirstname", str(user, "firstname"));
		}
	}

	private static String content(JSONObject params) throws Exception {
		String content = str(params, "content");
		if (content == null || content.trim().isEmpty()) {
			throw error(1000, "内容不能为空");
		}
		return content;
	}

	// ----------------------------------- 问卷 -----------------------------------

	private BackendServer.Reply paperList(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		int summituid = summit(params).getInt("summituid");
		requireJoined(user, summituid);
		Map<Integer, String> given = answersOf(user.getInt("useruid"));
		JSONArray array = new JSONArray();
		for (JSONObject paper : papers.values()) {
			if (paper.getInt("summituid") != summituid) {
				continue;
			}
			JSONObject reply = copy(paper, "paperuid", "name", "summituid");
			JSONArray topiclist = new JSONArray();
			JSONArray topics = paper.getJSONArray("topiclist");
			for (int i = 0; i < topics.length(); i++) {
				JSONObject topic = topics.getJSONObject(i);
				JSONObject topicReply = copy(topic, "topicuid", "type", "description");
				topicReply.put("paperuid", paper.getInt("paperuid"));
				topicReply.put("answeredoptionprefix", given.get(topic.getInt("topicuid")));
				JSONArray optionlist = new JSONArray();
				JSONArray options = topic.getJSONArray("optionlist");
				for (int j = 0; j < options.length(); j++) {
					JSONObject option = copy(options.getJSONObject(j), "optionuid", "prefix", "description");
					option.put("topicuid", topic.getInt("topicuid"));
					optionlist.put(option);
				}
				topicReply.put("optionlist", optionlist);
				topiclist.put(topicReply);
			}
			reply.put("topiclist", topiclist);
			array.put(reply);
		}
		return list(array);
	}

	/* 提交问卷：每题都要作答，单选（type 0）只能一个选项，选项须属于该题；每人每份问卷提交一次 **/
	private BackendServer.Reply setPaper(JSONObject params) throws Exception {
		JSONObject user = auth(params, true);
		JSONObject paper = papers.get(params.optInt("paperuid", -1));
		if (paper == null) {
			throw error(3001, "问卷不存在");
		}
		requireJoined(user, paper.getInt("summituid"));
		Map<Integer, String> given = answersOf(user.getInt("useruid"));
		Map<Integer, String> submitted = new HashMap<Integer, String>();
		JSONArray topiclist = params.optJSONArray("topiclist");
		for (int i = 0; topiclist != null && i < topiclist.length(); i++) {
			JSONObject topic = topiclist.getJSONObject(i);
			submitted.put(topic.optInt("topicuid", -1), str(topic, "answeredoptionprefix"));
		}
		JSONArray topics = paper.getJSONArray("topiclist");
		Map<Integer, String> accepted = new HashMap<Integer, String>();
		for (int i = 0; i < topics.length(); i++) {
			JSONObject topic = topics.getJSONObject(i);
			int topicuid = topic.getInt("topicuid");
			if (given.containsKey(topicuid)) {
				throw error(3002, "问卷已提交");
			}
			Set<String> prefixes = new TreeSet<String>();
			JSONArray options = topic.getJSONArray("optionlist");
			for (int j = 0; j < options.length(); j++) {
				prefixes.add(options.getJSONObject(j).getString("prefix"));
			}
			String answer = submitted.get(topicuid);
			Set<String> chosen = new LinkedHashSet<String>();
			for (String prefix : answer == null ? new String[0] : answer.split(",")) {
				if (!prefix.trim().isEmpty()) {
					chosen.add(prefix.trim());
				}
			}
			if (chosen.isEmpty() || !prefixes.containsAll(chosen) || (topic.getInt("type") == 0 && chosen.size() != 1)) {
				throw error(3003, "问卷答案不完整");
			}
			accepted.put(topicuid, String.join(",", new TreeSet<String>(chosen)));
		}
		given.putAll(accepted);
		return BackendServer.Reply.json("{}");
	}

	// ----------------------------------- 工具 -----------------------------------

	/**
	 * 校验 useruid + token。缺少时：required 为真则 1010，否则按游客处理返回 null；不符一律 1010
	 */
	private JSONObject auth(JSONObject params, boolean required) throws Exception {
		if (params.isNull("useruid") || params.isNull("token")) {
			if (required) {
				throw new ApiException(401, 1010, "请先登录");
			}
			return null;
		}
		JSONObject user = users.get(params.optInt("useruid", -1));
		if (user == null || !token(user).equals(params.optString("token"))) {
			throw new ApiException(401, 1010, "登录已失效，请重新登录");
		}
		return user;
	}

	/* token 由用户编号与密码摘要算出：重新登录得到同一个，改密码后旧的失效 **/
	private static String token(JSONObject user) throws Exception {
		return md5(TOKEN_SALT + user.getInt("useruid") + ":" + user.getString("passwordhash"));
	}

	private JSONObject summit(JSONObject params) throws Exception {
		JSONObject summit = summits.get(params.optInt("summituid", -1));
		if (summit == null) {
			throw error(2000, "峰会不存在");
		}
		return summit;
	}

	private void requireJoined(JSONObject user, int summituid) throws Exception {
		if (!summits.containsKey(summituid)) {
			throw error(2000, "峰会不存在");
		}
		if (!joinedOf(user).contains(summituid)) {
			throw error(2003, "未加入该峰会");
		}
	}

	private Set<Integer> joinedOf(JSONObject user) throws Exception {
		return user == null ? Collections.<Integer> emptySet() : joined.get(user.getInt("useruid"));
	}

	private Set<Integer> checkinsOf(JSONObject user) throws Exception {
		return checkins.get(user.getInt("useruid"));
	}

	private Map<Integer, String> answersOf(int useruid) {
		Map<Integer, String> map = paperAnswers.get(useruid);
		if (map == null) {
			map = new HashMap<Integer, String>();
			paperAnswers.put(useruid, map);
		}
		return map;
	}

	/* 按手机号（或邮箱）找用户 **/
	private JSONObject findUser(String account) {
		for (JSONObject user : users.values()) {
			if (account.equals(user.optString("telephone")) || account.equalsIgnoreCase(user.optString("email", "-"))) {
				return user;
			}
		}
		return null;
	}

	private static String telephone(String telephone) throws Exception {
		telephone = telephone.trim();
		if (!telephone.matches("[1][3578]\\d{9}")) {
			throw error(1007, "手机号码格式错误");
		}
		return telephone;
	}

	private static boolean enable(JSONObject params) {
		Object value = params.opt("enable");
		return value instanceof Boolean ? (Boolean) value : params.optInt("enable", 0) == 1;
	}

	private String code() {
		return String.format("%06d", random.nextInt(1000000));
	}

	private static ApiException error(int code, String message) {
		return new ApiException(400, code, message);
	}

	private static String required(JSONObject params, String key) throws Exception {
		String value = str(params, key);
		if (value == null || value.trim().isEmpty()) {
			throw error(1000, "缺少参数 " + key);
		}
		return value;
	}

	private static String str(JSONObject object, String key) {
		return object.isNull(key) ? null : object.optString(key);
	}

	/* 列表应答：空列表必须正好是 "[]" **/
	private static BackendServer.Reply list(JSONArray array) {
		return BackendServer.Reply.json(array.length() == 0 ? "[]" : array.toString());
	}

	private static JSONObject copy(JSONObject source, String... keys) throws Exception {
		JSONObject target = new JSONObject();
		for (String key : keys) {
			if (!source.isNull(key)) {
				target.put(key, source.get(key));
			}
		}
		return target;
	}

	/* 文件地址以 "=<唯一文件名>" 结尾，客户端按它缓存 **/
	private static String url(String base, String file) {
		return base + BackendServer.FILE_PATH + "?name=" + file;
	}

	private static Map<Integer, JSONObject> index(JSONObject seed, String name, String key) throws Exception {
		Map<Integer, JSONObject> map = new LinkedHashMap<Integer, JSONObject>();
		JSONArray array = seed.optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			map.put(array.getJSONObject(i).getInt(key), array.getJSONObject(i));
		}
		return map;
	}

	private static Set<Integer> ints(JSONArray array) throws Exception {
		Set<Integer> set = new TreeSet<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) {
			set.add(array.getInt(i));
		}
		return set;
	}

	private static int max(Map<Integer, JSONObject> map) {
		return map.isEmpty() ? 0 : Collections.max(map.keySet());
	}

	/* 距今天 offset 天的零点（本机时区），毫秒 **/
	private static long day(int offset) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DATE, offset);
		return calendar.getTimeInMillis();
	}

	static String md5(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private static boolean isJpeg(byte[] bytes) {
		return bytes.length > 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8;
	}

	/* 生成一张纯色占位图，登记为文件并返回文件名；颜色取实体的 color（#RRGGBB），否则按编号取色 **/
	private String image(String name, int width, int height, JSONObject owner, int seq) throws Exception {
		String color = str(owner, "color");
		int rgb = color != null ? Integer.parseInt(color.replace("#", ""), 16) : PALETTE[Math.abs(seq) % PALETTE.length];
		files.put(name, png(width, height, rgb));
		return name;
	}

	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			raw.write(0); // 每行的过滤方式：无
			for (int x = 0; x < width; x++) {
				raw.write(rgb >> 16 & 0xff);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		DeflaterOutputStream deflater = new DeflaterOutputStream(idat);
		deflater.write(raw.toByteArray());
		deflater.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
