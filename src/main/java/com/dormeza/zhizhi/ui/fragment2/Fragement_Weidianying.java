/*
 * Shows a paged feed of short videos in a pull-to-refresh XListView, fetching JSON pages with
 * Volley and turning each entry of the response's data array into a ChuangYiBean that the inner
 * adapter binds to a row with a video player. onCreateView loads page 0, while onRefresh and
 * onLoadMore reset or advance currentPage before calling getData, whose type argument (1 first
 * load, 2 refresh, 3 append) decides whether the response builds a new adapter or notifies the
 * existing one. Every successful response is written to a local file and replayed when the first
 * page fails to load. Like and dislike taps post to the server, bump the count on the bean and
 * broadcast an action that the fragment's receiver turns into a list redraw. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, and all videos are released on
 * pause or on a matching stop broadcast.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.ChuangYiBean;
import com.dormeza.zhizhi.interfaces.callBack;
import com.dormeza.zhizhi.ui.activitys.AuthorDetail;
import com.dormeza.zhizhi.ui.activitys.ChuangyiDetail;
import com.dormeza.zhizhi.ui.fragments.BaseFrament;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.NetWorkUtils;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.view.XListView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragement_Weidianying extends BaseFrament implements XListView.IXListViewListener {
	private XListView lv;
	private ProgressBar progressBar;
	private WeiDianyingAdapter2 adapter;
	private RequestQueue rq;
	/**
	 * Shared by reference with the adapter built over it, so items appended here show up after
	 * notifyDataSetChanged without rebuilding the adapter.
	 */
	private ArrayList<ChuangYiBean> mList = new ArrayList<ChuangYiBean>();
	/**
	 * Zero-based page sent to the server; onRefresh sets it back to 0 and onLoadMore increments it
	 * before each request.
	 */
	private int currentPage = 0;

	private GetDianZan dianZanReceiver;
	
	private int currentIndex = -1;
	private boolean isPaused = false;
	private boolean isPlaying = false;

	private callBack callback;
	

	public void setCallback(callBack callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_weidianying, null);

		rq = Volley.newRequestQueue(getActivity());
		lv = (XListView) view.findViewById(R.id.lv_weidianying);
		lv.setPullLoadEnable(true);
		lv.setPullRefreshEnable(true);
		lv.setXListViewListener(this);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

		// A fully transparent ColorDrawable removes the pressed highlight from list rows.
		lv.setSelector(new ColorDrawable(0));

		// 视图重建时 fragment 还留着列表和页码，首次加载从第 0 页的空列表开始
		currentPage = 0;
		mList.clear();
		// Type 1 shows the progress bar while the list is empty; the adapter created right after
		// starts over the empty list and is replaced when the response arrives.
		getData(0, 1);

		adapter = new WeiDianyingAdapter2(getActivity(), mList);
		lv.setAdapter(adapter);
		IntentFilter filter = new IntentFilter();
		filter.addAction("chuangyidianzan");
		filter.addAction("currentIndex");
		filter.addAction("viewPagerIndex");
		filter.addAction("stopOther");
		dianZanReceiver = new GetDianZan();
		// Must stay paired with the unregisterReceiver call in onDestroyView, since a fresh
		// receiver is registered every time the view is created.
		getActivity().registerReceiver(dianZanReceiver, filter);

		return view;
	}

	/**
	 * Only enqueues a request and returns at once; the list changes later on the Volley callback.
	 * The page number in the URL comes from the currentPage field, which callers set before
	 * calling.
	 */
	public void getData(int Page, final int type) {
		// Each request starts with the footer shown and load-more enabled; the response turns them
		// off when the server reports an error or a short last page.
		lv.mFooterView.setVisibility(View.VISIBLE);
		lv.setPullLoadEnable(true);
		switch (type) {
		case 1:
			if (mList == null || mList.size() == 0) {
				progressBar.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			// A refresh gives mList a new empty list, so the adapter keeps showing the old items
			// until the response builds a new adapter over this list.
			mList = new ArrayList<ChuangYiBean>();
			break;
		case 3:

			break;
		default:
			break;
		}

		String url = "http://app.example/api.php?map=api_creative_list&page=" + currentPage + "&type=2";
		Log.i("url", "微电影列表" + url);
		JsonObjectRequest jr = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						// The response can arrive after the fragment has been detached, when
						// getActivity() returns null and no Context is available for the UI calls
						// below.
						if (getActivity() == null) return;
						try {
							NetWorkUtils net=new NetWorkUtils(getActivity());
							// The raw response is cached before ec is checked, so the cached file
							// can also hold an error reply, which the fallback path then shows as
							// a toast.
							net.saveJson("dianying.txt", jsonObject.toString());
							int ec = jsonObject.getInt("ec");
							if (ec == 200) {
								lv.mFooterView.setVisibility(View.VISIBLE);
								JSONArray jr = jsonObject.getJSONArray("data");

								// A page with fewer than 10 entries is taken as the last one: for
								// example 7 entries turn off pull-to-load, while exactly 10 leave
								// it on for the next page.
								if (jr.length() < 10) {
									lv.setPullLoadEnable(false);
								}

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
									bean.setLink(jb.getString("link"));
									mList.add(bean);
								}
								// Types 1 and 2 need a new adapter because the list object may
								// have been replaced; type 3 only appended to the same list the
								// current adapter already holds.
								switch (type) {
								case 1:
								case 2:
									adapter = new WeiDianyingAdapter2(
											getActivity(), mList);
									lv.setAdapter(adapter);
									Log.i("setadapter", "setadapter");
									progressBar.setVisibility(View.GONE);
									break;
								case 3:
									adapter.notifyDataSetChanged();
									break;

								default:
									break;
								}
							} else {
								// Any ec other than 200 is treated as the end of the data: the
								// server's em text is shown and paging is switched off.
								String em = jsonObject.getString("em");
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
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (getActivity() == null) return;
						Toast.makeText(getActivity(), "请求失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						progressBar.setVisibility(View.GONE);
						// first page falls back to the cached list
						if(currentPage == 0){
							NetWorkUtils net=new NetWorkUtils(getActivity());
							String result = net.getJson("dianying.txt");
							if(result != null){
								try {
									JSONObject jsonObject = new JSONObject(result);
								int ec = jsonObject.getInt("ec");
								if (ec == 200) {
									lv.mFooterView.setVisibility(View.VISIBLE);
									JSONArray jr = jsonObject.getJSONArray("data");

									// Unlike the live path, the cached replay does not check for a
									// short page, so pull-to-load stays enabled after loading from
									// the file.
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
										bean.setLink(jb.getString("link"));
										mList.add(bean);
									}
									switch (type) {
									case 1:
									case 2:
										adapter = new WeiDianyingAdapter2(
												getActivity(), mList);
										lv.setAdapter(adapter);
										Log.i("setadapter", "setadapter");
										progressBar.setVisibility(View.GONE);
										break;
									case 3:
										adapter.notifyDataSetChanged();
										break;

									default:
										break;
									}
								} else {
									String em = jsonObject.getString("em");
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
	 * Stops the header and footer animations and stamps the refresh time text.
	 */
	public void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		currentPage = 0;
		getData(currentPage, 2);
		// Runs right after getData enqueues its request, so the indicators stop before the data
		// actually arrives.
		onLoad();
		// Re-enables pull-to-load after a refresh, since an earlier short page may have disabled
		// it.
		lv.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		currentPage++;
		getData(currentPage, 3);
		onLoad();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("lifecycle", "microMovie---------onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("lifecycle", "microMovie---------onPause");
		// Stops any playing row so video does not keep running while the fragment is off screen.
		JCVideoPlayer.releaseAllVideos();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("lifecycle", "microMovie---------onDestroyView");
		getActivity().unregisterReceiver(dianZanReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.i("lifecycle", "microMovie---------onDetach");
	}

	/**
	 * Binds ChuangYiBean rows to item_weidianying views with a video player, avatar, counters and
	 * like, dislike and comment buttons.
	 */
	public class WeiDianyingAdapter2 extends BaseAdapter {
		private Context context;
		private ArrayList<ChuangYiBean> list;
		/**
		 * Shared ImageLoader singleton, which must already be configured elsewhere before
		 * displayImage is called.
		 */
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		/**
		 * The adapter's own Volley queue for like and dislike requests, created lazily in getView.
		 */
		private RequestQueue rq;

		MediaController mMediaCtrl;

		private int currentIndex = -1;
		private String url1 = "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/HollinsGlassmov-3462827_8382664.mp4";
		private String url2 = "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/VivekSilverIndiamov-3462702_8380205.mp4";

		// item views cached by list position
		private HashMap<Integer, View> mapList = new HashMap<Integer, View>();

		/**
		 * 记录播放到哪个位置, starting at -1 for nothing played.
		 */
		private int playPosition = -1;// 记录播放到哪个位置
		private boolean isPaused = false;
		private boolean isPlaying = false;
		private boolean canStop;

		/**
		 * Keeps the passed list itself rather than a copy, which is what lets the fragment append
		 * to it and just call notifyDataSetChanged.
		 */
		public WeiDianyingAdapter2(Context context, ArrayList list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row id is the position, so ids are not stable across refreshes that reorder items.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ChuangYiBean bean = list.get(position);

			if (rq == null) rq = Volley.newRequestQueue(context);

			ViewHolder viewHolder = null;

			// Views are cached per position instead of reusing convertView, so each position is
			// inflated once per adapter instance and kept in the map; a new adapter starts with an
			// empty cache.
			if (mapList.get(position) == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_weidianying, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.avatar = (CircleImageView) convertView
						.findViewById(R.id.avatar);
				viewHolder.nick_name = (TextView) convertView
						.findViewById(R.id.nick_name);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder.like_count = (TextView) convertView
						.findViewById(R.id.like_count);
				viewHolder.unlike_count = (TextView) convertView
						.findViewById(R.id.unlike_count);
				viewHolder.comment_count = (TextView) convertView
						.findViewById(R.id.comment_count);
				viewHolder.rl_like = (RelativeLayout) convertView
						.findViewById(R.id.rl_like);
				viewHolder.rl_unlike = (RelativeLayout) convertView
						.findViewById(R.id.rl_unlike);
				viewHolder.rl_comment = (RelativeLayout) convertView
						.findViewById(R.id.rl_comment);
				viewHolder.jcVideoPlayer = (JCVideoPlayer) convertView
						.findViewById(R.id.videoview);

				mapList.put(Integer.valueOf(position), convertView);
				Log.i("text", "加载-----" + position);
				Log.i("text", "mapList的大小是" + mapList.size());

				convertView.setTag(viewHolder);
			} else {
				// On later calls the cached row for this position is reused and its holder comes
				// back from the tag set when it was inflated.
				convertView = mapList.get(Integer.valueOf(position));
				Log.i("text", "c");

				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Rebuilt on every bind; images are cached in memory and on disk so scrolling back
			// does not download them again.
			options = new DisplayImageOptions.Builder().cacheInMemory(true)

			.cacheOnDisk(true)

			.build();

			viewHolder.title.setText(bean.getTitle());
			// Skips loading when the avatar URL is null or empty, leaving whatever image the row
			// already shows.
			if (bean.getAvatar() != null && !"".equals(bean.getAvatar())) {
				imageLoader.displayImage(bean.getAvatar(), viewHolder.avatar,
						options);
			}
			viewHolder.nick_name.setText(bean.getName());
			viewHolder.date.setText(bean.getDate());
			viewHolder.like_count.setText(bean.getLike());
			viewHolder.unlike_count.setText(bean.getNolike());
			viewHolder.comment_count.setText(bean.getCommnents());
			// Points the row's player at the item's video link with a fixed cover image and an
			// empty title.
			viewHolder.jcVideoPlayer.setUp(bean.getLink(),
					"http://app.example//public//site//img//zhilogo-1x.png",
					"");

			viewHolder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the author's page with the whole bean and a type marker of chuangyi.
					Intent intent = new Intent(context, AuthorDetail.class);
					intent.putExtra("bean", bean);
					intent.putExtra("type", "chuangyi");
					context.startActivity(intent);
				}
			});

			viewHolder.title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChuangyiDetail.class);
					intent.putExtra("bean", bean);
					context.startActivity(intent);
				}
			});
			viewHolder.rl_comment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChuangyiDetail.class);
					intent.putExtra("bean", bean);
					context.startActivity(intent);
				}
			});

			// Final copy of the holder so the anonymous click listeners below can read its counter
			// views.
			final ViewHolder holder = viewHolder;

			viewHolder.rl_like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DianZan();
				}

				// Sends like=1 for this item's cr_id together with the user's stored session taken
				// from SPUtils.
				private void DianZan() {
					String cid = bean.getCr_id();
					String session = new SPUtils(context).takeUserSession();
					String url = "http://app.example/api.php?map=api_creative_like&plum_session_api="
							+ session + "&cid=" + cid + "&like=" + 1;
					JsonObjectRequest jb = new JsonObjectRequest(url, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									try {
										int ec = jsonObject.getInt("ec");
										String em = jsonObject
												.getString("em");
										Log.i("dianzan",
												jsonObject.toString());
										Log.i("dianzan", ec + "");
										Log.i("dianzan", (ec == 200) + "");
										if (ec == 200) {
											String msg = jsonObject
													.getString("msg");
											Toast.makeText(context, msg,
													Toast.LENGTH_SHORT).show();
											// The new count is derived from the text on screen,
											// not from the bean: a displayed 12 becomes 13, stored
											// on the bean and sent as the likeCount extra.
											int likeCount = Integer
													.parseInt((String) holder.like_count
															.getText());
											Intent intent = new Intent();
											intent.putExtra("likeCount",
													likeCount + 1);
											bean.setLike((likeCount + 1) + "");
											intent.setAction("chuangyidianzan");
											// The fragment's receiver answers this action with
											// notifyDataSetChanged, which rebinds the row from the
											// updated bean.
											context.sendBroadcast(intent);
										} else {
											Toast.makeText(context, em,
													Toast.LENGTH_SHORT).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {

								// A failed request leaves the row unchanged and shows no message.
								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
								}
							});
					rq.add(jb);
				}
			});

			viewHolder.rl_unlike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DianUnlike();
				}

				// Same request as the like handler but with like=3, and on success it raises the
				// dislike count instead.
				private void DianUnlike() {
					String cid = bean.getCr_id();
					String session = new SPUtils(context).takeUserSession();
					String url = "http://app.example/api.php?map=api_creative_like&plum_session_api="
							+ session + "&cid=" + cid + "&like=" + 3;
					JsonObjectRequest jb = new JsonObjectRequest(url, null,
							new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject jsonObject) {
									try {
										int ec = jsonObject.getInt("ec");
										String em = jsonObject
												.getString("em");
										Log.i("dianzan",
												jsonObject.toString());
										Log.i("dianzan", ec + "");
										Log.i("dianzan", (ec == 200) + "");
										if (ec == 200) {
											JSONObject jbb = jsonObject
													.getJSONObject("data");
											// Here the success message is read from the nested
											// data object, while the like handler reads msg at the
											// top level of the response.
											String msg = jbb.getString("msg");
											Toast.makeText(context, msg,
													Toast.LENGTH_SHORT).show();
											// Works like the like count: a displayed 4 becomes 5
											// on the bean, and the value is still sent under the
											// likeCount key.
											int NolikeCount = Integer
													.parseInt((String) holder.unlike_count
															.getText());
											Intent intent = new Intent();
											intent.putExtra("likeCount",
													NolikeCount + 1);
											bean.setNolike((NolikeCount + 1)
													+ "");
											intent.setAction("chuangyidianzan");
											context.sendBroadcast(intent);
										} else {
											Toast.makeText(context, em,
													Toast.LENGTH_SHORT).show();
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(
										VolleyError volleyError) {
								}
							});
					rq.add(jb);
				}
			});

			return convertView;

		}

		/**
		 * Holds one row's child views so getView looks them up only when it inflates the row.
		 */
		class ViewHolder {
			JCVideoPlayer jcVideoPlayer;
			CircleImageView avatar;
			TextView title;
			TextView nick_name;
			TextView date;
			TextView like_count;
			TextView unlike_count;
			TextView comment_count;
			RelativeLayout rl_like;
			RelativeLayout rl_unlike;
			RelativeLayout rl_comment;
		}
	}

	/**
	 * Only two actions do anything: chuangyidianzan redraws the list and stopOther may release the
	 * players; the other registered actions reach default and are ignored.
	 */
	class GetDianZan extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
			case "chuangyidianzan":
				int likeCount = intent.getIntExtra("likeCount", 0);
				Log.i("broadcast", "接收点赞广播----------");
				// The updated count is already stored on the bean by the click handler, so
				// redrawing is enough and the extra read above is not used.
				adapter.notifyDataSetChanged();

				break;
			case "stopOther":
				int mPosition = intent.getIntExtra("mPosition", -1);
				// Players are released only when the sender's mPosition is 1; any other value, or
				// a missing extra (-1), leaves them playing.
				if (mPosition == 1) {
					JCVideoPlayer.releaseAllVideos();
				}
				break;

			default:
				break;
			}
		}

	}

}
