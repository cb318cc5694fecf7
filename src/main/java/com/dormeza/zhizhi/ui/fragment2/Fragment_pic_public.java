/*
 * Lets the user compose a post with a title, body text, a category and pictures, plus one audio or
 * video file, and sends it to the server as a single GET request. Camera and gallery pictures are
 * compressed and uploaded on background threads: each returned server path is appended to
 * picLists, and a thumbnail is appended to bitmapList behind the add-picture tile at index 0.
 * Results come back through onActivityResult keyed by request code. MyBroadCast removes deleted
 * pictures, and the Handler dismisses the progress dialog and rebuilds the grid after an upload.
 * The media file goes up through the UploadManager, and its resulting address is kept in urlPath,
 * which the publish button sends as the link parameter.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbStrUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.Constant;
import com.dormeza.zhizhi.ui.activitys.CropImageActivity;
import com.dormeza.zhizhi.adapters.MyApplication;
import com.dormeza.zhizhi.ui.activitys.PhotosActivity;
import com.dormeza.zhizhi.ui.activitys.PictureActivity;
import com.dormeza.zhizhi.ui.view.CustomGridView;
import com.dormeza.zhizhi.utils.Bimp;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.Tools;
import com.dormeza.zhizhi.utils.URLUtils;
import com.dormeza.zhizhi.utils.UploadUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_pic_public extends Fragment implements OnClickListener {
	/**
	 * Holds the same string as Context.INPUT_METHOD_SERVICE; both keyboard-hiding calls look up
	 * the InputMethodManager with it.
	 */
	public String INPUT_METHOD_SERVICE = "input_method";
	private CustomGridView noScrollgridview;
	private GridAdapter adapter;
	private TextView activity_selectimg_send;
	private EditText edt_title;
	private ImageView back;
	private EditText et_text;
	private EditText et_link_url;
	private EditText et_say_title;
	private int chooseType = 1;// 区分上传图片还是链接图片 1为上传图片 2为上传链接图片
	private Spinner spinner;
	/**
	 * Set from the "tabNameId" preferences when a spinner item is chosen, or to 2 when nothing is
	 * selected, and sent as the type parameter on publish.
	 */
	private int pubType;// 文章分类
	private SharedPreferences sp;
	private RelativeLayout rl_addMusic;
	private TextView tv_musicName;
	private Button btn_publish;
	/**
	 * Stays null until an UploadManager upload completes with a response; each later successful
	 * upload replaces it.
	 */
	private String urlPath;//音频的路径
	private String MusicName;
	private String VideoName;

	/**
	 * Incremented once for each gallery path handed to the upload thread.
	 */
	private int picNums;

	/**
	 * Same values as Activity.RESULT_CANCELED and RESULT_OK; the camera cases compare resultCode
	 * with RESULT_OK so that a cancelled capture stops there.
	 */
	public static final int RESULT_CANCELED = 0;
	public static final int RESULT_OK = -1;
	// firstuser is used to define your activity result.Start with this value.
	public static final int RESULT_FIRST_USER = 1;
	/**
	 * Request codes that route results in onActivityResult: BACKPIC for multi-select gallery
	 * picks, LINKBACKPIC for a cropped single image, TAKE_PICTURE and LINK_TAKE_PICTURE for camera
	 * shots, and PHOTO_PICKED_WITH_DATA for an image path that is cropped next.
	 */
	private final int BACKPIC = 3311;
	private final int LINKBACKPIC = 3312;
	private static final int TAKE_PICTURE = 3313;
	private static final int LINK_TAKE_PICTURE = 3314;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private PopupWindow popuWindow1;
	private View contentView1;

	/**
	 * Index 0 holds the add-picture tile decoded in Init and real thumbnails follow it, so
	 * thumbnail i+1 pairs with server path i in picLists.
	 */
	private List<Bitmap> bitmapList;// 缩略图(上传图片)
	private List<Bitmap> linkBitmapList;// 缩略图(链接图片)

	private List<String> backPic; // 图片地址(上传图片) Url
	/**
	 * Server paths of uploaded pictures in upload order; each becomes one img[] parameter on
	 * publish, and case 2233 replaces the list with the one from MyApplication.
	 */
	private List<String> picLists;
	/**
	 * Replaced by a new list on every non-empty single-picture upload response, so that flow
	 * leaves at most the latest path in it.
	 */
	private List<String> linkPicLists;
	private TextView textview1;
	/**
	 * Absolute path of the camera output file, set by photo() before the camera starts and read by
	 * the TAKE_PICTURE and LINK_TAKE_PICTURE results.
	 */
	private String realPath;

	/**
	 * Chooses the album request code when chooseType is not 1: true sends the pick to
	 * PHOTO_PICKED_WITH_DATA, false to LINKBACKPIC.
	 */
	private boolean isLinkPic;

	private Uri imageUri;
	private String mFileName;
	private String filepath;

	private MyBroadCast myBroadCast;

	/**
	 * Category names loaded from the "tabName" preferences; spinner position i maps to key "i" in
	 * both "tabName" and "tabNameId".
	 */
	private ArrayList<String> catalogs = new ArrayList<String>();
	private Boolean isDUanzi = false;

	/**
	 * Loads the category spinner, creates the path lists and registers the delete receiver before
	 * Init wires up the grid and the publish button.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_picture_publish, null);
		et_text = (EditText) view.findViewById(R.id.fatie_text);
		et_text.setMovementMethod(ScrollingMovementMethod.getInstance());
		et_say_title = (EditText) view.findViewById(R.id.saysomething);
		et_link_url = (EditText) view.findViewById(R.id.linkurl);
		edt_title = (EditText) view.findViewById(R.id.edt_title);
		spinner = (Spinner) view.findViewById(R.id.spinner);

		//添加音乐布局
		rl_addMusic = (RelativeLayout) view.findViewById(R.id.rl_addMusic);
		rl_addMusic.setOnClickListener(this);
		//添加音乐名字和上传成功提示语
		tv_musicName = (TextView) view.findViewById(R.id.tv_musicName);
		
		// The "tabName" file stores a count under "size" and one name per index key "0", "1" and
		// so on; a missing name is read as an empty string and is still added.
		SharedPreferences sp = getActivity().getSharedPreferences("tabName", Context.MODE_PRIVATE);
		Log.i("tagtagtag", ""+sp.getInt("size",0));
		for (int i = 0; i < sp.getInt("size", 0); i++) {
			String name = sp.getString(""+i,"");
			Log.i("tagtagtag", name);
			catalogs.add(name);
		}
		
		// A subList over the full range shows every loaded name in stored order.
		ArrayAdapter adapter = new ArrayAdapter(getActivity(),R.layout.item_spinner,catalogs.subList(0,catalogs.size()));
		
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				SharedPreferences sp = getActivity().getSharedPreferences("tabNameId",Context.MODE_PRIVATE);
				SharedPreferences sp2 = getActivity().getSharedPreferences("tabName",Context.MODE_PRIVATE);
				String spubType = sp.getString(""+position,"");
				String tabName = sp2.getString(""+position,"");
				// Integer.valueOf throws NumberFormatException when "tabNameId" has no entry for
				// this position, because the lookup then returns an empty string.
				pubType = Integer.valueOf(spubType);
				Log.i("tabname", tabName);
				Log.i("tabname", ""+pubType);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Category used when the spinner loses its selection.
				pubType = 2;
			}
		});

		picLists = new ArrayList<String>();
		linkPicLists = new ArrayList<String>();

		// MyBroadCast handles both actions; the receiver is registered on the host activity here
		// and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("delete");
		filter.addAction("linkdelete");
		myBroadCast = new MyBroadCast();
		getActivity().registerReceiver(myBroadCast, filter);

		Init(view);
		return view;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering a receiver that is not registered raises IllegalArgumentException. Only
		// that case is swallowed, matched by its message text; any other IllegalArgumentException
		// is rethrown.
		try{
			if (myBroadCast != null) {
				getActivity().unregisterReceiver(myBroadCast);
			}
		}catch (IllegalArgumentException ex){
			if (ex.getMessage().contains("Receiver not registered")){
				// 接收者未注册，忽略
			}else {
				throw ex;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only the add-music row is wired to this listener; other ids fall through with no action.
		switch (v.getId()){
			case R.id.rl_addMusic:
				initPopuWindow1(v);
				break;
		}
	}

	/**
	 * 打开窗口
	 * @param parent
	 */
	private void initPopuWindow1(View parent) {
		// The popup and its view are created once and reused, and the three listeners are set
		// again on every show, replacing the earlier ones.
		if (popuWindow1 == null) {
			contentView1 = LayoutInflater.from(getActivity()).inflate(R.layout.pop_layout, null);
			popuWindow1 = new PopupWindow(contentView1, -1, -2);
		}

		TextView tv1 = (TextView) contentView1.findViewById(R.id.group_menu1_passfile);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectVedio();
				popuWindow1.dismiss();
			}
		});

		TextView tv2 = (TextView) contentView1.findViewById(R.id.group_menu1_playgame);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectMusic();
				popuWindow1.dismiss();
			}
		});

		TextView tv3 = (TextView) contentView1.findViewById(R.id.group_menu1_removefriend);

		tv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popuWindow1.dismiss();
			}
		});

		// ColorDrawable 0x000000 has zero alpha, so the popup background is fully transparent.
		ColorDrawable cd = new ColorDrawable(0x000000);
		popuWindow1.setBackgroundDrawable(cd);

		final WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		// Dims the whole activity window to 40% opacity while the popup is open; the dismiss
		// listener below sets alpha back to 1.
		lp.alpha = 0.4f;
		getActivity().getWindow().setAttributes(lp);

		popuWindow1.setOutsideTouchable(true);
		popuWindow1.setFocusable(true);
		// Shown at the bottom centre of the window, anchored on the parent of the clicked row.
		popuWindow1.showAtLocation((View) parent.getParent(), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		popuWindow1.update();
		popuWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1f;
				getActivity().getWindow().setAttributes(lp);
			}
		});
	}

	/**选择本地视频*/
	private void selectVedio()
	{
		// Opens the media browser on external video; its result returns to onActivityResult as
		// request code 1, which is RESULT_FIRST_USER.
		Intent intent6 = new Intent(getActivity(), com.dormeza.zhizhi.filepicker.LocaleMediaFileBrowser.class);
		intent6.putExtra("title", getString(R.string.bxfile_video));
		intent6.setData(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent6, RESULT_FIRST_USER);
	}
	/** 选择本地音频*/
	private void selectMusic()
	{
		// Uses the same browser and request code as selectVedio, so onActivityResult can tell the
		// two apart only by resultCode and data.
		Intent intent5 = new Intent(getActivity(), com.dormeza.zhizhi.filepicker.LocaleMediaFileBrowser.class);
		intent5.putExtra("title",getString(R.string.bxfile_music));
		intent5.setData(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent5,RESULT_FIRST_USER);

	}





	@Override
	public void onResume() {
		super.onResume();
	}

	public void Init(View view) {
		// Both lists start with the add-picture tile at index 0, and every later thumbnail is
		// appended after it.
		bitmapList = new ArrayList<Bitmap>();
		linkBitmapList = new ArrayList<Bitmap>();
		noScrollgridview = (CustomGridView) view.findViewById(R.id.fatie_grid);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
		linkBitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
		// The adapter reads bitmapList directly, so appended thumbnails are counted once the grid
		// redraws or gets a new adapter.
		adapter = new GridAdapter(getActivity(), bitmapList);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position 0 is the add tile. While the list has at most 8 entries (the tile plus
				// up to 7 thumbnails), tapping it opens the camera/album popup; otherwise it shows
				// a limit toast.
				System.out.println("arg2:" + arg2 + ",,arg3:" + arg3);
				// pic内容部分
				if (arg2 == 0 && bitmapList.size() <= 8) {
					// restPic1 = 10 - size, which equals 9 minus the thumbnails already present;
					// with 3 thumbnails the size is 4, so the picker may return 6 more.
					chooseType = 1;
					// 选取图片时候，传出资源的张数
					MyApplication.restPic1 = 10 - bitmapList.size();
					System.out.println("resNum-------------------"
							+ MyApplication.restPic1);
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(INPUT_METHOD_SERVICE);
					// Hides the soft keyboard opened from the body field before the popup covers
					// the screen.
					imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
					// The PopupWindows constructor shows the popup itself, so creating it is
					// enough.
					new PopupWindows(getActivity(), noScrollgridview);
				} else if (bitmapList.size() > 8 && arg2 == 0) {
					// Reached when the add tile is tapped and the list already holds more than 8
					// entries.
					Toast.makeText(getActivity(),
							R.string.most_have_nine_pic,
							Toast.LENGTH_SHORT).show();
				} else {
					// A thumbnail was tapped; ID arg2 - 1 removes the tile's offset, so grid
					// position 1 opens picture 0.
					Intent intent = new Intent(getActivity(),
							PhotosActivity.class);
					intent.putExtra("ID", arg2 - 1);
					// type 1是图片资源、2是链接资源
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});
		noScrollgridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard when the grid is touched; returning false leaves the touch to
				// the grid, so item clicks still fire.
				if (v.getDrawingCache() == null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				}
				return false;
			}
		});
		btn_publish = (Button) view.findViewById(R.id.btn_publish);
		btn_publish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String title = edt_title.getText().toString().trim();
				String text = et_text.getText().toString().trim();
				// Publishing needs a non-empty title or a non-empty body after trimming; either
				// one alone is enough.
				if ( (text != null && !text.equals("")) || (title != null && !title.equals(""))) {
					String finalText = null;
					String finalTitle = null;
					try {
						// Both values are URL-encoded as UTF-8 because they are placed in the
						// query string.
						finalText = URLEncoder.encode(text, "utf-8");
						finalTitle = URLEncoder.encode(title, "utf-8");
					} catch (UnsupportedEncodingException e) {// 编码
						e.printStackTrace();
					}

					String url = "http://app-server.example/api.php?map=api_creative_public&plum_session_api=" + URLUtils.plum_session_api + "" + "&type=" + pubType  + "&title=" + finalTitle + "&details=" + finalText + "&link=" + urlPath;
					StringBuffer stringBuffer = new StringBuffer(url);
					String start = "&img[]=";
					// Appends one img[] parameter per uploaded path in picLists order; two paths
					// p0 and p1 give "&img[]=p0&img[]=p1".
					for (int i = 0; i < picLists.size(); i++) {
						stringBuffer.append(start);
						stringBuffer.append(picLists.get(i));
					}
					String finalUrl = stringBuffer.toString();
					// The session parameter's value is masked before the URL is logged.
					Log.i("fatie", finalUrl.replace("plum_session_api=" + URLUtils.plum_session_api, "plum_session_api=***"));
					Tools.ShowProgressDialog("发布中...",getActivity());
					RequestQueue queue = Volley.newRequestQueue(getActivity());
					StringRequest request = new StringRequest(Request.Method.GET,finalUrl,new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
							Log.i("fatie", s);
							try {
								JSONObject jsonObject = new JSONObject(s);
								// The server reports status in ec and a message in em. For ec 200
								// it sends data.msg and the new post id cid, and the host activity
								// is finished; any other ec shows em.
								int ec = jsonObject.getInt("ec");
								String em = jsonObject.getString("em");
								if (ec == 200) {
									JSONObject data = jsonObject.getJSONObject("data");
									String msg = data.getString("msg");
									int cid = data.getInt("cid");
									Log.i("fatie", cid + "");// 帖子id
									Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
									getActivity().finish();

								} else {// 错误码
									Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after parsing, whether or not the JSON was valid.
							Tools.DissmisProgressDialog();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							System.out.println(volleyError.toString());// 错误信息
							Toast.makeText(getActivity(), volleyError.toString(), Toast.LENGTH_SHORT).show();
							Tools.DissmisProgressDialog();
						}
					});
					// A new queue is created on each publish tap; the request runs asynchronously,
					// and Volley delivers its callbacks on the main thread.
					queue.add(request);
				} else {
					// Shown when both title and body are empty.
					Toast.makeText(getActivity(), "帖子标题、内容至少填写一项", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Starts the camera, which writes to a new millisecond-named .jpg under mylinkimage on
	 * external storage; the folder is created first. realPath, imageUri and mFileName keep that
	 * file for the result. Type 1 returns as TAKE_PICTURE and any other value as
	 * LINK_TAKE_PICTURE.
	 */
	public void photo(int type) {
		System.out.println("chooseType=" + type);
		// 调用系统中自带的相机类(照相)
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定文件目录路径
		filepath = Environment.getExternalStorageDirectory()
				.getPath() + "/mylinkimage/";
		File file = new File(filepath);
		if (!file.exists()) {
			file.mkdirs();// 创建文件夹
		}
		mFileName = System.currentTimeMillis() + ".jpg";
		File realFile = new File(filepath + mFileName); // mylinkimage/xx.jpg
		imageUri = Uri.fromFile(realFile); // 获取文件的Uri
		realPath = realFile.getAbsolutePath();// 文件的绝对路径
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				imageUri);

		if (type == 1) {
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		} else {
			startActivityForResult(openCameraIntent, LINK_TAKE_PICTURE);
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are routed by request code, and each case checks its own resultCode or data.
		switch (requestCode) {
			case 1:
				//上传文件
				if (resultCode == 2) {
					// resultCode 2: the decoded path must end in mp3 or wma; otherwise a toast is
					// shown and the break leaves the switch without uploading.
					String result = data.getStringExtra("data");
					String newUrl = result;
					try {
						Log.i("tag",newUrl);
						Log.i("tag",URLDecoder.decode(newUrl,"UTF-8"));
						MusicName = URLDecoder.decode(newUrl, "UTF-8");
						// The text after the last '/' is the file name shown in tv_musicName once
						// the upload succeeds.
						int a = MusicName.lastIndexOf("/");
						MusicName = MusicName.substring(a+1);
						if (MusicName.endsWith("mp3") || MusicName.endsWith("wma")){
							newUrl = URLDecoder.decode(newUrl,"UTF-8");
						}else {
							Toast.makeText(getActivity(), "暂支持mp3、wma格式文件上传", Toast.LENGTH_SHORT).show();
							break;
						}

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					int lastIndex = newUrl.lastIndexOf('.');
					// An int plus a long is numeric addition before string concatenation, so
					// random 7 and clock 5000 give "5007" plus the extension, for example
					// "5007.mp3".
					String name = (int) (Math.random() * 1000) + System.currentTimeMillis() + newUrl.substring(lastIndex);
					try {
						name = URLDecoder.decode(name, "utf-8");
						Log.i("tag","name+++++"+name);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Log.i("tag", name);
					File file = new File(newUrl);
					String Token = URLUtils.Token;
					UploadManager uploadManager = new UploadManager();
					int a = (int) (Math.random()*1000);
					// Prefixes a second clock-plus-random sum: with clock 5010 and a = 3 the key
					// becomes "50135007.mp3", which is both the upload key and the tail of
					// urlPath.
					name = System.currentTimeMillis() + a + name;
					Log.i("name", "name------"+name);
					final String finalName = name;
					Tools.ShowProgressDialog("正在上传……", getActivity());

					// The upload runs asynchronously; success is judged from res alone, not from
					// info.
					uploadManager.put(file, name, Token, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject res) {
							//res包含hash、key等信息，具体字段取决于上传策略的设置
							Log.i("tag", (key + ",\r\n " + info + ",\r\n " + res));// res是json对象
							Log.i("tag", "info-----------"+info.toString());
							if (res != null && !res.equals("null")){
								Log.i("tag", "res++++++++++"+res.toString());
								// On success the address of the uploaded key is stored for the
								// next publish.
								urlPath = "http://cdn-bucket.example/" + finalName;
								Log.i("urlpath", urlPath);
								Tools.DissmisProgressDialog();
								tv_musicName.setText(MusicName);
							}else {
								Tools.DissmisProgressDialog();
								Toast.makeText(getActivity(), "上传失败，请稍后再试",Toast.LENGTH_SHORT).show();
							}
						}
					}, null);

					break;
				}else
				if (resultCode == 1) {// 文件路径
					// resultCode 1: the path is uploaded as it is, with no extension check. The
					// key is built like the audio key but starts from the extension, so ".mp4"
					// becomes "5007.mp4" and then "50135007.mp4".
					String result = data.getStringExtra("data");//result-直接拿出的file路径
					File file = new File(result);
					String Token = URLUtils.Token;
					int lastIndex = result.lastIndexOf(".");
					String name = result.substring(lastIndex);
					name = (int) (Math.random() * 1000) + System.currentTimeMillis() + name;// 名字name
					// VideoName keeps the name from before the second prefix, so the label shows
					// "5007.mp4" while urlPath ends in the full key.
					VideoName = name;
					Log.i("name", name);
					try {
						name = URLDecoder.decode(name, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Tools.ShowProgressDialog("正在上传……", getActivity());
					UploadManager uploadManager = new UploadManager();
					int a = (int) (Math.random()*1000);
					name = System.currentTimeMillis() + a + name;
					Log.i("name", "name------"+name);
					final String finalName = name;
					uploadManager.put(file, name, Token, new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info, JSONObject res) {
							//res包含hash、key等信息，具体字段取决于上传策略的设置
							Log.i("tag", (key + ",\r\n " + info + ",\r\n " + res));// res是json对象
							Log.i("tag", info.toString());
							//key存的是名字
							if (res != null && !res.equals("null")){
								Log.i("tag", res.toString());
								urlPath = "http://cdn-bucket.example/" + finalName;
								Log.i("urlpath", urlPath);
								Tools.DissmisProgressDialog();
								tv_musicName.setText(VideoName);
							}else {
								Tools.DissmisProgressDialog();
								Toast.makeText(getActivity(), "上传失败，请稍后再试",Toast.LENGTH_SHORT).show();
							}
						}
					}, null);
				}
				break;
			// Refreshes both path lists from MyApplication, replacing the current list objects.
			case 2233:// 图片
				// links内容部分
				picLists = com.dormeza.zhizhi.adapters.MyApplication
						.getBmpPath();
				linkPicLists = com.dormeza.zhizhi.adapters.MyApplication
						.getLinkBmpPath();
				break;
			// A picked or cropped image path arrives in the "imagepath" extra and is sent to the
			// crop screen, whose result returns as LINKBACKPIC.
			case PHOTO_PICKED_WITH_DATA:
				// links内容部分
				if (data != null) {
					String imagePath = data.getStringExtra("imagepath");
					if (!AbStrUtil.isEmpty(imagePath)) {
						Intent intent1 = new Intent(
								getActivity(), CropImageActivity.class);
						intent1.putExtra("PATH", imagePath);
						System.out.println("imagePath:" + imagePath);
						startActivityForResult(intent1, LINKBACKPIC);
					} else {
						Toast.makeText(getActivity(),
								"未在存储卡中找到这个文件", Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			// After a link photo, the shot at realPath is cropped and returns as
			// PHOTO_PICKED_WITH_DATA, which crops once more before LINKBACKPIC.
			case LINK_TAKE_PICTURE:
				if (resultCode != RESULT_OK) break;// 取消拍照时没有照片文件
				Intent intent = new Intent(getActivity(),
						CropImageActivity.class);
				intent.putExtra("PATH", realPath);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
				break;
			// pic内容部分
			case BACKPIC:
				ArrayList<File> files = new ArrayList<File>();
				if (data == null) break;// 取消选图时没有结果

				// The multi-select picker returns its paths in the "list" extra; an empty list
				// starts nothing.
				ArrayList<String> paths = data
						.getStringArrayListExtra("list");
				if (paths.size() > 0) {
					Tools.ShowProgressDialog("上传中...", getActivity());

					// Compression and upload run off the main thread. The loop fills files and
					// appends one thumbnail per path, then all files are sent in a single upload
					// call.
					new Thread() {
						public void run() {
							super.run();
							for (int i = 0; i < paths.size(); i++) {
								//获取图片的张数
								picNums++;
								String yasuo = null;
								try {
									yasuo = Bimp.getThumbUploadPath(paths.get(i), 480);
								} catch (Exception e) {
									e.printStackTrace();
								}
								files.add(new File(yasuo));
								bitmapList.add(Bimp.revitionImageSize(yasuo, 1));
							}
							String url = "http://app-server.example/api.php?map=api_img_uploads";
							String result = UploadUtils.uploadFiles(
									files, url);
							try {
								JSONObject jsonObject = new JSONObject(result);

								int ec = jsonObject.getInt("ec");
								if (ec == 200)// 请求成功
								{
									JSONObject object = jsonObject.getJSONObject("data");
									JSONArray path = object.getJSONArray("path");
									int length = path.length();
									for (int i = 0; i < length; i++) {
										// Appends the returned paths in response order after any
										// earlier uploads.
										picLists.add(path.getString(i));
									}
								} else {
									final String em = jsonObject.getString("em");
									// Toasts must run on the main thread, so the message is posted
									// through the handler.
									handler.post(new Runnable() {// 提示要在主线程显示
										public void run() {
											Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
										}
									});
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Message 1 dismisses the dialog and rebuilds the grid on the main
							// thread after both success and failure.
							handler.sendEmptyMessage(1);
						}
					}.start();
				}

				break;
			case LINKBACKPIC:// 从手机中选择图片裁剪
				if (data != null) {
					// The crop screen returns the cropped file in the "image" extra; an empty or
					// missing path shows a toast instead.
					final String newPath = data.getStringExtra("image");
					if (!"".equals(newPath) && newPath != null) {
						Tools.ShowProgressDialog("上传中...", getActivity());
						new Thread(new Runnable() {
							@Override
							public void run() {
								String uploadURL = Constant.ONEPICUPLOAD;
								linkBitmapList.add(Bimp.revitionImageSize(
										newPath, 2));
								UploadUtils h = UploadUtils.getInstance();
								// Uploads the single file under the name "register.jpg" to
								// Constant.ONEPICUPLOAD; an empty result sends no message.
								String result = h.uploadFile(new File(newPath),
										"register.jpg", uploadURL);

								if (!"".equals(result)) {
									try {
										// A fresh list per response keeps only this upload's path.
										linkPicLists = new ArrayList<String>();
										JSONObject jb = new JSONObject(result);
										int ec = jb.getInt("ec");

										if (ec == 200) {
											JSONObject dataObject = jb
													.getJSONObject("data");
											String avatarAddress = dataObject
													.getString("path");
											linkPicLists.add(avatarAddress);
											// Messages 0 and 2 both reach the handler's else
											// branch, which only dismisses the dialog; the picture
											// grid is not rebuilt.
											handler.sendEmptyMessage(0);
										} else if (ec == 400) {
											// ec 400 shows em; any other code only dismisses the
											// dialog.
											final String em = jb
													.getString("em");
											handler.post(new Runnable() {// 提示要在主线程显示
												public void run() {
													Toast.makeText(getActivity(),
															em, Toast.LENGTH_SHORT)
															.show();
												}
											});
										}
										Tools.DissmisProgressDialog();
									} catch (JSONException e) {
										e.printStackTrace();
										Tools.DissmisProgressDialog();
									}

									handler.sendEmptyMessage(2);
								}

							}
						}).start();

					} else {
						Tools.DissmisProgressDialog();
						Toast.makeText(getActivity(), "图片路径不存在",
								Toast.LENGTH_SHORT).show();
					}
				}

				break;
			case TAKE_PICTURE:
				if (resultCode != RESULT_OK) break;// 取消拍照时没有照片文件
				Tools.ShowProgressDialog("上传中...", getActivity());
				// The camera shot is prepared for upload with 580, its thumbnail is appended, and
				// it is uploaded alone in the same way as a gallery batch.
				new Thread() {
					@Override
					public void run() {
						super.run();

						String pPath = null;
						try {
							pPath = Bimp.getThumbUploadPath(realPath, 580);
						} catch (Exception e) {
							e.printStackTrace();
						}
						ArrayList<File> files = new ArrayList<File>();
						files.add(new File(pPath));
						bitmapList.add(Bimp.revitionImageSize(pPath, 1));

						String url = "http://app-server.example/api.php?map=api_img_uploads";
						String result = UploadUtils.uploadFiles(files, url);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int ec = jsonObject.getInt("ec");
							if (ec == 200) {
								JSONObject object = jsonObject.getJSONObject("data");
								JSONArray path = object.getJSONArray("path");
								int length = path.length();
								for (int i = 0; i < length; i++) {
									picLists.add(path.getString(i));
								}
							} else {
								final String em = jsonObject.getString("em");
								handler.post(new Runnable() {// 提示要在主线程显示
									public void run() {
										Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The dialog is dismissed here and again through message 1.
						Tools.DissmisProgressDialog();
						handler.sendEmptyMessage(1);
					}
				}.start();
				// Runs right after the thread starts and may come before the new thumbnail is
				// appended; message 1 rebuilds the grid again once the upload ends.
				adapter = new GridAdapter(getActivity(), bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);

				break;
			default:
				break;
		}
	}


	/**
	 * Full-screen bottom sheet with camera, album and cancel buttons; the constructor builds and
	 * shows it, and each button dismisses it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable together with focusable and outside-touchable lets a touch
			// outside the popup, or Back, close it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// chooseType 1 sends the shot to TAKE_PICTURE; other values send it to
					// LINK_TAKE_PICTURE.
					photo(chooseType);
					PopupWindows.this.dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// chooseType 1 saves upload type 1 and opens the album in multi-select mode
					// for BACKPIC; otherwise it saves type 2 and opens single select, with the
					// request code chosen by isLinkPic.
					if (chooseType == 1) {
						new SPUtils(getActivity())
								.saveUploadType(1);
						Intent intent1 = new Intent(
								getActivity(), PictureActivity.class);
						intent1.putExtra("isMultiSelect",
								true);
						startActivityForResult(intent1, BACKPIC);
					} else {
						new SPUtils(getActivity())
								.saveUploadType(2);
						Intent intent1 = new Intent(
								getActivity(), PictureActivity.class);
						if (isLinkPic) {
							intent1.putExtra("isMultiSelect",
									false);
							startActivityForResult(intent1,
									PHOTO_PICKED_WITH_DATA);
						} else {
							intent1.putExtra("isMultiSelect",
									false);
							startActivityForResult(intent1,
									LINKBACKPIC);
						}
					}
					PopupWindows.this.dismiss();
				}
			});

			bt3.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					PopupWindows.this.dismiss();
				}
			});
		}
	}

	/**
	 * Shows the thumbnails of the list it is given, holding a reference to that list rather than a
	 * copy, so getCount follows its size; getItem and getItemId return fixed placeholders.
	 */
	public class GridAdapter extends BaseAdapter {
		private List<Bitmap> bitmaps;
		private LayoutInflater inflater; // 视图容器

		public GridAdapter(Context context, List<Bitmap> bitmaps) {
			inflater = LayoutInflater.from(context);
			this.bitmaps = bitmaps;
		}

		public int getCount() {
			return bitmaps.size();
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		/**
		 * GridView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ViewHolder caches the ImageView on the recycled row view, so findViewById runs
			// only when a row is inflated.
			ViewHolder holder = null;
			// 自定义视图
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				//缩略图
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With only the tile in the list, the add icon is decoded from resources; otherwise
			// the bitmap at the same position is shown, index 0 being the tile from Init.
			if (bitmaps.size() == 1) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));

				if (position == 5) {
					//加号消失
					holder.image.setVisibility(View.GONE);
				}

			} else {
				// 设置缩略图
				holder.image.setImageBitmap(bitmaps.get(position));
			}

			return convertView;
		}
		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * Uses the same row layout and display rules as GridAdapter, over the link-picture thumbnails.
	 */
	public class LinkGridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Bitmap> linkBitmps;

		public LinkGridAdapter(Context context, List<Bitmap> bitmaps) {
			inflater = LayoutInflater.from(context);
			linkBitmps = bitmaps;
		}

		@Override
		public int getCount() {
			return linkBitmps.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);// false表示该布局不添加到最底层的view层
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (linkBitmps.size() == 1) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 5) {
					holder.image.setVisibility(View.GONE);
				}

			} else {

				holder.image.setImageBitmap(linkBitmps.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * 图片广播接收者
	 * 
	 */
	class MyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// position counts real pictures, so bitmapList index position+1 (past the tile) and
			// picLists index position are removed; position 0 removes thumbnail 1 and path 0, and
			// out-of-range values are ignored.
			if (action.equals("delete")) {
				int position = intent.getIntExtra("position", 0);
				System.out.println("position:" + position);
				if (position < 0 || position + 1 >= bitmapList.size() || position >= picLists.size()) {
					return;
				}
				bitmapList.remove(position + 1);
				picLists.remove(position);
				// The grid gets a new adapter so it picks up the shorter list.
				adapter = new GridAdapter(getActivity(), bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);
			} else if (action.equals("linkdelete")) {
				// linkdelete removes the same index from both link lists and refreshes no grid.
				int position = intent.getIntExtra("position", 0);
				if (position < 0 || position >= linkBitmapList.size() || position >= linkPicLists.size()) {
					return;
				}
				linkBitmapList.remove(position);
				linkPicLists.remove(position);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment;
	 * worker threads use it to run UI work there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 follows a grid-picture upload and rebuilds the grid; any other value only
			// dismisses the progress dialog.
			if (msg.what == 1) {
				Tools.DissmisProgressDialog();
				adapter = new GridAdapter(getActivity(), bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);

			} else {
				Tools.DissmisProgressDialog();
			}
		}
	};

}
