// Stand-in for the app's backend server: its state in memory and the seed a fresh server starts with.
package backend;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** 后端替身的全部数据：用户、会话、好友、帖子、创意作品、评论、招聘、学校、上传的文件、崩溃报告 */
public class State {
    /** 返回给应用的绝对地址用这个主机名（代理把任何主机都送到本服务器） */
    public static final String HOST = "http://app-server.example";

    public static class User {
        public int id, sex, school, depart, prof;
        public String mobile, pwd, nickname, des = "", avatar = "", year;
    }

    public static class Post {
        public int pid, mid;
        public String content, time;
        public List<String> imgs = new ArrayList<String>();
        public Set<Integer> likes = new HashSet<Integer>();
    }

    /** 帖子评论（target = pid）和创意评论（target = cr_id） */
    public static class Comment {
        public int id, target, mid;
        public String content, time;
    }

    public static class Work {
        public int crId, mid, type, like, nolike;
        public String title, detail, link = "", cover = "", date;
        public List<String> paths = new ArrayList<String>();
        public Set<String> votes = new HashSet<String>(); // "<mid>:<1|3>"
    }

    public static class Job {
        public int id, type;
        public String title, date, price, key, desc;
    }

    /** 地区、学校、院系、专业、创意类别：fid 是上级的 id（类别的 fid 是颜色序号 0..9） */
    public static class Place {
        public int id, fid;
        public String name;

        Place(int id, int fid, String name) {
            this.id = id;
            this.fid = fid;
            this.name = name;
        }
    }

    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    public final Map<String, Integer> sessions = new HashMap<String, Integer>();
    public final Set<String> friends = new HashSet<String>(); // "<small id>-<big id>"
    public final Set<String> blacks = new HashSet<String>();  // "<owner>><blocked>"
    public final List<Post> posts = new ArrayList<Post>();
    public final List<Comment> postComments = new ArrayList<Comment>();
    public final List<Work> works = new ArrayList<Work>();
    public final List<Comment> workComments = new ArrayList<Comment>();
    public final List<Job> jobs = new ArrayList<Job>();
    public final List<Place> regions = new ArrayList<Place>(), schools = new ArrayList<Place>(),
            departs = new ArrayList<Place>(), majors = new ArrayList<Place>(), categories = new ArrayList<Place>();
    /** 上传和种子文件：路径（如 /uploads/3.jpg 或七牛的 /<key>）到字节 */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** POST /cpi/crash 收到的报告正文 */
    public final List<String> crashes = new ArrayList<String>();
    public String clientPicture = "/uploads/client.png";
    /** 关于我们、用户协议两个网页的正文 */
    public String about = "知知是大学生的校园创意社区：分享创意作品、找兼职和工作、认识同学。";
    public final List<String> agreement = Arrays.asList("注册时请使用本人手机号，并妥善保管密码。",
            "发布的帖子、作品和评论须为本人原创或已获授权，不得含违法违规内容。",
            "你可以随时删除自己的帖子和评论，也可以把他人加入黑名单。", "上传的图片、音乐和视频仅用于在知知中展示。");
    public int userSeq, postSeq, commentSeq, workSeq, fileSeq;

