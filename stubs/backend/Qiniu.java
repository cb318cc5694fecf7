// Stand-in for the app's backend server: the Qiniu upload service (upload tokens, form upload).
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer.Req;

/** 七牛上传：令牌 ak:签名:策略，表单上传 POST / 带 token、key、file；文件存到 /<key> */
class Qiniu {
    static final String AK = "zhizhi-ak", SK = "zhizhi-sk", BUCKET = "zhizhi";
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** api_plugin_upload_token 的 data：一小时内有效 */
    static String token() {
        long deadline = new Date().getTime() / 1000 + 3600;
        String policy = b64(("{\"scope\":\"" + BUCKET + "\",\"deadline\":" + deadline + "}").getBytes(UTF8));
        return AK + ":" + sign(policy) + ":" + policy;
    }

    static boolean valid(String token) {
        String[] p = token.trim().split(":");
        if (p.length != 3 || !p[0].equals(AK) || !p[1].equals(sign(p[2]))) return false;
        try {
            JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(p[2]), UTF8));
            return policy.optLong("deadline") >= new Date().getTime() / 1000;
        } catch (Exception e) {
            return false;
        }
    }

    /** 返回 {HTTP 状态, JSON 正文} */
    static Object[] handle(State s, Req r) throws JSONException {
        if (!valid(r.p("token"))) return new Object[]{401, Api.obj("error", "bad token")};
        if (r.files.isEmpty()) return new Object[]{400, Api.obj("error", "file is empty")};
        // Takes the first file part whatever its field name, unlike Qiniu's form upload, which
        // reads the file from the field named file.
        byte[] data = r.files.get(0).data;
        // The hash is a plain SHA-1 in URL-safe Base64, not Qiniu's etag, which adds a marker byte
        // before the digest; as on Qiniu, an empty key falls back to the hash.
        String hash = hash(data), key = r.p("key").isEmpty() ? hash : r.p("key");
        s.file("/" + key, data);
        return new Object[]{200, Api.obj("key", key, "hash", hash)};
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
