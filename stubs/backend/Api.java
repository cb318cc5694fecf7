// Stand-in for the app's backend server: the api.php actions, each reply computed from the request and the state.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer.Req;
import backend.State.Comment;
import backend.State.Job;
import backend.State.Place;
import backend.State.Post;
import backend.State.User;
import backend.State.Work;

/** api.php?map=<action>：返回 {"ec","em","msg","data"}，成功时 ec=200 */
class Api {
    /** 要登录（plum_session_api 指向一个会话）的接口 */
    static final Set<String> LOGIN = new HashSet<String>(Arrays.asList("api_member_get_info", "api_member_modify",
            "api_friends_handle", "api_defriend_handle", "api_friends_list", "api_friends_search", "api_post_public", "api_post_delete",
            "api_plugin_upload_token", "api_creative_like", "api_creative_public", "api_member_comment",
            "api_member_service", "api_post_like", "api_post_comment", "api_post_comment_delete", "api_creative_comment"));
    /** data 是数组的接口（失败时也给 []） */
    static final Set<String> LISTS = new HashSet<String>(Arrays.asList("api_post_list", "api_creative_list",
            "api_mycreative_list", "api_member_comment", "api_work_list", "api_friends_list", "api_friends_search",
            "api_index_region", "api_user_get_school", "api_creative_type", "api_post_comment_list"));
    static final int PAGE = 10;

    static JSONObject handle(State s, Req r) throws JSONException {
        String map = r.p("map");
        JSONObject reply = action(s, r, map, s.userOfSession(r.p("plum_session_api")));
        if (LISTS.contains(map) && !(reply.get("data") instanceof JSONArray)) reply.put("data", new JSONArray());
        return reply;
    }