    public static State seed() {
        State s = new State();
        String[] regions = {"北京", "上海", "天津", "重庆", "河北", "山西", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "湖北"};
        for (int i = 0; i < regions.length; i++) s.regions.add(new Place(i + 1, 0, regions[i]));
        // 学校 id 1..5，fid 为地区 id；每校三个院系，每院系两个专业
        String[] schools = {"北京大学", "清华大学", "复旦大学", "南京大学", "浙江大学"};
        int[] region = {1, 1, 2, 10, 11};
        String[][] departs = {{"计算机学院", "计算机科学与技术", "软件工程"}, {"经济学院", "金融学", "国际经济与贸易"},
                {"艺术学院", "视觉传达设计", "音乐表演"}};
        for (int i = 0; i < schools.length; i++) {
            s.schools.add(new Place(i + 1, region[i], schools[i]));
            for (String[] d : departs) {
                Place dep = new Place(s.departs.size() + 1, i + 1, d[0]);
                s.departs.add(dep);
                s.majors.add(new Place(s.majors.size() + 1, dep.id, d[1]));
                s.majors.add(new Place(s.majors.size() + 1, dep.id, d[2]));
            }
        }
        String[] cats = {"服装设计", "摄影", "动漫", "手工DIY", "游戏", "绘画", "美食", "段子", "旅行", "科技"};
        int[] colours = {3, 5, 1, 0, 4, 9, 7, 2, 6, 8};
        for (int i = 0; i < cats.length; i++) s.categories.add(new Place(i + 3, colours[i], cats[i]));

        s.user("13800000001", "123456", "小明", 1, 1, 1, "2014", "爱摄影的计算机系学生");
        s.user("13800000002", "123456", "小红", 2, 2, 3, "2015", "喜欢音乐和段子");

        s.post(1, "新学期开始了，大家加油！", "2016-03-01 08:30");
        s.post(2, "图书馆三楼靠窗的位置真好", "2016-03-02 10:15", s.png("post2", 0x6699CC));
        s.post(1, "有人周末一起去打球吗？", "2016-03-03 18:40");
        s.post(2, "今天的晚霞好美", "2016-03-04 19:05", s.png("post4a", 0xFF9966), s.png("post4b", 0xCC6699));
        s.post(1, "求推荐好看的电影", "2016-03-05 21:20");

        s.work(1, 10, "食堂阿姨的手", "今天打饭，阿姨的手又抖了三下，碗里的肉一块一块地回到了锅里。", "", "2016-04-01");
        s.work(2, 10, "考试周", "考试周的图书馆，连空气都是安静的，只有翻书声和叹气声。", "", "2016-04-02");
        s.work(1, 3, "毕业设计：校园风衬衫", "用学校的配色做了一件衬衫，袖口绣了校徽。", "", "2016-04-03").paths.add(s.png("work3", 0x3399FF));
        s.work(2, 4, "未名湖的冬天", "雪后的未名湖，塔影安静。", "", "2016-04-04").paths.add(s.png("work4", 0xDDEEFF));
        s.work(1, 1, "宿舍里的吉他", "熄灯前弹的一小段。", s.file("/uploads/music5.wav", wav(1)), "2016-04-05");
        s.work(2, 1, "晚安曲", "睡前哼的歌。", s.file("/uploads/music6.wav", wav(2)), "2016-04-06");
        s.work(1, 2, "图书馆奇遇记", "三分钟的校园微电影。", s.file("/uploads/movie7.mp4", mp4()), "2016-04-07").cover = s.png("work7", 0x333366);
        s.work(2, 2, "毕业季", "献给即将毕业的我们。", s.file("/uploads/movie8.mp4", mp4()), "2016-04-08").cover = s.png("work8", 0x663333);

        String[][] jobs = {
                {"1", "网站前端开发", "3000元/项目", "开发", "为校园社团做一个活动报名网站"},
                {"1", "海报设计", "300元/张", "设计", "校园音乐节宣传海报设计"},
                {"1", "App界面设计", "2000元/项目", "设计", "一款学习类App的界面设计"},
                {"1", "短视频剪辑", "200元/条", "剪辑", "把活动素材剪成一分钟短视频"},
                {"1", "公众号文案撰写", "100元/篇", "文案", "为咖啡店公众号写推文"},
                {"1", "英文资料翻译", "80元/千字", "翻译", "技术文档英译中"},
                {"1", "儿童绘本插画", "500元/幅", "插画", "绘本插画十二幅"},
                {"1", "毕业照拍摄", "400元/场", "摄影", "班级毕业照外景拍摄"},
                {"1", "Logo设计", "800元/个", "设计", "创业团队的标志设计"},
                {"1", "PPT美化", "150元/份", "设计", "答辩PPT美化排版"},
                {"1", "小程序开发", "5000元/项目", "开发", "二手书交易小程序开发"},
                {"1", "广告配音", "300元/条", "配音", "三十秒广告配音"},
                {"2", "初中数学家教", "80元/小时", "家教", "每周两次，海淀区"},
                {"2", "餐厅服务员", "20元/小时", "服务", "周末午餐时段"},
                {"2", "超市促销员", "120元/天", "促销", "饮料促销，节假日"},
                {"2", "快递分拣", "150元/天", "物流", "夜班分拣，包晚餐"},
                {"2", "图书馆助理", "15元/小时", "校内", "图书整理上架"},
                {"3", "Java开发工程师", "8000元/月", "技术", "负责后台接口开发"},
                {"3", "产品经理", "9000元/月", "产品", "负责校园产品规划"},
                {"3", "UI设计师", "7000元/月", "设计", "负责移动端界面设计"},
                {"3", "市场专员", "6000元/月", "市场", "负责校园推广活动"}};
        for (int i = 0; i < jobs.length; i++) {
            Job j = new Job();
            j.id = i + 1;
            j.type = Integer.parseInt(jobs[i][0]);
            j.title = jobs[i][1];
            j.price = jobs[i][2];
            j.key = jobs[i][3];
            j.desc = jobs[i][4];
            j.date = String.format(Locale.US, "2016-05-%02d", i % 28 + 1);
            s.jobs.add(j);
        }
        s.files.put(s.clientPicture, png(320, 120, 0x33AACC));
        s.files.put("/public/site/img/zhilogo-1x.png", png(64, 64, 0xE5383B));
        return s;
    }

