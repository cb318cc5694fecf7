/*
 * Shows another user's profile and lets the viewer add or remove that user as a friend and move
 * them on or off a blacklist. The incoming intent carries a bean whose member id drives every
 * request. The profile request fills the views and sets the friendStatus and black fields. Both
 * the buttons and the popup menu read those fields to pick their labels and request direction, and
 * a successful toggle flips them again. The sta field carries the chosen direction from each
 * toggle method into its response callback.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.bean.RongUser;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorDetail extends BaseActivity implements OnClickListener{
	private Button btn1;
	private View contentView1;
	private PopupWindow popuWindow1;
	/**
	 * Shared loader instance; the options built in onCreate make downloaded avatars cached in
	 * memory and on disk.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private CircleImageView iv_icon;
	private TextView tv_name,tv_school,tv_department,tv_pro,tv_note;
	private  ImageView iv_gengduo,iv_sex;
	private Button btn_sendMessage,btn_addFriend,btn_addBlack;
	private RequestQueue rq;
	private SharedPreferences sp;
	/**
	 * id is the shown user's member id taken from the intent bean. plum_session_api is the stored
	 * session token, sent as a query parameter on every request.
	 */
	private String plum_session_api,id;
	/**
	 *   查看添加好友或删除 
	 *   0删除好友 9添加好友 
	 */
	private int friendStatus,sta,black;
	private DbUtils dbUtils;
	private RelativeLayout rl_chuangyi,rl_dongtai;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before getData, because the profile response writes straight into
		// these views.
		setContentView(R.layout.activtity_authordetail);
		 options = new DisplayImageOptions.Builder()
		 .cacheInMemory(true).cacheOnDisk(true).build();
		initView();
		rq = Volley.newRequestQueue(this);
		Intent intent = getIntent();
		String  type = intent.getStringExtra("type");
		// A "chuangyi" type reads a ChuangYiBean and uses getMid. Any other value, including a
		// missing type, is read as a PengYouQuanBean and uses getId.
		if("chuangyi".equals(type)){
			ChuangYiBean bean = (ChuangYiBean) intent.getSerializableExtra("bean");
			id = bean.getMid();
			//存入到本地数据库中
			dbUtils = DbUtils.create(AuthorDetail.this, "mydb");
			// A RongUser with the author's id, nickname and avatar is saved locally. A DbException
			// is only printed, and the page still loads.
			RongUser  user = new RongUser();
			user.setMid(bean.getMid());
			user.setNickname(bean.getName());
			user.setAvatar(bean.getAvatar());
			try {
				dbUtils.save(user);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			PengYouQuanBean bean = (PengYouQuanBean) intent.getSerializableExtra("bean");
			id = bean.getId();
			//存入到本地数据库中
			dbUtils = DbUtils.create(AuthorDetail.this, "mydb");
			RongUser  user = new RongUser();
			user.setMid(bean.getId());
			user.setNickname(bean.getName());
			user.setAvatar(bean.getAvatar());
			try {
				dbUtils.save(user);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		Log.i("url", id);
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// If no token was stored, the literal string "null" is sent.
		plum_session_api = sp.getString("plum_session_api", "null");
		String url = "http://app-server.example/api.php?map=api_user_member_info";
		url+=	"&plum_session_api="+plum_session_api+"&mid="+id;
		Log.i("url", url.replace(plum_session_api, "***"));
		getData(url);
	}
	/**
	 * Public with a View parameter, so it can be wired as a layout click handler; it just closes
	 * the page.
	 */
	public void houtui(View v){
		finish();
	}
	/**
	 * 请求数据   获取个人信息
	 * @param url
	 */
	private void getData(String url){
		JsonObjectRequest jr = new JsonObjectRequest(url, null, 
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					// Only an ec of 200 updates the UI. Other codes and network errors leave every
					// view and status field as it was.
					int ec = jsonObject.getInt("ec");
					String em = jsonObject.getString("em");
					 if(ec==200){
						 // getString and getInt throw when a key is missing, so one absent field
						 // skips all the fields after it.
						 JSONObject jb = jsonObject.getJSONObject("data");
						 String nickName = jb.getString("nickname");
						 tv_name.setText(nickName);
						 String avatar = jb.getString("avatar");
						 if(avatar!=null&&!"".equals(avatar)){
							 imageLoader.displayImage(avatar, iv_icon, options);
						 }
						 String sex = jb.getString("sex");
						 // Only "1" sets an icon; any other value keeps the layout's default
						 // image.
						 if(sex.equals("1")){
							 iv_sex.setImageResource(R.mipmap.icon_nan);
						 }
						 String des = jb.getString("des");
						 tv_note.setText(des);
						 String schol = jb.getString("school");
						 tv_school.setText(schol);
						 String depart = jb.getString("depart");
						 tv_department.setText(depart);
						 String pro = jb.getString("prof");
						 tv_pro.setText(pro);
						 friendStatus = jb.getInt("friendStatus");
						 black = jb.getInt("black");
						 // Status values other than 0 and 9 leave the button text unchanged,
						 // though addFriend still handles them as 0.
						 if(friendStatus==0){
							 btn_addFriend.setText("删除好友");
						 }else if(friendStatus==9){
							 btn_addFriend.setText("添加好友");
						 }
						 if(black==0){
							 btn_addBlack.setText("加入黑名单");
						 }else if(black ==1){
							 btn_addBlack.setText("移出黑名单");
						 }
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		});
		rq.add(jr);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		iv_icon = (CircleImageView) findViewById(R.id.iv_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_note = (TextView) findViewById(R.id.tv_note);
		tv_school = (TextView) findViewById(R.id.tv_school2);
		tv_department = (TextView) findViewById(R.id.tv_depart2);
		tv_pro = (TextView) findViewById(R.id.tv_pro2);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		btn_sendMessage = (Button) findViewById(R.id.bt_sendMessage);
		// The send-message button is always hidden on this page.
		btn_sendMessage.setVisibility(View.GONE);
		rl_chuangyi =(RelativeLayout) findViewById(R.id.rl_chuangyi);
		rl_chuangyi.setOnClickListener(this);
		rl_dongtai = (RelativeLayout) findViewById(R.id.rl_dongtai);
		rl_dongtai.setOnClickListener(this);
		btn_addFriend = (Button) findViewById(R.id.btn_addFriend);
		btn_addFriend.setOnClickListener(this);
		btn_addBlack = (Button) findViewById(R.id.btn_addBlack);
		btn_addBlack.setOnClickListener(this);
		iv_gengduo = (ImageView) findViewById(R.id.iv_gengduo);
		iv_gengduo.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//更多
		case R.id.iv_gengduo:
			 initPopuWindow1(v);
			break;
		//动态 
		case R.id.rl_dongtai:
			Intent intent = new Intent(AuthorDetail.this,OtherDongtai.class);
			intent.putExtra("mid", id);
			startActivity(intent);
			break;
		//创意 
		case R.id.rl_chuangyi:
			Intent intent2 = new Intent(AuthorDetail.this,MyChuangYi.class);	
			intent2.putExtra("mid", id);
			startActivity(intent2);
			break;
		//	加好友
		case R.id.btn_addFriend:
			addFriend();
			break;
		//加入黑名单
		case R.id.btn_addBlack:
			addBlack();
			break;
		}
	}
	/**
	 * 布局
	 */
	private void initPopuWindow1(View v) {
		// The popup is inflated once and reused. The label and listener setup below runs on every
		// open, so the labels match the current friendStatus and black.
		if (popuWindow1 == null) {
			contentView1 = LayoutInflater.from(AuthorDetail.this).inflate(
					R.layout.pop_layout2, null);
			popuWindow1 = new PopupWindow(contentView1,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}

		TextView tv1 = (TextView) contentView1
				.findViewById(R.id.group_menu1_passfile);
		tv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//   加好友
				addFriend();
				popuWindow1.dismiss();
			}
		});
		TextView tv2 = (TextView) contentView1.findViewById(R.id.group_menu1_playgame);
		tv2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//加入黑名单
				addBlack();
				popuWindow1.dismiss();
			}
		});
		//判断是否是好友，显示相应的标签
		if(friendStatus ==0){
			tv1.setText("删除好友");
		}else if(friendStatus ==9){
			tv1.setText("添加好友");
		}
		//判断是否是黑名单，显示相应的标签
		if(black ==0){
			tv2.setText("加入黑名单");
		}else if(black ==1){
			tv2.setText("移出黑名单");
		}
		TextView tv3 = (TextView) contentView1.findViewById(R.id.group_menu1_removefriend);
		tv3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popuWindow1.dismiss();
			}
		});
		// 设置背景颜色透明
		ColorDrawable cd = new ColorDrawable(0x000000);
		popuWindow1.setBackgroundDrawable(cd);
		WindowManager.LayoutParams lp = this
				.getWindow().getAttributes();
		// Dims the activity window to 40% while the popup shows. The dismiss listener below sets
		// it back to 1.
		lp.alpha = 0.4f;
		this.getWindow().setAttributes(lp);
		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);
		// A negative x offset moves the popup left of the anchor; both offsets go through
		// Tools.px2dip.
		popuWindow1.showAsDropDown(v, -Tools.px2dip(AuthorDetail.this,   180), Tools.px2dip(AuthorDetail.this,  20));
		popuWindow1.update();
		popuWindow1.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = AuthorDetail.this
						.getWindow().getAttributes();
				lp.alpha = 1f;
				AuthorDetail.this.getWindow().setAttributes(lp);

			}
		});
	}
	/**
	 * 添加或删除好友
	 */
	private void addFriend() {
		String url ="";
		   // Direction is chosen from the current status. For example, friendStatus 9 gives sta 0,
		   // and on success the label switches to remove and friendStatus becomes 0. Any other
		   // value, including the default 0 before the profile arrives, sends sta 1 and on success
		   // sets friendStatus to 9.
		   if(friendStatus ==9){
			   sta = 0;
			   url = "http://app-server.example/api.php?map=api_friends_handle" +
			   			"&plum_session_api="+plum_session_api+"&fid="
			   			+id+"&sta="+sta;
			   Log.i("addFriend", url.replace(plum_session_api, "***"));
		   }else{
		    sta =1;//0 是   1不是
			 url = "http://app-server.example/api.php?map=api_friends_handle" +
			 			"&plum_session_api="+plum_session_api+"&fid="
			 			+id+"&sta="+sta;
			 Log.i("addFriend", url.replace(plum_session_api, "***"));
		   }
		    JsonObjectRequest jb = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Log.i("addFriend", jsonObject.toString());
							try {
								int ec = jsonObject.getInt("ec");
								String em = jsonObject.getString("em");
								if(ec==200){
									JSONObject jb = jsonObject.getJSONObject("data");
									String msg = jb.getString("msg");
									Toast.makeText(AuthorDetail.this, msg, Toast.LENGTH_SHORT).show();
									// sta is read when the response arrives, not when the request
									// was sent, so it reflects the most recent toggle call.
									if(sta ==0){
										btn_addFriend.setText("删除好友");
										friendStatus = 0;
									}else{
										btn_addFriend.setText("添加好友");
										friendStatus = 9;
									}
								}else{
									Toast.makeText(AuthorDetail.this, em, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
		    rq.add(jb);
	}
	/**
	 * 加入或移出黑名单
	 */
	private void addBlack() {
		String url ="";
		   // Example: black 1 sends sta 1, and on success the label goes back to add and black
		   // becomes 0. Any other value sends sta 0, and on success black becomes 1. This is the
		   // reverse of the sta values addFriend uses.
		   if(black ==1){
			   sta = 1;
			   url = "http://app-server.example/api.php?map=api_defriend_handle&plum_session_api="+plum_session_api+
					   "&fid="+id+"&sta="+sta;
			   Log.i("addBlack", url.replace(plum_session_api, "***"));
		   }else{
		    sta =0;//0 是   1不是
		    url = "http://app-server.example/api.php?map=api_defriend_handle&plum_session_api="+plum_session_api+
					   "&fid="+id+"&sta="+sta;
		    Log.i("addBlack", url.replace(plum_session_api, "***"));
		   }
		    JsonObjectRequest jb = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							Log.i("addBlack", jsonObject.toString());
							try {
								int ec = jsonObject.getInt("ec");
								String em = jsonObject.getString("em");
								if(ec==200){
									JSONObject jb = jsonObject.getJSONObject("data");
									String msg = jb.getString("msg");
									Toast.makeText(AuthorDetail.this, msg, Toast.LENGTH_SHORT).show();
									//处理是否加入成功了
									if(sta ==0){
										btn_addBlack.setText("移出黑名单");
										black = 1;
									}else{
										btn_addBlack.setText("加入黑名单");
										black = 0;
									}
								}else{
									Toast.makeText(AuthorDetail.this, em, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 
					new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
		    // All requests share the single queue created in onCreate.
		    rq.add(jb);
	}
}
