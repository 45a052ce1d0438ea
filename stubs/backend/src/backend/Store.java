/*
 * Stand-in of the ipassport app's backend, for local runs and tests (not the real service).
 * Store: the whole state (users, modules, questions, messages, addresses, applications, uploads,
 * SMS codes), loaded from the seed file and changed by the API calls.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;

final class Store {
    static final String SINGLE = "单选题", MULTIPLE = "多选题", JUDGE = "判断题", SHORT = "简答题", EXERCISE = "实操题";
    static final List<String> KINDS = List.of(SINGLE, MULTIPLE, JUDGE, SHORT, EXERCISE);

    static class User {
        int id, innerFlag, certified, qualification, isUploade, iconType, otherheadPictureId, studyTimes;
        String phone, password, nickName, gender, fullName, identityNumber, creationTime;
        Map<Integer, Progress> progress = new HashMap<>();
        Assist ihzUserAssist;
        transient String ticket, ihzTicket, accessToken;
        transient long expiredTime;
        transient Map<String, String> device;
    }
    /** One user's state in one module: medal, best score, and seconds studied per content seen. */
    static class Progress {
        int medalFlag;
        double score;
        String examTime;
        Map<Integer, Integer> seen = new HashMap<>();
    }
    static class Assist { String iccg, firstDate; }
    static class Module {
        int id, courseCategory, invalidFlag, openQuestionFlag, openVideoFlag, examLong, examFlag;
        String courseModuleName, medal_url, creationTime, lastModified;
        int singleNum, multipleNum, judgeNum, shortAnswerNum, exerciseNum;
        double singleScore, multipleScore, judgeScore, shortAnswerScore, exerciseScore, passedScore;
        List<Content> contents = new ArrayList<>();
        List<Question> questions = new ArrayList<>();

        double scoreOf(String kind) {
            return new double[]{singleScore, multipleScore, judgeScore, shortAnswerScore, exerciseScore}[KINDS.indexOf(kind)];
        }
        int numOf(String kind) {
            return new int[]{singleNum, multipleNum, judgeNum, shortAnswerNum, exerciseNum}[KINDS.indexOf(kind)];
        }
        boolean objectiveOnly() { return questions.stream().allMatch(Question::objective); }
    }
    static class Content { int id; String courseContentName; }
    static class Question {
        int id;
        String examType, examTitle, rightAnswer;
        List<String> options = new ArrayList<>();

        boolean objective() { return SINGLE.equals(examType) || MULTIPLE.equals(examType) || JUDGE.equals(examType); }
        Set<String> rightKeys() { return keys(rightAnswer.replace(",", "").split("")); }
    }
    static class Region { int id; Integer provinceId, cityId; String code, name, provinceCode, cityCode; }
    static class Education { int id; String name; }
    static class Message {
        int id, userId, appId = 1, messageType, messageStatus, pid, sender, recipient;
        String messageTitle, messageContent, creationTime, lastModified, adviceType, replyAdvice;
    }
    static class Address {
        int id, userId, provinceId, cityId, areaId;
        String userName, phone, province, city, area, street;
        boolean defaultFlag;
    }
    static class Apply { int id, userId, addressId, passedStatus; String creationTime, lastModified; }
    static class Code { String code; long at; }

    // Seeded
    int appVersion;
    List<Education> educations = new ArrayList<>();
    List<Region> provinces = new ArrayList<>(), cities = new ArrayList<>(), areas = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Module> modules = new ArrayList<>();
    // Built at run time
    List<Message> messages = new ArrayList<>();
    List<Address> addresses = new ArrayList<>();
    List<Apply> applies = new ArrayList<>();
    Map<Integer, String> uploads = new HashMap<>();
    Map<String, Code> codes = new HashMap<>();
    Map<String, JsonObject> results = new HashMap<>();
    int nextId = 1000;

    static Store load(Path seed) throws Exception {
        Store s;
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            s = Backend.GSON.fromJson(r, Store.class);
        }
        s.check();
        return s;
    }

    /** Fails at start-up on a seed the client could not use. */
    private void check() {
        if (educations.size() != 7) throw new IllegalStateException("seed: 7 educations expected");
        for (Region p : provinces)
            if (cities.stream().noneMatch(c -> c.provinceId == p.id)) throw new IllegalStateException("seed: province without city " + p.id);
        for (Module m : modules) {
            if (m.examLong <= 0) throw new IllegalStateException("seed: examLong of module " + m.id);
            for (String kind : KINDS)
                if (m.numOf(kind) != m.questions.stream().filter(q -> kind.equals(q.examType)).count())
                    throw new IllegalStateException("seed: module " + m.id + " " + kind + " count differs from its questions");
            for (Question q : m.questions) {
                if (!KINDS.contains(q.examType)) throw new IllegalStateException("seed: examType of question " + q.id);
                if (!q.objective()) continue;
                Set<String> optionKeys = keys(q.options.stream().map(o -> o.substring(0, 1)).toArray(String[]::new));
                if (optionKeys.size() != q.options.size() || !optionKeys.containsAll(q.rightKeys()) || q.rightKeys().isEmpty()
                        || (!MULTIPLE.equals(q.examType) && q.rightKeys().size() != 1))
                    throw new IllegalStateException("seed: options or rightAnswer of question " + q.id);
            }
        }
    }

    static Set<String> keys(String[] parts) {
        Set<String> set = new TreeSet<>();
        for (String p : parts) if (!p.trim().isEmpty()) set.add(p.trim());
        return set;
    }

    static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    int newId() { return nextId++; }

    User user(int id) { return users.stream().filter(u -> u.id == id).findFirst().orElse(null); }
    User byPhone(String phone) { return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null); }
    Module module(int id) { return modules.stream().filter(m -> m.id == id).findFirst().orElse(null); }
    static Region region(List<Region> list, int id) { return list.stream().filter(r -> r.id == id).findFirst().orElse(null); }

    Apply latestApply(int userId) {
        return applies.stream().filter(a -> a.userId == userId).reduce((a, b) -> b).orElse(null);
    }
    Progress progress(User u, int moduleId) { return u.progress.computeIfAbsent(moduleId, k -> new Progress()); }
    long medals(User u) { return u.progress.values().stream().filter(p -> p.medalFlag == 1).count(); }

    Message message(User u, int type, String title, String content) {
        Message m = new Message();
        m.id = newId();
        m.userId = u.id;
        m.messageType = type;
        m.messageTitle = title;
        m.messageContent = content;
        m.creationTime = m.lastModified = now("yyyy-MM-dd HH:mm:ss");
        m.recipient = u.id;
        messages.add(m);
        return m;
    }

    /** The user as the client's Data/UserInfo read it, with the derived flags. */
    JsonObject userView(User u) {
        JsonObject o = Backend.GSON.toJsonTree(u).getAsJsonObject();
        for (String k : new String[]{"password", "progress", "ihzUserAssist"}) o.remove(k);
        o.addProperty("username", u.phone);
        o.addProperty("mobile", u.phone);
        o.addProperty("isPass", medals(u) > 0 ? 1 : 0);
        o.addProperty("isApply", latestApply(u.id) != null ? 1 : 0);
        o.addProperty("coursePassedNum", medals(u));
        return o;
    }

    /** An IhzCourseModule with this user's medal, score, exam time, chapters seen. */
    JsonObject moduleView(Module m, User u, String base) {
        JsonObject o = Backend.GSON.toJsonTree(m).getAsJsonObject();
        o.remove("contents");
        o.remove("questions");
        Progress p = u.progress.getOrDefault(m.id, new Progress());
        o.addProperty("medal_url", base + "ihuzhao/api/course/" + m.id);
        o.addProperty("giveScoreFlag", m.objectiveOnly() ? 1 : 0);
        o.addProperty("medalFlag", p.medalFlag);
        o.addProperty("score", p.score);
        if (p.examTime != null) o.addProperty("examTime", p.examTime);
        JsonArray list = new JsonArray();
        int count = 0;
        for (Content c : m.contents) {
            JsonObject e = new JsonObject();
            e.addProperty("id", c.id);
            e.addProperty("courseContentName", c.courseContentName);
            e.addProperty("courseCategory", m.courseCategory);
            e.addProperty("invalidFlag", 1);
            e.addProperty("creationTime", m.creationTime);
            boolean seen = p.seen.containsKey(c.id);
            e.addProperty("seeFlag", seen ? 1 : 0);
            if (seen) count++;
            list.add(e);
        }
        o.addProperty("count", count);
        o.add("courseContentList", list);
        return o;
    }

    /** An IhzQuestionType: one question with its options; the right answer only for the review. */
    static JsonObject questionView(Module m, Question q, boolean withAnswer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", q.id);
        o.addProperty("courseModuleId", m.id);
        o.addProperty("examType", q.examType);
        o.addProperty("examTitle", q.examTitle);
        o.addProperty("creation_time", m.creationTime);
        for (String kind : KINDS) o.addProperty(new String[]{"singleScore", "multipleScore", "judgeScore", "shortAnswerScore", "exerciseScore"}[KINDS.indexOf(kind)], m.scoreOf(kind));
        if (withAnswer) o.addProperty("rightAnswer", q.rightAnswer);
        JsonArray bank = new JsonArray();
        for (int i = 0; i < q.options.size(); i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", q.id * 10 + i + 1);
            b.addProperty("questionTypeId", q.id);
            b.addProperty("examOption", q.options.get(i));
            bank.add(b);
        }
        o.add("questionBank", bank);
        return o;
    }

    JsonArray contentList(Module m, User u, String base) {
        Progress p = u.progress.getOrDefault(m.id, new Progress());
        JsonArray list = new JsonArray();
        for (Content c : m.contents) {
            JsonObject e = new JsonObject();
            e.addProperty("id", c.id);
            e.addProperty("courseModuleId", m.id);
            e.addProperty("courseContentName", c.courseContentName);
            e.addProperty("videoUrl", base + "video/" + c.id + ".mp4");
            e.addProperty("invalidFlag", 1);
            e.addProperty("studyTime", (float) p.seen.getOrDefault(c.id, 0));
            e.addProperty("seeFlag", p.seen.containsKey(c.id) ? 1 : 0);
            list.add(e);
        }
        return list;
    }
}