    User user(String mobile, String pwd, String nickname, int sex, int depart, int prof, String year, String des) {
        User u = new User();
        u.id = ++userSeq;
        u.mobile = mobile;
        u.pwd = pwd;
        u.nickname = nickname;
        u.sex = sex;
        u.school = depart == 0 ? 0 : find(departs, depart).fid;
        u.depart = depart;
        u.prof = prof;
        u.year = year;
        u.des = des;
        if (sex != 0) u.avatar = png("avatar" + u.id, sex == 1 ? 0x3366CC : 0xFF6699);
        users.put(u.id, u);
        return u;
    }

    Post post(int mid, String content, String time, String... imgs) {
        Post p = new Post();
        p.pid = ++postSeq;
        p.mid = mid;
        p.content = content;
        p.time = time;
        p.imgs.addAll(Arrays.asList(imgs));
        posts.add(p);
        return p;
    }

    Work work(int mid, int type, String title, String detail, String link, String date) {
        Work w = new Work();
        w.crId = ++workSeq;
        w.mid = mid;
        w.type = type;
        w.title = title;
        w.detail = detail;
        w.link = link;
        w.date = date;
        works.add(w);
        return w;
    }

    Comment comment(List<Comment> list, int target, int mid, String content) {
        Comment c = new Comment();
        c.id = ++commentSeq;
        c.target = target;
        c.mid = mid;
        c.content = content;
        c.time = now("yyyy-MM-dd HH:mm");
        list.add(c);
        return c;
    }

    /** 新注册用户：没有学校，入学年份为今年 */
    User register(String mobile, String pwd, String nickname) {
        User u = user(mobile, pwd, nickname, 0, 0, 0, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), "");
        u.sex = 1;
        return u;
    }

    String login(User u) {
        String session = "s" + u.id + "x" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        sessions.put(session, u.id);
        return session;
    }

    User userOfSession(String session) {
        Integer id = sessions.get(session);
        return id == null ? null : users.get(id);
    }

    User userOfMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    boolean isFriend(int a, int b) {
        return friends.contains(Math.min(a, b) + "-" + Math.max(a, b));
    }

    void setFriend(int a, int b, boolean on) {
        String k = Math.min(a, b) + "-" + Math.max(a, b);
        if (on) friends.add(k); else friends.remove(k);
    }

    boolean blocked(int owner, int other) {
        return blacks.contains(owner + ">" + other);
    }

    static Place find(List<Place> list, int id) {
        for (Place p : list) if (p.id == id) return p;
        return null;
    }

    static String name(List<Place> list, int id) {
        Place p = find(list, id);
        return p == null ? "" : p.name;
    }

    String typeNote(int type) {
        return type == 1 ? "原创音乐" : type == 2 ? "微电影" : find(categories, type) != null ? name(categories, type) : "其他";
    }

    /** 推荐页徽章的颜色序号 0..9（chuangyi_* 颜色数组） */
    int colour(int type) {
        Place c = find(categories, type);
        return type == 1 ? 8 : type == 2 ? 6 : c == null ? 0 : c.fid;
    }

    /** 一个帖子或作品的评论，先发的在前 */
    static List<Comment> comments(List<Comment> list, int target) {
        List<Comment> out = new ArrayList<Comment>();
        for (Comment c : list) if (c.target == target) out.add(c);
        return out;
    }

    Post post(int pid) {
        for (Post p : posts) if (p.pid == pid) return p;
        return null;
    }

    Work work(int crId) {
        for (Work w : works) if (w.crId == crId) return w;
        return null;
    }

    /** 保存上传的字节，返回服务器上的路径 */
    String upload(String filename, byte[] data) {
        String ext = filename == null || filename.lastIndexOf('.') < 0 ? ".jpg" : filename.substring(filename.lastIndexOf('.')).toLowerCase(Locale.US);
        return file("/uploads/" + (++fileSeq) + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg"), data);
    }

    String file(String path, byte[] data) {
        files.put(path, data);
        return path;
    }

    String png(String name, int rgb) {
        return file("/uploads/" + name + ".png", png(64, 64, rgb));
    }

    /** 服务器相对路径变成应用能直接加载的绝对地址 */
    static String abs(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http")) return path == null ? "" : path;
        return HOST + (path.startsWith("/") ? "" : "/") + path;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** 纯色 PNG（RGB，8 位） */
    static byte[] png(int w, int h, int rgb) {
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (rgb >> 16);
                raw[o + 1] = (byte) (rgb >> 8);
                raw[o + 2] = (byte) rgb;
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes();
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }

    /** 几秒静音的 WAV（8 kHz，8 位单声道） */
    static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        byte[] b = new byte[44 + n];
        Arrays.fill(b, 44, b.length, (byte) 0x80);
        int[] header = {0x46464952, 36 + n, 0x45564157, 0x20746d66, 16, 0x00010001, 8000, 8000, 0x00080001, 0x61746164, n};
        for (int i = 0; i < header.length; i++)
            for (int k = 0; k < 4; k++) b[i * 4 + k] = (byte) (header[i] >> (8 * k));
        return b;
    }

    /** 只有 ftyp 盒的 MP4 文件头 */
    static byte[] mp4() {
        return new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    }
}
