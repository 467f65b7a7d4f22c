// Stand-in for the app's backend, content part: UGC posts, long-video feed, tasks, read timer, search tasks, FAQ, ad walls.
package server;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import server.StubServer.Fail;
import server.StubServer.FileSlot;
import server.StubServer.Req;
import server.StubServer.User;

import static server.StubServer.has;
import static server.StubServer.m;
import static server.StubServer.md5;
import static server.StubServer.now;
import static server.StubServer.page;

final class ContentApi {
    static final String[] TAGS = {"日常", "搞笑", "美食", "旅行", "游戏", "萌宠", "音乐", "运动"};
    static final int FEED_BATCH = 10, KIND_BATCH = 6;

    static final class Post {
        String key, uid, title, tag = "", video = "", img = "", sImg = "", duration = "0";
        int mediaType;
        long created = now();
        final List<Map<String, Object>> images = new ArrayList<>();
        final Set<String> likers = new HashSet<>();
        final List<Map<String, Object>> comments = new ArrayList<>();
    }

    final StubServer s;
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, List<Map<String, Object>>> batches = new HashMap<>();
    final Map<String, Set<String>> seen = new HashMap<>();
    final Map<String, Timer> timers = new HashMap<>();
    final Map<String, Search> searches = new HashMap<>();
    final Random random = new Random();
    int nextPost = 1;

    ContentApi(StubServer s) {
        this.s = s;
    }

    void routes() {
        s.on("GET /mychat/ugc/feed/public", this::feed);
        s.on("GET /mychat/ugc/follow-feed", r -> { User me = r.me(); List<Post> all = new ArrayList<>();
            for (Post p : newest()) if (me.follows.contains(p.uid)) all.add(p); return items(page(all, r.i("start", 0), r.i("limit", 10)), r); });
        s.on("GET /mychat/ugc/posts/public", r -> { List<Post> all = new ArrayList<>();
            for (Post p : newest()) if (p.uid.equals(r.s("uid"))) all.add(p); return items(page(all, r.i("start", 0), r.i("limit", 10)), r); });
        s.on("GET /mychat/ugc/profile/public", this::profile);
        s.on("POST /mychat/ugc/follow", r -> follow(r, true));
        s.on("POST /mychat/ugc/unfollow", r -> follow(r, false));
        s.on("POST /mychat/ugc/like", r -> { post(r.s("key")).likers.add(r.me().uid); return null; });
        s.on("POST /mychat/ugc/unlike", r -> { post(r.s("key")).likers.remove(r.me().uid); return null; });
        s.on("POST /mychat/ugc/posts/delete", r -> { Post p = post(r.s("key"));
            if (!p.uid.equals(r.me().uid)) throw new Fail(403, "not your post"); posts.remove(p.key); return null; });
        s.on("GET /mychat/ugc/tags/public", this::tags);
        s.on("GET /mychat/ugc/upload-path", this::uploadPaths);
        s.on("POST /mychat/ugc/posts/create", this::createPost);
        s.on("GET /mychat/feeds/kind/public", this::feedsWithKind);
        s.on("GET /mychat/tasks/game-center", this::gameCenter);
        s.on("POST /mychat/tasks/calendar", r -> { r.me().calendar = true; return null; });
        s.on("GET /mychat/faqs/public", this::faqs);
        s.on("POST /mychat/read-timer/read", r -> timer(r, 0));
        s.on("POST /mychat/read-timer/report", r -> timer(r, 1));
        s.on("POST /mychat/read-timer/reward-ad", r -> timer(r, 2));
        s.on("GET /mychat/search-tasks/info", this::searchInfo);
        s.on("POST /mychat/search-tasks/complete", this::searchComplete);
        s.on("GET /xianwan/quick-earn", r -> xianwan(r, false));
        s.on("GET /xianwan/attends", r -> xianwan(r, true));
        s.on("GET /duoyou/quick-earn", r -> duoyou(r, false));
        s.on("GET /duoyou/attends", r -> duoyou(r, true));
        s.on("GET /yuwan/list", r -> yuwan(r, false));
        s.on("GET /yuwan/attends", r -> yuwan(r, true));
    }

