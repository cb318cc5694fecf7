/*
 * Composes and publishes a post from text, post images and one link image. Each image grid shows a
 * Bitmap list whose index 0 is the add-picture icon, and each list is paired with a list of server
 * paths (picLists, linkPicLists) that sits one index behind it. Tapping the icon opens
 * PopupWindows, which starts the camera or PictureActivity under a request code. onActivityResult
 * uploads the result on a worker thread, appends the returned path and bitmap, and messages
 * handler so the grid is rebuilt on the main thread. MyBroadCast removes entries on "delete" and
 * "linkdelete", and the publish button sends the text and picLists as one Volley GET request.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.app.Activity;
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbStrUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.Constant;
import com.dormeza.zhizhi.ui.view.CustomGridView;
import com.dormeza.zhizhi.utils.Bimp;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.Tools;
import com.dormeza.zhizhi.utils.UploadUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发帖页面（帖子图片与外链图片）
 */
public class FaTieActivity2 extends Activity {


	/**
	 * Request codes for camera capture: TAKE_PICTURE for the post grid and LINK_TAKE_PICTURE for
	 * the link grid. PHOTO_PICKED_WITH_DATA returns an album pick for the link image, which is
	 * then sent on to cropping.
	 */
	private static final int TAKE_PICTURE = 3313;
	private static final int LINK_TAKE_PICTURE = 3314;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * Set by a grid item click before the popup is built; the popup's camera and album buttons
	 * read it at click time to choose the request code.
	 */
	private int chooseType = 1;//默认是1,1代表帖子,2代表外链
	private CustomGridView noScrollgridview;
	private CustomGridView linkGridView;
	private GridAdapter adapter;
	private LinkGridAdapter linkAdapter;
	/**
	 * Bitmaps shown in the post grid. In the shown code index 0 is never removed, so image i here
	 * matches picLists index i-1.
	 */
	private List<Bitmap> bitmapList;
	private List<Bitmap> linkBitmapList;
	/**
	 * Worker threads append to it and the publish button reads it; case 2233 in onActivityResult
	 * may replace it with the list held by MyApplication.
	 */
	private List<String> picLists; // 保存上传图片的地址
	/**
	 * Album result codes: BACKPIC returns a multi-select path list for the post grid, and
	 * LINKBACKPIC returns one cropped image path for the link grid.
	 */
	private final int BACKPIC = 3311;
	private final int LINKBACKPIC = 3312;
	private TextView activity_selectimg_send;


	private SharedPreferences sp;
	private ImageView back;
	/**
	 * Set by photo() for the pending camera file; realPath is read back when TAKE_PICTURE or
	 * LINK_TAKE_PICTURE returns.
	 */
	private String filepath;
	private String mFileName;
	private String realPath;
	private EditText et_text;
	/**
	 * Incremented once per file prepared in the BACKPIC upload thread.
	 */
	private int picNums;
	private MyBroadCast myBroadCast;

