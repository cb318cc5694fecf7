/*
 * Lists items with a title, date, price, key and description page by page in an XListView.
 * Pull-to-refresh reloads page 0, and pull-up appends the next page. getDate requests a page
 * without any user session, maps each JSON item to a GongZuoBean with a randomly drawn icon
 * colour, and either builds a new adapter or notifies the existing one. Successful replies are
 * saved to a local file, and a failed first page reads that file back. The search button passes
 * the typed keyword to WorkActivity instead of filtering this list.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.ZiYoukeAdapter;
import com.dormeza.zhizhi.bean.GongZuoBean;
import com.dormeza.zhizhi.ui.activitys.WorkActivity;
import com.dormeza.zhizhi.ui.activitys.ZiYoukeDetail;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.view.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_ZiYouke extends com.dormeza.zhizhi.ui.fragments.BaseFrament implements XListView.IXListViewListener ,View.OnClickListener {

	private String tv_content = null ;
	private XListView mLv;
	private ArrayList<GongZuoBean> mList;
	private RequestQueue rq;
	private ZiYoukeAdapter mAdapter;
	/**
	 * Zero-based page number sent in the request. Refresh and a server error reset it to 0,
	 * load-more increments it, and a failed load-more decrements it again.
	 */
	private int  CurrentPage = 0;
	private EditText cEdt ;
	private TextView tv_search;
	private ProgressBar progressBar;
	private String tv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_ziyouke, null);

		rq = Volley.newRequestQueue(getActivity());
		cEdt = (EditText) view.findViewById(R.id.cEdt);
		mLv = (XListView) view.findViewById(R.id.lv_ziyouke);
		mLv.setPullLoadEnable(true);
		mLv.setPullRefreshEnable(true);
		mList = new ArrayList<GongZuoBean>();
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		tv_search.setOnClickListener(this);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		
		getDate(true);
		
		mLv.setXListViewListener(this);
		
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				GongZuoBean bean = (GongZuoBean) parent.getItemAtPosition(position);
				String pid = bean.getId();
				
				Intent intent = new Intent(getActivity(),ZiYoukeDetail.class);
				intent.putExtra("id", pid);
				
				intent.putExtra("bean", bean);
				startActivity(intent);
	
			}
		});
		return view;
	}

	/**
	 * Pool of exactly ten colours, matching the 0 to 9 index drawn in getDate.
	 */
	int[] colors = {R.color.chuangyi_diy,R.color.chuangyi_dongman,
			R.color.chuangyi_duanzi,R.color.chuangyi_fuzhuang,R.color.chuangyi_lol,
			R.color.chuangyi_sheying,R.color.chuangyi_shipin,R.color.chuangyi_tiancai,
			R.color.chuangyi_yinyue,R.color.chuangyi_weimixiu};
	/**
	 * With isAdapter true, a new adapter wraps mList when the reply arrives; with false, the page
	 * is appended and the existing adapter is notified.
	 */
	private void getDate(final boolean isAdapter) {
		
		mLv.mFooterView.setVisibility(View.VISIBLE);
		mLv.setPullLoadEnable(true);

		if (mList == null || mList.size() == 0) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// The search text is read here only for logging; the request URL does not include it.
		tv_content = cEdt.getText().toString();
		Log.i("url", tv_content+"----------"+"自由客");
		String url = "http://zhizhi.example" + 
				"/api.php?map=api_work_list&page=" + CurrentPage+
				"&type="+1;
		Log.i("url", url);
		JsonObjectRequest jr = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						// getActivity is null once the fragment is detached, and the steps below
						// need the activity.
						if (getActivity() == null) return;
						Log.i("url", jsonObject.toString());
						try {
							//保存数据到本地
							new NetWorkUtils(getActivity());
							// Saved before ec is checked, so the file keeps the latest reply
							// whatever its code.
							NetWorkUtils.saveJson("ziyouke.txt", jsonObject.toString());
								int ec = jsonObject.getInt("ec");
							
								if (ec == 200) {
									JSONArray ja = jsonObject.getJSONArray("data");
									progressBar.setVisibility(View.GONE);
									// Fewer than ten items marks the last page: for example, 4
									// items on page 2 turn load-more off, while ten leave it on.
									if(ja.length()<10){
										mLv.setPullLoadEnable(false);
									}
									for (int i = 0; i < ja.length(); i++) {
										GongZuoBean bean = new GongZuoBean();
										bean.setTitle(ja.getJSONObject(i).getString(
												"title"));
										bean.setDate(ja.getJSONObject(i).getString(
												"date"));
										bean.setPrice(ja.getJSONObject(i).getString(
												"price"));
										bean.setId(ja.getJSONObject(i).getString(
												"id"));
										bean.setKey(ja.getJSONObject(i).getString(
												"key"));
										bean.setDesc(ja.getJSONObject(i).getString(
												"desc"));
										// Math.random lies in [0,1), so the index is 0 to 9; for
										// example, 0.73 gives 7.3, cast to 7, which picks
										// chuangyi_tiancai. Colours are drawn again on each load,
										// so the same item can change colour after a refresh.
										int colorIndex = (int) (Math.random()*10);  
										bean.setIconColor(colors[colorIndex]);
										mList.add(bean);
										Log.i("bean", bean.toString());
									}
									if (!isAdapter && mAdapter != null) mAdapter.notifyDataSetChanged();
								
								}else {
									progressBar.setVisibility(View.GONE);
									String em = jsonObject.getString("em");
									Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
									// After a server error the paging restarts, so the next
									// load-more asks for page 1.
									CurrentPage =0;
									mLv.mFooterView.setVisibility(View.INVISIBLE);
									mLv.setPullLoadEnable(false);
									
								}
									//如果是上啦刷新就不用设置这个Adapter了,adapter在数据改变的时候已经设置了
								
								if(isAdapter){
									
									Log.i("LOG",mList.size()+"");
									// This runs even when ec is not 200, so a refresh that the
									// server rejects shows the emptied list.
									mAdapter = new ZiYoukeAdapter(
											getActivity(), mList);
									mLv.setAdapter(mAdapter);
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
						progressBar.setVisibility(View.GONE);
						// Only a failed first page falls back to the saved reply; later pages get
						// just the rollback and message below.
						if(CurrentPage==0){
							NetWorkUtils nu = new NetWorkUtils(getActivity());
							String result = nu.getJson("ziyouke.txt");
							// If nothing has been saved, the method returns here and shows no
							// message at all.
							if(result == null) return;
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								int ec = jsonObject.getInt("ec");
								if (ec == 200) {
									JSONArray ja = jsonObject.getJSONArray("data");
									progressBar.setVisibility(View.GONE);

									for (int i = 0; i < ja.length(); i++) {
										GongZuoBean bean = new GongZuoBean();
										bean.setTitle(ja.getJSONObject(i).getString(
												"title"));
										bean.setDate(ja.getJSONObject(i).getString(
												"date"));
										bean.setPrice(ja.getJSONObject(i).getString(
												"price"));
										bean.setId(ja.getJSONObject(i).getString(
												"id"));
										bean.setKey(ja.getJSONObject(i).getString(
												"key"));
										bean.setDesc(ja.getJSONObject(i).getString(
												"desc"));
										int colorIndex = (int) (Math.random()*10);  
										Log.i("quanzhicolor",""+colorIndex);
										bean.setIconColor(colors[colorIndex]);
										mList.add(bean);
									}
									
								}else {
									String em = jsonObject.getString("em");
									Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
									CurrentPage =0;
									mLv.mFooterView.setVisibility(View.INVISIBLE);
									mLv.setPullLoadEnable(false);
									
								}
								//如果是上啦刷新就不用设置这个Adapter了,adapter在数据改变的时候已经设置了
								
								if(isAdapter){
									
									Log.i("LOG",mList.size()+"");
									mAdapter = new ZiYoukeAdapter(
											getActivity(), mList);
									mLv.setAdapter(mAdapter);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							progressBar.setVisibility(View.GONE);
						}
						
						// 加载更多失败时页码退回（读缓存只看第一页），下次还取这一页
						if (!isAdapter) CurrentPage--;
						Toast.makeText(getActivity(), "请求失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
				});
		rq.add(jr);
	}

	/**
	 * Stops both XListView indicators and sets the refresh time label; it is called right after
	 * the request is queued, not when the reply comes back.
	 */
	public void onLoad() {
		mLv.stopLoadMore();
		mLv.stopRefresh();
		mLv.setRefreshTime("刚刚");
	}

	
	@Override
	public void onRefresh() {
		CurrentPage = 0;
		// The new list object is what the adapter created by getDate(true) wraps, while the
		// previous adapter keeps the old items.
		mList = new ArrayList<GongZuoBean>();
		getDate(true);
		onLoad();
		mLv.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		CurrentPage++;
		getDate(false);
		onLoad();
	}
	
	

	@Override
	public void onClick(View v) {
		// Only the search button is handled: it opens WorkActivity with type "1" and the current
		// text of cEdt as the keyword.
		switch (v.getId()) {
		case R.id.tv_search:
			Intent intent = new Intent(getActivity(),WorkActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("keyword", cEdt.getText().toString());
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