    // ---- UGC ----

    Post post(String key) {
        Post p = posts.get(key);
        if (p == null) throw new Fail(404, "no such post");
        return p;
    }

    List<Post> newest() {
        List<Post> all = new ArrayList<>(posts.values());
        Collections.reverse(all);
        return all;
    }

    Map<String, Object> item(Post p, User viewer) {
        return m("key", p.key, "uid", p.uid, "author", s.nameOf(p.uid), "avatar", s.avatarOf(p.uid), "title", p.title,
                "date", StubServer.fmt("MM-dd HH:mm", p.created), "images", p.images, "video", p.video, "img", p.img, "sImg", p.sImg,
                "duration", p.duration, "stars", Integer.toString(p.likers.size()), "comment", Integer.toString(p.comments.size()),
                "like", viewer != null && p.likers.contains(viewer.uid) ? 1 : 0, "follow", viewer != null && viewer.follows.contains(p.uid) ? 1 : 0,
                "tag", p.tag, "rid", "");
    }

    List<Object> items(List<Post> list, Req r) {
        List<Object> out = new ArrayList<>();
        for (Post p : list) out.add(item(p, r.user));
        return out;
    }

    /** The next batch this device has not seen; once all are seen the cycle starts again. */
    List<Post> unseen(String cursor, List<Post> candidates, int n) {
        Set<String> done = seen.computeIfAbsent(cursor, k -> new HashSet<>());
        List<Post> out = new ArrayList<>();
        for (Post p : candidates) if (!done.contains(p.key) && out.size() < n) out.add(p);
        if (out.isEmpty() && !candidates.isEmpty()) {
            done.clear();
            out.addAll(candidates.subList(0, Math.min(n, candidates.size())));
        }
        for (Post p : out) done.add(p.key);
        return out;
    }

    Object feed(Req r) {
        int tab = r.i("tab", 1);
        List<Post> all = new ArrayList<>();
        for (Post p : newest()) if (tab == 1 || tab == 2 && p.mediaType == 0 || tab == 3 && p.mediaType == 1) all.add(p);
        if (tab == 1) all.sort((a, b) -> b.likers.size() - a.likers.size());
        return items(unseen(r.s("uuid") + "|feed|" + tab, all, FEED_BATCH), r);
    }

    Object feedsWithKind(Req r) {
        List<Object> kinds = new ArrayList<>();
        kinds.add(m("id", "all", "name", "推荐"));
        Set<String> tags = new LinkedHashSet<>();
        List<Post> videos = new ArrayList<>();
        for (Post p : newest()) {
            if (p.mediaType != 0) continue;
            videos.add(p);
            if (has(p.tag)) tags.add(p.tag);
        }
        for (String t : tags) kinds.add(m("id", t, "name", t));
        String kind = has(r.s("kind")) ? r.s("kind") : "all";
        List<Post> list = new ArrayList<>();
        for (Post p : videos) if ("all".equals(kind) || kind.equals(p.tag)) list.add(p);
        // This feed gives durations in seconds; posts keep them in milliseconds.
        List<Object> items = items(unseen(r.s("uuid") + "|kind|" + kind, list, KIND_BATCH), r);
        for (Object x : items) ((Map<String, Object>) x).compute("duration", (k, ms) -> Long.toString(Long.parseLong((String) ms) / 1000));
        return m("kinds", kinds, "items", items);
    }

    /** The comment sheet of a post (room "post"/key): the newest 20, oldest first. */
    Object comments(Req r) {
        List<Map<String, Object>> all = post(r.s("roomId")).comments;
        return m("comments", Integer.toString(all.size()), "items", new ArrayList<>(all.subList(Math.max(0, all.size() - 20), all.size())));
    }

    Object comment(Req r) {
        User me = r.me();
        Post p = post(r.s("roomId"));
        if (!"text".equals(r.s("type"))) return StubServer.res(3, "不支持的评论类型");
        if (r.s("text").trim().isEmpty()) return StubServer.res(1, "评论不能为空");
        p.comments.add(m("from", me.uid, "name", me.name, "avatar", me.avatar, "type", "text", "text", r.s("text").trim(),
                "timestamp", StubServer.fmt("MM-dd HH:mm", now())));
        return StubServer.res(0, "评论成功");
    }

