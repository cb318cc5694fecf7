/*
 * Shows one post as a web page with its like count, comment count and a comment list below.
 * onCreate takes the post id, the opening list's type and an optional PengYouQuanBean from the
 * intent, seeds the counts from the bean, loads the page and starts getCommentList at page 0.
 * Liking, commenting and deleting each send one request. On success each updates likeCount,
 * commentCount or comments and calls showCounts so the text stays in step. Liking can also
 * broadcast "pengyoudianzan" so the list that opened this screen can update its row.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.Constant;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子详情：帖子页面、点赞（发 pengyoudianzan 广播给打开它的列表）、评论和评论列表
 */
public class ZhiYouDetailActivity extends BaseActivity {

    private WebView wv;
    private TextView tv_like, tv_comment_count;
    private ListView lv_comment;
    private EditText edt_comment;
    private RequestQueue rq;
    //帖子id
    private String id;
    //打开它的列表："1"朋友 "2"知友 "3"同校 "4"学校
    private String type;
    /**
     * The session and the user's own member id come from SPUtils; the session goes into every
     * request, and myId decides which comments may be deleted.
     */
    private String session;
    private String myId;
    /**
     * likeCount, commentCount and mylike are the on-screen state, and showCounts is the only place
     * they reach the views.
     */
    private int likeCount;
    private int commentCount;
    private boolean mylike;
    private PengYouQuanBean bean;
    /**
     * Each map holds cid, mid, nickname, content and time for one comment. The adapter shows the
     * last three; cid and mid serve deletion.
     */
    private ArrayList<HashMap<String, String>> comments = new ArrayList<HashMap<String, String>>();
    private SimpleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        rq = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
        bean = (PengYouQuanBean) intent.getSerializableExtra("bean");
        SPUtils spUtils = new SPUtils(this);
        session = spUtils.takeUserSession();
        myId = spUtils.takeId();
        //同校列表另传 mylike，其余从帖子里取
        String like = intent.getStringExtra("mylike");
        if (like == null && bean != null) {
            like = bean.getMylike();
        }
        // Only the text "1" means liked; null or any other value starts the like button
        // unselected.
        mylike = "1".equals(like);
        // Without a bean both counts start at 0 until a like, comment or delete changes them.
        if (bean != null) {
            likeCount = toInt(bean.getLike_count());
            commentCount = toInt(bean.getComment_count());
        }
        initView();
        showCounts();
        // The page address is the getTieziDetailApi prefix followed by the post id; the comments
        // below load separately through getCommentList.
        wv.loadUrl(URLUtils.getTieziDetailApi + id);
        getCommentList(0);
    }

    private void initView() {
        wv = (WebView) findViewById(R.id.webview);
        wv.setWebViewClient(new WebViewClient());
        tv_like = (TextView) findViewById(R.id.tv_like);
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
        lv_comment = (ListView) findViewById(R.id.lv_comment);
        edt_comment = (EditText) findViewById(R.id.edt_comment);
        Button btn_send = (Button) findViewById(R.id.btn_send);
        // SimpleAdapter reads the comments list by reference, so changing the list and calling
        // notifyDataSetChanged is enough to redraw it.
        mAdapter = new SimpleAdapter(this, comments, R.layout.item_post_comment,
                new String[]{"nickname", "time", "content"},
                new int[]{R.id.tv_nickname, R.id.tv_time, R.id.tv_content});
        lv_comment.setAdapter(mAdapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dianzan();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                comment(edt_comment.getText().toString().trim());
            }
        });
        //长按自己的评论可删除
        lv_comment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
                final HashMap<String, String> map = comments.get(position);
                // Returning false for another person's comment leaves the long press unconsumed,
                // and no dialog appears.
                if (myId == null || !myId.equals(map.get("mid"))) {
                    return false;
                }
                new AlertDialog.Builder(ZhiYouDetailActivity.this)
                        .setMessage(R.string.moment_comment_delete)
                        .setPositiveButton(R.string.moment_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteComment(map);
                            }
                        })
                        .setNegativeButton(R.string.moment_cancel, null)
                        .show();
                return true;
            }
        });
    }

    private void showCounts() {
        tv_like.setText(likeCount + "");
        // The selected state marks whether the current user has liked the post.
        tv_like.setSelected(mylike);
        tv_comment_count.setText(commentCount + "");
    }

    /**
     * 点赞或取消点赞，服务器返回新的赞数和我是否赞过
     */
    private void dianzan() {
        // The same request is sent for liking and unliking. The reply, not the local state, sets
        // the new count and mylike.
        String url = URLUtils.getDianZanApi + "&plum_session_api=" + session + "&pid=" + id;
        JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        likeCount = data.getInt("like");
                        int zan = data.getInt("mylike");
                        mylike = zan == 1;
                        showCounts();
                        Toast.makeText(ZhiYouDetailActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        //通知列表刷新这一行的赞：列表改的是最后点开的那一行，所以只在从列表打开（带着这条帖子）时发
                        if (bean != null && id != null && id.equals(bean.getMid())) {
                            Intent intent = new Intent("pengyoudianzan");
                            intent.putExtra("type", type);
                            // The broadcast carries the list type and the new mylike value as
                            // text, for example "1" after liking.
                            intent.putExtra("zan", zan + "");
                            sendBroadcast(intent);
                        }
                    } else {
                        Toast.makeText(ZhiYouDetailActivity.this, jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ZhiYouDetailActivity.this, R.string.netErro, Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jb);
    }

    /**
     * 发表评论，成功后重新载入评论和页面
     */
    private void comment(String content) {
        // The caller has already trimmed the text, so whitespace alone counts as empty here.
        if ("".equals(content)) {
            Toast.makeText(this, R.string.moment_comment_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = URLUtils.getPingLunApi + "&plum_session_api=" + session + "&pid=" + id + "&content=" + content;
        JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        Toast.makeText(ZhiYouDetailActivity.this,
                                jsonObject.getJSONObject("data").getString("msg"), Toast.LENGTH_SHORT).show();
                        edt_comment.setText("");
                        // The count goes up by one locally instead of being read again. Then the
                        // whole list is fetched again from page 0 and the page reloaded.
                        commentCount++;
                        showCounts();
                        getCommentList(0);
                        // reload repeats the current page so that its own display of the post
                        // matches the list below.
                        wv.reload();
                    } else {
                        Toast.makeText(ZhiYouDetailActivity.this, jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ZhiYouDetailActivity.this, R.string.netErro, Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jb);
    }

    /**
     * 评论列表，每页10条，满页就接着取下一页
     */
    private void getCommentList(final int page) {
        // The session value is appended directly after the GETCOMMENTLIST prefix, with no
        // parameter name added here.
        String url = Constant.GETCOMMENTLIST + session + "&pid=" + id + "&page=" + page;
        JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int ec = jsonObject.getInt("ec");
                    // A non-200 code, or a network error in the listener below, ends the page
                    // chain quietly and keeps whatever pages already arrived.
                    if (ec != 200) {
                        return;
                    }
                    // Page 0 replaces the list and later pages append to it, so a refresh after
                    // commenting starts clean.
                    if (page == 0) {
                        comments.clear();
                    }
                    JSONArray ja = jsonObject.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject temp = ja.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("cid", temp.getString("cid"));
                        map.put("mid", temp.getString("mid"));
                        map.put("nickname", temp.getString("nickname"));
                        map.put("content", temp.getString("content"));
                        map.put("time", temp.getString("time"));
                        comments.add(map);
                    }
                    mAdapter.notifyDataSetChanged();
                    // A full page of 10 fetches the next one. For 23 comments, pages 0, 1 and 2
                    // return 10, 10 and 3, and the chain stops; with exactly 20, a third request
                    // returns none and ends it.
                    if (ja.length() >= 10) {
                        getCommentList(page + 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("comment", volleyError.toString());
            }
        });
        rq.add(jb);
    }

    private void deleteComment(final HashMap<String, String> map) {
        // As with the comment list, the session value is appended straight after the
        // DELETEPYCOMMENT prefix, followed by the comment's cid.
        String url = URLUtils.DELETEPYCOMMENT + session + "&cid=" + map.get("cid");
        JsonObjectRequest jb = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    int ec = jsonObject.getInt("ec");
                    if (ec == 200) {
                        Toast.makeText(ZhiYouDetailActivity.this,
                                jsonObject.getJSONObject("data").getString("msg"), Toast.LENGTH_SHORT).show();
                        // remove(map) matches by HashMap equality, so it drops the first entry
                        // with the same five values, which is the one that was long-pressed.
                        comments.remove(map);
                        mAdapter.notifyDataSetChanged();
                        commentCount--;
                        showCounts();
                        wv.reload();
                    } else {
                        Toast.makeText(ZhiYouDetailActivity.this, jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ZhiYouDetailActivity.this, R.string.netErro, Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jb);
    }

    /**
     * Any count that does not parse, including null, becomes 0; for example "12" gives 12 and ""
     * gives 0.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
