/*
 * Stand-in for the school's web API (/0baby/api_v2/*.php), which can't be had here: every endpoint
 * that the app calls, answered from a store seeded from school-data.json. Writes change the store
 * for as long as the server runs. SchoolApiServer carries the requests to it.
 */
package schoolapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolApi {

	/** The fields of a baby's file that the app shows and sends, in its order. */
	static final String[] FILE_FIELDS = { "nick", "sex", "birth", "start", "classtime", "heightbirth",
			"weightbirth", "height", "weight", "bstatus", "body", "vstatus", "slike", "parent", "pname", "tel",
			"wechat" };
	static final String[] TICKS = { "a", "b", "c", "d", "e", "f" };

	private final JsonObject data;
	private final Path files;
	private final Map<String, byte[]> uploads = new HashMap<>();
	private int uploadCount = 0;

	public SchoolApi(JsonObject seed, Path files) {
		this.data = seed;
		this.files = files;
	}

	/** Answers one call of /0baby/api_v2/; null for an endpoint that doesn't exist. */
	public synchronized JsonObject call(String endpoint, Map<String, String> form, Map<String, byte[]> upload,
			String base) {
		String id = form.getOrDefault("id", "");
		switch (endpoint) {
		case "login.php": return login(id, form.getOrDefault("pw", ""), base);
		case "logout.php": return user(id) == null ? fail("没有这个帐号") : ok("已登出");
		case "intro.php": return intro(id, base);
		case "news.php": return news(id, base);
		case "notify.php": return notify(id, base);
		case "babylist.php": return babyList(id, false, base);
		case "babylist_interact.php": return babyList(id, true, base);
		case "babyinfo_add.php": return addBaby(id, form.getOrDefault("name", ""));
		case "babyinfo_add_ok.php": return addBabyOk(form);
		case "babyinfo.php": return babyInfo(id, form.get("b_no"), base);
		case "babyinfo_modify.php": return modifyBaby(form);
		case "babyinfo_del.php": return deleteBaby(id, form.get("b_no"));
		case "pic.php": return album(id, form.get("b_no"), base);
		case "pic_upload.php": return uploadAlbum(id, form, upload.get("pic"), base);
		case "service_pic.php": return servicePics(id, base);
		case "service_pic_upload.php": return uploadServicePic(id, upload.get("pic"), base);
		case "service_pic_del.php": return deleteServicePic(id, form.getOrDefault("p_no", ""));
		case "service.php": return links(id, "service", base);
		case "know_baby.php": return links(id, "know_baby", base);
		case "know_teacher.php": return links(id, "know_teacher", base);
		case "book.php": return book(form.get("b_no"), form.getOrDefault("vol", ""), base);
		case "class.php": return classes(id, form.get("b_no"));
		case "course.php": return course(id, form.get("b_no"), form.getOrDefault("sage", ""),
				form.getOrDefault("sweek", ""));
		case "receive.php": return receive(form.getOrDefault("result", ""));
		case "course_delete.php": return deleteRecord(form);
		case "absent.php": return absent(form);
		case "behavior.php": return behavior(id, form.get("b_no"));
		case "behavior_ok_new.php": return saveTicks(id, form, "behavior", 5);
		case "perform.php": return perform(id, form.get("b_no"));
		case "perform_ok_new.php": return saveTicks(id, form, "perform", 6);
		case "interact.php": return interact(id, form.get("b_no"), form.getOrDefault("message", ""), base);
		default: return null;
		}
	}

	// ---- accounts and profiles

	private JsonObject login(String id, String pw, String base) {
		JsonObject user = user(id);
		if (user == null || !pw.equals(str(user, "pw"))) {
			return fail("帐号或密码错误");
		}
		JsonObject d = new JsonObject();
		d.addProperty("id", id);
		d.addProperty("auth", str(user, "auth"));
		d.addProperty("logo", picUrl(base, str(data.getAsJsonObject("school"), "pic")));
		// a teacher signs in as herself, a parent as the baby
		String number = user.has("t_no") ? "t_no" : "b_no";
		JsonObject owner = user.has("t_no") ? user : baby(str(user, "b_no"));
		d.addProperty(number, str(owner, number));
		d.addProperty("name", str(owner, "name"));
		d.addProperty("pic", picUrl(base, str(owner, "pic")));
		JsonObject r = ok("登入成功");
		r.add("data", d);
		return r;
	}

	private JsonObject intro(String id, String base) {
		JsonObject user = user(id);
		if (user == null) {
			return fail("请先登入");
		}
		JsonObject r = ok("");
		r.add("school", profile(data.getAsJsonObject("school"), base));
		r.add("cee", profile(data.getAsJsonObject("centre"), base));
		if (user.has("t_no")) {
			r.add("teacher", profile(user, base));
		} else {
			JsonObject baby = baby(str(user, "b_no"));
			r.add("baby", profile(baby, base));
			r.add("teacher", profile(find("teachers", "t_no", str(baby, "t_no")), base));
		}
		return r;
	}

	private JsonObject profile(JsonObject o, String base) {
		JsonObject p = new JsonObject();
		p.addProperty("name", str(o, "name"));
		p.addProperty("pic", picUrl(base, str(o, "pic")));
		for (String key : new String[] { "wechat", "tel", "email", "text" }) {
			p.addProperty(key, str(o, key));
		}
		return p;
	}

	// ---- news, notifications and pages

	private JsonObject news(String id, String base) {
		if (user(id) == null) {
			return fail("请先登入");
		}
		JsonObject r = ok("");
		r.add("news", items(data.getAsJsonArray("news"), base));
		r.add("push", items(data.getAsJsonArray("push"), base));
		return r;
	}

	/** Notifications for everyone, and those for a baby that the user may see. */
	private JsonObject notify(String id, String base) {
		if (user(id) == null) {
			return fail("请先登入");
		}
		JsonArray shown = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("notify")) {
			JsonObject n = e.getAsJsonObject();
			if (!n.has("b_no") || babyFor(id, str(n, "b_no")) != null) {
				shown.add(n);
			}
		}
		JsonObject r = ok("");
		r.add("notify", items(shown, base));
		return r;
	}

	private JsonArray items(JsonArray source, String base) {
		JsonArray out = new JsonArray();
		for (JsonElement e : source) {
			JsonObject n = e.getAsJsonObject();
			JsonObject item = new JsonObject();
			item.addProperty("date", str(n, "date"));
			item.addProperty("content", str(n, "content"));
			item.addProperty("thumb", picUrl(base, str(n, "thumb")));
			item.addProperty("text", str(n, "text"));
			if (n.has("page")) {
				item.addProperty("url", pageUrl(base, str(n, "page")));
			}
			out.add(item);
		}
		return out;
	}

	private JsonObject links(String id, String which, String base) {
		if (user(id) == null) {
			return fail("请先登入");
		}
		JsonObject url = new JsonObject();
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject(which).entrySet()) {
			url.addProperty(e.getKey(), pageUrl(base, e.getValue().getAsString()));
		}
		JsonObject r = ok("");
		r.add("url", url);
		return r;
	}

	/** A web page of the pages data; null when there is none of that name. */
	public synchronized String page(String name) {
		JsonObject p = data.getAsJsonObject("pages").getAsJsonObject(name);
		return p == null ? null : html(str(p, "title"), "<p>" + escape(str(p, "text")) + "</p>");
	}

	/** A picture: an uploaded one, or a placeholder file; null when there is none of that name. */
	public synchronized byte[] picture(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		Path file = files.resolve(name);
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}

	// ---- the baby list and the baby files

	private JsonObject babyList(String id, boolean interact, String base) {
		JsonObject teacher = find("teachers", "id", id);
		if (teacher == null) {
			return fail("没有这个老师");
		}
		JsonArray list = new JsonArray();
		for (JsonObject baby : where("babies", "t_no", str(teacher, "t_no"))) {
			JsonObject b = new JsonObject();
			b.addProperty("b_no", str(baby, "b_no"));
			b.addProperty("b_name", str(baby, "name"));
			b.addProperty("area", baby.get("area").getAsInt());
			b.addProperty("pic", picUrl(base, str(baby, "pic")));
			b.addProperty("ok", (interact ? awaitsAnswer(str(baby, "b_no")) : fileComplete(baby)) ? 1 : 0);
			list.add(b);
		}
		JsonObject r = ok("");
		r.add("baby", list);
		return r;
	}

	private boolean fileComplete(JsonObject baby) {
		for (String field : FILE_FIELDS) {
			if (str(baby, field).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** The baby's newest message is the parent's, so the teacher has yet to answer it. */
	private boolean awaitsAnswer(String b_no) {
		List<JsonObject> messages = where("messages", "b_no", b_no);
		return !messages.isEmpty() && "b".equals(str(messages.get(messages.size() - 1), "talk"));
	}

	private JsonObject addBaby(String id, String name) {
		JsonObject teacher = find("teachers", "id", id);
		if (teacher == null || name.isEmpty()) {
			return fail(teacher == null ? "没有这个老师" : "请输入宝贝姓名");
		}
		JsonObject d = new JsonObject();
		d.addProperty("name", name);
		d.addProperty("teacher", str(teacher, "name"));
		d.addProperty("t_no", str(teacher, "t_no"));
		JsonObject r = ok("");
		r.add("data", d);
		return r;
	}

	private JsonObject addBabyOk(Map<String, String> form) {
		JsonObject teacher = find("teachers", "t_no", form.getOrDefault("t_no", ""));
		String name = form.getOrDefault("name", "");
		if (teacher == null || name.isEmpty()) {
			return fail(teacher == null ? "没有这个老师" : "请输入宝贝姓名");
		}
		JsonObject baby = new JsonObject();
		baby.addProperty("b_no", nextNumber("babies", "b_no"));
		baby.addProperty("t_no", teacher.get("t_no").getAsInt());
		baby.addProperty("name", name);
		baby.addProperty("area", teacher.get("area").getAsInt());
		// the default picture, which the add screen shows
		baby.addProperty("pic", "s.jpg");
		for (String field : FILE_FIELDS) {
			baby.addProperty(field, form.getOrDefault(field, ""));
		}
		data.getAsJsonArray("babies").add(baby);
		return ok("新增成功");
	}

	private JsonObject babyInfo(String id, String b_no, String base) {
		JsonObject baby = babyFor(id, b_no);
		if (baby == null) {
			return fail("没有这个宝贝");
		}
		JsonObject d = new JsonObject();
		d.addProperty("key", key(baby));
		d.addProperty("name", str(baby, "name"));
		d.addProperty("teacher", str(find("teachers", "t_no", str(baby, "t_no")), "name"));
		for (String field : FILE_FIELDS) {
			d.addProperty(field, str(baby, field));
		}
		d.addProperty("pic", picUrl(base, str(baby, "pic")));
		JsonObject r = ok("");
		r.add("data", d);
		return r;
	}

	/** The key names the baby's file; it stays the same across saves. */
	private String key(JsonObject baby) {
		return "baby-" + str(baby, "b_no");
	}

	private JsonObject modifyBaby(Map<String, String> form) {
		JsonObject baby = baby(form.getOrDefault("b_no", ""));
		if (baby == null) {
			return fail("没有这个宝贝");
		}
		if (!key(baby).equals(form.get("key"))) {
			return fail("资料不符，请重新读取");
		}
		for (String field : FILE_FIELDS) {
			baby.addProperty(field, form.getOrDefault(field, ""));
		}
		return ok("修改成功");
	}

	private JsonObject deleteBaby(String id, String b_no) {
		JsonObject baby = babyFor(id, b_no);
		if (baby == null || find("teachers", "id", id) == null) {
			return fail("不能删除这个宝贝");
		}
		data.getAsJsonArray("babies").remove(baby);
		return ok("删除成功");
	}

	// ---- pictures

	private JsonObject album(String id, String b_no, String base) {
		if (babyFor(id, b_no) == null) {
			return fail("没有这个宝贝");
		}
		JsonObject r = ok("");
		for (int p = 1; p <= 7; p++) {
			JsonObject slot = slot(b_no, p);
			r.addProperty("o" + p, slot == null ? 0 : 1);
			r.addProperty("thumb" + p, slot == null ? "" : thumbUrl(base, str(slot, "file")));
			r.addProperty("pic" + p, slot == null ? "" : picUrl(base, str(slot, "file")));
		}
		return r;
	}

	private JsonObject slot(String b_no, int p_no) {
		for (JsonObject s : where("album", "b_no", b_no)) {
			if (s.get("p_no").getAsInt() == p_no) {
				return s;
			}
		}
		return null;
	}

	private JsonObject uploadAlbum(String id, Map<String, String> form, byte[] pic, String base) {
		String b_no = form.getOrDefault("b_no", "");
		int p_no = number(form.get("p_no"));
		if (babyFor(id, b_no) == null || pic == null || p_no < 1 || p_no > 7) {
			return fail("上传照片失败");
		}
		String file = store("album-" + b_no + "-" + p_no, pic);
		JsonObject slot = slot(b_no, p_no);
		if (slot == null) {
			slot = new JsonObject();
			slot.addProperty("b_no", number(b_no));
			slot.addProperty("p_no", p_no);
			data.getAsJsonArray("album").add(slot);
		}
		slot.addProperty("file", file);
		return uploaded(base, file);
	}

	/** The pictures of the user's class, newest date first. */
	private JsonObject servicePics(String id, String base) {
		String t_no = classOf(id);
		if (t_no == null) {
			return fail("请先登入");
		}
		List<JsonObject> pics = where("service_pics", "t_no", t_no);
		pics.sort((a, b) -> str(b, "date").compareTo(str(a, "date")));
		JsonArray pic = new JsonArray();
		JsonArray thumb = new JsonArray();
		for (JsonObject p : pics) {
			JsonObject full = new JsonObject();
			full.addProperty("date", str(p, "date"));
			full.addProperty("file", picUrl(base, str(p, "file")));
			pic.add(full);
			JsonObject small = new JsonObject();
			small.addProperty("p_no", p.get("p_no").getAsInt());
			small.addProperty("date", str(p, "date"));
			small.addProperty("file", thumbUrl(base, str(p, "file")));
			thumb.add(small);
		}
		JsonObject r = ok("");
		r.add("pic", pic);
		r.add("thumb", thumb);
		return r;
	}

	private JsonObject uploadServicePic(String id, byte[] pic, String base) {
		JsonObject teacher = find("teachers", "id", id);
		if (teacher == null || pic == null) {
			return fail("上传照片失败");
		}
		String file = store("service", pic);
		JsonObject p = new JsonObject();
		p.addProperty("p_no", nextNumber("service_pics", "p_no"));
		p.addProperty("t_no", teacher.get("t_no").getAsInt());
		p.addProperty("date", LocalDate.now().toString());
		p.addProperty("file", file);
		data.getAsJsonArray("service_pics").add(p);
		return uploaded(base, file);
	}

	private JsonObject deleteServicePic(String id, String p_no) {
		JsonObject teacher = find("teachers", "id", id);
		JsonObject pic = find("service_pics", "p_no", p_no);
		if (teacher == null || pic == null || !str(pic, "t_no").equals(str(teacher, "t_no"))) {
			return fail("不能删除这张照片");
		}
		data.getAsJsonArray("service_pics").remove(pic);
		return ok("");
	}

	private String store(String prefix, byte[] pic) {
		String file = prefix + "-" + (++uploadCount) + ".jpg";
		uploads.put(file, pic);
		return file;
	}

	private JsonObject uploaded(String base, String file) {
		JsonObject r = ok("");
		r.addProperty("pic_src", picUrl(base, file));
		r.addProperty("thumb_src", thumbUrl(base, file));
		return r;
	}

	// ---- the e-book and the growth chart

	private JsonObject book(String b_no, String vol, String base) {
		JsonObject book = data.getAsJsonObject("books").getAsJsonObject(vol);
		if (baby(b_no) == null || book == null) {
			return fail("没有这本书");
		}
		JsonArray pages = new JsonArray();
		for (JsonElement e : book.getAsJsonArray("pages")) {
			JsonObject page = new JsonObject();
			page.addProperty("url", base + "/0baby/upload/book/" + e.getAsString());
			pages.add(page);
		}
		JsonObject r = ok("");
		r.addProperty("book", str(book, "title"));
		r.add("page", pages);
		return r;
	}

	/** The baby's growth figures from start to end, both included, as a web page. */
	public synchronized String draw(Map<String, String> query) {
		JsonObject baby = baby(query.getOrDefault("b_no", ""));
		if (baby == null) {
			return html("成长曲线", "<p>没有这个宝贝</p>");
		}
		String start = query.getOrDefault("start", "");
		String end = query.getOrDefault("end", "");
		StringBuilder rows = new StringBuilder();
		for (JsonObject g : where("growth", "b_no", str(baby, "b_no"))) {
			String date = str(g, "date");
			if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
				rows.append("<tr><td>").append(date).append("</td><td>").append(str(g, "height"))
						.append("</td><td>").append(str(g, "weight")).append("</td></tr>\n");
			}
		}
		return html("成长曲线", "<h2>" + escape(str(baby, "name")) + " " + escape(start) + " ~ " + escape(end)
				+ "</h2>\n<table>\n<tr><th>日期</th><th>身高(cm)</th><th>体重(kg)</th></tr>\n" + rows + "</table>");
	}

	// ---- class records, lessons and leave

	private JsonObject classes(String id, String b_no) {
		if (babyFor(id, b_no) == null) {
			return fail("没有这个宝贝");
		}
		List<JsonObject> records = where("classes", "b_no", b_no);
		records.sort((a, b) -> {
			int byDate = str(b, "date").compareTo(str(a, "date"));
			return byDate != 0 ? byDate : b.get("l_no").getAsInt() - a.get("l_no").getAsInt();
		});
		JsonArray names = data.getAsJsonArray("absent_names");
		JsonArray list = new JsonArray();
		for (JsonObject c : records) {
			JsonObject item = new JsonObject();
			item.addProperty("sage", str(c, "sage"));
			item.addProperty("sweek", str(c, "sweek"));
			item.addProperty("absent", names.get(c.get("absent").getAsInt()).getAsString());
			item.addProperty("date", str(c, "date"));
			item.addProperty("l_no", str(c, "l_no"));
			list.add(item);
		}
		JsonObject r = ok("");
		r.add("list", list);
		return r;
	}

	/** The questions of the age segment, numbered for the week. */
	private JsonObject course(String id, String b_no, String sage, String sweek) {
		JsonArray questions = data.getAsJsonObject("courses").getAsJsonArray(sage);
		if (babyFor(id, b_no) == null || questions == null) {
			return fail("没有这个月龄段的课程");
		}
		JsonArray course = new JsonArray();
		for (int i = 0; i < questions.size(); i++) {
			JsonObject q = questions.get(i).getAsJsonObject().deepCopy();
			q.addProperty("sn", sweek + "-" + (i + 1));
			course.add(q);
		}
		JsonObject r = ok("");
		r.add("course", course);
		return r;
	}

	/** A lesson's answers, the Gson JSON of Baby_Course_0 or Baby_Course_1, recorded as attended. */
	private JsonObject receive(String result) {
		JsonObject lesson;
		try {
			lesson = new Gson().fromJson(result, JsonObject.class);
		} catch (RuntimeException e) {
			lesson = null;
		}
		if (lesson == null || !teaches(str(lesson, "t_no"), str(lesson, "b_no"))) {
			return fail("上传失败");
		}
		JsonObject record = record(str(lesson, "b_no"), str(lesson, "sage"), str(lesson, "sweek"), 0);
		record.add("course", lesson.get("course"));
		record.addProperty("ps", str(lesson, "ps"));
		return ok("上传成功");
	}

	private JsonObject absent(Map<String, String> form) {
		int absent = number(form.get("absent"));
		if (!teaches(form.getOrDefault("t_no", ""), form.getOrDefault("b_no", "")) || absent < 1 || absent > 3) {
			return fail("上传请假资料失败");
		}
		JsonObject record = record(form.get("b_no"), form.getOrDefault("sage", ""), form.getOrDefault("sweek", ""),
				absent);
		record.addProperty("ps", form.getOrDefault("absent_ps", ""));
		if (form.containsKey("year")) {
			record.addProperty("date", LocalDate.of(number(form.get("year")), number(form.get("month")),
					number(form.get("day"))).toString());
		}
		return ok("");
	}

	private JsonObject record(String b_no, String sage, String sweek, int absent) {
		JsonObject record = new JsonObject();
		record.addProperty("l_no", nextNumber("classes", "l_no"));
		record.addProperty("b_no", number(b_no));
		record.addProperty("sage", sage);
		record.addProperty("sweek", sweek);
		record.addProperty("absent", absent);
		record.addProperty("date", LocalDate.now().toString());
		data.getAsJsonArray("classes").add(record);
		return record;
	}

	private JsonObject deleteRecord(Map<String, String> form) {
		String b_no = form.getOrDefault("b_no", "");
		JsonObject record = find("classes", "l_no", form.getOrDefault("l_no", ""));
		if (record == null || !str(record, "b_no").equals(b_no) || !teaches(form.getOrDefault("t_no", ""), b_no)) {
			return fail("没有这笔记录");
		}
		data.getAsJsonArray("classes").remove(record);
		return ok("");
	}

	private boolean teaches(String t_no, String b_no) {
		JsonObject baby = baby(b_no);
		return baby != null && str(baby, "t_no").equals(t_no);
	}

	// ---- behaviour and development records

	private JsonObject behavior(String id, String b_no) {
		JsonObject behavior = data.getAsJsonObject("behavior");
		if (babyFor(id, b_no) == null) {
			return fail("没有这个宝贝");
		}
		JsonArray labels = new JsonArray();
		JsonArray seasons = behavior.getAsJsonArray("seasons");
		for (int s = 0; s < seasons.size(); s++) {
			JsonObject row = new JsonObject();
			row.addProperty("season", s);
			JsonArray names = seasons.get(s).getAsJsonObject().getAsJsonArray("labels");
			for (int i = 0; i < 5; i++) {
				row.addProperty(TICKS[i], names.get(i).getAsString());
			}
			labels.add(row);
		}
		JsonObject r = seasons(behavior, b_no);
		r.add("behavior", labels);
		return r;
	}

	private JsonObject perform(String id, String b_no) {
		JsonObject perform = data.getAsJsonObject("perform");
		if (babyFor(id, b_no) == null) {
			return fail("没有这个宝贝");
		}
		JsonArray choices = perform.getAsJsonArray("choices");
		JsonArray items = new JsonArray();
		JsonArray seasons = perform.getAsJsonArray("seasons");
		for (int s = 0; s < seasons.size(); s++) {
			for (JsonElement sub : seasons.get(s).getAsJsonObject().getAsJsonArray("items")) {
				JsonObject item = new JsonObject();
				item.addProperty("season", s);
				item.addProperty("sub", sub.getAsString());
				for (int i = 0; i < 5; i++) {
					item.addProperty(TICKS[i], choices.get(i).getAsString());
				}
				items.add(item);
			}
		}
		JsonObject r = seasons(perform, b_no);
		r.add("perform", items);
		return r;
	}

	/** The current season, the season list ("season(week)") and the baby's saved rows. */
	private JsonObject seasons(JsonObject record, String b_no) {
		JsonArray list = new JsonArray();
		for (JsonElement e : record.getAsJsonArray("seasons")) {
			list.add(str(e.getAsJsonObject(), "name") + "(" + str(e.getAsJsonObject(), "week") + ")");
		}
		JsonArray saved = new JsonArray();
		for (JsonElement e : record.getAsJsonArray("saved")) {
			if (str(e.getAsJsonObject(), "b_no").equals(b_no)) {
				JsonObject row = e.getAsJsonObject().deepCopy();
				row.remove("b_no");
				saved.add(row);
			}
		}
		JsonObject r = ok("");
		r.addProperty("b_season", record.get("current").getAsInt());
		r.add("list", list);
		r.add("baby", saved);
		return r;
	}

	private JsonObject saveTicks(String id, Map<String, String> form, String which, int count) {
		JsonObject record = data.getAsJsonObject(which);
		String b_no = form.getOrDefault("b_no", "");
		int season = number(form.get("season"));
		if (babyFor(id, b_no) == null || season < 0 || season >= record.getAsJsonArray("seasons").size()) {
			return fail("上传失败");
		}
		JsonObject row = null;
		for (JsonElement e : record.getAsJsonArray("saved")) {
			JsonObject o = e.getAsJsonObject();
			if (str(o, "b_no").equals(b_no) && o.get("season").getAsInt() == season) {
				row = o;
			}
		}
		if (row == null) {
			row = new JsonObject();
			row.addProperty("b_no", number(b_no));
			row.addProperty("season", season);
			record.getAsJsonArray("saved").add(row);
		}
		for (int i = 0; i < count; i++) {
			row.addProperty(TICKS[i], form.getOrDefault(TICKS[i], ""));
		}
		return ok("上传成功");
	}

	// ---- messages

	/** Stores a non-empty message first, then answers the baby's conversation, newest first. */
	private JsonObject interact(String id, String b_no, String message, String base) {
		JsonObject baby = babyFor(id, b_no);
		if (baby == null) {
			return fail("没有这个宝贝");
		}
		if (!message.isEmpty()) {
			JsonObject m = new JsonObject();
			m.addProperty("b_no", number(b_no));
			m.addProperty("talk", find("teachers", "id", id) != null ? "t" : "b");
			m.addProperty("message", message);
			m.addProperty("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
			data.getAsJsonArray("messages").add(m);
		}
		JsonObject teacher = find("teachers", "t_no", str(baby, "t_no"));
		List<JsonObject> messages = where("messages", "b_no", b_no);
		JsonArray show = new JsonArray();
		for (int i = messages.size() - 1; i >= 0; i--) {
			JsonObject m = messages.get(i);
			JsonObject from = "t".equals(str(m, "talk")) ? teacher : baby;
			JsonObject row = new JsonObject();
			row.addProperty("name", str(from, from == teacher ? "name" : "pname"));
			row.addProperty("pic", picUrl(base, str(from, "pic")));
			row.addProperty("time", str(m, "time"));
			row.addProperty("talk", str(m, "talk"));
			row.addProperty("message", str(m, "message"));
			show.add(row);
		}
		JsonObject r = ok("");
		r.add("show", show);
		return r;
	}

	// ---- the store

	private JsonObject user(String id) {
		JsonObject teacher = find("teachers", "id", id);
		return teacher != null ? teacher : find("parents", "id", id);
	}

	private JsonObject baby(String b_no) {
		return b_no == null ? null : find("babies", "b_no", b_no);
	}

	/** The baby, when the user is its teacher or its parent. */
	private JsonObject babyFor(String id, String b_no) {
		JsonObject user = user(id);
		JsonObject baby = baby(b_no);
		if (user == null || baby == null) {
			return null;
		}
		boolean own = user.has("t_no") ? str(user, "t_no").equals(str(baby, "t_no"))
				: str(user, "b_no").equals(str(baby, "b_no"));
		return own ? baby : null;
	}

	/** The teacher number of the user's class. */
	private String classOf(String id) {
		JsonObject user = user(id);
		if (user == null) {
			return null;
		}
		return user.has("t_no") ? str(user, "t_no") : str(baby(str(user, "b_no")), "t_no");
	}

	private JsonObject find(String array, String key, String value) {
		List<JsonObject> found = where(array, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private List<JsonObject> where(String array, String key, String value) {
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : data.getAsJsonArray(array)) {
			if (str(e.getAsJsonObject(), key).equals(value)) {
				found.add(e.getAsJsonObject());
			}
		}
		return found;
	}

	private int nextNumber(String array, String key) {
		int max = 0;
		for (JsonElement e : data.getAsJsonArray(array)) {
			max = Math.max(max, e.getAsJsonObject().get(key).getAsInt());
		}
		return max + 1;
	}

	static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String picUrl(String base, String file) {
		return file.isEmpty() ? "" : base + "/0baby/upload/pic/" + file;
	}

	private static String thumbUrl(String base, String file) {
		return base + "/0baby/upload/thumb/" + file;
	}

	private static String pageUrl(String base, String name) {
		return base + "/0baby/page/" + name + ".html";
	}

	private static JsonObject ok(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("isSuccess", true);
		r.addProperty("message", message);
		return r;
	}

	private static JsonObject fail(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("isSuccess", false);
		r.addProperty("message", message);
		return r;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escape(title)
				+ "</title></head>\n<body><h1>" + escape(title) + "</h1>\n" + body + "\n</body></html>\n";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
