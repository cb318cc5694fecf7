/*
 * Shows a person's profile page opened with a SortModel in the "data" extra, and lets the viewer
 * add or remove that person as a friend. onCreate first fills the views from the passed model,
 * saves the person's id, name and avatar to the local "mydb" database, then asks the server for
 * fresh details. getData overwrites the views and records friendStatus. addFriend reads
 * friendStatus to pick the action and, on success, flips both the button text and friendStatus, so
 * the next tap does the opposite.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.RongUser;
import com.dormeza.zhizhi.bean.SortModel;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.SPUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录、搜索结果和聊天头像打开的个人主页，数据来自 SortModel
 */
public class AuthorDetail2 extends BaseActivity implements OnClickListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private CircleImageView iv_icon;
	private ImageView iv_houtui, iv_sex;
	private TextView tv_name, tv_school, tv_note;
	private Button btn_addFriend;
	/**
	 * One Volley queue per activity; the profile request and the friend request both go through
	 * it.
	 */
	private RequestQueue rq;
	private String plum_session_api, id;
	private SortModel data;
	/**
	 * 1 通讯录、搜索、聊天进来，可以加好友
	 */
	private int type;
	/**
	 * 0 是好友  9 不是好友
	 */
	private int friendStatus = 9, sta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authordetail2);
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		initView();
		rq = Volley.newRequestQueue(this);
		Intent intent = getIntent();
		// The "data" extra must be present, because its getMid() becomes the id used for the
		// database row and for both server calls.
		data = (SortModel) intent.getSerializableExtra("data");
		// A missing "type" extra counts as 1, so by default the friend button can appear once the
		// status is known.
		type = intent.getIntExtra("type", 1);
		id = data.getMid();
		//先显示传进来的资料
		tv_name.setText(data.getName());
		if (data.getSchool() != null) {
			tv_school.setText(data.getSchool());
		}
		if (data.getDesc() != null) {
			tv_note.setText(data.getDesc());
		}
		// The avatar is loaded only when it is non-null and non-empty, since an empty string is
		// not a usable image address.
		if (data.getAvatar() != null && !"".equals(data.getAvatar())) {
			imageLoader.displayImage(data.getAvatar(), iv_icon, options);
		}
		//存入到本地数据库中，聊天时显示名字和头像
		DbUtils dbUtils = DbUtils.create(this, "mydb");
		RongUser user = new RongUser();
		user.setMid(id);
		user.setNickname(data.getName());
		user.setAvatar(data.getAvatar());
		try {
			// A DbException is only logged, so the page still loads when saving the row fails.
			dbUtils.save(user);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// The session is read before getData runs so that the first request already carries it;
		// addFriend reuses the same field.
		plum_session_api = new SPUtils(this).takeUserSession();
		String url = "http://app-server.example/api.php?map=api_user_member_info"
				+ "&plum_session_api=" + plum_session_api + "&mid=" + id;
		getData(url);
	}

	private void initView() {
		iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
		iv_houtui.setOnClickListener(this);
		iv_icon = (CircleImageView) findViewById(R.id.iv_icon);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_note = (TextView) findViewById(R.id.tv_note);
		// The button's visibility is left to getData, which makes it visible only after the friend
		// status has been read.
		btn_addFriend = (Button) findViewById(R.id.btn_addFriend);
		btn_addFriend.setOnClickListener(this);
	}

	/**
	 * 获取个人信息和好友状态
	 */
	private void getData(String url) {
		JsonObjectRequest jr = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// An "ec" of 200 means success; any other code shows the server's "em" text
					// and leaves the passed-in values on screen.
					int ec = jsonObject.getInt("ec");
					String em = jsonObject.getString("em");
					if (ec == 200) {
						JSONObject jb = jsonObject.getJSONObject("data");
						tv_name.setText(jb.getString("nickname"));
						String avatar = jb.getString("avatar");
						if (!"".equals(avatar)) {
							imageLoader.displayImage(avatar, iv_icon, options);
						}
						// Only "1" switches the icon; any other value keeps whatever image the
						// layout gives iv_sex.
						if ("1".equals(jb.getString("sex"))) {
							iv_sex.setImageResource(R.mipmap.icon_nan);
						}
						tv_school.setText(jb.getString("school"));
						tv_note.setText(jb.getString("des"));
						// friendStatus decides both the label set here and the action addFriend
						// sends next, so it is set before the button is made visible.
						friendStatus = jb.getInt("friendStatus");
						if (friendStatus == 0) {
							btn_addFriend.setText(R.string.author_delete);
						} else {
							btn_addFriend.setText(R.string.author_add);
						}
						//知道是不是好友以后才显示按钮
						if (type == 1) {
							btn_addFriend.setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(AuthorDetail2.this, em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On a network error the views keep the passed-in data and the friend button stays
				// hidden.
				Toast.makeText(AuthorDetail2.this, getResources().getString(R.string.netErro), Toast.LENGTH_SHORT).show();
			}
		});
		rq.add(jr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_houtui:
			finish();
			break;
		//加好友或删好友
		case R.id.btn_addFriend:
			addFriend();
			break;
		}
	}

	/**
	 * 添加或删除好友，和 AuthorDetail 一样走 api_friends_handle
	 */
	private void addFriend() {
		//0 添加  1 删除
		sta = friendStatus == 0 ? 1 : 0;
		// sta is kept in a field rather than a local so the response listener can tell which
		// action the reply answers. For example, with friendStatus 0 the request sends sta=1, and
		// a success sets the label to add and friendStatus to 9.
		String url = "http://app-server.example/api.php?map=api_friends_handle"
				+ "&plum_session_api=" + plum_session_api + "&fid=" + id + "&sta=" + sta;
		Log.i("addFriend", "fid=" + id + " sta=" + sta);
		JsonObjectRequest jr = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					int ec = jsonObject.getInt("ec");
					String em = jsonObject.getString("em");
					if (ec == 200) {
						String msg = jsonObject.getJSONObject("data").getString("msg");
						Toast.makeText(AuthorDetail2.this, msg, Toast.LENGTH_SHORT).show();
						if (sta == 0) {
							btn_addFriend.setText(R.string.author_delete);
							friendStatus = 0;
						} else {
							btn_addFriend.setText(R.string.author_add);
							friendStatus = 9;
						}
					} else {
						Toast.makeText(AuthorDetail2.this, em, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(AuthorDetail2.this, getResources().getString(R.string.netErro), Toast.LENGTH_SHORT).show();
			}
		});
		rq.add(jr);
	}
}
