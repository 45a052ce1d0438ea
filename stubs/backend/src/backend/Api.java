/*
 * Stand-in of the ipassport app's backend, for local runs and tests (not the real service).
 * Api: every call of the app's ws/WebService (ihuzhao/api/*, icare/ecare, icare/ihome), with the
 * field names the app's json classes read.
 */
package backend;

import backend.Backend.Fail;
import backend.Backend.Handler;
import backend.Backend.Req;
import backend.Store.*;
import backend.Store.Module;
import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

import static backend.Backend.ok;
import static backend.Backend.store;

final class Api {
    static final SecureRandom RANDOM = new SecureRandom();
    static final String PHONE = "1\\d{10}", MD5 = "[0-9A-Fa-f]{32}";
    static final long TOKEN_LIFE = 7L * 24 * 3600 * 1000, CODE_LIFE = 10 * 60 * 1000;

    static void register(Map<String, Handler> routes) {
        String a = "ihuzhao/api/";
        routes.put(a + "pre/login", Api::login);
        routes.put(a + "pre/regist", Api::regist);
        routes.put(a + "pre/sendVerifyCode", Api::sendVerifyCode);
        routes.put(a + "pre/validateVCode", r -> { checkCode(r.need("phone"), r.need("vcode"), false); return ok(); });
        routes.put(a + "pre/checkUser", r -> {
            if (store.byPhone(r.need("phone")) == null) throw new Fail(30005, "该手机号尚未注册");
            return ok();
        });
        routes.put(a + "pre/forgetPwd", Api::forgetPwd);
        routes.put(a + "pre/resetPwd", tjp(Api::updatePwd));
        routes.put(a + "apnsToken/updateToken", tjp(Api::updateToken));
        routes.put(a + "course/list", tjp(r -> {
            User u = r.self("user_id");
            JsonObject data = new JsonObject();
            data.add("modules", modules(u, r.base));
            data.add("user", store.userView(u));
            return ok("data", data);
        }));
        routes.put(a + "course/qualification", tjp(r -> ok("data", Backend.GSON.toJsonTree(store.educations))));
        routes.put(a + "personalCenter/getPersonalCenter", tjp(r -> {
            User u = r.self("user_id");
            JsonObject data = store.userView(u);
            data.add("moduleList", modules(u, r.base));
            return ok("data", data);
        }));
        routes.put(a + "personalCenter/updtePersonalCenter", tjp(Api::updatePersonalCenter));
        routes.put(a + "personalCenter/updateLoginPhone", tjp(Api::updateLoginPhone));
        routes.put(a + "answer/getMoudle", tjp(r -> ok("data", one("courseModule", store.moduleView(module(r, false), r.user, r.base)))));
        routes.put(a + "answer/getQuestions", tjp(Api::getQuestions));
        routes.put(a + "answer/saveQuestionAnswer", tjp(Api::saveQuestionAnswer));
        routes.put(a + "answer/getQuestionAnswer", tjp(r -> {
            JsonObject last = store.results.get(r.self("user_id").id + ":" + module(r, false).id);
            if (last == null) throw new Fail(50007, "暂无答题记录");
            return last;
        }));
        routes.put(a + "apply/saveApply", tjp(Api::saveApply));
        routes.put(a + "apply/getApplyDetail", tjp(r -> {
            User u = r.self("user_id");
            if (u.ihzUserAssist == null) throw new Fail(50004, "您还没有护照");
            JsonObject data = new JsonObject();
            data.addProperty("nickName", u.nickName);
            data.addProperty("qualification", u.qualification);
            data.add("ihzUserAssist", Backend.GSON.toJsonTree(u.ihzUserAssist));
            return ok("data", data);
        }));
        routes.put(a + "binaryFile/saveBinaryFile", tjp(Api::saveBinaryFile));
        routes.put(a + "courseContent/getCourseContent", tjp(r -> {
            User u = r.self("userId");
            Module m = module(r, false);
            if (m.openVideoFlag != 1) throw new Fail(50002, "该课程视频暂未开放");
            return ok("data", one("ihzCourseContentList", store.contentList(m, u, r.base)));
        }));
        routes.put(a + "courseContent/saveVedioDetail", tjp(Api::saveVedioDetail));
        routes.put(a + "JpushMessage/getMessageByUserId", tjp(r -> messages(r.self("userId"), -1)));
        routes.put(a + "JpushMessage/getMessageByType", tjp(r -> messages(r.self("userId"), r.num("messageType"))));
        routes.put(a + "JpushMessage/updateMessageStatus", tjp(r -> {
            User u = r.self("userId");
            int id = r.num("mesgId");
            Message m = store.messages.stream().filter(x -> x.id == id && x.userId == u.id).findFirst()
                    .orElseThrow(() -> new Fail(50006, "消息不存在"));
            m.messageStatus = 1;
            String lm = r.str("lastModified");
            m.lastModified = lm != null && lm.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d(:\\d\\d)?") ? lm : Store.now("yyyy-MM-dd HH:mm:ss");
            JsonObject o = ok();
            o.add("data", new JsonArray());
            return o;
        }));
        routes.put(a + "advice/saveIhzAdvice", tjp(r -> {
            User u = r.self("userId");
            String text = r.need("typeContent"), type = Optional.ofNullable(r.str("type")).orElse("");
            if (text.length() > 120) throw new Fail(40001, "反馈内容不能超过120字");
            Message m = store.message(u, 1, "意见反馈", text);
            m.adviceType = type;
            m.messageStatus = 1;
            return ok();
        }));
        routes.put("icare/ecare", tjh(Api::ecare));
        routes.put("icare/ihome", tjh(Api::ihome));
    }

