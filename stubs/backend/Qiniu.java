// Stand-in for the app's backend server: the Qiniu upload service (upload tokens, form upload, resumable blocks).
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer.Req;

/** 七牛上传：令牌 ak:sign:policy，表单上传 POST /，分片上传 mkblk/bput/mkfile；文件存到 /<key> */
class Qiniu {
    static final String AK = "zhizhi-ak", SK = "zhizhi-sk", BUCKET = "zhizhi";
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** api_plugin_upload_token 的 data：一小时内有效 */
    static String token(int mid) {
        long deadline = new Date().getTime() / 1000 + 3600;
        String policy = b64(("{\"scope\":\"" + BUCKET + "\",\"deadline\":" + deadline + ",\"endUser\":\"" + mid + "\"}").getBytes(UTF8));
        return AK + ":" + sign(policy) + ":" + policy;
    }

    static boolean valid(String token) {
        String[] p = token == null ? new String[0] : token.trim().split(":");
        if (p.length != 3 || !p[0].equals(AK) || !p[1].equals(sign(p[2]))) return false;
        try {
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(p[2]), UTF8));
            return policy.optLong("deadline") >= new Date().getTime() / 1000;
        } catch (Exception e) {
            return false;
        }
    }

    /** 返回 {HTTP 状态, JSON 正文} */
    static Object[] handle(State s, String path, Req r, byte[] body, String auth) throws JSONException {
        String[] seg = path.split("/");
        if (path.equals("/")) {
            if (!valid(r.p("token"))) return error(401, "bad token");
            if (r.files.isEmpty()) return error(400, "file is empty");
            return stored(s, r.p("key"), r.files.get(0).data);
        }
        if (auth == null || !auth.startsWith("UpToken ") || !valid(auth.substring(8))) return error(401, "bad token");
        if (seg[1].equals("mkblk")) {
            String id = "b" + (++s.blockSeq);
            s.blocks.put(id, new ByteArrayOutputStream());
            return chunk(s, id, body);
        }
        if (seg[1].equals("bput") && seg.length == 4) {
            String id = seg[2].split("_")[0];
            ByteArrayOutputStream block = s.blocks.get(id);
            if (block == null) return error(701, "invalid ctx");
            if (!seg[3].equals(String.valueOf(block.size()))) return error(400, "offset mismatch");
            return chunk(s, id, body);
        }
        if (seg[1].equals("mkfile") && seg.length >= 3) {
            String key = "";
            for (int i = 3; i + 1 < seg.length; i += 2)
                if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), UTF8);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(body, UTF8).split(",")) {
                ByteArrayOutputStream block = s.blocks.remove(ctx.trim().split("_")[0]);
                if (block == null) return error(701, "invalid ctx");
                all.write(block.toByteArray(), 0, block.size());
            }
            if (!seg[2].equals(String.valueOf(all.size()))) return error(400, "size mismatch");
            return stored(s, key, all.toByteArray());
        }
        return error(404, "no such api");
    }

    private static Object[] chunk(State s, String id, byte[] data) throws JSONException {
        ByteArrayOutputStream block = s.blocks.get(id);
        block.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        return new Object[]{200, Api.obj("ctx", id + "_" + block.size(), "checksum", hash(data), "crc32", crc.getValue(),
                "offset", block.size(), "host", "http://upload.qiniu.com")};
    }

    private static Object[] stored(State s, String key, byte[] data) throws JSONException {
        String hash = hash(data);
        key = key.isEmpty() ? hash : key;
        s.file("/" + key, data);
        return new Object[]{200, Api.obj("key", key, "hash", hash)};
    }

    private static Object[] error(int code, String msg) throws JSONException {
        return new Object[]{code, Api.obj("error", msg)};
    }

    private static String hash(byte[] data) {
        try {
            return b64(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SK.getBytes(UTF8), "HmacSHA1"));
            return b64(mac.doFinal(data.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
