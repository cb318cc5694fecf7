/*
 * Shows the signed-in user's own comments in a pull-to-refresh XListView, split into two tabs that
 * send commentType "1" or "2" to the api_member_comment endpoint. getDate builds the request from
 * the stored session, currentPage and commentType, then appends each parsed CommentBean to mList.
 * Its type argument decides what happens to the list and adapter: 2 empties the list first, 1 and
 * 2 install a fresh MyCommentAdapter, and 3 only notifies the existing one. Tab clicks, onRefresh
 * and onLoadMore set currentPage before calling getDate, and an item click opens a detail screen
 * chosen by the current tab.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.MyCommentAdapter;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.bean.CommentBean;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

    private RequestQueue rq;
    private ArrayList<CommentBean> mList;
    private XListView lv;
    private ProgressBar progressBar;
    private TextView tv_chuangyiquan;
    private TextView tv_pengyouquan;

    private View view_pengyouquan;
    private View view_chaungyiquan;
    private ImageView iv_houtui;
    /**
     * Tab selector, either "1" or "2". It is sent as the request's type and decides which detail
     * screen an item click opens.
     */
    private String commentType;
    /**
     * Zero-based page index sent with each request. It is reset to 0 on a tab switch or refresh
     * and incremented on load-more.
     */
    private int currentPage;
    private MyCommentAdapter mAdapter;


    /**
     * Starts on page 0 of tab "1", so the first load in initView fetches that tab.
     */
    public MyCommentActivity() {
        super();
        currentPage =0;
        commentType ="1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comment);
        // The queue must exist before initView runs, because initView calls getDate, which adds
        // its request to rq.
        rq = Volley.newRequestQueue(this);
        initView();
    }
    private void initView(){
        progressBar =(ProgressBar)findViewById(R.id.progressbar);
        lv = (XListView)findViewById(R.id.lv_comment);
        lv.setPullLoadEnable(true);
        lv.setPullRefreshEnable(true);
        lv.setXListViewListener(this);
        mList=new ArrayList<>();
        tv_chuangyiquan =(TextView)findViewById(R.id.tv_chuangyiquan);
        tv_chuangyiquan.setOnClickListener(this);
        tv_pengyouquan =(TextView)findViewById(R.id.tv_pengyouquan);
        tv_pengyouquan.setOnClickListener(this);
        view_pengyouquan =findViewById(R.id.view_pengyouquan);
        view_chaungyiquan =findViewById(R.id.view_chaungyiquan);
        iv_houtui=(ImageView)findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first load uses type 1, so the response builds the first adapter without clearing
        // mList.
        getDate(0,1,commentType);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is read back through the list's adapter, so position lines up
                // with what the list is showing.
                CommentBean bean=(CommentBean) parent.getAdapter().getItem(position);
                Log.i("item","点击"+commentType);
                // Tab "1" opens ZhiYouDetailActivity with the comment's pid as id. It also passes
                // a minimal PengYouQuanBean carrying only the content and mylike "0". Any other
                // tab value falls through to the next check, and if that fails too, nothing opens.
                if ("1".equals(commentType)){
                   Intent intent=new Intent(MyCommentActivity.this,ZhiYouDetailActivity.class);
                   intent.putExtra("id",bean.getPid());
                   intent.putExtra("type","1");
                   intent.putExtra("content",bean.getContent());
                   intent.putExtra("img","");
                   PengYouQuanBean pbean=new PengYouQuanBean();
                   pbean.setMylike("0");
                   pbean.setContent(bean.getContent());
                   intent.putExtra("bean",pbean);
                   startActivity(intent);
                }else
                if ("2".equals(commentType)){
                     // Tab "2" wraps the pid as cr_id in a ChuangYiBean with an empty path and a
                     // fixed title, and opens ChuangyiDetail with it.
                     ChuangYiBean cbean=new ChuangYiBean("");
                    cbean.setPath("");
                    cbean.setCr_id(bean.getPid());
                    cbean.setTitle("帖子详情");
                    Intent intent=new Intent(MyCommentActivity.this,ChuangyiDetail.class);
                    intent.putExtra("bean",cbean);
                    startActivity(intent);

                }
            }
        });
    }

    /**
     * The page sent is read from the currentPage field, so callers set that field before calling.
     * type 1 means first load, 2 means replace the list and 3 means append to the current adapter.
     */
    private void getDate(int Page, int type,String commentType) {
        // Each request first shows the footer and re-enables pull-up loading; the response turns
        // loading off again if it finds the last page.
        lv.mFooterView.setVisibility(View.VISIBLE);
        lv.setPullLoadEnable(true);
        progressBar.setVisibility(View.VISIBLE);
        switch (type){

            case 2:
                // A new list drops the rows of the previous tab or earlier pages. The old adapter
                // keeps showing the old list until the response installs an adapter around this
                // one.
                mList =new ArrayList<>();
                break;
            default:break;
        }
        // The session is re-read from storage on every call and kept in the session field.
        session = new SPUtils(this).takeUserSession();
        String url = "http://app-api.example/api.php?" +
                "map=api_member_comment" +
                "&plum_session_api=" +session+
                "&page="+currentPage+
                "&type="+commentType;
        // With a null body this is a GET. Volley delivers both listeners on the main thread, so
        // they can touch views directly.
        JsonObjectRequest jr =new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    progressBar.setVisibility(View.GONE);
                    int ec = jsonObject.getInt("ec");
                    String em = jsonObject.getString("em");
                    // ec 200 means success; for any other code the server's em message is shown
                    // instead.
                    if (ec==200){
                        JSONArray jr = jsonObject.getJSONArray("data");
                        // A page shorter than 10 rows is taken as the last one: 7 rows turns off
                        // pull-up loading. A full page of 10 leaves it on even if nothing follows.
                        if (jr.length()<10){

                            lv.setPullLoadEnable(false);
                        }
                        for (int i = 0;i<jr.length();i++){
                            CommentBean bean =new CommentBean();
                            JSONObject jb=jr.getJSONObject(i);

                            bean.setComment(jb.getString("comment"));
                            bean.setContent(jb.getString("content"));
                            bean.setTime(jb.getString("time"));
                            bean.setPid(jb.getString("pid"));
                            bean.setCid(jb.getString("cid"));
                            mList.add(bean);
                        }
                        // Types 1 and 2 wrap mList in a new adapter. Type 3 only notifies, which
                        // works because the existing adapter already holds this same mList
                        // instance.
                        switch (type){
                            case 1:
                            case 2:
                                mAdapter =new MyCommentAdapter(MyCommentActivity.this,mList,commentType);
                                lv.setAdapter(mAdapter);
                                break;
                            case 3:
                                mAdapter.notifyDataSetChanged();
                                break;
                            default:break;
                        }

                    }else {
                        Toast.makeText(MyCommentActivity.this, em, Toast.LENGTH_SHORT).show();
                        // On a server error the adapter is still rebuilt around mList, so after a
                        // tab switch the emptied list replaces the old tab's rows. The footer and
                        // load-more are also turned off.
                        mAdapter =new MyCommentAdapter(MyCommentActivity.this,mList,commentType);
                        lv.setAdapter(mAdapter);
                        lv.mFooterView.setVisibility(View.INVISIBLE);
                        lv.setPullLoadEnable(false);
                    }
                } catch (JSONException e) {
                    // If a row fails to parse, rows added before it stay in mList but no adapter
                    // is installed or notified.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure only hides the spinner; the list and paging state stay as they
                // were.
                progressBar.setVisibility(View.GONE);
            }
        });

        rq.add(jr);

    }

    /**
     * Holds the session string last read by getDate.
     */
    String session = null;
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_pengyouquan:
                // Both tabs are dimmed first, then the chosen one is highlighted. Type 2 then
                // reloads page 0 of the new tab into a fresh list.
                resetView();
                tv_pengyouquan.setTextColor(getResources().getColor(R.color.red_zhizhi));
                view_pengyouquan.setVisibility(View.VISIBLE);
                commentType = "1";
                currentPage =0;
                getDate(0,2,commentType);
                break;
            case R.id.tv_chuangyiquan:
                resetView();
                tv_chuangyiquan.setTextColor(getResources().getColor(R.color.red_zhizhi));
                view_chaungyiquan.setVisibility(View.VISIBLE);
                commentType = "2";
                currentPage =0;
                getDate(0,2,commentType);
                break;
            default:break;
        }
    }
    /**
     * Puts both tab labels back to the plain colour and hides both underline views.
     */
    private void  resetView(){
        tv_pengyouquan.setTextColor(getResources().getColor(R.color.comment));
        tv_chuangyiquan.setTextColor(getResources().getColor(R.color.comment));
        view_chaungyiquan.setVisibility(View.INVISIBLE);
        view_pengyouquan.setVisibility(View.INVISIBLE);
    }
    /**
     * Stops the refresh and load-more animations right away. It is called just after a request is
     * queued, not when the response arrives.
     */
    public void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime("刚刚");
    }
    @Override
    public void onRefresh() {
        currentPage = 0;
        // Refresh reloads page 0 with type 2, so the list is rebuilt rather than appended to.
        getDate(currentPage, 2, commentType);

        onLoad();
        lv.setPullLoadEnable(true);
    }

    @Override
    public void onLoadMore() {
        // Advances to the next page before appending with type 3; after pages 0 and 1 are shown,
        // this requests page 2.
        currentPage++;
        getDate(currentPage, 3, commentType);
        onLoad();
    }
}