    // ---- authentication ----

    /** TJProtocol calls: headers userId, ticket (ihzTicket) and Authorization "Bearer <token>". */
    static Handler tjp(Handler h) {
        return r -> {
            User u = null;
            try { u = store.user(Integer.parseInt(r.header("userId"))); } catch (NumberFormatException ignored) { }
            if (u == null || u.ihzTicket == null || !u.ihzTicket.equals(r.header("ticket"))
                    || !("Bearer " + u.accessToken).equals(r.header("Authorization")) || System.currentTimeMillis() > u.expiredTime)
                throw new Fail(300019, "登录已失效，请重新登录");
            r.user = u;
            return h.handle(r);
        };
    }

    /** TJProtocolIHome calls: form fields user_name (the login phone) and ticket. */
    static Handler tjh(Handler h) {
        return r -> {
            User u = store.byPhone(String.valueOf(r.str("user_name")));
            if (u == null || u.ticket == null || !u.ticket.equals(r.str("ticket")) || System.currentTimeMillis() > u.expiredTime)
                throw new Fail(300019, "登录已失效，请重新登录");
            r.user = u;
            return h.handle(r);
        };
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
        return sb.toString();
    }

    static String token() throws Exception { return md5(UUID.randomUUID() + ":" + RANDOM.nextLong()); }

    static String password(Req r, String k) {
        String p = r.need(k);
        if (!p.matches(MD5)) throw new Fail(40001, "密码格式错误");
        return p.toUpperCase();
    }

    // ---- accounts ----

    static Object login(Req r) throws Exception {
        User u = store.byPhone(r.need("phone"));
        if (u == null || !u.password.equalsIgnoreCase(r.need("password"))) throw new Fail(30001, "用户名或密码错误");
        u.ticket = token();
        u.ihzTicket = token();
        u.accessToken = token();
        u.expiredTime = System.currentTimeMillis() + TOKEN_LIFE;
        JsonObject data = store.userView(u);
        data.addProperty("ticket", u.ticket);
        data.addProperty("ihzTicket", u.ihzTicket);
        JsonObject at = new JsonObject();
        at.addProperty("accessToken", u.accessToken);
        at.addProperty("type", "Bearer");
        at.addProperty("expiredTime", u.expiredTime);
        data.add("accessToken", at);
        data.addProperty("lastLogin", Store.now("yyyy-MM-dd HH:mm:ss"));
        return ok("data", data);
    }

    static Object sendVerifyCode(Req r) throws Exception {
        String phone = r.need("mobile");
        if (!phone.matches(PHONE)) throw new Fail(40001, "手机号格式错误");
        Code c = new Code();
        c.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.at = System.currentTimeMillis();
        store.codes.put(phone, c);
        Backend.sms(phone, c.code);
        return ok();
    }