    Object profile(Req r) {
        User u = s.user(r.s("uid"));
        if (u == null) throw new Fail(404, "no such user");
        int followers = 0, stars = 0;
        for (User x : s.users.values()) if (x.follows.contains(u.uid)) followers++;
        for (Post p : posts.values()) if (p.uid.equals(u.uid)) stars += p.likers.size();
        return m("avatar", u.avatar, "nickname", u.name, "desc", u.desc, "follower", Integer.toString(followers),
                "follow", Integer.toString(u.follows.size()), "stars", Integer.toString(stars),
                "state", r.user != null && r.user.follows.contains(u.uid) ? 1 : 0);
    }

    Object follow(Req r, boolean on) {
        User me = r.me();
        String uid = r.s("uid");
        if (s.user(uid) == null || uid.equals(me.uid)) throw new Fail(400, "cannot follow");
        if (on) me.follows.add(uid); else me.follows.remove(uid);
        return null;
    }

    Object tags(Req r) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String t : TAGS) counts.put(t, 0);
        for (Post p : posts.values()) if (has(p.tag)) counts.merge(p.tag, 1, Integer::sum);
        String kw = r.s("keyword").trim();
        List<Map.Entry<String, Integer>> all = new ArrayList<>();
        for (Map.Entry<String, Integer> e : counts.entrySet()) if (kw.isEmpty() || e.getKey().contains(kw)) all.add(e);
        all.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : page(all, r.i("start", 0), r.i("limit", 10))) out.add(m("tag", e.getKey(), "count", e.getValue() + "条"));
        return out;
    }

    /** One upload URL per descriptor: video "mp4_<ms>", image "jpg_<w>_<h>_<isLong>"; remembered for create. */
    Object uploadPaths(Req r) {
        User me = r.me();
        int mediaType = r.i("mediaType", -1), size = mediaType == 0 ? 2 : 4;
        String[] parts = r.s("extension").split("_");
        if (mediaType < 0 || mediaType > 1 || parts.length % size != 0) throw new Fail(400, "bad extension");
        List<Map<String, Object>> batch = new ArrayList<>();
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < parts.length; i += size) {
            FileSlot f = s.newSlot(r, StubServer.typeOf("", parts[i]), parts[i], "");
            Map<String, Object> d = m("url", f.url, "mediaType", mediaType);
            if (mediaType == 0) d.put("duration", parts[i + 1]);
            else d.putAll(m("width", Integer.parseInt(parts[i + 1]), "height", Integer.parseInt(parts[i + 2]), "isLong", Integer.parseInt(parts[i + 3])));
            batch.add(d);
            out.add(m("url", f.url, "contentType", f.contentType));
        }
        batches.put(me.uid, batch);
        return out;
    }

    Object createPost(Req r) {
        User me = r.me();
        int mediaType = r.i("mediaType", 2);
        Post p = new Post();
        p.uid = me.uid;
        p.title = r.s("content");
        p.tag = r.s("tag");
        p.mediaType = mediaType;
        if (mediaType == 2) {
            if (p.title.trim().isEmpty()) throw new Fail(400, "empty post");
        } else {
            List<Map<String, Object>> batch = batches.get(me.uid);
            if (batch == null || batch.isEmpty() || (int) batch.get(0).get("mediaType") != mediaType) throw new Fail(400, "no upload");
            for (Map<String, Object> d : batch) if (!s.uploaded((String) d.get("url"))) throw new Fail(400, "upload not finished");
            if (mediaType == 0) {
                Map<String, Object> d = batch.get(0);
                FileSlot f = s.slot((String) d.get("url"));
                if (has(r.s("md5")) && !r.s("md5").equalsIgnoreCase(f.md5)) throw new Fail(400, "md5 mismatch");
                p.video = f.url;
                p.duration = (String) d.get("duration");
            } else {
                for (Map<String, Object> d : batch) {
                    p.images.add(m("image", d.get("url"), "simage", d.get("url"), "width", d.get("width"), "height", d.get("height"), "isLong", d.get("isLong")));
                }
                p.img = p.sImg = (String) batch.get(0).get("url");
            }
            batches.remove(me.uid);
        }
        p.key = "p" + nextPost++;
        posts.put(p.key, p);
        return item(p, me);
    }

    // ---- tasks, FAQ ----

    /** Ad-wall inventory: wall, ad id, name, reward (yuan). */
    static final Object[][] ADS = {
            {"xianwan", 1001, "水果消消乐", "3.5"}, {"xianwan", 1002, "答题王者", "2.8"}, {"xianwan", 1003, "快乐钓鱼", "6"}, {"xianwan", 1004, "神庙跑酷", "1.5"}, {"xianwan", 1005, "成语接龙", "0.8"},
            {"duoyou", 2001, "三国策略", "12"}, {"duoyou", 2002, "农场物语", "4.2"}, {"duoyou", 2003, "麻将大赛", "2"}, {"duoyou", 2004, "弹弹球", "1.2"},
            {"yuwan", 3001, "星球大作战", "8"}, {"yuwan", 3002, "单词闯关", "1.6"}, {"yuwan", 3003, "拼图达人", "2.4"}, {"yuwan", 3004, "开心斗地主", "5"}};

    List<Object[]> ads(String wall) {
        List<Object[]> out = new ArrayList<>();
        for (Object[] a : ADS) if (a[0].equals(wall)) out.add(a);
        return out;
    }

    double total(String wall) {
        double sum = 0;
        for (Object[] a : ads(wall)) sum += Double.parseDouble((String) a[3]);
        return sum;
    }

    Object gameCenter(Req r) {
        r.me();
        String[][] walls = {{"xianwan", "xianwan", "闲玩试玩", "试玩小游戏，达到目标即得现金"}, {"duoyu", "duoyou", "多游试玩", "新游抢先玩，玩得越久赚得越多"},
                {"yuwan", "yuwan", "鱼丸试玩", "每日上新，任务简单"}};
        String hot = "";
        double best = -1;
        for (String[] w : walls) if (total(w[1]) > best) { best = total(w[1]); hot = w[0]; }
        List<Object> tasks = new ArrayList<>();
        for (String[] w : walls) {
            tasks.add(m("action", w[0], "type", w[0], "param0", "", "title", w[2], "desc", w[3], "button", "去赚钱", "coin", "",
                    "money", "共 " + ads(w[1]).size() + " 款，最高赚 " + String.format("%.1f", total(w[1])) + " 元", "enable", true, "done", false,
                    "hot", w[0].equals(hot), "atends", 0));
        }
        return m("note", "试玩收益由第三方平台结算，到账后计入钱包。<br>遇到问题请在「帮助」里反馈。", "tasks", tasks);
    }

    Object faqs(Req r) {
        String[][] qa = {
                {"活跃度有什么用？", ChatApi.ABOUT_SCORE, "", "", ""},
                {"怎样提现？", "钱包余额满 " + StubServer.yuan(StubServer.MIN_WITHDRAW) + " 元即可提现，24 小时内到账。", "", "", ""},
                {"红包多久过期？", "红包 24 小时内没领完，剩余金额退回发红包的人。", "", "", ""},
                {"群规则", "", "web", r.base() + "pages/rules/public", "群规则"},
                {"修改个人资料", "", "editUserInformation", "", ""},
                {"推送设置", "", "push", "", ""},
                {"隐私设置", "", "privacy_config", "", ""}};
        List<Object> out = new ArrayList<>();
        for (String[] x : qa) out.add(m("question", x[0], "answer", x[1], "action", x[2], "param0", x[3], "param1", x[4]));
        return out;
    }

    // ---- read timer ----

    static final int CYCLE = 30_000, ROUND_SCORE = 10, CLAIM_EVERY = 5, CLAIM_BONUS = 50, DAILY_ROUNDS = 40;

    static final class Timer {
        String day = "";
        int rounds;
        boolean pending;
    }

    /** op 0 read (new content), 1 a round completed, 2 the pending reward claimed. */
    Object timer(Req r, int op) {
        User me = r.me();
        Timer t = timers.computeIfAbsent(me.uid, k -> new Timer());
        if (!StubServer.today().equals(t.day)) {
            t.day = StubServer.today();
            t.rounds = 0;
            t.pending = false;
        }
        int progress = Math.max(0, Math.min(CYCLE, r.i("progress", 0))), status = 1, amount = 0, pos = -1;
        String message = "";
        if (t.rounds >= DAILY_ROUNDS && !t.pending) {
            status = 0;
        } else if (op == 0) {
            pos = progress > 0 ? progress : -1;
            status = t.pending ? 2 : 1;
        } else if (op == 1) {
            // A round counts when the ring went round (the client's clock); a claim waiting does not stop rounds.
            if (progress >= CYCLE - 3000) {
                t.rounds++;
                me.score += ROUND_SCORE;
                amount = ROUND_SCORE;
                if (t.rounds % CLAIM_EVERY == 0) t.pending = true;
            }
            status = t.pending ? 2 : 1;
        } else if (t.pending) {
            t.pending = false;
            me.score += CLAIM_BONUS;
            amount = CLAIM_BONUS;
        } else {
            message = "没有可领取的奖励";
        }
        String note = status == 0 ? "今日已领完" : t.pending ? "点我领奖励" : "+" + ROUND_SCORE;
        return m("status", status, "ver", 1, "cycle", CYCLE, "pos", pos, "amount", amount, "balance", me.score, "note", note,
                "message", message, "showEgg", false, "eggDur", 0, "eggDelay", 0, "adMode", 0, "adCode", "");
    }

    // ---- search tasks ----

    static final String[] WORDS = {"天气预报", "今日油价", "高铁时刻表", "家常菜做法", "养生茶", "周末去哪玩", "手机清理", "理财入门",
            "健身计划", "电影推荐", "早餐食谱", "汉字书写", "成语故事", "旅游攻略", "跑步技巧", "宠物护理", "室内绿植", "英语口语", "历史人物", "节气习俗"};
    static final int SEARCH_TARGET = 6, SEARCH_SCORE = 20, SEARCH_SECONDS = 15;

    static final class Search {
        String day = "";
        final List<String> words = new ArrayList<>();
        final Set<String> done = new HashSet<>();
    }

    Search search(User me) {
        Search t = searches.computeIfAbsent(me.uid, k -> new Search());
        if (!StubServer.today().equals(t.day)) {
            t.day = StubServer.today();
            t.words.clear();
            t.done.clear();
        }
        return t;
    }

    Object searchInfo(Req r) throws Exception {
        Search t = search(r.me());
        if (r.i("refresh", 0) == 1 || t.words.isEmpty()) {
            List<String> pool = new ArrayList<>();
            for (String w : WORDS) if (!t.done.contains(w)) pool.add(w);
            Collections.shuffle(pool, random);
            t.words.clear();
            t.words.addAll(pool.subList(0, Math.min(SEARCH_TARGET, pool.size())));
        }
        List<Object> words = new ArrayList<>();
        for (String w : t.words) {
            words.add(m("word", w, "url", r.base() + "pages/search/public?word=" + URLEncoder.encode(w, "UTF-8"),
                    "note", "浏览满 " + SEARCH_SECONDS + " 秒得 " + SEARCH_SCORE + " 活跃度", "interval", SEARCH_SECONDS, "flag", t.done.contains(w) ? 0 : 1));
        }
        int n = t.done.size();
        return m("reward", "+" + SEARCH_SCORE, "desc", "搜索下面的词并浏览结果 " + SEARCH_SECONDS + " 秒，每天最多 " + SEARCH_TARGET + " 个",
                "progress", Math.min(100, n * 100 / SEARCH_TARGET), "progressText", "今日已完成 <font color='#FF5A00'>" + n + "</font>/" + SEARCH_TARGET, "words", words);
    }

    Object searchComplete(Req r) {
        User me = r.me();
        Search t = search(me);
        String w = r.s("word");
        if (t.done.size() >= SEARCH_TARGET) return m("desc", "", "done", true, "message", "今日搜索任务已完成", "reward", "");
        if (!t.words.contains(w)) return m("desc", "", "done", true, "message", "这个词不在今天的任务里", "reward", "");
        if (!t.done.add(w)) return m("desc", "", "done", true, "message", "这个词已经完成了", "reward", "");
        me.score += SEARCH_SCORE;
        return m("desc", "已完成 <font color='#FF5A00'>" + t.done.size() + "</font>/" + SEARCH_TARGET, "done", true, "message", "搜索任务完成",
                "reward", Integer.toString(SEARCH_SCORE));
    }

    // ---- ad walls (signed with the keys the app is configured with) ----

    static final String XIANWAN_KEY = "YOUR_XIANWAN_APP_KEY", DUOYOU_KEY = "YOUR_DUOYOU_APP_KEY", YUWAN_KEY = "YOUR_YUWAN_APP_KEY", YUWAN_SUFFIX = "YOUR_YUWAN_SIGN_SUFFIX";

    /** Joining a game happens inside the wall's own pages, which the app does not call: attends lists nothing new users have joined. */
    List<Object[]> wallPage(Req r, String wall, boolean attends) {
        return attends ? new ArrayList<>() : page(ads(wall), (r.i("page", 1) - 1) * r.i("size", 10), r.i("size", 10));
    }

    Object xianwan(Req r, boolean attends) {
        // A missing oaid reaches the app's sign as the text "null".
        String oaid = r.q.containsKey("oaid") ? r.s("oaid") : "null";
        String sign = md5(r.s("appId") + r.s("imei") + oaid + r.s("osVersion") + r.s("platform") + r.s("uid") + XIANWAN_KEY);
        if (!sign.equalsIgnoreCase(r.s("sign"))) return m("status", 1, "msg", "sign error", "list", new ArrayList<>());
        if (s.user(r.s("uid")) == null) return m("status", 2, "msg", "unknown user", "list", new ArrayList<>());
        List<Object> list = new ArrayList<>();
        for (Object[] a : wallPage(r, "xianwan", attends)) {
            list.add(m("adid", a[1].toString(), "adnamecut", a[2], "imgurl", null, "earnmoney", a[3], "regtime", StubServer.fmt("yyyy-MM-dd HH:mm:ss", now())));
        }
        return m("status", 0, "msg", "", "list", list);
    }

    Object duoyou(Req r, boolean attends) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("device_ids", URLEncoder.encode(r.s("device_ids"), "utf-8"));
        p.put("device_type", r.s("device_type"));
        p.put("media_id", r.s("media_id"));
        p.put("user_id", r.s("user_id"));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        if (!md5(sb + "key=" + DUOYOU_KEY).equalsIgnoreCase(r.s("sign"))) return m("status_code", 403, "message", "sign error", "data", new ArrayList<>());
        if (s.user(r.s("user_id")) == null) return m("status_code", 404, "message", "unknown user", "data", new ArrayList<>());
        List<Object> data = new ArrayList<>();
        for (Object[] a : wallPage(r, "duoyou", attends)) {
            data.add(m("advert_id", a[1], "title", a[2], "product_icon", null, "fast_earn_price_desc", a[3], "member_income", "0"));
        }
        return m("status_code", 200, "message", "", "data", data);
    }

    Object yuwan(Req r, boolean attends) {
        if (!md5(YUWAN_KEY + r.s("userId") + YUWAN_SUFFIX).equalsIgnoreCase(r.s("sign"))) return m("code", 403, "msg", "sign error", "data", new ArrayList<>());
        if (s.user(r.s("userId")) == null) return m("code", 404, "msg", "unknown user", "data", new ArrayList<>());
        List<Object> data = new ArrayList<>();
        for (Object[] a : wallPage(r, "yuwan", attends)) {
            data.add(m("stageId", a[1], "adName", a[2], "appIcon", null, "taskTotalReward", a[3], "mediaCurrencyName", "元", "userReceivedReward", "0"));
        }
        return m("code", 200, "msg", "", "data", data);
    }

    void dropUser(String uid) {
        posts.values().removeIf(p -> p.uid.equals(uid));
        batches.remove(uid);
        timers.remove(uid);
        searches.remove(uid);
    }
}