    private static JSONObject action(State s, Req r, String map, User me) throws JSONException {
        if (LOGIN.contains(map) && me == null) return fail("请先登录");
        switch (map) {
            case "api_user_login": {
                User u = s.userOfMobile(r.p("mobile"));
                if (r.p("mobile").isEmpty()) return fail("请输入手机号");
                if (u == null) return fail("该手机号未注册");
                if (!u.pwd.equals(r.p("pwd"))) return fail("密码错误");
                return ok("登录成功", obj("plum_session_api", s.login(u)));
            }
            case "api_user_register": {
                String mobile = r.p("mobile").trim(), nickname = r.p("nickname").trim();
                if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
                if (s.userOfMobile(mobile) != null) return fail("手机号已注册");
                if (r.p("pwd").length() < 6) return fail("密码不能少于6位");
                User u = s.register(mobile, r.p("pwd"), nickname.isEmpty() ? "知友" + mobile.substring(7) : nickname);
                return ok("注册成功", obj("plum_session_api", s.login(u)));
            }
            case "api_user_find_pwd": {
                User u = s.userOfMobile(r.p("keyword"));
                if (u == null) return fail("该手机号未注册");
                if (r.p("pwd").length() < 6) return fail("密码不能少于6位");
                u.pwd = r.p("pwd");
                return ok("密码已重置", new JSONObject());
            }
            case "api_member_get_info":
                return ok("成功", obj("id", String.valueOf(me.id), "nickname", me.nickname, "avatar", State.abs(me.avatar),
                        "sex", me.sex, "des", me.des, "year", me.year,
                        "school", State.name(s.schools, me.school), "schoolid", id(me.school),
                        "depart", State.name(s.departs, me.depart), "departid", id(me.depart),
                        "prof", State.name(s.majors, me.prof), "profid", id(me.prof)));
            case "api_member_modify":
                return modify(s, r, me);
            case "api_user_member_info": {
                User u = s.users.get(r.i("mid"));
                if (u == null) return fail("用户不存在");
                boolean friend = me != null && s.isFriend(me.id, u.id), black = me != null && s.blocked(me.id, u.id);
                return ok("成功", obj("id", String.valueOf(u.id), "nickname", u.nickname,
                        "avatar", State.abs(u.avatar), "sex", String.valueOf(u.sex), "des", u.des,
                        "school", State.name(s.schools, u.school), "depart", State.name(s.departs, u.depart),
                        "prof", State.name(s.majors, u.prof), "friendStatus", friend ? 0 : 9, "black", black ? 1 : 0));
            }
            case "api_friends_handle": {
                User u = s.users.get(r.i("fid"));
                if (u == null || u == me) return fail(u == null ? "用户不存在" : "不能添加自己");
                boolean add = r.i("sta") == 0;
                if (add == s.isFriend(me.id, u.id)) return fail(add ? "你们已经是好友了" : "你们还不是好友");
                if (add && s.blocked(u.id, me.id)) return fail("对方拒绝添加好友");
                s.setFriend(me.id, u.id, add);
                return ok(add ? "添加好友成功" : "已删除好友", new JSONObject());
            }
            case "api_defriend_handle": {
                User u = s.users.get(r.i("fid"));
                if (u == null || u == me) return fail(u == null ? "用户不存在" : "不能拉黑自己");
                boolean add = r.i("sta") == 0;
                if (add == s.blocked(me.id, u.id)) return fail(add ? "已在黑名单中" : "不在黑名单中");
                if (add) {
                    s.blacks.add(me.id + ">" + u.id);
                } else {
                    s.blacks.remove(me.id + ">" + u.id);
                }
                return ok(add ? "已加入黑名单" : "已移出黑名单", new JSONObject());
            }
            case "api_friends_list": {
                JSONArray a = new JSONArray();
                for (User u : s.users.values())
                    if (s.isFriend(me.id, u.id)) a.put(obj("mid", String.valueOf(u.id), "nickname", u.nickname, "avatar", State.abs(u.avatar)));
                return list(a);
            }
            case "api_friends_search": {
                String k = r.p("keyword").trim();
                JSONArray a = new JSONArray();
                for (User u : s.users.values())
                    if (u != me && (u.nickname.contains(k) || u.mobile.contains(k)) && !s.blocked(me.id, u.id))
                        a.put(obj("mid", String.valueOf(u.id), "nickname", u.nickname, "desc", u.des,
                                "school", State.name(s.schools, u.school), "avatar", State.abs(u.avatar)));
                return list(a);
            }
            case "api_index_client":
                return ok("成功", obj("picture", State.abs(s.clientPicture)));
            case "api_index_region": {
                JSONArray a = new JSONArray();
                for (Place p : s.regions) a.put(obj("region_id", String.valueOf(p.id), "region_name", p.name));
                return list(a);
            }
            case "api_user_get_school": {
                int type = r.i("type"), fid = r.i("fid");
                String k = r.p("keyword").trim();
                JSONArray a = new JSONArray();
                for (Place p : type == 1 ? s.schools : type == 2 ? s.departs : type == 3 ? s.majors : new ArrayList<Place>())
                    if (type == 1 ? (!r.has("province") || p.fid == r.i("province")) && p.name.contains(k) : p.fid == fid)
                        a.put(obj("id", String.valueOf(p.id), "name", p.name));
                return list(a);
            }
            case "api_creative_type": {
                JSONArray a = new JSONArray();
                for (Place p : s.categories) a.put(obj("id", p.id, "name", p.name));
                return list(a);
            }
            case "api_post_list":
                return postList(s, r, me);
            case "api_post_public": {
                List<String> imgs = r.all("img[]");
                if (r.p("content").trim().isEmpty() && imgs.isEmpty()) return fail("内容不能为空");
                Post p = s.post(me.id, r.p("content"), State.now("yyyy-MM-dd HH:mm"), imgs.toArray(new String[0]));
                return ok("发布成功", obj("pid", p.pid));
            }
            case "api_post_delete": {
                Post p = s.post(r.i("pid"));
                if (p == null) return fail("帖子不存在");
                if (p.mid != me.id) return fail("只能删除自己的帖子");
                s.posts.remove(p);
                for (Comment c : new ArrayList<Comment>(s.postComments)) if (c.target == p.pid) s.postComments.remove(c);
                return ok("删除成功", new JSONObject());
            }
            case "api_post_like": {
                Post p = s.post(r.i("pid"));
                if (p == null) return fail("帖子不存在");
                boolean like = !p.likes.remove(me.id);
                if (like) p.likes.add(me.id);
                return ok(like ? "点赞成功" : "已取消点赞", obj("like", p.likes.size(), "mylike", like ? 1 : 0));
            }
            case "api_post_comment": {
                Post p = s.post(r.i("pid"));
                if (p == null) return fail("帖子不存在");
                if (r.p("content").trim().isEmpty()) return fail("评论内容不能为空");
                return ok("评论成功", obj("cid", s.comment(s.postComments, p.pid, me.id, r.p("content")).id));
            }
            case "api_post_comment_list": {
                Post p = s.post(r.i("pid"));
                if (p == null) return fail("帖子不存在");
                JSONArray a = new JSONArray();
                for (Comment c : page(State.comments(s.postComments, p.pid), r.i("page"))) {
                    User u = s.users.get(c.mid);
                    a.put(obj("cid", c.id, "mid", String.valueOf(u.id), "nickname", u.nickname, "avatar", State.abs(u.avatar),
                            "content", c.content, "time", c.time));
                }
                return list(a);
            }
            case "api_post_comment_delete":
                for (Comment c : s.postComments)
                    if (c.id == r.i("cid")) {
                        if (c.mid != me.id) return fail("只能删除自己的评论");
                        s.postComments.remove(c);
                        return ok("删除成功", new JSONObject());
                    }
                return fail("评论不存在");
            case "api_creative_list": {
                int type = r.i("type");
                List<Work> found = new ArrayList<Work>();
                for (Work w : s.works) if (type <= 0 || "1".equals(r.p("recommend")) || w.type == type) found.add(w);
                return works(s, found, r.i("page"));
            }
            case "api_mycreative_list": {
                int mid = r.has("m_id") ? r.i("m_id") : me == null ? 0 : me.id;
                if (mid == 0) return fail("请先登录");
                List<Work> found = new ArrayList<Work>();
                for (Work w : s.works) if (w.mid == mid) found.add(w);
                return works(s, found, r.i("page"));
            }
            case "api_creative_like": {
                Work w = s.work(r.i("cid"));
                int like = r.i("like");
                if (w == null) return fail("作品不存在");
                if (like != 1 && like != 3) return fail("参数错误");
                if (!w.votes.add(me.id + ":" + like)) return fail(like == 1 ? "已经赞过了" : "已经踩过了");
                if (like == 1) w.like++; else w.nolike++;
                return ok(like == 1 ? "点赞成功" : "已踩", obj("like", w.like, "nolike", w.nolike));
            }
            case "api_creative_public": {
                int type = r.i("type");
                String title = r.p("title").trim(), details = r.p("details").trim(), link = r.p("link").trim();
                if ("null".equals(link)) link = "";
                if (title.isEmpty() && details.isEmpty()) return fail("标题和内容不能都为空");
                if ((type == 1 || type == 2) && link.isEmpty()) return fail("请先上传文件");
                Work w = s.work(me.id, Math.max(type, 0), title, details, link, State.now("yyyy-MM-dd"));
                w.paths.addAll(r.all("img[]"));
                if (!w.paths.isEmpty()) w.cover = w.paths.get(0);
                return ok("发布成功", obj("cid", w.crId));
            }
            case "api_creative_comment": {
                Work w = s.work(r.i("cid"));
                if (w == null) return fail("作品不存在");
                if (r.p("content").trim().isEmpty()) return fail("评论内容不能为空");
                return ok("评论成功", obj("id", s.comment(s.workComments, w.crId, me.id, r.p("content")).id));
            }
            case "api_member_comment": {
                int type = r.i("type");
                if (type != 1 && type != 2) return fail("参数错误");
                List<JSONObject> rows = new ArrayList<JSONObject>();
                for (Comment c : type == 1 ? s.postComments : s.workComments) {
                    if (c.mid != me.id) continue;
                    Post p = type == 1 ? s.post(c.target) : null;
                    Work w = type == 2 ? s.work(c.target) : null;
                    rows.add(obj("comment", c.content, "content", p != null ? p.content : w != null ? w.title : "",
                            "time", c.time, "pid", String.valueOf(c.target), "cid", String.valueOf(c.id)));
                }
                Collections.reverse(rows);
                return list(new JSONArray(page(rows, r.i("page"))));
            }
            case "api_work_list": {
                int type = r.i("type");
                String k = r.p("keyword").trim();
                List<Job> found = new ArrayList<Job>();
                for (Job j : s.jobs)
                    if (j.type == type && (j.title.contains(k) || j.desc.contains(k) || j.key.contains(k))) found.add(j);
                Collections.reverse(found);
                JSONArray a = new JSONArray();
                for (Job j : page(found, r.i("page")))
                    a.put(obj("id", String.valueOf(j.id), "title", j.title, "date", j.date, "price", j.price, "key", j.key, "desc", j.desc));
                return list(a);
            }
            case "api_plugin_upload_token":
                return reply(200, "成功", Qiniu.token());
            case "api_member_service":
                return ok("成功", obj("token", me.id + ":imtoken-" + Integer.toHexString(me.nickname.hashCode())));
            case "api_img_upload": {
                if (r.files.isEmpty()) return fail("没有收到文件");
                return ok("上传成功", obj("path", s.upload(r.files.get(0).filename, r.files.get(0).data)));
            }
            case "api_img_uploads": {
                if (r.files.isEmpty()) return fail("没有收到文件");
                JSONArray a = new JSONArray();
                for (BackendServer.Part f : r.files) a.put(s.upload(f.filename, f.data));
                return ok("上传成功", obj("path", a));
            }
            default:
                return reply(404, "未知接口 " + map, new JSONObject());
        }
    }