    /** The last code sent to the phone, within its life; consumed only by the call that uses it. */
    static void checkCode(String phone, String vcode, boolean consume) {
        Code c = store.codes.get(phone);
        if (c == null || !c.code.equals(vcode) || System.currentTimeMillis() - c.at > CODE_LIFE)
            throw new Fail(30003, "验证码错误或已过期");
        if (consume) store.codes.remove(phone);
    }

    static Object regist(Req r) throws Exception {
        String phone = r.need("phone");
        if (!phone.matches(PHONE)) throw new Fail(40001, "手机号格式错误");
        if (store.byPhone(phone) != null) throw new Fail(30002, "该手机号已注册");
        String pw = password(r, "password");
        checkCode(phone, r.need("vcode"), true);
        User u = new User();
        u.id = store.newId();
        u.phone = phone;
        u.password = pw;
        u.nickName = phone;
        u.gender = "M";
        u.innerFlag = 1;
        u.creationTime = Store.now("yyyy-MM-dd HH:mm:ss");
        store.users.add(u);
        return ok();
    }

    static Object forgetPwd(Req r) {
        String phone = r.need("phone");
        User u = store.byPhone(phone);
        if (u == null) throw new Fail(30005, "该手机号尚未注册");
        String pw = password(r, "password");
        checkCode(phone, r.need("vcode"), true);
        u.password = pw;
        return ok();
    }

    static Object updatePwd(Req r) {
        User u = r.self("user_id");
        String old = password(r, "oldPassword"), pw = password(r, "newPassword");
        if (!u.password.equals(old)) throw new Fail(30004, "原密码错误");
        u.password = pw;
        return ok();
    }

    static Object updateToken(Req r) {
        User u = r.self("userId");
        u.device = new HashMap<>(r.p);
        u.device.remove("header");
        return ok();
    }

    static Object updatePersonalCenter(Req r) {
        User u = r.self("user_id");
        String nick = r.str("ihzName"), gender = r.str("gender"), id = r.str("identity_number"), name = r.str("fullName");
        int q = r.num("qualification", 0);
        if (nick != null && (nick.isBlank() || nick.length() > 20)) throw new Fail(40001, "昵称长度应为1-20个字");
        if (gender != null && !gender.equals("M") && !gender.equals("F")) throw new Fail(40001, "性别参数错误");
        if (q != 0 && (q < 1 || q > store.educations.size())) throw new Fail(40001, "学历参数错误");
        if ((id != null) != (name != null)) throw new Fail(40001, "请同时填写姓名和身份证号");
        if (id != null && (!id.trim().matches("\\d{17}[\\dXx]") || name.isBlank())) throw new Fail(40001, "身份证号或姓名格式错误");
        if (nick != null) u.nickName = nick.trim();
        if (gender != null) u.gender = gender;
        if (q != 0) u.qualification = q;
        if (id != null) {
            u.identityNumber = id.trim().toUpperCase();
            u.fullName = name.trim();
            u.certified = 1;
        }
        return ok();
    }

    static Object updateLoginPhone(Req r) {
        User u = r.self("user_id");
        String newPhone = r.need("newPhone");
        if (!u.password.equals(password(r, "password"))) throw new Fail(30004, "密码错误");
        if (!newPhone.matches(PHONE)) throw new Fail(40001, "手机号格式错误");
        if (store.byPhone(newPhone) != null) throw new Fail(30002, "该手机号已被使用");
        checkCode(newPhone, r.need("vcode"), true);
        u.phone = newPhone;
        return ok();
    }

