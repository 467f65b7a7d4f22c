// Stand-in for the app's backend, chat part: rooms, membership, messages, comments, friends, red packets, sign-in.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import server.StubServer.Fail;
import server.StubServer.Req;
import server.StubServer.User;

import static server.StubServer.GSON;
import static server.StubServer.has;
import static server.StubServer.list;
import static server.StubServer.m;
import static server.StubServer.now;
import static server.StubServer.page;
import static server.StubServer.res;
import static server.StubServer.yuan;

final class ChatApi {
    static final String ABOUT_SCORE = "活跃度来自每日签到、聊天和任务，可在「活跃度兑换」里换成钱包余额。";
    static final String SYSTEM = "0";
    /** A group shows a native-ad row after every AD_EVERY members' messages. */
    static final int SIGN_IN_SCORE = 10, MAX_MEMBERS = 500, AD_EVERY = 8;
    static final long PACKET_TTL = 24 * 3600_000L;
    /** Red packets a user opens a day before each further one needs a reward video. */
    static final int FREE_PACKETS = 1;
    /** Room types offered on creation: id, group, name, icon. */
    static final String[][] TYPES = {{"chat", "兴趣", "闲聊", "💬"}, {"game", "兴趣", "游戏", "🎮"}, {"pet", "兴趣", "萌宠", "🐱"},
            {"study", "学习", "学习", "📚"}, {"city", "生活", "同城", "🏙"}, {"deal", "生活", "省钱", "💰"}};

    static final class Room {
        String type, id, name, avatar = "", desc = "", tag = "", owner, typeId = "", signDay = "";
        long active = now();
        int next, posts;
        final Map<String, Integer> members = new LinkedHashMap<>();
        final List<Msg> msgs = new ArrayList<>();
        final Map<String, Integer> read = new HashMap<>(), hidden = new HashMap<>();
        final Set<String> silent = new HashSet<>(), present = new HashSet<>();
    }

    /** Field names are the Message JSON keys; transient ones stay on the server. */
    static final class Msg {
        int offset, width, height, duration;
        String id, from, type, text = "", desc = "", value = "", file = "", action = "", param0 = "", param1 = "", withMsgId = "", timestamp;
        transient int parent = -1;
        transient Set<String> likers = new HashSet<>();
    }

    static final class Packet {
        String id, sender, roomKey, orderId, greeting;
        long total, created = now();
        int count;
        boolean refunded;
        final List<Long> shares = new ArrayList<>();
        final Map<String, Long> got = new LinkedHashMap<>(), at = new HashMap<>();
    }

    final StubServer s;
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Packet> packets = new HashMap<>();
    final Set<String> signIns = new HashSet<>(), adRecodes = new HashSet<>(), shanhuClosed = new HashSet<>();
    final List<Object> tipOffs = new ArrayList<>();
    final Random random = new Random();
    int nextRoom = 20001, nextPacket = 1;

    ChatApi(StubServer s) {
        this.s = s;
    }

