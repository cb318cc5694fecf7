/*
 * Loads a paged list of creative items from a JSON endpoint with Volley, turns each entry into a
 * ChuangYiBean and shows them in an XListView with pull-to-refresh and pull-to-load-more.
 * onRefresh and onLoadMore both go through getData, which builds the URL from the page and
 * ChuangYiType and handles the response in a callback. A successful reply rebuilds the adapter for
 * the first load and for refreshes, or appends to the shared mList when loading more. Every reply
 * is cached to a file per type, and a failed page-0 request replays that cache. A broadcast
 * receiver is registered on the first parsed reply and unregistered in onDestroyView.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.YiFuAdapter2;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.utils.Tools;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class Fragment_yifu2 extends Fragment implements XListView.IXListViewListener {

	private XListView lv;
	private RequestQueue rq;
	private ArrayList<ChuangYiBean> mList;
	private YiFuAdapter2 adapter;
	private ProgressBar progressBar;
	private int currentPage = 0;
	/**
	 * Set only by the "currentIndex" broadcast; stays -1 until one arrives.
	 */
	private int currentIndex=-1;// 要点赞的item的位置
	/**
	 * Goes into the URL's type parameter and the cache file name; 0 adds recommend=1, and 10
	 * switches the adapter into its duanzi mode.
	 */
	private int ChuangYiType = 0;
	private Boolean isDUanzi = false;
	/**
	 * Registered lazily by the response handlers and reset to null on view destruction, so a later
	 * successful reply registers a fresh receiver.
	 */
	private GetDianZan text;// 点赞和位置广播，只注册一次
	@SuppressLint("ValidFragment")
	public Fragment_yifu2() { new Fragment_yifu2(0);} 
	public Fragment_yifu2(int ChuangYiType) {
		this.ChuangYiType = ChuangYiType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_yifu, null);
		lv = (XListView) view.findViewById(R.id.lv_yifu);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		rq = Volley.newRequestQueue(getActivity());
		mList = new ArrayList<ChuangYiBean>();

		// Volley delivers the response on the main thread after this method returns, so the
		// adapter set below is already in place when the callback runs.
		getData(0, 1);
		if (ChuangYiType == 10) {
			isDUanzi=true;
			Log.i("duanzi", "段子为true");
		adapter = new YiFuAdapter2(getActivity(), mList, true);
		}else{
			adapter = new YiFuAdapter2(getActivity(), mList);
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include one leading row ahead of the adapter's items, so position 1
				// maps to the adapter's item 0.
				ChuangYiBean bean = (ChuangYiBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), ChuangyiDetail.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Refresh and load-more call this right after queueing the request, so the indicators stop at
	 * once rather than when data arrives.
	 */
	public void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (text != null) {
			getActivity().unregisterReceiver(text);
			text = null;
		}
	}

	@Override
	public void onRefresh() {
		// Type 2 makes getData swap in a new mList before requesting, so the refreshed page
		// replaces the old items instead of appending to them.
		currentPage = 0;
		getData(currentPage, 2);
		onLoad();
		lv.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request; the error listener steps it back, so a failed
		// page 2 leaves the field at 1 and the next pull asks for 2 again.
		currentPage++;
		getData(currentPage, 3);
		onLoad();
	}

	public void getData(final int currentPage, final int type) {
		// Each request re-enables the footer and load-more, undoing the disabling done after a
		// short or failed page.
		lv.mFooterView.setVisibility(View.VISIBLE);
		lv.setPullLoadEnable(true);
		// A transparent selector keeps rows from showing the default press highlight.
		lv.setSelector(new ColorDrawable(0));
		switch (type) {// type 1是第一次打开app，2是下拉刷新，3是上拉加载
		case 1:
			// The spinner appears only when there are no items yet to look at.
			if (mList == null || mList.size() == 0) {
				progressBar.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			mList = new ArrayList<ChuangYiBean>();
			break;
		}
		// For example, page 3 with type 5 requests ...page=3&type=5, and type 0 additionally sends
		// recommend=1.
		String url = "http://creative-feed.example/api.php?map=api_creative_list&page="
				+ currentPage + "&type=" + ChuangYiType;
		if (ChuangYiType == 0) {
			url = url + "&recommend=1";
		}
		Log.i("url", "图文列表" + url);
		JsonObjectRequest jr = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// The fragment may have been detached while the request was in flight, and
						// getActivity would then return null.
						if (getActivity() == null) return;
						try {
							String em;
							NetWorkUtils	mNetWorkUtils = new NetWorkUtils(getActivity());
							// The reply is saved before ec is checked, and the file name depends
							// only on the type, so every page and every error reply overwrites the
							// same cache.
							mNetWorkUtils.saveJson("yifu"+ChuangYiType+".txt", jsonObject.toString());
							 em= jsonObject.getString("em");
							
							if (jsonObject.getInt("ec") == 200) {
								Tools.DissmisProgressDialog();

								// 注册广播
								IntentFilter filter = new IntentFilter();
								filter.addAction("chuangyidianzan");
								filter.addAction("currentIndex");
								if (text == null) {
									text = new GetDianZan();
									getActivity().registerReceiver(text, filter);
								}

								Log.i("url", jsonObject.toString());
								lv.mFooterView.setVisibility(View.VISIBLE);
								JSONArray jr = jsonObject.getJSONArray("data");
								Log.i("url", "数据量---------------" + jr.length());
								// Fewer than 10 items is taken as the last page; a reply with 7
								// items turns load-more off until the next request turns it back
								// on.
								if (jr.length() < 10) {
									lv.setPullLoadEnable(false);

								}
								for (int i = 0; i < jr.length(); i++) {
									// getString and getInt throw JSONException if a key is
									// missing, which ends the loop early; beans already added stay
									// in mList and the catch only hides the spinner.
									ChuangYiBean bean = new ChuangYiBean("");
									JSONObject jb = jr.getJSONObject(i);
									bean.setMid(jb.getString("mid"));
									bean.setName(jb.getString("name"));
									bean.setAvatar(jb.getString("avatar"));
									bean.setCr_id(jb.getString("cr_id"));
									bean.setTitle(jb.getString("title"));
									bean.setLink(jb.getString("link"));
									bean.setCover(jb.getString("cover"));
									bean.setLike(jb.getString("like"));
									bean.setNolike(jb.getString("nolike"));
									bean.setCommnents(jb.getString("commnents"));
									bean.setDate(jb.getString("date"));
									bean.setDetail(jb.getString("detail"));
									bean.setHasMore(jb.getInt("hasMore"));
									bean.setTypeNote(jb.getString("typeNote"));
									bean.setType(jb.getString("type"));
									JSONArray ja = jb.getJSONArray("path");
									String path;
										// The first path entry becomes the bean's image, and an
										// empty array falls back to the site logo.
										if(ja.length()>=1){
											path = ja.getString(0);
										}else{
											path = "http://creative-feed.example//public//site//img//zhilogo-1x.png";
										}
									
									bean.setPath(path);
									mList.add(bean);
									Log.i("bean", bean.toString());

								}
								Log.i("url", "添加的数据量----------" + mList.size());
								// Case 1 falls through into case 2, so both build a new adapter
								// over mList. Case 3 only notifies, because its items were
								// appended to the list the current adapter already holds.
								switch (type) {// type 1是第一次打开app，2是下拉刷新，3是上拉加载
								case 1:
									// 空数据，第一次加载
								case 2:
									// 空数据或有数据，下拉刷新
								
										adapter = new YiFuAdapter2(
												getActivity(), mList, isDUanzi);
										lv.setAdapter(adapter);
										progressBar
												.setVisibility(View.GONE);
									
									break;
								case 3:
									adapter.notifyDataSetChanged();
									break;
								}

							} else {
								// Any ec other than 200 shows the server's em text and stops
								// further loading.
								Toast.makeText(getActivity(), em,
										Toast.LENGTH_SHORT).show();
								lv.mFooterView.setVisibility(View.INVISIBLE);
								lv.setPullLoadEnable(false);

								progressBar.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();

							progressBar.setVisibility(View.GONE);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (getActivity() == null) return;
						// 加载更多失败时页码退回，下次还取这一页
						if (type == 3) Fragment_yifu2.this.currentPage--;
						Toast.makeText(getActivity(), "请求失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
						// This reads the request's captured page parameter, not the field
						// decremented above, so only failed first loads and refreshes fall back to
						// the cache.
						if (currentPage == 0) {
							Log.i("huancun", "yifu"+ChuangYiType+".txt");
							NetWorkUtils	mNetWorkUtils = new NetWorkUtils(getActivity());
							String result=	mNetWorkUtils.getJson("yifu"+ChuangYiType+".txt");
							// A missing cache file gives nothing to show beyond the toast.
							if (result != null) {
								try {
									JSONObject jsonObject=new JSONObject(result);
									String em;
									 em= jsonObject.getString("em");
									if (jsonObject.getInt("ec") == 200) {
										Tools.DissmisProgressDialog();

										// 注册广播
										IntentFilter filter = new IntentFilter();
										filter.addAction("chuangyidianzan");
										filter.addAction("currentIndex");
										if (text == null) {
											text = new GetDianZan();
											getActivity().registerReceiver(text, filter);
										}

										Log.i("url", jsonObject.toString());
										lv.mFooterView.setVisibility(View.VISIBLE);
										JSONArray jr = jsonObject.getJSONArray("data");
										Log.i("url", "数据量---------------" + jr.length());
										
										// Unlike the live path, the cached reply is not checked
										// against the 10-item page size, so load-more stays as it
										// was.
										for (int i = 0; i < jr.length(); i++) {
											ChuangYiBean bean = new ChuangYiBean("");
											JSONObject jb = jr.getJSONObject(i);
											bean.setMid(jb.getString("mid"));
											bean.setName(jb.getString("name"));
											bean.setAvatar(jb.getString("avatar"));
											bean.setCr_id(jb.getString("cr_id"));
											bean.setTitle(jb.getString("title"));
											bean.setLink(jb.getString("link"));
											bean.setCover(jb.getString("cover"));
											bean.setLike(jb.getString("like"));
											bean.setNolike(jb.getString("nolike"));
											bean.setCommnents(jb.getString("commnents"));
											bean.setDate(jb.getString("date"));
											bean.setDetail(jb.getString("detail"));
											bean.setHasMore(jb.getInt("hasMore"));
											bean.setTypeNote(jb.getString("typeNote"));
											bean.setType(jb.getString("type"));
											JSONArray ja = jb.getJSONArray("path");
											String path;
												if(ja.length()>=1){
													path = ja.getString(0);
												}else{
													path = "http://creative-feed.example//public//site//img//zhilogo-1x.png";
												}
											
											bean.setPath(path);
											mList.add(bean);
											Log.i("bean", bean.toString());

										}
										Log.i("url", "添加的数据量----------" + mList.size());
										switch (type) {// type 1是第一次打开app，2是下拉刷新，3是上拉加载
										case 1:
											// 空数据，第一次加载
										case 2:
											// 空数据或有数据，下拉刷新
										
												adapter = new YiFuAdapter2(
														getActivity(), mList, isDUanzi);
												lv.setAdapter(adapter);
												progressBar
														.setVisibility(View.GONE);
											
											break;
										case 3:
											adapter.notifyDataSetChanged();
											break;
										}

									} else {
										Toast.makeText(getActivity(), em,
												Toast.LENGTH_SHORT).show();
										lv.mFooterView.setVisibility(View.INVISIBLE);
										lv.setPullLoadEnable(false);

										progressBar.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									e.printStackTrace();

								}
							
							}
						}
					}
				});
		rq.add(jr);
	}

	/**
	 * Listens for "chuangyidianzan", which redraws the rows, and for "currentIndex", which records
	 * the position sent by the sender.
	 */
	class GetDianZan extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "chuangyidianzan":
				intent.getIntExtra("likeCount", 0);
				Log.i("broadcast", "接收点赞广播----------");
				adapter.notifyDataSetChanged();
				break;
			case "currentIndex":
				// 获取要点赞的item的位置
				currentIndex = intent.getIntExtra("currentIndex", -1);
				Log.i("broadcast", "接收位置广播----------" + currentIndex);
				break;
			}
		}

	}
}