    static Object saveBinaryFile(Req r) throws Exception {
        User u = r.self("user_id");
        byte[] content = r.files.get("content");
        int type = r.num("type");
        if (content == null || content.length == 0) throw new Fail(40001, "缺少文件 content");
        if (type != 0 && type != 1) throw new Fail(40001, "type 只能是 0 或 1");
        int id = store.newId();
        String name = id + ".bin";
        Files.write(Backend.dir.resolve("uploads").resolve(name), content);
        store.uploads.put(id, name);
        if (type == 0) {
            u.iconType = 2;
            u.otherheadPictureId = id;
        } else {
            u.isUploade = 1;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("pictureUrl", r.base + "ihuzhao/api/binaryFile/" + id);
        return ok("data", data);
    }

    // ---- courses and exams ----

    static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonArray modules(User u, String base) {
        JsonArray list = new JsonArray();
        for (Module m : store.modules) list.add(store.moduleView(m, u, base));
        return list;
    }

    /** The module named by moudleId; exams need it online and its question bank open. */
    static Module module(Req r, boolean forExam) {
        Module m = store.module(r.num("moudleId"));
        if (m == null || (forExam && m.invalidFlag != 1)) throw new Fail(50001, "课程模块不存在或已下线");
        if (forExam && m.openQuestionFlag != 1) throw new Fail(500014, "题库已关闭");
        return m;
    }

    static Object getQuestions(Req r) {
        User u = r.self("user_id");
        Module m = module(r, true);
        JsonArray datas = new JsonArray();
        for (Question q : m.questions) datas.add(Store.questionView(m, q, false));
        JsonObject o = ok("data", one("courseModule", store.moduleView(m, u, r.base)));
        o.add("datas", datas);
        return o;
    }

    /** Grades the objective answers at once; 简答/实操 answers are kept for manual grading. */
    static Object saveQuestionAnswer(Req r) {
        User u = r.self("user_id");
        Module m = module(r, true);
        if (r.json == null || !r.json.isJsonArray()) throw new Fail(40001, "答案应为 JSON 数组");
        Map<Integer, JsonObject> given = new HashMap<>();
        for (JsonElement e : r.json.getAsJsonArray())
            if (e.isJsonObject() && e.getAsJsonObject().has("questionTypeId"))
                given.put(e.getAsJsonObject().get("questionTypeId").getAsInt(), e.getAsJsonObject());
        double score = 0;
        JsonArray wrong = new JsonArray(), kept = new JsonArray();
        for (Question q : m.questions) {
            JsonObject a = given.get(q.id);
            if (!q.objective()) {
                if (a != null) {
                    JsonObject k = a.deepCopy();
                    k.addProperty("moudleId", m.id);
                    k.addProperty("userId", u.id);
                    kept.add(k);
                }
                continue;
            }
            Set<String> chosen = new TreeSet<>();
            if (a != null && a.has("option") && a.get("option").isJsonPrimitive()) chosen = Store.keys(a.get("option").getAsString().split(","));
            else if (a != null && a.has("answerOptions") && a.get("answerOptions").isJsonArray())
                for (JsonElement k : a.getAsJsonArray("answerOptions")) chosen.add(k.getAsString().trim());
            if (!chosen.isEmpty() && chosen.equals(q.rightKeys())) {
                score += m.scoreOf(q.examType);
                continue;
            }
            JsonObject w = new JsonObject();
            w.addProperty("questionTypeId", q.id);
            w.addProperty("userId", u.id);
            w.addProperty("moudleId", m.id);
            w.addProperty("type", 0);
            w.addProperty("flag", 0);
            if (!chosen.isEmpty()) w.addProperty("option", a.has("option") ? a.get("option").getAsString() : String.join(",", chosen));
            JsonArray opts = new JsonArray();
            chosen.forEach(opts::add);
            w.add("answerOptions", opts);
            w.addProperty("rightAnswer", q.rightAnswer);
            w.add("questionType", Store.questionView(m, q, true));
            wrong.add(w);
        }
        boolean graded = m.objectiveOnly(), passed = graded && score >= m.passedScore;
        if (passed) {
            Progress p = store.progress(u, m.id);
            p.medalFlag = 1;
            p.score = Math.max(p.score, score);
            p.examTime = Store.now("yyyy-MM-dd HH:mm");
        }
        store.message(u, 2, passed ? "合格" : "不合格", graded
                ? String.format("您参加的《%s》考试得分 %s 分（合格线 %s 分）。", m.courseModuleName, fmt(score), fmt(m.passedScore))
                : String.format("您参加的《%s》考试客观题得分 %s 分，主观题等待阅卷。", m.courseModuleName, fmt(score)));

        JsonObject cm = store.moduleView(m, u, r.base);
        cm.remove("courseContentList");
        JsonObject data = one("courseModule", cm);
        data.add("ihzQuestionAnswers", wrong);
        JsonObject o = ok("data", data);
        o.addProperty("score", score);
        o.addProperty("count", wrong.size());
        JsonObject record = o.deepCopy();
        record.getAsJsonObject("data").add("subjectiveAnswers", kept);
        store.results.put(u.id + ":" + m.id, record);
        return o;
    }

    static String fmt(double d) { return d == Math.floor(d) ? String.valueOf((long) d) : String.valueOf(d); }

    static Object saveVedioDetail(Req r) {
        if (r.json == null || !r.json.isJsonObject()) throw new Fail(40001, "请求体应为 JSON 对象");
        JsonObject b = r.json.getAsJsonObject();
        for (String k : List.of("userId", "moduleId", "contentId", "studyTime"))
            if (!b.has(k) || !b.get(k).isJsonPrimitive()) throw new Fail(40001, "缺少参数 " + k);
        if (b.get("userId").getAsInt() != r.user.id) throw new Fail(40003, "无权操作其他用户");
        Module m = store.module(b.get("moduleId").getAsInt());
        int contentId = b.get("contentId").getAsInt(), seconds = b.get("studyTime").getAsInt();
        if (m == null || m.contents.stream().noneMatch(c -> c.id == contentId)) throw new Fail(50001, "课程内容不存在");
        if (seconds < 0 || seconds > 24 * 3600) throw new Fail(40001, "学习时长错误");
        Progress p = store.progress(r.user, m.id);
        p.seen.merge(contentId, seconds, Integer::sum);
        r.user.studyTimes += seconds;
        JsonObject o = ok();
        o.addProperty("count", p.seen.size());
        return o;
    }

    // ---- messages, applications ----

    static Object messages(User u, int type) {
        JsonArray list = new JsonArray();
        store.messages.stream().filter(m -> m.userId == u.id && (type < 0 || m.messageType == type))
                .sorted(Comparator.comparing((Message m) -> m.creationTime).thenComparing(m -> m.id).reversed())
                .forEach(m -> list.add(Backend.GSON.toJsonTree(m)));
        return ok("data", list);
    }

    /** status 1 with an address applies (first time, or again after a rejection); otherwise it only asks. */
    static Object saveApply(Req r) {
        User u = r.self("user_id");
        int addressId = r.num("address_id", 0);
        Apply latest = store.latestApply(u.id);
        if (r.num("status", 0) == 1 && addressId > 0 && (latest == null || latest.passedStatus == 2)) {
            if (store.addresses.stream().noneMatch(x -> x.id == addressId && x.userId == u.id)) throw new Fail(50005, "地址不存在");
            if (u.certified != 1 || u.isUploade == 0 || store.medals(u) == 0 || u.qualification < 1)
                throw new Fail(50003, "申请条件未满足：需完成学历、实名认证、证件照上传并通过至少一门课程");
            latest = new Apply();
            latest.id = store.newId();
            latest.userId = u.id;
            latest.addressId = addressId;
            latest.creationTime = latest.lastModified = Store.now("yyyy-MM-dd HH:mm:ss");
            store.applies.add(latest);
            store.message(u, 0, "护照申请已提交", "您的护照申请已提交，请耐心等待审核。");
        }
        return ok("data", latest == null ? new JsonObject() : one("ihzApply", Backend.GSON.toJsonTree(latest)));
    }

    // ---- icare/ecare and icare/ihome (form: cmd, user_name, ticket, udid, payload) ----

    /** payload is json.Request: {"parameters":{...}}; parameters at top level are taken too. */
    static JsonObject payload(Req r) {
        String s = r.str("payload");
        if (s == null || s.isBlank()) return new JsonObject();
        try {
            JsonObject o = new JsonParser().parse(s).getAsJsonObject();
            return o.has("parameters") && o.get("parameters").isJsonObject() ? o.getAsJsonObject("parameters") : o;
        } catch (RuntimeException e) {
            throw new Fail(40001, "payload 格式错误");
        }
    }

    static Object ecare(Req r) {
        if (!"GET_APP_VERSION".equals(r.str("cmd"))) throw new Fail(40004, "未知命令");
        JsonElement app = payload(r).get("appName");
        if (app == null || !"ipassport".equals(app.getAsString())) throw new Fail(40001, "未知应用");
        JsonObject o = ok();
        o.addProperty("version", store.appVersion);
        return o;
    }

    static Object ihome(Req r) {
        User u = r.user;
        JsonObject p = payload(r);
        if (p.has("userId") && num(p, "userId") != u.id) throw new Fail(40003, "无权操作其他用户");
        switch (String.valueOf(r.str("cmd"))) {
            case "GET_PROVINCE_CITY_AREA": {
                JsonObject o = ok();
                o.add("provinces", Backend.GSON.toJsonTree(store.provinces));
                o.add("cities", Backend.GSON.toJsonTree(store.cities));
                o.add("areas", Backend.GSON.toJsonTree(store.areas));
                return o;
            }
            case "GET_USER_ADDRESS": {
                JsonArray list = new JsonArray();
                store.addresses.stream().filter(x -> x.userId == u.id)
                        .sorted(Comparator.comparing((Address x) -> !x.defaultFlag).thenComparing(x -> x.id))
                        .forEach(x -> list.add(Backend.GSON.toJsonTree(x)));
                return ok("addressInfos", list);
            }
            case "ADD_USER_ADDRESS": {
                Address x = new Address();
                x.id = store.newId();
                x.userId = u.id;
                fill(x, p);
                store.addresses.add(x);
                return ok();
            }
            case "UPDATE_USER_ADDRESS":
                fill(address(u, p), p);
                return ok();
            case "DELETE_USER_ADDRESS": {
                Address x = address(u, p);
                store.addresses.remove(x);
                if (x.defaultFlag) store.addresses.stream().filter(y -> y.userId == u.id).findFirst().ifPresent(y -> y.defaultFlag = true);
                return ok();
            }
            default:
                throw new Fail(40004, "未知命令");
        }
    }

    static Address address(User u, JsonObject p) {
        int id = p.has("id") ? p.get("id").getAsInt() : 0;
        return store.addresses.stream().filter(x -> x.id == id && x.userId == u.id).findFirst()
                .orElseThrow(() -> new Fail(50005, "地址不存在"));
    }

    /** Checks and copies an address payload; the region names come from the region lists. */
    static void fill(Address x, JsonObject p) {
        String name = text(p, "userName"), phone = text(p, "phone"), street = text(p, "street");
        if (name.isEmpty()) throw new Fail(40001, "请填写收件人");
        if (!phone.matches(PHONE)) throw new Fail(40001, "收件人手机号格式错误");
        if (street.length() < 5) throw new Fail(40001, "详细地址至少5个字");
        Region prov = Store.region(store.provinces, num(p, "provinceId")), city = Store.region(store.cities, num(p, "cityId"));
        int areaId = num(p, "areaId");
        Region area = areaId == 0 ? null : Store.region(store.areas, areaId);
        if (prov == null || city == null || city.provinceId != prov.id || (areaId != 0 && (area == null || area.cityId != city.id)))
            throw new Fail(40001, "省市区选择有误");
        x.userName = name;
        x.phone = phone;
        x.street = street;
        x.provinceId = prov.id;
        x.province = prov.name;
        x.cityId = city.id;
        x.city = city.name;
        x.areaId = areaId;
        x.area = area == null ? null : area.name;
        boolean makeDefault = !p.has("defaultFlag") || p.get("defaultFlag").getAsBoolean()
                || store.addresses.stream().noneMatch(y -> y.userId == x.userId && y != x);
        if (makeDefault) {
            store.addresses.stream().filter(y -> y.userId == x.userId).forEach(y -> y.defaultFlag = false);
            x.defaultFlag = true;
        }
    }

    static String text(JsonObject p, String k) {
        return p.has(k) && p.get(k).isJsonPrimitive() ? p.get(k).getAsString().trim() : "";
    }

    static int num(JsonObject p, String k) {
        try { return p.has(k) ? p.get(k).getAsInt() : 0; } catch (RuntimeException e) { throw new Fail(40001, "参数错误 " + k); }
    }
}