    void routes() {
        s.on("GET /mychat/rooms/public", this::chatEnters);
        s.on("POST /mychat/rooms/del-chat", r -> { Room room = room(r, false); room.hidden.put(r.me().uid, room.next); return res(0, "已删除"); });
        s.on("GET /mychat/rooms/info/public", this::roomInfo);
        s.on("GET /mychat/rooms/share-info/public", r -> { Room room = room(r, false);
            return m("error", 0, "message", "", "text", shareText(room)); });
        s.on("POST /mychat/rooms/update", this::updateRoom);
        s.on("GET /mychat/rooms/create-info", r -> m("title", "创建群聊", "name", r.me().name + "的群", "button", "立即创建", "avatar", r.me().avatar,
                "readme", r.base() + "pages/rules/public", "desc1", "群主审核入群申请，可移除成员", "desc2", "群名至少 2 个字"));
        s.on("GET /mychat/rooms/types/public", r -> { List<Object> t = new ArrayList<>();
            for (String[] x : TYPES) t.add(m("id", x[0], "group", x[1], "name", x[2], "icon", x[3]));
            return m("error", 0, "message", "", "types", t); });
        s.on("POST /mychat/rooms/create", this::createRoom);
        s.on("GET /mychat/rooms/search/public", this::findRooms);
        s.on("GET /mychat/rooms/myrooms", this::myRooms);
        s.on("GET /mychat/rooms/my-rooms-jbq", this::myRooms);
        s.on("POST /mychat/rooms/request", this::joinRoom);
        s.on("GET /mychat/rooms/members/public", this::members);
        s.on("POST /mychat/rooms/allow", r -> member(r, true));
        s.on("POST /mychat/rooms/delete-member", r -> member(r, false));
        s.on("POST /mychat/rooms/delete", this::deleteRoom);
        s.on("POST /mychat/rooms/keep-silent", r -> { Room room = room(r, false);
            if (r.b("silent")) room.silent.add(r.me().uid); else room.silent.remove(r.me().uid); return null; });
        s.on("POST /mychat/chats/active-status/public", this::activeStatus);
        s.on("GET /mychat/friends/", this::friends);
        s.on("GET /mychat/friends/info", this::friendInfo);
        s.on("POST /mychat/friends/delete", this::deleteFriend);
        s.on("GET /mychat/messages/public", this::messages);
        s.on("POST /mychat/messages", this::postMessage);
        s.on("POST /mychat/messages/del", this::recall);
        s.on("POST /mychat/tip-off/send", r -> { tipOffs.add(m("uid", r.me().uid, "time", now(), "report", r.body)); return null; });
        s.on("GET /mychat/comments/public", this::comments);
        s.on("POST /mychat/comments/", this::postComment);
        s.on("POST /mychat/red-packet/send", this::sendPacket);
        s.on("GET /mychat/red-packet/public", this::getPacket);
        s.on("POST /mychat/red-packet/open", this::openPacket);
        s.on("GET /mychat/reward/sign-in", r -> signIn(r, false));
        s.on("POST /mychat/reward/sign-in", r -> signIn(r, true));
        s.on("POST /mychat/reward/report", this::reportReward);
        s.on("POST /mychat/reward/shanhu", r -> { User u = r.me();
            if (!adRecodes.add("shanhu:" + u.uid + ":" + r.s("key"))) return m("error", 1, "message", "已领取过", "reward", "");
            u.score += 5; return m("error", 0, "message", "获得 5 活跃度", "reward", "5"); });
        s.on("POST /mychat/reward/close-shanhu", r -> { shanhuClosed.add(r.me().uid + ":" + key(r.s("roomType"), r.s("roomId"), r.uid())); return null; });
    }

    // ---- rooms ----

    static String key(String type, String id, String me) {
        if (!"user".equals(type)) return "room:" + id;
        return "user:" + (me.compareTo(id) < 0 ? me + "_" + id : id + "_" + me);
    }

    /** A private chat is addressed by the other user's uid. */
    Room room(Req r, boolean create) {
        String type = r.s("roomType"), id = r.s("roomId");
        if (!"user".equals(type)) {
            Room room = rooms.get(key(type, id, ""));
            if (room == null) throw new Fail(404, "no such room");
            return room;
        }
        User me = r.me();
        if (s.user(id) == null || id.equals(me.uid)) throw new Fail(404, "no such user");
        String k = key(type, id, me.uid);
        Room room = rooms.get(k);
        if (room == null && create) {
            room = new Room();
            room.type = "user";
            room.id = k.substring(5);
            room.members.put(me.uid, 0);
            room.members.put(id, 0);
            rooms.put(k, room);
        }
        if (room == null) throw new Fail(404, "no such chat");
        return room;
    }

    static String other(Room room, String me) {
        for (String uid : room.members.keySet()) if (!uid.equals(me)) return uid;
        return me;
    }

    String idFor(Room room, String me) {
        return "user".equals(room.type) ? other(room, me) : room.id;
    }

    String title(Room room, String me) {
        return "user".equals(room.type) ? s.nameOf(other(room, me)) : room.name;
    }

    boolean isMember(Room room, String uid) {
        Integer st = room.members.get(uid);
        return st != null && st == 0;
    }

    int count(Room room) {
        int n = 0;
        for (int st : room.members.values()) if (st == 0) n++;
        return n;
    }

    String typeName(String typeId) {
        for (String[] t : TYPES) if (t[0].equals(typeId)) return t[2];
        return "";
    }

    String shareText(Room room) {
        return "我在「" + room.name + "」群里聊天，群号 " + room.id + "，搜索群号加入吧！";
    }

    Msg add(Room room, String from, String type, String text) {
        Msg x = new Msg();
        x.offset = room.next++;
        x.id = room.id + "-" + x.offset;
        x.from = from;
        x.type = type;
        x.text = text;
        x.timestamp = Long.toString(now() / 1000);
        room.msgs.add(x);
        room.active = now();
        return x;
    }

    Msg msg(Room room, int offset) {
        for (Msg x : room.msgs) if (x.offset == offset) return x;
        throw new Fail(404, "no such message");
    }

    String summary(Msg x) {
        switch (x.type) {
            case "image": return "[图片]";
            case "voice": return "[语音]";
            case "video": return "[视频]";
            case "redpacket": return "[红包] " + x.text;
            case "sign-in": return "[签到] " + x.text;
            default: return x.text;
        }
    }

