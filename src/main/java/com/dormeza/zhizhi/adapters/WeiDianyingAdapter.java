/*
 * Feeds a list of ChuangYiBean items into a list view, where each row shows a cover, author info,
 * counts and an inline VideoView player. getView builds a row per position, or takes the one kept
 * in mapList. It then reads the shared fields currentIndex, isPlaying, isPaused and playPosition
 * to decide whether this row hosts the single active player. A play tap sets currentIndex and
 * calls notifyDataSetChanged, so getView runs again and starts playback. When a video completes,
 * currentIndex goes back to -1 and the new index is broadcast. Like and dislike taps send Volley
 * requests and, when ec is 200, raise the count on the bean and broadcast it.
 */
package com.dormeza.zhizhi.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiDianyingAdapter extends BaseAdapter implements callBack{
	private Context context;
	private ArrayList<ChuangYiBean> list;
	/**
	 * One process-wide ImageLoader instance, used for both the cover and the avatar.
	 */
	private  ImageLoader imageLoader =ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Created lazily on the first getView call and shared by every like and dislike request from
	 * this adapter.
	 */
	private RequestQueue rq;
	
	/**
	 * The raw list is stored by reference, so caller changes appear after notifyDataSetChanged; a
	 * non-ChuangYiBean element fails with ClassCastException when getView reads it.
	 */
	public WeiDianyingAdapter(Context context, ArrayList list) {
		super();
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
		return position;
	}

	/**
	 * Replaced with a new controller on every getView call; only the active row attaches it to a
	 * VideoView.
	 */
	MediaController mMediaCtrl;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		    final int mPosition=position;
			ViewHolder holder;
			final ChuangYiBean bean = list.get(position);
			if (rq == null) rq = Volley.newRequestQueue(context);
			// The row is chosen by position from mapList, and the passed convertView is ignored,
			// so each position keeps its own inflated view, and its VideoView, for the adapter's
			// lifetime.
			if(mapList.get(position) == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_weidianying, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);	  
				holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
				holder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.like_count = (TextView) convertView.findViewById(R.id.like_count);
				holder.unlike_count = (TextView) convertView.findViewById(R.id.unlike_count);
				holder.comment_count = (TextView) convertView.findViewById(R.id.comment_count);
				holder.rl_like = (RelativeLayout) convertView.findViewById(R.id.rl_like);
				holder.rl_unlike = (RelativeLayout) convertView.findViewById(R.id.rl_unlike);
				holder.rl_comment = (RelativeLayout) convertView.findViewById(R.id.rl_comment);
				holder.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
				mapList.put(position, convertView);
				Log.i("text","加载-----"+position);
				Log.i("text","mapList的大小是"+mapList.size());
				convertView.setTag(holder);
			}else{
				convertView =  mapList.get(position);
				Log.i("text","c");
				holder=(ViewHolder)convertView.getTag();
		    }
			
			// Rebuilt on each bind, with memory and disk caching; the same options are reused for
			// the avatar below.
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
			imageLoader.displayImage(bean.getCover(), holder.videoImage, options);	
			// Default state is cover and play button visible; only the branch for currentIndex
			// hides them.
			holder.videoPlayBtn.setVisibility(View.VISIBLE);
			holder.videoImage.setVisibility(View.VISIBLE);
			mMediaCtrl = new MediaController(context, false);
			// Example: tapping play on row 3 sets currentIndex to 3 and playPosition to -1, so
			// getView(3) enters here, stops the previous player, binds mVideoView to row 3's
			// VideoView and loads its link.
			if(currentIndex == position){
				holder.videoPlayBtn.setVisibility(View.INVISIBLE);
				holder.videoImage.setVisibility(View.INVISIBLE);
				// mVideoView holds just one VideoView, so the earlier row's player is stopped
				// before the field is pointed at this row.
				if(isPlaying||playPosition==-1){
					if(mVideoView != null){
						mVideoView.setVisibility(View.GONE);
						mVideoView.stopPlayback();
						holder.mProgressBar.setVisibility(View.GONE);
					}
				}
				mVideoView = (VideoView) convertView.findViewById(R.id.videoview);
				mVideoView.setVisibility(View.VISIBLE);
				mMediaCtrl.setAnchorView(mVideoView);
				mMediaCtrl.setMediaPlayer(mVideoView);
				mVideoView.setMediaController(mMediaCtrl);
				mVideoView.requestFocus();
				holder.mProgressBar.setVisibility(View.VISIBLE);
				//视频的当前进行时间，用来播放时判断
				if(playPosition>0&&isPaused){
					mVideoView.start();
					isPaused=false;
					isPlaying=true;
					holder.mProgressBar.setVisibility(View.GONE);
				}else{
					// setVideoPath prepares asynchronously; the OnPreparedListener below hides the
					// spinner and starts playback.
					mVideoView.setVideoPath(bean.getLink());
					isPaused=false;
					isPlaying=true;
					System.out.println("播放新的视频");
				}
				
				// When canStop is set, the active row's video is rewound and stopped, the index is
				// cleared, and the list is redrawn, so the row shows its cover again.
				if(canStop){
					VideoView v=(VideoView) mapList.get(currentIndex).findViewById(R.id.videoview);
					v.seekTo(0);
					v.stopPlayback();
					currentIndex = -1;
					isPaused = false;
					isPlaying=false;
					holder.mProgressBar.setVisibility(View.GONE);
					notifyDataSetChanged();
					canStop=false;
				}
				
				// Final copy, so the completion and prepared listeners can reach this row's
				// progress bar.
				final ViewHolder  holder2 = holder ;
				//完成视频的播放
				mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						if(mVideoView != null){
							mVideoView.seekTo(0);
							mVideoView.stopPlayback();
							// Clearing the index and broadcasting it tells receivers that nothing
							// plays; the redraw that follows returns the row to its cover state.
							currentIndex = -1;
							notifyIndex(currentIndex);
							isPaused = false;
							isPlaying=false;
							holder2.mProgressBar.setVisibility(View.GONE);
							notifyDataSetChanged();
						}
					}
					// Sends the action "currentIndex" with the index as an int extra of the same
					// name.
					private void notifyIndex(int currentIndex) {
						Intent intent = new Intent();
						intent.setAction("currentIndex");
						intent.putExtra("currentIndex",currentIndex);
						context.sendBroadcast(intent);
						Log.i("broadcast", "位置广播发送------"+currentIndex);
					}
				});
				mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						holder2.mProgressBar.setVisibility(View.GONE);
						mVideoView.start();
					}
				});
			}else{
				// Cached rows may still show the state from when they were active, so non-active
				// rows are reset here.
				holder.videoPlayBtn.setVisibility(View.VISIBLE);
				holder.videoImage.setVisibility(View.VISIBLE);
				holder.mProgressBar.setVisibility(View.GONE);
			}
				
			holder.title.setText(bean.getTitle());
			// The avatar is loaded only for a non-empty URL; otherwise the view keeps whatever
			// image it showed before.
			if(bean.getAvatar() != null&&!"".equals(bean.getAvatar())){
				imageLoader.displayImage(bean.getAvatar(), holder.avatar, options);
			}
			holder.nick_name.setText(bean.getName());
			holder.date.setText(bean.getDate());
			// The counts are the raw strings from the bean; the like and dislike handlers parse
			// these texts back into ints.
			holder.like_count.setText(bean.getLike());
			holder.unlike_count.setText(bean.getNolike());
			holder.comment_count.setText(bean.getCommnents());
			
			holder.videoPlayBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					currentIndex=mPosition;
					notifyIndex(currentIndex);
					Log.i("mediaplayer", "开始播放");
					Log.i("text", "播放---------"+currentIndex);
					// A playPosition of -1 makes the active branch stop any earlier player and
					// load this row's link fresh.
					playPosition=-1;
					notifyDataSetChanged();
				}
				private void notifyIndex(int currentIndex) {
					Intent intent = new Intent();
					intent.setAction("currentIndex");
					intent.putExtra("currentIndex",currentIndex);
					context.sendBroadcast(intent);
					Log.i("broadcast", "位置广播发送------"+currentIndex);
				}
			});

			holder.avatar.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){

					//打开作者个人信息
					Intent intent = new Intent(context,AuthorDetail.class);
					// The bean goes into the intent as an extra, with type "chuangyi" to tell
					// AuthorDetail which kind of item it holds.
					intent.putExtra("bean", bean); 
					intent.putExtra("type", "chuangyi");
					context.startActivity(intent);
				}
			});
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the title, like tapping the comment area below, opens ChuangyiDetail
					// for this bean.
					Intent intent = new Intent(context,ChuangyiDetail.class);
					intent.putExtra("bean", bean); 
					context.startActivity(intent);
					
				}
			});
			
			//				回复
			holder.rl_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ChuangyiDetail.class);
					intent.putExtra("bean", bean); 
					context.startActivity(intent);
				}
			});
			// Final copy, so the like and dislike response callbacks can read the displayed
			// counts.
			final ViewHolder holder2=holder;
			//赞一个
			holder.rl_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DianZan();	
				}
				
				private void DianZan(){
					String cid = bean.getCr_id();//创意ID
					//查询本地session
					SPUtils sputil = new SPUtils(context);
					String session = sputil.takeUserSession();
					//赞的接口
					String url = "http://api.service.example/api.php?map=api_creative_like&plum_session_api="+ session + "&cid="+cid+"&like=1";
					// With a null request body, Volley sends this as a GET.
					JsonObjectRequest jb  = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>(){

						@Override
						public void onResponse(JSONObject jsonObject) {
							int ec;
							try {
								// Both ec and em must be present; a missing key throws
								// JSONException, which skips every toast and count update.
								ec = jsonObject.getInt("ec" );
								String em = jsonObject.getString("em" );
								Log.i("dianzan", jsonObject.toString());
								Log.i("dianzan", ec+"");
								Log.i("dianzan", (ec==200)+"");
								if(ec==200){
									// The success message for a like is read from the top-level
									// msg, while a dislike reads it from data.msg.
									String	msg =jsonObject.getString("msg" );
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();		
									// The new count comes from the displayed text: "12" becomes
									// 13, stored on the bean and broadcast as likeCount. The
									// TextView itself is not changed here, and non-numeric text
									// throws NumberFormatException, which the JSONException
									// handler does not catch.
									int likeCount = Integer.parseInt((String) holder2.like_count.getText());
									Intent intent = new Intent();
									intent.putExtra("likeCount", likeCount+1);
									bean.setLike((likeCount+1)+"");
									intent.setAction("chuangyidianzan");
									context.sendBroadcast(intent);
								}else{
									Toast.makeText(context,em, Toast.LENGTH_SHORT).show();							
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
							
						}

					});
					// Volley delivers the response on the main thread, so the toast and bean
					// update run there.
					rq.add(jb);

				}
			});
			
			//踩一个
			holder.rl_unlike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DianUnlike();	
				}
				
				private void DianUnlike(){
					String cid = bean.getCr_id();//创意ID
					//查询本地session
					SPUtils sputil = new SPUtils(context);
					String session = sputil.takeUserSession();
					//赞的接口
					String url = "http://api.service.example/api.php?map=api_creative_like&plum_session_api="+ session + "&cid="+cid+"&like=3";
					JsonObjectRequest jb  = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>(){

						@Override
						public void onResponse(JSONObject jsonObject) {
							int ec;
							try {
								ec = jsonObject.getInt("ec" );
								String em = jsonObject.getString("em" );
								Log.i("dianzan", jsonObject.toString());
								Log.i("dianzan", ec+"");
								Log.i("dianzan", (ec==200)+"");
								if(ec==200){
									JSONObject dataobj = jsonObject.getJSONObject("data");
									String msg = dataobj .getString("msg");
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();		
									int NolikeCount = Integer.parseInt((String) holder2.unlike_count.getText());
									Intent intent = new Intent();
									// The dislike count goes out under the same extra key and
									// action as a like, so receivers cannot tell the two apart.
									intent.putExtra("likeCount", NolikeCount+1);
									bean.setNolike((NolikeCount+1)+"");
									intent.setAction("chuangyidianzan");
									context.sendBroadcast(intent);
								}else{
									Toast.makeText(context,em, Toast.LENGTH_SHORT).show();							
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, 
					new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{
							
						}

					});
					rq.add(jb);

				}
			});
			
			
			return convertView;
		}
	


	
	/**
	 * Stored as the row's tag and read back when a cached row is reused.
	 */
	class ViewHolder{
		CircleImageView avatar ;
		TextView title;
		TextView nick_name;
		TextView date;
		TextView like_count;
		TextView unlike_count;
		TextView comment_count;
		RelativeLayout rl_like;
		RelativeLayout rl_unlike;
		RelativeLayout rl_comment;
		private ImageView videoImage;
		private ImageButton videoPlayBtn;
		private ProgressBar mProgressBar;
	}


	/**
	 * Points at the VideoView of the row most recently bound as active.
	 */
	private VideoView mVideoView;

	private int currentIndex=-1;//当前播放的下标
	private String url1 = "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/HollinsGlassmov-3462827_8382664.mp4";
    private String url2 = "http://ht-mobile.cdn.turner.com/nba/big/teams/kings/2014/12/12/VivekSilverIndiamov-3462702_8380205.mp4";
	/**
	 * Besides the pause offset, -1 makes getView stop the previous player before switching rows.
	 */
	private int playPosition = -1;			//暂停时, 当前播放的位置
	private boolean isPaused = false;		//是否暂停状态
	private boolean isPlaying = false;
    /**
     * Position-to-row cache; an entry, once made, is kept and never removed by the shown code.
     */
    private HashMap<Integer, View> mapList = new HashMap<Integer, View>();
    
	
	/**
	 * Holds a video URL and an int image reference; the constructor does not keep its name
	 * argument.
	 */
	static class VideoInfo{
    	private String url;
    	private int videoImage;

    	public VideoInfo(String url, String name , int path) {
    		this.videoImage = path;
    		this.url = url;
		}

		public int getVideoImage() {
			return videoImage;
		}

		public void setVideoImage(int videoImage) {
			this.videoImage = videoImage;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
    }

	@Override
	public void stopPlay() {
	    Log.i("text","停止播放-----------------------"+currentIndex);
		Log.i("text","mapList的大小"+mapList.size());
    }
	/**
	 * Read in the active branch of getView, and cleared there once it has stopped the row.
	 */
	private boolean canStop;
}
