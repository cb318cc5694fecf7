/*
 * Shows a paged feed in an XListView with pull-to-refresh and pull-up loading. getData builds a
 * request URL from stored session values and currentPage, sends it through Volley, writes the raw
 * reply to the "pengyou.txt" cache, parses each item into a PengYouQuanBean appended to list, and
 * then either installs a fresh adapter or notifies the existing one. When the first page fails to
 * load, the cached reply is parsed instead. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroy, updates the like state of the most recently clicked item.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.PengYouAdapter;
import com.dormeza.zhizhi.bean.PengYouQuanBean;
import com.dormeza.zhizhi.ui.activitys.ZhiYouDetailActivity;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.view.XListView;
import com.dormeza.zhizhi.view.XListView.IXListViewListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_PengYou extends com.dormeza.zhizhi.ui.fragments.BaseFrament implements IXListViewListener {
	/**
	 * Zero-based page sent to the server; onLoadMore increments it before fetching and onRefresh
	 * resets it to 0.
	 */
	private int currentPage = 0;
	private RequestQueue rq;
	private ArrayList<PengYouQuanBean> list;
	private PengYouAdapter mAdapter;
	private XListView lv;
	private ProgressBar progressBar;
	/**
	 * The last item the user tapped; DianzanReciver writes like changes into this same object.
	 */
	private PengYouQuanBean bean;
	private SharedPreferences sp;
	private DianzanReciver reciver = new DianzanReciver();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_zhiyou_item, null);
		initView(view);
		IntentFilter filter = new IntentFilter();
		filter.addAction("pengyoudianzan");
		getActivity().registerReceiver(reciver, filter);
		getData(true);
		lv.setXListViewListener(this);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition resolves through any header rows the list view adds, which
				// indexing list by position would not.
				bean = (PengYouQuanBean) parent.getItemAtPosition(position);
				// The bean's mid holds the JSON "pid" field (the parser swaps the two), so this
				// "id" extra carries the server's pid.
				String pid = bean.getMid();
				Log.i("bean", "position" + "" + position);
				Log.i("bean", "pid" + "" + pid);
				Log.i("bean", "size" + "" + list.size());
				Intent intent = new Intent(getActivity(),
						ZhiYouDetailActivity.class);
				intent.putExtra("id", pid);
				intent.putExtra("content", bean.getContent());
				intent.putExtra("bean", bean);
				// "1" is the type value DianzanReciver checks before applying a like change.
				intent.putExtra("type", "1");
				Log.i("bean",bean.toString());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(reciver);
	}

	private void initView(View view) {
		rq = Volley.newRequestQueue(getActivity());
		lv = (XListView) view.findViewById(R.id.lv);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		list = new ArrayList<PengYouQuanBean>();

	}

	public void getData(final boolean isAdapter) {
		// Footer and load-more are re-enabled before every request; the response handlers may turn
		// them off again.
		lv.mFooterView.setVisibility(View.VISIBLE);
		lv.setPullLoadEnable(true);
		// The progress spinner appears only when nothing is shown yet, so a load-more request
		// keeps the list visible.
		if (list == null || list.size() == 0) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
		}
		sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		sp.getString("nickname", "hehe");
		String id = sp.getString("id", "id");
		sp.getString("school", "school");
		String api = sp.getString("plum_session_api", "plum_session_api");
		// The defaults "id" and "plum_session_api" are sent as-is when the preferences hold no
		// stored values.
		String url = "http://app-server.example/api.php?map=api_post_list&plum_session_api="+api+"&page="+currentPage+"&type=2&uid="+id;
		JsonObjectRequest jb = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						// The response may arrive after the fragment is detached; getActivity is
						// then null and the toasts and cache access below would fail.
						if (getActivity() == null) return;
						try {
							new NetWorkUtils(getActivity());
							// Every reply is cached, error replies included, which is what the
							// page-0 fallback in the error listener reads back.
							NetWorkUtils.saveJson("pengyou.txt",jsonObject.toString());
							int ec = jsonObject.getInt("ec");
							if (ec == 200) {
								JSONArray ja = jsonObject.getJSONArray("data");
								progressBar.setVisibility(ProgressBar.GONE);
								// A page with fewer than 10 items is treated as the last one, e.g.
								// 7 items disables pull-up loading until onRefresh re-enables it.
								if (ja.length() < 10) {
									lv.setPullLoadEnable(false);
								}
								for (int i = 0; i < ja.length(); i++) {
									JSONObject temp = ja.getJSONObject(i);
									Log.i("bean",temp.toString());
									PengYouQuanBean bean = new PengYouQuanBean();
									// Fields are crossed deliberately here: the bean's id takes
									// the JSON "mid" and its mid takes "pid".
									String id = temp.getString("mid");
									bean.setId(id);
									String mid = temp.getString("pid");
									bean.setMid(mid);
									int mylike = temp.getInt("mylike");
									bean.setMylike(mylike+"");
									String nickname = temp.getString("nickname");
									bean.setNickname(nickname);
									String content = temp.getString("content");
									bean.setContent(content);
									String time = temp.getString("time");
									bean.setData(time);
									String comment = temp.getString("comment");
									bean.setComment_count(comment);
									String like = temp.getString("like");
									bean.setLike_count(like);
									JSONArray ja2 = temp.getJSONArray("img");
									Log.i("myurl", ja2.toString());
									String[] img = new String[ja2.length()];
									for (int j = 0; j < ja2.length(); j++) {

										img[j] = ja2.getString(j);
									}
									bean.setImg(img);
									// Unlike "img", which is an array of plain URL strings, each
									// "thumb" entry is an object whose URL sits under its own
									// "thumb" key.
									JSONArray ja3 = temp.getJSONArray("thumb");
									Log.i("zhiyoumyurl", ja3.toString());
									String[] img2 = new String[ja3.length()];
									for (int j = 0; j < ja3.length(); j++) {
										JSONObject jb = ja3.getJSONObject(j);
										img2[j] = jb.getString("thumb");
									}
									bean.setThum(img2);
									String avatar = temp.getString("avatar");
									bean.setAvatar(avatar);
									Log.i("Pengyou",bean.toString());
									list.add(bean);
								}
								// Load-more appends to the list the current adapter already wraps,
								// so a notify is enough; the refresh path builds a new adapter
								// below.
								if (!isAdapter && mAdapter != null) mAdapter.notifyDataSetChanged();
							} else {
								String em = jsonObject.getString("em");
								Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
								lv.mFooterView.setVisibility(View.INVISIBLE);
								progressBar.setVisibility(ProgressBar.GONE);
								lv.setPullLoadEnable(false);
							}
							// Refresh always builds a new adapter, even after an error reply,
							// because onRefresh has replaced list with a new ArrayList the old
							// adapter does not hold.
							if (isAdapter) {
								mAdapter = new PengYouAdapter(getActivity(),
										list);
								lv.setAdapter(mAdapter);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressBar.setVisibility(ProgressBar.GONE);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (getActivity() == null) return;
						progressBar.setVisibility(ProgressBar.GONE);
						// Only the first page falls back to the cache; a failed later page just
						// shows the failure toast.
						if (currentPage == 0){
							new NetWorkUtils(getActivity());
							String result = NetWorkUtils.getJson("pengyou.txt");
							if (result==null) {
								Toast.makeText(getActivity(), "请求失败，请检查网络",
										Toast.LENGTH_SHORT).show();
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(result);
								int ec = jsonObject.getInt("ec");
								if (ec == 200) {
									JSONArray ja = jsonObject.getJSONArray("data");
									progressBar.setVisibility(ProgressBar.GONE);
									// Unlike the live path, the cached page is not checked for
									// being short, so pull-up loading stays enabled.
									for (int i = 0; i < ja.length(); i++) {
										JSONObject temp = ja.getJSONObject(i);
										Log.i("bean",temp.toString());
										PengYouQuanBean bean = new PengYouQuanBean();
										String id = temp.getString("mid");
										bean.setId(id);
										String mid = temp.getString("pid");
										bean.setMid(mid);
										int mylike = temp.getInt("mylike");
										bean.setMylike(mylike+"");
										String nickname = temp.getString("nickname");
										bean.setNickname(nickname);
										String content = temp.getString("content");
										bean.setContent(content);
										String time = temp.getString("time");
										bean.setData(time);
										String comment = temp.getString("comment");
										bean.setComment_count(comment);
										String like = temp.getString("like");
										bean.setLike_count(like);
										JSONArray ja2 = temp.getJSONArray("img");
										Log.i("myurl", ja2.toString());
										String[] img = new String[ja2.length()];
										for (int j = 0; j < ja2.length(); j++) {

											img[j] = ja2.getString(j);
										}
										bean.setImg(img);
										JSONArray ja3 = temp.getJSONArray("thumb");
										Log.i("zhiyoumyurl", ja3.toString());
										String[] img2 = new String[ja3.length()];
										for (int j = 0; j < ja3.length(); j++) {
											JSONObject jb = ja3.getJSONObject(j);
											img2[j] = jb.getString("thumb");
										}
										bean.setThum(img2);
										String avatar = temp.getString("avatar");
										bean.setAvatar(avatar);
										list.add(bean);
									}
								} else {
									String em = jsonObject.getString("em");
									Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
									lv.mFooterView.setVisibility(View.INVISIBLE);
									lv.setPullLoadEnable(false);
								}
								if (isAdapter) {
									mAdapter = new PengYouAdapter(getActivity(),
											list);
									lv.setAdapter(mAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							progressBar.setVisibility(ProgressBar.GONE);
						}
						// This failure toast is shown in every case, including after cached data
						// was displayed.
						Toast.makeText(getActivity(), "请求失败，请检查网络",
								Toast.LENGTH_SHORT).show();
					}
				});
		// keep the session token out of the log
		Log.i("url", url.replace("plum_session_api=" + api, "plum_session_api=***"));
		rq.add(jb);
	}

	/**
	 * Called right after getData queues its request, so the refresh and load-more indicators stop
	 * before the response arrives.
	 */
	public void onLoad() {
		lv.stopLoadMore();// 停止加载更多
		lv.stopRefresh(); // 停止刷新
		lv.setRefreshTime("刚刚"); // 跟新时间
	}

	@Override
	public void onRefresh() {
		currentPage = 0;
		// A new list rather than a clear(), which is why getData(true) must build a new adapter
		// for it.
		list = new ArrayList<PengYouQuanBean>();
		getData(true);
		onLoad();
		// Re-enabled after the fetch is queued so a feed that earlier hit a short page can load
		// more again.
		lv.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		++currentPage;
		getData(false);
		onLoad();
	}

	class DianzanReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type "1" broadcasts apply; "zan" "1" marks the clicked item as liked, "0"
			// unmarks it, and other values are ignored.
			if ("1".equals(intent.getStringExtra("type"))) {
				String tag = intent.getStringExtra("zan");
				switch (tag) {
				case "1":
					Log.i("cast", "接受点赞广播");
					bean.setMylike("1");
					mAdapter.notifyDataSetChanged();
					break;

				case "0":
					Log.i("cast", "接受点赞广播");
					bean.setMylike("0");
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
	}
}