    Msg last(Room room) {
        for (int i = room.msgs.size() - 1; i >= 0; i--) {
            Msg x = room.msgs.get(i);
            if (x.parent < 0 && !"modify".equals(x.type) && !"ad".equals(x.type)) return x;
        }
        return null;
    }

    int unread(Room room, String uid) {
        int read = room.read.getOrDefault(uid, -1), n = 0;
        for (Msg x : room.msgs) if (x.parent < 0 && x.offset > read && !"modify".equals(x.type) && !uid.equals(x.from)) n++;
        return n;
    }

    Object chatEnters(Req r) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (r.user == null) {
                if ("room".equals(room.type)) list.add(room);
            } else if (room.members.containsKey(r.user.uid) && (isMember(room, r.user.uid) || "user".equals(room.type))) {
                Msg last = last(room);
                if ("user".equals(room.type) && last == null) continue;
                if (room.hidden.getOrDefault(r.user.uid, -1) >= room.next) continue;
                list.add(room);
            }
        }
        list.sort((a, b) -> Long.compare(b.active, a.active));
        List<Object> items = new ArrayList<>();
        for (Room room : page(list, r.i("start", 0), r.i("limit", 10))) {
            String me = r.uid();
            Msg last = last(room);
            int n = r.user == null ? 0 : unread(room, me);
            String id = idFor(room, me);
            items.add(m("type", room.type, "id", id, "title", title(room, me), "desc", last == null ? room.desc : summary(last),
                    "count", n == 0 ? "" : Integer.toString(n), "action", "chat", "param0", room.type, "param1", id,
                    "image", "user".equals(room.type) ? s.avatarOf(id) : room.avatar, "owner", me.equals(room.owner),
                    "time", last == null ? "" : StubServer.fmt("MM-dd HH:mm", Long.parseLong(last.timestamp) * 1000)));
        }
        User u = r.user;
        return m("uid", u == null ? "" : u.uid, "name", u == null ? "未登录" : u.name, "avatar", u == null ? "" : u.avatar,
                "score", u == null ? "0" : Long.toString(u.score), "money", u == null ? "0.00" : yuan(u.money), "abortText", ABOUT_SCORE,
                "useV3", StubServer.useV3(u), "action", "", "param0", "", "param1", "", "items", items);
    }

    List<Object> tools() {
        List<Object> t = new ArrayList<>();
        String[][] x = {{"红包", "send_redpack"}, {"相册", "send_media"}, {"分享", "share_wx"}};
        for (String[] a : x) t.add(m("image", "", "name", a[0], "action", a[1], "param0", "", "param1", ""));
        return t;
    }

    Object roomInfo(Req r) {
        Room room = room(r, true);
        String me = r.uid();
        Integer st = room.members.get(me);
        int pending = 0;
        for (int v : room.members.values()) if (v == 2) pending++;
        Map<String, Object> info = m("id", idFor(room, me), "type", room.type, "name", title(room, me),
                "avatar", "user".equals(room.type) ? s.avatarOf(other(room, me)) : room.avatar, "desc", room.desc, "status", st == null ? -1 : st,
                "maxMembers", MAX_MEMBERS, "members", count(room), "owner", me.equals(room.owner), "chatToUser", "user".equals(room.type),
                "tools", tools(), "newMembers", pending == 0 ? "" : Integer.toString(pending), "feedAdInterval", 0,
                "todayIncome", "0.00", "totalIncome", "0.00", "shareText", shareText(room), "tag", room.tag,
                "showSh", false, "shReward", "", "shTips", "", "useV3", StubServer.useV3(r.user));
        for (String ad : new String[]{"videoStartAd", "videoStopAd", "rewardCancelAd", "msgFeedAd", "dlgCloseAd", "voiceDlgAd"}) info.put(ad, "");
        if ("room".equals(room.type)) info.putAll(m("msgFeedAd", "room-feed", "videoStopAd", "room-video-stop"));
        // Group rooms carry an ad around red packets; the owner's income comes from it.
        if ("room".equals(room.type)) info.put("rewardCancelAd", "reward-redpacket");
        return info;
    }

    Object updateRoom(Req r) {
        Room room = room(r, false);
        if (!r.me().uid.equals(room.owner)) return res(1, "只有群主可以修改");
        if (has(r.s("name"))) {
            if (r.s("name").trim().length() < 2) return res(2, "群名至少 2 个字");
            room.name = r.s("name").trim();
        }
        if (has(r.s("avatar"))) room.avatar = r.s("avatar");
        if (r.body.has("desc") && !r.body.get("desc").isJsonNull()) room.desc = r.s("desc");
        if (has(r.s("tag"))) room.tag = r.s("tag");
        return res(0, "已保存");
    }

    Object createRoom(Req r) {
        User me = r.me();
        String name = r.s("name").trim();
        if (typeName(r.s("type")).isEmpty()) return m("error", 1, "message", "请选择群类型");
        if (name.length() < 2) return m("error", 2, "message", "群名至少 2 个字");
        Room room = new Room();
        room.type = "room";
        room.id = Integer.toString(nextRoom++);
        room.name = name;
        room.desc = r.s("desc");
        room.avatar = has(r.s("avatar")) ? r.s("avatar") : me.avatar;
        room.typeId = r.s("type");
        room.tag = typeName(room.typeId);
        room.owner = me.uid;
        room.members.put(me.uid, 0);
        rooms.put(key("room", room.id, ""), room);
        add(room, SYSTEM, "notify", me.name + " 创建了群聊");
        return m("error", 0, "message", "", "roomType", "room", "roomId", room.id);
    }

    Map<String, Object> roomItem(Room room, String me) {
        Integer st = room.members.get(me);
        return m("roomId", room.id, "roomType", "room", "avatar", room.avatar, "name", room.name, "desc", room.desc,
                "members", Integer.toString(count(room)), "score", Integer.toString(room.msgs.size()), "tag1", typeName(room.typeId),
                "tag2", room.tag.equals(typeName(room.typeId)) ? "" : room.tag, "tags", list(typeName(room.typeId)),
                "status", st == null ? 1 : st);
    }

    int followers(String uid) {
        int n = 0;
        for (User u : s.users.values()) if (u.follows.contains(uid)) n++;
        return n;
    }

    Object findRooms(Req r) {
        String kw = r.s("keyword").trim(), me = r.uid();
        List<Room> found = new ArrayList<>();
        for (Room room : rooms.values()) {
            if ("room".equals(room.type) && (kw.isEmpty() || room.name.contains(kw) || room.desc.contains(kw) || room.tag.contains(kw) || room.id.equals(kw))) found.add(room);
        }
        found.sort((a, b) -> count(b) - count(a));
        List<Object> all = new ArrayList<>();
        for (Room room : found) all.add(roomItem(room, me));
        if (!kw.isEmpty()) {
            for (User u : s.users.values()) {
                if (!u.name.contains(kw) && !u.uid.equals(kw)) continue;
                int st = u.uid.equals(me) ? 2 : r.user != null && r.user.follows.contains(u.uid) ? 1 : 0;
                all.add(m("roomId", u.uid, "roomType", "user", "avatar", u.avatar, "name", u.name, "desc", u.desc,
                        "members", Integer.toString(followers(u.uid)), "score", "", "tag1", "", "tag2", "", "tags", new ArrayList<>(), "status", st));
            }
        }
        return m("error", 0, "message", "", "items", page(all, r.i("start", 0), r.i("limit", 10)));
    }

    Object myRooms(Req r) {
        String kw = r.s("keyword").trim(), me = r.me().uid;
        List<Object> all = new ArrayList<>();
        for (Room room : rooms.values()) {
            if ("room".equals(room.type) && isMember(room, me) && (kw.isEmpty() || room.name.contains(kw))) all.add(roomItem(room, me));
        }
        return m("error", 0, "message", "", "items", page(all, r.i("start", 0), r.i("limit", 10)));
    }

    Object joinRoom(Req r) {
        Room room = room(r, false);
        String me = r.me().uid;
        Integer st = room.members.get(me);
        if ("user".equals(room.type) || st != null && st == 0) return m("error", 1, "message", "你已经在群里了", "hasJoin", true);
        if (st != null) return m("error", 2, "message", "已申请，请等待群主同意", "hasJoin", false);
        if (count(room) >= MAX_MEMBERS) return m("error", 3, "message", "群成员已满", "hasJoin", false);
        room.members.put(me, 2);
        return m("error", 0, "message", "已发送申请，等待群主同意", "hasJoin", false);
    }

    Object members(Req r) {
        Room room = room(r, false);
        String me = r.uid(), kw = r.s("keyword").trim();
        boolean owner = me.equals(room.owner);
        List<Object> all = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (Map.Entry<String, Integer> e : room.members.entrySet()) {
                String uid = e.getKey();
                if ((pass == 0) != (e.getValue() == 2) || e.getValue() == 2 && !owner) continue;
                if (!kw.isEmpty() && !s.nameOf(uid).contains(kw) && !uid.equals(kw)) continue;
                String name = s.nameOf(uid) + (uid.equals(room.owner) ? " <font color='#FF5A00'>群主</font>" : "");
                all.add(m("uid", uid, "name", name, "avatar", s.avatarOf(uid), "status", e.getValue(), "self", uid.equals(me)));
            }
        }
        return m("owner", owner, "items", page(all, r.i("start", 0), r.i("limit", 10)));
    }

    /** allow: pending → member; otherwise remove the member. Owner only. */
    Object member(Req r, boolean allow) {
        Room room = room(r, false);
        String uid = r.s("member");
        if (!r.me().uid.equals(room.owner)) return res(1, "只有群主可以操作");
        Integer st = room.members.get(uid);
        if (st == null) return res(2, "不是群成员");
        if (allow) {
            if (st != 2) return res(3, "已经是群成员");
            room.members.put(uid, 0);
            add(room, SYSTEM, "notify", s.nameOf(uid) + " 加入了群聊");
            return res(0, "已同意");
        }
        if (uid.equals(room.owner)) return res(3, "不能移除群主");
        room.members.remove(uid);
        if (st == 0) add(room, SYSTEM, "notify", s.nameOf(uid) + " 被移出了群聊");
        return res(0, "已移除");
    }

    Object deleteRoom(Req r) {
        Room room = room(r, false);
        if (!r.me().uid.equals(room.owner)) return m("status", 1, "message", "只有群主可以解散");
        rooms.values().remove(room);
        return m("status", 0, "message", "群聊已解散");
    }

    Object activeStatus(Req r) {
        if (r.user == null) return null;
        Room room = room(r, true);
        if (!room.members.containsKey(r.user.uid)) return null;
        room.read.put(r.user.uid, room.next - 1);
        if (r.i("status", 0) == 1) room.present.add(r.user.uid); else room.present.remove(r.user.uid);
        return null;
    }

    // ---- friends ----

    Object friends(Req r) {
        String kw = r.s("name").trim();
        List<Object> all = new ArrayList<>();
        for (String uid : r.me().friends) {
            if (kw.isEmpty() || s.nameOf(uid).contains(kw)) all.add(m("uid", uid, "name", s.nameOf(uid), "avatar", s.avatarOf(uid)));
        }
        return m("error", 0, "message", "", "items", page(all, r.i("start", 0), r.i("limit", 10)));
    }

    Object friendInfo(Req r) {
        User f = s.user(r.s("friendUid"));
        if (f == null) throw new Fail(404, "no such user");
        return m("error", 0, "message", "", "uid", f.uid, "name", f.name, "avatar", f.avatar, "isFriend", r.me().friends.contains(f.uid));
    }

    Object deleteFriend(Req r) {
        User me = r.me(), f = s.user(r.s("friendUid"));
        if (f == null || !me.friends.remove(f.uid)) return res(1, "不是好友");
        f.friends.remove(me.uid);
        rooms.remove(key("user", f.uid, me.uid));
        return res(0, "已删除");
    }

    // ---- messages ----

    JsonObject view(Room room, Msg x, String me) {
        JsonObject o = GSON.toJsonTree(x).getAsJsonObject();
        o.addProperty("name", SYSTEM.equals(x.from) ? "群助手" : s.nameOf(x.from));
        o.addProperty("avatar", SYSTEM.equals(x.from) ? "" : s.avatarOf(x.from));
        o.addProperty("self", x.from.equals(me));
        o.addProperty("likes", Integer.toString(x.likers.size()));
        o.addProperty("beLiked", x.likers.contains(me));
        o.addProperty("showAd", false);
        if ("redpacket".equals(x.type) && "room".equals(room.type)) o.addProperty("showAd", true);
        o.addProperty("roomType", room.type);
        o.addProperty("roomId", idFor(room, me));
        return o;
    }

    /** limit > 0: after start; limit < 0: before start (-1 = newest). Always ascending. */
    static List<Msg> window(List<Msg> src, int start, int limit) {
        List<Msg> out = new ArrayList<>();
        if (limit == 0) limit = 10;
        if (limit > 0) {
            for (Msg x : src) if (x.offset > start && out.size() < limit) out.add(x);
        } else {
            for (int i = src.size() - 1; i >= 0 && out.size() < -limit; i--) {
                if (start < 0 || src.get(i).offset < start) out.add(0, src.get(i));
            }
        }
        return out;
    }

    /** One sign-in message a day in each group, posted when the day's first reader arrives. */
    void dailySignIn(Room room) {
        String day = StubServer.today();
        if (!"room".equals(room.type) || day.equals(room.signDay)) return;
        room.signDay = day;
        Msg x = add(room, SYSTEM, "sign-in", "每日签到");
        x.desc = "签到领 " + SIGN_IN_SCORE + " 活跃度";
        x.action = "sign-in";
        x.param0 = room.id + ":" + day;
    }

    Object messages(Req r) {
        String me = r.uid();
        if ("user".equals(r.s("roomType")) && r.user == null) {
            return m("title", "", "items", new ArrayList<>(), "reset", false, "roomType", "user", "roomId", r.s("roomId"), "delayFetch", 0);
        }
        Room room = room(r, true);
        dailySignIn(room);
        List<Msg> top = new ArrayList<>();
        for (Msg x : room.msgs) if (x.parent < 0) top.add(x);
        List<Object> items = new ArrayList<>();
        for (Msg x : window(top, r.i("start", -1), r.i("limit", -10))) items.add(view(room, x, me));
        String title = "room".equals(room.type) ? room.name + "(" + count(room) + ")" : title(room, me);
        return m("title", title, "items", items, "reset", false, "roomType", room.type, "roomId", idFor(room, me), "delayFetch", 0);
    }

    Object postMessage(Req r) {
        User me = r.me();
        Room room = room(r, true);
        if (!isMember(room, me.uid)) return res(1, "加入群聊后才能发言");
        String type = r.s("type"), text = r.s("text"), file = r.s("file");
        Msg x;
        switch (type) {
            case "text":
            case "reply":
                if (text.trim().isEmpty()) return res(2, "消息不能为空");
                x = add(room, me.uid, "text", text);
                x.withMsgId = "reply".equals(type) && !has(r.s("withMsgId")) ? r.s("value") : r.s("withMsgId");
                break;
            case "voice":
                if (!s.uploaded(file)) return res(3, "语音还没有上传");
                x = add(room, me.uid, "voice", "[语音]");
                x.action = "voice";
                x.file = file;
                x.duration = r.i("duration", 0);
                x.withMsgId = r.s("withMsgId");
                break;
            case "file":
                StubServer.FileSlot f = s.slot(file);
                if (f == null || f.bytes == null) return res(3, "文件还没有上传");
                boolean video = f.contentType.startsWith("video/");
                x = add(room, me.uid, video ? "video" : "image", "");
                x.file = file;
                x.width = r.i("width", 0);
                x.height = r.i("height", 0);
                x.duration = r.i("duration", 0);
                x.action = video ? "video" : "image";
                x.param0 = file;
                x.withMsgId = r.s("withMsgId");
                break;
            default:
                return res(4, "不支持的消息类型");
        }
        x.desc = r.s("desc");
        room.read.put(me.uid, x.offset);
        room.hidden.clear();
        if ("user".equals(room.type)) {
            User o = s.user(other(room, me.uid));
            me.friends.add(o.uid);
            o.friends.add(me.uid);
        } else {
            me.score += 1;
            if (++room.posts % AD_EVERY == 0) add(room, SYSTEM, "ad", "");
        }
        return res(0, "");
    }

    /** Recall: the sender or the group owner; a modify message patches the clients' copy. */
    Object recall(Req r) {
        String me = r.me().uid;
        Room room = room(r, false);
        Msg x = msg(room, r.i("offset", -1));
        if (x.parent >= 0 || "notify".equals(x.type) || "modify".equals(x.type)) return res(1, "这条消息不能撤回");
        if (!x.from.equals(me) && !me.equals(room.owner)) return res(2, "只能撤回自己的消息");
        x.type = "notify";
        x.text = (x.from.equals(me) ? s.nameOf(me) : "群主") + " 撤回了一条消息";
        x.file = x.value = x.desc = x.action = x.param0 = x.param1 = "";
        Msg mod = add(room, SYSTEM, "modify", "");
        mod.value = GSON.toJson(m("offset", x.offset, "type", "notify", "text", x.text, "action", "", "file", "", "desc", ""));
        return res(0, "已撤回");
    }

    // ---- comments ----

    Object comments(Req r) {
        if ("post".equals(r.s("roomType"))) return s.content.comments(r);
        Room room = room(r, false);
        Msg head = msg(room, r.i("msgId", -1));
        String me = r.uid();
        List<Msg> all = new ArrayList<>();
        for (Msg x : room.msgs) if (x.parent == head.offset) all.add(x);
        List<Object> items = new ArrayList<>();
        for (Msg x : window(all, r.i("start", -1), r.i("limit", -10))) items.add(view(room, x, me));
        return m("name", s.nameOf(head.from), "avatar", s.avatarOf(head.from), "likes", Integer.toString(head.likers.size()),
                "comments", Integer.toString(all.size()), "beLiked", head.likers.contains(me), "items", items);
    }

    Object postComment(Req r) {
        if ("post".equals(r.s("roomType"))) return s.content.comment(r);
        User me = r.me();
        Room room = room(r, false);
        Msg target = msg(room, r.i("withMsgId", -1));
        String type = r.s("type");
        if ("like".equals(type) || "unlike".equals(type)) {
            boolean changed = "like".equals(type) ? target.likers.add(me.uid) : target.likers.remove(me.uid);
            return res(0, changed ? ("like".equals(type) ? "已点赞" : "已取消") : "");
        }
        Msg head = target.parent >= 0 ? msg(room, target.parent) : target;
        if ("text".equals(type) && r.s("text").trim().isEmpty()) return res(1, "评论不能为空");
        if ("voice".equals(type) && !s.uploaded(r.s("file"))) return res(2, "语音还没有上传");
        if (!"text".equals(type) && !"voice".equals(type)) return res(3, "不支持的评论类型");
        Msg x = add(room, me.uid, type, "voice".equals(type) ? "[语音]" : r.s("text"));
        x.parent = head.offset;
        x.file = r.s("file");
        x.duration = r.i("duration", 0);
        x.withMsgId = Integer.toString(target.offset);
        if ("voice".equals(type)) x.action = "voice";
        return res(0, "评论成功");
    }

    // ---- red packets ----

    Object sendPacket(Req r) {
        User me = r.me();
        Room room = room(r, true);
        for (Packet p : packets.values()) {
            if (p.sender.equals(me.uid) && has(r.s("orderId")) && r.s("orderId").equals(p.orderId)) return m("state", 0, "id", p.id, "message", "");
        }
        if (!isMember(room, me.uid)) return m("state", 1, "message", "加入群聊后才能发红包");
        long total = StubServer.units(r.s("amount"));
        int count = r.i("count", 0);
        if (total <= 0 || total > 100 * StubServer.YUAN) return m("state", 2, "message", "红包金额需在 0.01 到 100 元之间");
        if (count < 1 || count > 100 || total < count * 100L) return m("state", 3, "message", "每个红包至少 0.01 元");
        if (me.money < total) return m("state", 4, "message", "余额不足");
        Packet p = new Packet();
        p.id = Integer.toString(nextPacket++);
        p.sender = me.uid;
        p.roomKey = key(room.type, idFor(room, me.uid), me.uid);
        p.orderId = r.s("orderId");
        p.greeting = has(r.s("message")) ? r.s("message") : "恭喜发财，大吉大利";
        p.total = total;
        p.count = count;
        long cents = total / 100;
        for (int i = count; i > 1; i--) {
            long max = Math.max(1, cents / i * 2 - 1), c = 1 + (long) (random.nextDouble() * max);
            c = Math.min(c, cents - (i - 1));
            p.shares.add(c * 100);
            cents -= c;
        }
        p.shares.add(cents * 100);
        Collections.shuffle(p.shares, random);
        packets.put(p.id, p);
        s.credit(me, -total, "发红包", "在「" + title(room, me.uid) + "」发出 " + count + " 个红包");
        Msg x = add(room, me.uid, "redpacket", p.greeting);
        x.desc = "领取红包";
        x.action = "redpacket";
        x.param0 = p.id;
        return m("state", 0, "id", p.id, "message", "");
    }

    Packet packet(String id) {
        Packet p = packets.get(id);
        if (p == null) throw new Fail(404, "no such red packet");
        if (!p.refunded && now() - p.created > PACKET_TTL && !p.shares.isEmpty()) {
            p.refunded = true;
            long left = 0;
            for (long v : p.shares) left += v;
            p.shares.clear();
            User sender = s.user(p.sender);
            if (sender != null) s.credit(sender, left, "红包退回", "红包 24 小时未领完");
        }
        return p;
    }

    String packetSummary(Packet p) {
        long got = 0;
        for (long v : p.got.values()) got += v;
        return "已领取 " + p.got.size() + "/" + p.count + " 个，共 " + yuan(got) + "/" + yuan(p.total) + " 元";
    }

    Object getPacket(Req r) {
        Packet p = packet(r.s("id"));
        String me = r.uid();
        int state = p.got.containsKey(me) ? 1 : p.shares.isEmpty() ? 2 : 0;
        boolean ad = state == 0 && r.user != null && openedToday(me) >= FREE_PACKETS;
        List<Object> recodes = new ArrayList<>();
        if (r.b("withDetail")) {
            for (Map.Entry<String, Long> e : p.got.entrySet()) {
                recodes.add(m("uid", e.getKey(), "name", s.nameOf(e.getKey()), "avatar", s.avatarOf(e.getKey()), "reward", yuan(e.getValue()),
                        "time", StubServer.fmt("HH:mm", p.at.get(e.getKey()))));
            }
        }
        return m("id", p.id, "title", s.nameOf(p.sender) + "的红包", "avatar", s.avatarOf(p.sender), "desc", p.greeting, "state", state,
                "message", state == 2 ? (p.refunded ? "红包已过期" : "手慢了，红包派完了") : state == 1 ? "你已经领过这个红包了" : "", "reward", state == 1 ? yuan(p.got.get(me)) : "",
                "unit", "元", "balance", packetSummary(p), "recodes", recodes, "requireAd", ad, "requireAdTitle", ad ? "看视频领红包" : "",
                "requireAdMessage", ad ? "今天的免费红包已领完，看完一段视频即可领取" : "", "requireAdOk", ad ? "看视频领取" : "", "requireAdCancel", "");
    }

    int openedToday(String uid) {
        int n = 0;
        for (Packet p : packets.values()) if (p.at.containsKey(uid) && StubServer.fmt("yyyyMMdd", p.at.get(uid)).equals(StubServer.today())) n++;
        return n;
    }

    Object openPacket(Req r) {
        User me = r.me();
        Packet p = packet(r.s("id"));
        Room room = rooms.get(p.roomKey);
        Map<String, Object> res = m("id", p.id, "title", s.nameOf(p.sender) + "的红包", "avatar", s.avatarOf(p.sender), "desc", p.greeting, "unit", "元");
        if (p.got.containsKey(me.uid)) return put(res, "state", 1, "message", "你已经领过这个红包了", "reward", yuan(p.got.get(me.uid)), "balance", packetSummary(p));
        if (room == null || !isMember(room, me.uid)) return put(res, "state", 3, "message", "加入群聊后才能领取", "reward", "", "balance", "");
        if (p.shares.isEmpty()) return put(res, "state", 2, "message", p.refunded ? "红包已过期" : "手慢了，红包派完了", "reward", "", "balance", packetSummary(p));
        long v = p.shares.remove(p.shares.size() - 1);
        p.got.put(me.uid, v);
        p.at.put(me.uid, now());
        s.credit(me, v, "领红包", s.nameOf(p.sender) + "的红包");
        return put(res, "state", 0, "message", "", "reward", yuan(v), "balance", "已存入钱包，余额 " + yuan(me.money) + " 元");
    }

    static Map<String, Object> put(Map<String, Object> map, Object... kv) {
        map.putAll(m(kv));
        return map;
    }

    // ---- rewards ----

    Object signIn(Req r, boolean post) {
        User me = r.me();
        Room room = room(r, false);
        String key = r.s("key");
        if (!key.equals(room.id + ":" + StubServer.today())) return res(3, "签到已过期，请签今天的");
        if (!isMember(room, me.uid)) return res(2, "加入群聊后才能签到");
        if (signIns.contains(me.uid + "|" + key)) return res(1, "今天已经签到过了，明天再来");
        if (post) {
            signIns.add(me.uid + "|" + key);
            me.score += SIGN_IN_SCORE;
            return put(res(0, ""), "amount", Integer.toString(SIGN_IN_SCORE));
        }
        String calendar = "";
        if (!me.calendar) {
            Calendar c = Calendar.getInstance(StubServer.TZ);
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 9);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            long start = c.getTimeInMillis() / 1000;
            calendar = GSON.toJson(m("title", "「" + room.name + "」签到", "desc", "签到领活跃度", "local", "", "start", start, "end", start + 1800, "rule", "FREQ=DAILY"));
        }
        return put(res(0, ""), "title", "每日签到", "desc", "今日签到可得 " + SIGN_IN_SCORE + " 活跃度", "button", "立即签到",
                "amount", Integer.toString(SIGN_IN_SCORE), "showAd", false, "calendar", calendar);
    }

    Object reportReward(Req r) {
        User me = r.me();
        int n = 0;
        JsonElement list = r.body.get("recodes");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) if (adRecodes.add(me.uid + "|" + e.getAsString())) n++;
        }
        me.score += n;
        return m("error", 0, "message", n == 0 ? "" : "获得 " + n + " 活跃度", "reward", Integer.toString(n));
    }

    void dropUser(String uid) {
        for (Iterator<Room> it = rooms.values().iterator(); it.hasNext(); ) {
            Room room = it.next();
            if (uid.equals(room.owner) || "user".equals(room.type) && room.members.containsKey(uid)) it.remove();
            else room.members.remove(uid);
        }
    }
}