    private static JSONObject modify(State s, Req r, User me) throws JSONException {
        if (r.has("sex") && r.i("sex") != 1 && r.i("sex") != 2) return fail("性别不正确");
        if (r.has("name") && r.p("name").trim().isEmpty()) return fail("昵称不能为空");
        if (r.has("avatar") && r.p("avatar").trim().isEmpty()) return fail("头像地址不能为空");
        Place school = State.find(s.schools, r.i("school"));
        if (r.has("school") && school == null) return fail("学校不存在");
        if (!r.has("sex") && !r.has("name") && !r.has("des") && !r.has("avatar") && school == null) return fail("没有要修改的内容");
        if (r.has("sex")) me.sex = r.i("sex");
        if (r.has("name")) me.nickname = r.p("name").trim();
        if (r.has("des")) me.des = r.p("des");
        if (r.has("avatar")) me.avatar = r.p("avatar").trim();
        if (school != null) {
            // 院系要属于这个学校、专业要属于这个院系，否则留空；year 不是 1990..2049 的四位数时不改
            Place d = State.find(s.departs, r.i("depart")), m = State.find(s.majors, r.i("prof"));
            me.school = school.id;
            me.depart = d != null && d.fid == school.id ? d.id : 0;
            me.prof = m != null && m.fid == me.depart ? m.id : 0;
            if (r.p("year").matches("199\\d|20[0-4]\\d")) me.year = r.p("year");
        }
        return ok("修改成功", new JSONObject());
    }