	/**
	 * The handler is created while the activity is constructed on the main thread, so messages
	 * sent from upload threads are handled here on the UI thread. A what of 1 rebuilds the post
	 * grid; any other value (0 or 2 from the LINKBACKPIC thread) rebuilds the link grid. Both
	 * branches close the progress dialog that the upload opened.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Tools.DissmisProgressDialog();
				// A new adapter is set instead of notifying the old one, so the grid rebinds to
				// the list's current contents.
				adapter = new GridAdapter(FaTieActivity2.this, bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);
			}else {
				Tools.DissmisProgressDialog();
				linkAdapter = new LinkGridAdapter(FaTieActivity2.this, linkBitmapList);
				linkAdapter.notifyDataSetChanged();
				linkGridView.setAdapter(linkAdapter);
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features that are
		// requested after the content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_fatie);
		// Keeps the keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		et_text = (EditText) findViewById(R.id.fatie_text);
		et_text.setMovementMethod(ScrollingMovementMethod.getInstance());
		et_say_title = (EditText) findViewById(R.id.saysomething);
		et_link_url = (EditText) findViewById(R.id.linkurl);
		// The path lists are created here, before Init wires up the listeners that read them.
		picLists = new ArrayList<String>();
		linkPicLists = new ArrayList<String>();
		back = (ImageView) findViewById(R.id.top_back);
		// 注册广播，接收删除图片消息
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("delete");
		intentFilter.addAction("linkdelete");

		myBroadCast = new MyBroadCast();
		// The receiver stays registered from here until onDestroy, so deletions broadcast while
		// another screen is on top still reach these lists.
		FaTieActivity2.this.registerReceiver(myBroadCast, intentFilter);
		Init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
		// Only that message is swallowed; any other exception is rethrown.
		try {
			FaTieActivity2.this.unregisterReceiver(myBroadCast);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				// 其他异常则正常抛出
				throw e;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Puts the add icon at index 0 of both bitmap lists, binds the adapters, and wires the grid,
	 * back and publish listeners. It relies on et_text and back having been found in onCreate.
	 */
	public void Init() {

		bitmapList = new ArrayList<Bitmap>();
		linkBitmapList = new ArrayList<>();
		noScrollgridview = (CustomGridView) findViewById(R.id.fatie_grid);
		linkGridView = (CustomGridView) findViewById(R.id.link_fatie_grid);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		linkGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bitmapList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused));
		linkBitmapList.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_addpic_unfocused));
		adapter = new GridAdapter(this, bitmapList);
		linkAdapter = new LinkGridAdapter(this, linkBitmapList);
		noScrollgridview.setAdapter(adapter);
		linkGridView.setAdapter(linkAdapter);

		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				System.out.println("arg2:" + position + ",,arg3:" + arg3);
				// Any tap on position 0, the add icon, opens the picker popup for the post grid.
				if (position == 0) { // 选择图片
					chooseType = 1;
					// The icon is counted too: with only the icon present, size 1 gives 10 - 1 =
					// 9; with three photos, size 4 gives 6.
					com.dormeza.zhizhi.adapters.MyApplication.restPic1 = 10 - bitmapList.size();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
					new PopupWindows(FaTieActivity2.this, noScrollgridview);

				} else if (bitmapList.size() > 8 && position == 0) { // 定义最多图片为9张
					Toast.makeText(FaTieActivity2.this, R.string.most_have_nine_pic,
							Toast.LENGTH_SHORT).show();
				} else { // 显示图片

					// Tapping position 3, for example, passes ID 2, which is picLists index 2 and
					// bitmapList index 3.
					Intent intent = new Intent(FaTieActivity2.this, PhotosActivity.class);
					intent.putExtra("ID", position - 1); // position-1去掉1张默认的添加图标
					intent.putExtra("type", 1);
					startActivity(intent);
				}
			}
		});
		// 触摸图片区域时隐藏软键盘
		noScrollgridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning false leaves the touch unconsumed, so the grid still delivers item
				// clicks after the keyboard is hidden.
				if (view.getDrawingCache() == null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				}
				return false;
			}
		});
		linkGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (view.getDrawingCache() == null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				}
				return false;
			}
		});

		linkGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// The picker opens only while linkBitmapList holds just the icon. isLinkPic is set
				// here so that an album pick is routed through cropping.
				if (linkBitmapList.size() == 1 && position == 0) { // 选择图片
					isLinkPic = true;
					chooseType = 2;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
					new PopupWindows(FaTieActivity2.this, linkGridView);

				} else if (linkBitmapList.size() > 1 && position == 0) { // 外链图片最多一张
					Toast.makeText(FaTieActivity2.this, "只能上传一张外链图片哦！",
							Toast.LENGTH_SHORT).show();
				} else { // 显示图片

					Intent intent = new Intent(FaTieActivity2.this, PhotosActivity.class);
					intent.putExtra("ID", position-1); // position-1去掉1张默认的添加图标
					intent.putExtra("type", 2);
					// Started for a result so that, when the preview returns RESULT_OK under 2233,
					// both path lists are reloaded from MyApplication.
					startActivityForResult(intent, 2233);
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		activity_selectimg_send = (TextView) findViewById(R.id.tv_fabu);
		activity_selectimg_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = et_text.getText().toString().trim();
				String title = et_say_title.getText().toString().trim();
				String linkUrl = et_link_url.getText().toString().trim();
				// Publishing needs text or at least one uploaded post image; a link image alone
				// does not pass this check.
				if ((content == null || content.equals(""))
						&& picLists.size() <= 0) { //文本内容和图片都没有
					Toast.makeText(FaTieActivity2.this, "帖子内容或图片必填一项",
							Toast.LENGTH_SHORT).show();
				}else{ //若有图片或者文本则需要上传
					//文本内容编码
					String content1 = null;
					String title1 = null;
					try {
						// Encoding keeps spaces, Chinese text and & in the content from breaking
						// the query string.
						content1= URLEncoder.encode(content, "utf-8");
						title1 = URLEncoder.encode(title, "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String linkPi = null;
					if (linkPicLists.size()>0){
						linkPi = linkPicLists.get(0).toString();
					}

					sp = getSharedPreferences("user", MODE_PRIVATE);
					// A missing session falls back to the literal text "null" in the URL.
					String plum_session_api = sp.getString("plum_session_api",
							"null");
					StringBuffer buffer = new StringBuffer();
					String baseUrl = "http://api.example/api.php?map=api_post_public&plum_session_api="
							+ plum_session_api + "&content="+content1;
					final String imgs = "&img[]=";
					buffer.append(baseUrl);
					// One img[] parameter is added per uploaded path, so with paths a and b the
					// URL ends in &img[]=a&img[]=b. Paths are appended as the server returned
					// them, without encoding.
					for (int i = 0; i < picLists.size(); i++) {
						buffer.append(imgs);
						buffer.append(picLists.get(i));
					}

					// The URL string is complete before the MyApplication lists are cleared, so
					// clearing them cannot change what is sent.
					final String url = buffer.toString();
					com.dormeza.zhizhi.adapters.MyApplication.getBmpPath().clear();
					com.dormeza.zhizhi.adapters.MyApplication.getLinkUploadPic().clear();

					Tools.ShowProgressDialog("发布中...", FaTieActivity2.this);

					// 创建一个RequestQueue对象。
					RequestQueue mQueue = Volley
							.newRequestQueue(FaTieActivity2.this);
					// Volley delivers the response and error callbacks on the main thread, so
					// toasts and finish() are called directly from them.
					StringRequest stringRequest = new StringRequest(Request.Method.GET,
							url, new Response.Listener<String>() {
						@Override
						public void onResponse(String str) {

							try {
								JSONObject obj = new JSONObject(str);
								int ec = obj.getInt("ec");
								// An ec of 200 means the post was published: the server's msg is
								// shown and the screen closes. Any other ec shows a generic
								// failure.
								if (ec == 200) {

									JSONObject data = obj.getJSONObject("data");
									String msg = data.getString("msg");
									int pid = data.getInt("pid");
									Log.i("fatie", pid + "");
									Toast.makeText(FaTieActivity2.this, msg,
											Toast.LENGTH_SHORT).show();
									//发贴成功返回
									finish();
								} else {

									Toast.makeText(FaTieActivity2.this,
											"请求失败", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();

							}
							// Reached after a success, a non-200 ec or a JSONException, so the
							// dialog closes in each of these cases.
							Tools.DissmisProgressDialog();

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Network or HTTP failures show Volley's error text and close the
							// dialog.
							System.out.println(volleyError.toString());
							Toast.makeText(FaTieActivity2.this,
									volleyError.toString(), Toast.LENGTH_SHORT)
									.show();
							Tools.DissmisProgressDialog();
						}

					});

					// 将请求加入全局队列中
					mQueue.add(stringRequest);
				}

			}
		});
	}

	/**
	 * 选择拍照或相册的弹窗
	 */

	public class PopupWindows extends PopupWindow {

		/**
		 * Builds and shows itself inside the constructor, so callers only need to create it. Its
		 * buttons read the outer chooseType and isLinkPic when clicked to decide where the picked
		 * image goes.
		 */
		public PopupWindows(Context mContext, View parent) {
			final View view = View
					.inflate(mContext, R.layout.item_popupwindows, null);

			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));

			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set so that, together with setOutsideTouchable, touches
			// outside the content can dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);

			setContentView(view);
			// Shown at the bottom of parent, which is the grid that was tapped.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// photo() picks TAKE_PICTURE or LINK_TAKE_PICTURE from chooseType.
					photo(chooseType);
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (chooseType == 1) { // 选择图片
						// Upload type 1 is stored through SPUtils before the picker opens; the
						// picker's path list comes back under BACKPIC.
						new SPUtils(FaTieActivity2.this).saveUploadType(1);
						Intent intent = new Intent(FaTieActivity2.this, PictureActivity.class);
						intent.putExtra("isMultiSelect", true);
						startActivityForResult(intent, BACKPIC);
					} else { //外链选择图片
						new SPUtils(FaTieActivity2.this).saveUploadType(2);
						Intent intent = new Intent(FaTieActivity2.this, PictureActivity.class);
						// The link grid sets isLinkPic before opening this popup, so its album
						// pick returns under PHOTO_PICKED_WITH_DATA and then goes to cropping.
						if (isLinkPic){
							intent.putExtra("isMultiSelect", false);
							startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
						}else {
							intent.putExtra("isMultiSelect", false);
							startActivityForResult(intent, LINKBACKPIC);
						}

					}

					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Shows one cell per entry of the bitmap list it is given, icon included. getItem and
	 * getItemId return placeholders, so the click handlers work from the position alone.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private List<Bitmap> bitmaps;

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
		 * ListView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled cell reuses the ViewHolder stored in its tag instead of looking up the
			// ImageView again.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With only the icon present, the icon is decoded again from resources. Otherwise each
			// cell shows the bitmap at its own position, which at position 0 is the icon added in
			// Init.
			if (bitmaps.size() == 1) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				if (position == (6 - 1)) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(bitmaps.get(position));
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * Binds cells the same way as GridAdapter, but for linkBitmapList: the icon at index 0 and the
	 * uploaded link image after it.
	 */
	public class LinkGridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器
		private List<Bitmap> linkBitmps;

		public LinkGridAdapter(Context context, List<Bitmap> bitmaps) {
			inflater = LayoutInflater.from(context);
			this.linkBitmps = bitmaps;
		}

		public int getCount() {
			return linkBitmps.size();
		}

		public Object getItem(int arg0) {

			return null;
		}

		public long getItemId(int arg0) {

			return 0;
		}

		/**
		 * ListView Item设置
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_published_grida,
						parent, false);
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
				if (position == (6 - 1)) {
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
	 * Creates a .jpg under mylinkimage on external storage, named by the current time in
	 * milliseconds, and asks the camera to write to it. The path is kept in realPath for
	 * onActivityResult.
	 */
	public void photo(int type) {
		System.out.println("chooseType="+type);
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		filepath = android.os.Environment.getExternalStorageDirectory()
				.getPath() + "/mylinkimage/";
		File dir = new File(filepath);
		if (!dir.exists()) { // !dir.exists()可保证只创建一次
			dir.mkdirs();
		}
		mFileName = System.currentTimeMillis() + ".jpg";

		File file = new File(filepath + mFileName);
		imageUri = Uri.fromFile(file);
		realPath = file.getAbsolutePath();

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The request code tells onActivityResult which grid the photo belongs to.
		if (type == 1){
			startActivityForResult(openCameraIntent, TAKE_PICTURE);
		}else {
			startActivityForResult(openCameraIntent, LINK_TAKE_PICTURE);
		}


	}

	private Uri imageUri;

	/**
	 * Routes each returned image by its request code. Upload work runs on worker threads that
	 * append to the matching path and bitmap lists and then message handler, so the grid is
	 * rebuilt on the main thread.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) { // 操作成功返回
			final ArrayList<File> files = new ArrayList<File>();
			switch (requestCode) {
				// On return from the link image preview, both path lists are taken from
				// MyApplication and replace the local ones.
				case 2233:
					picLists = com.dormeza.zhizhi.adapters.MyApplication.getBmpPath();
					linkPicLists = com.dormeza.zhizhi.adapters.MyApplication.getLinkBmpPath();
					break;
				case PHOTO_PICKED_WITH_DATA:
					if (data == null)
						return;

					// The album picker returns the chosen path under "imagepath". A non-empty path
					// is sent to CropImageActivity, whose result arrives as LINKBACKPIC.
					String imagePath = data.getStringExtra("imagepath");
					if (!AbStrUtil.isEmpty(imagePath)) {
						Intent intent = new Intent(
								FaTieActivity2.this, CropImageActivity.class);
						intent.putExtra("PATH", imagePath);
						System.out.println("imagePath:" + imagePath);
						startActivityForResult(intent, LINKBACKPIC);

					} else {

						Toast.makeText(getApplicationContext(),
								"未在存储卡中找到这个文件", Toast.LENGTH_SHORT)
								.show();
					}
					break;

				case BACKPIC:
					// Multi-select result from PictureActivity; nothing is uploaded when the list
					// is empty.
					ArrayList<String> list = data.getStringArrayListExtra("list");
					if (list.size() > 0) {
						Tools.ShowProgressDialog("上传中...",FaTieActivity2.this);
						new Thread() {
							@Override
							public void run() {
								super.run();
								for (int i = 0; i < list.size(); i++) {
									picNums++;
									String path = null;
									try {
										// Each picture is shrunk with a limit of 480 before
										// upload; if that fails, the original file is sent
										// instead.
										path = Bimp.getThumbUploadPath(list.get(i), 480);
									} catch (Exception e) {
										e.printStackTrace();
										path = list.get(i); // 缩小失败时原图上传
									}
									files.add(new File(path));
								}
								String url = "http://api.example/api.php?map=api_img_uploads";
								// All files go up in one request, and the returned path array is
								// read back in the same order.
								String result = UploadUtils.uploadFiles(
										files, url);
								try {
									JSONObject obj = new JSONObject(result);

									int ec = obj.getInt("ec");
									if (ec == 200) {
										JSONObject data = obj
												.getJSONObject("data");
										JSONArray path = data
												.getJSONArray("path");
										int len = path.length();
										// Returned path i is paired with file i, so picLists and
										// bitmapList grow together. If fewer paths come back, only
										// that many bitmaps are added.
										for (int i = 0; i < len; i++) {
											picLists.add(path
													.getString(i));
											// 上传成功的图才进九宫格，图片和地址一一对应
											bitmapList.add(Bimp.revitionImageSize(files.get(i).getPath(),1));
										}
									} else {
										final String em = obj.getString("em");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(FaTieActivity2.this, em,
														Toast.LENGTH_SHORT)
														.show();
											}
										});

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Sent after a success, a server error or a JSONException, so in
								// each case the dialog is dismissed and the post grid is redrawn.
								handler.sendEmptyMessage(1);
							};

						}.start();

					}
					// 通过handler返回主线程，界面更新
					break;
				case LINKBACKPIC:
					if (data == null)
						return;
					String newPath = data.getStringExtra("image");
					// A pick or crop without an image path closes the dialog and shows a toast,
					// without uploading anything.
					if ("".equals(newPath) || newPath == null) {
						Tools.DissmisProgressDialog();
						Toast.makeText(getApplicationContext(),
								"图片路径不存在", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					Tools.ShowProgressDialog("上传中...", FaTieActivity2.this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							String url = Constant.ONEPICUPLOAD;
							UploadUtils uploadUtils = UploadUtils.getInstance();
							// Uploads a single file. An empty result skips JSON parsing and leaves
							// both link lists untouched.
							String result = uploadUtils.uploadFile(new File(newPath),
									"register.jpg", url);
							if (!"".equals(result)) {
								try {
									// A fresh list replaces any earlier one, so linkPicLists ends
									// up holding only this upload's path, or nothing when ec is
									// not 200.
									linkPicLists = new ArrayList<>();
									JSONObject jsonObject = new JSONObject(result);
									int ec = jsonObject.getInt("ec");
									if (ec == 200) {
										String avatarAddress = jsonObject.getJSONObject("data").getString("path");
										linkPicLists.add(avatarAddress);
										// 上传成功的图才进外链九宫格
										linkBitmapList.add(Bimp.revitionImageSize(newPath,2));
										// Message 0 rebuilds the link grid with the new bitmap;
										// message 2 below rebuilds it once more.
										handler.sendEmptyMessage(0);
									}else if (ec == 400){
										final String em = jsonObject.getString("em");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(FaTieActivity2.this,em,Toast.LENGTH_SHORT).show();
											}
										});
									}
									Tools.DissmisProgressDialog();
								} catch (JSONException e) {
									e.printStackTrace();
									Tools.DissmisProgressDialog();
								}
								}
								// Message 2, like 0, goes to the link branch of the handler; sent after
								// an empty result too, so the dialog is dismissed.
								handler.sendEmptyMessage(2);
							}
						}).start();

					break;
				case TAKE_PICTURE:
					Tools.ShowProgressDialog("上传中...",FaTieActivity2.this);
					// 修改图片尺寸与上传队列
					new Thread() {
						@Override
						public void run() {
							super.run();
							String path = null;
							try {
								// A camera photo is shrunk with a limit of 580 (album picks use
								// 480). If that fails, the full-size file is uploaded.
								path = Bimp.getThumbUploadPath(realPath, 580);
							} catch (Exception e) {
								e.printStackTrace();
								path = realPath; // 缩小失败时原图上传
							}
							ArrayList<File> files1 = new ArrayList<>();
							files1.add(new File(path));
							String url = "http://api.example/api.php?map=api_img_uploads";
							String result = UploadUtils.uploadFiles(
									files1, url);
							try {
								JSONObject obj = new JSONObject(result);

								int ec = obj.getInt("ec");
								if (ec == 200) {
									JSONObject data = obj
											.getJSONObject("data");
									JSONArray pathArray = data
											.getJSONArray("path");
									int len = pathArray.length();
									// All returned paths are added but only one bitmap, so the
									// grid and picLists stay paired when the server returns a
									// single path.
									for (int i = 0; i < len; i++) {
										picLists.add(pathArray
												.getString(i));
									}
									// 上传成功的图才进九宫格，图片和地址一一对应
									bitmapList.add(Bimp.revitionImageSize(path,1));
								} else {
									final String em = obj.getString("em");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(FaTieActivity2.this, em,
													Toast.LENGTH_SHORT)
													.show();
										}
									});

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							Tools.DissmisProgressDialog();
							handler.sendEmptyMessage(1);
						}
					}.start();

				// This runs on the main thread right after the worker starts, before the upload
				// finishes, so it redraws the grid as it stands. Message 1 redraws it again
				// afterwards.
				adapter = new GridAdapter(FaTieActivity2.this, bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);
					break;
				// The camera photo for the link image is cropped; that result comes back under
				// LINKBACKPIC.
				case LINK_TAKE_PICTURE:

					Intent intent = new Intent(FaTieActivity2.this,CropImageActivity.class);
					intent.putExtra("PATH",realPath);
					startActivityForResult(intent,LINKBACKPIC);

					break;
			}
		}
	}
	private EditText et_say_title;
	private EditText et_link_url;
	/**
	 * Set true when the link grid opens the picker; the album button then routes the pick through
	 * cropping.
	 */
	private boolean isLinkPic;


	/********
	 * 自定义广播，接收到广播后，删除此图 ***********
	 */
	class MyBroadCast extends BroadcastReceiver {
		/**
		 * The broadcast's position is an index into the path list, and the matching bitmap sits
		 * one index later because of the icon. For example, position 0 removes picLists[0] and
		 * bitmapList[1]. Out-of-range positions, including the default 0 when no image exists, are
		 * ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("delete")) { // 接收到删除图片的广播
				int position = intent.getIntExtra("position", 0);
				System.out.println("position:" + position);
				if (position < 0 || position >= picLists.size()
						|| position + 1 >= bitmapList.size()) {
					return;
				}
				bitmapList.remove(position+1);
				picLists.remove(position);
				adapter = new GridAdapter(FaTieActivity2.this, bitmapList);
				adapter.notifyDataSetChanged();
				noScrollgridview.setAdapter(adapter);
			}else if (action.equals("linkdelete")){
				int position1 = intent.getIntExtra("position", 0);
				// The link grid uses the same offset rule. linkPicLists is also checked for null
				// before it is indexed.
				if (position1 < 0 || position1 + 1 >= linkBitmapList.size()
						|| linkPicLists == null || position1 >= linkPicLists.size()) {
					return;
				}
				// 下标0是添加图标，与 delete 一样后移一位
				linkBitmapList.remove(position1 + 1);
				linkPicLists.remove(position1);
				linkAdapter = new LinkGridAdapter(FaTieActivity2.this, linkBitmapList);
				linkAdapter.notifyDataSetChanged();
				linkGridView.setAdapter(linkAdapter);
			}

		}
	}

	/**
	 * Server path of the uploaded link image, matched to linkBitmapList shifted by one. It is
	 * replaced by a new list on each link upload, and by MyApplication's list when the preview
	 * returns.
	 */
	private List<String> linkPicLists;
}