    private static JSONObject postList(State s, Req r, User me) throws JSONException {
        int type = r.i("type");
        if (type < 1 || type > 6) return fail("参数错误");
        if (me == null && (type == 2 || type == 3 || type == 6)) return fail("请先登录");
        List<Post> found = new ArrayList<Post>();
        for (int i = s.posts.size() - 1; i >= 0; i--) {
            Post p = s.posts.get(i);
            User a = s.users.get(p.mid);
            boolean show = type == 1 ? true
                    : type == 2 ? a == me || s.isFriend(me.id, a.id)
                    : type == 3 ? me.school != 0 && a.school == me.school
                    : type == 4 ? a.school == r.i("sch")
                    : type == 5 ? a.id == r.i("uid") : a == me;
            if (show && (type >= 5 || me == null || !s.blocked(me.id, a.id))) found.add(p);
        }
        JSONArray a = new JSONArray();
        for (Post p : page(found, r.i("page"))) {
            User u = s.users.get(p.mid);
            JSONArray img = new JSONArray(), thumb = new JSONArray();
            for (String i : p.imgs) {
                img.put(State.abs(i));
                thumb.put(obj("thumb", State.abs(i)));
            }
            a.put(obj("pid", String.valueOf(p.pid), "mid", String.valueOf(u.id), "mylike", me != null && p.likes.contains(me.id) ? 1 : 0,
                    "nickname", u.nickname, "avatar", State.abs(u.avatar), "content", p.content, "time", p.time,
                    "comment", State.comments(s.postComments, p.pid).size(), "like", p.likes.size(), "img", img, "thumb", thumb));
        }
        return list(a);
    }

    /** 创意作品列表，新的在前 */
    private static JSONObject works(State s, List<Work> found, int page) throws JSONException {
        Collections.reverse(found);
        JSONArray a = new JSONArray();
        for (Work w : page(found, page)) {
            User u = s.users.get(w.mid);
            JSONArray path = new JSONArray();
            for (String p : w.paths) path.put(State.abs(p));
            a.put(obj("mid", String.valueOf(u.id), "name", u.nickname, "avatar", State.abs(u.avatar), "cr_id", String.valueOf(w.crId),
                    "title", w.title, "detail", w.detail, "link", State.abs(w.link), "cover", State.abs(w.cover),
                    "like", String.valueOf(w.like), "nolike", String.valueOf(w.nolike),
                    "commnents", String.valueOf(State.comments(s.workComments, w.crId).size()), "date", w.date,
                    "hasMore", w.detail.length() > 60 ? 1 : 0, "path", path, "typeNote", s.typeNote(w.type),
                    "type", String.valueOf(s.colour(w.type))));
        }
        return list(a);
    }

    /** 第 page 页（从 0 开始，每页 10 条） */
    static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(page, 0) * PAGE;
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(from + PAGE, list.size()));
    }

    private static String id(int id) {
        return id == 0 ? "" : String.valueOf(id);
    }

    static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    static JSONObject ok(String msg, JSONObject data) throws JSONException {
        return reply(200, msg, data.put("msg", msg));
    }

    static JSONObject list(JSONArray data) throws JSONException {
        return reply(200, "成功", data);
    }

    static JSONObject fail(String em) throws JSONException {
        return reply(400, em, new JSONObject());
    }

    static JSONObject reply(int ec, String em, Object data) throws JSONException {
        return obj("ec", ec, "em", em, "msg", em, "data", data);
    }
}
