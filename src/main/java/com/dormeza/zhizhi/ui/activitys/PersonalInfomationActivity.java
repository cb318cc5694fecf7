/*
 * Shows and edits the signed-in user's profile. On create it reads the session token stored under
 * "plum_session_api" in the "user" preferences, fetches the member record with Volley, and fills
 * the text views, the in-memory User and the circular avatar. Taps on the name, note and school
 * rows open editor activities through startActivityForResult, while the sex row opens a dialog
 * that sends the change directly. An avatar change goes from the picker or camera to
 * CropImageActivity, then to a background upload whose outcome the main-thread Handler reports
 * with message codes 0 and 1. onActivityResult routes every returned result by its request code.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.bitmap.AbImageDownloader;
import com.ab.util.AbStrUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.bean.PersonBean;
import com.dormeza.zhizhi.bean.User;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.Tools;
import com.dormeza.zhizhi.utils.UploadUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfomationActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rll_personIcon, rll_personName, rll_personSex,
			rll_personNote, rll_personDepartment, rll_personProfessional,
			rll_personSchool;
	private TextView tv_name,tv_sex,tv_note,tv_school,tv_department,tv_pro,tv_year;
	private CircleImageView ci_icon;
	private SharedPreferences sp;
	private RequestQueue rq;
	private PersonBean person;
	/**
	 * Plain copies of the last fetched profile values; schoolid, departid and profid are handed to
	 * the school editor so it can start from the current choice.
	 */
	String year,prof,school,depart,nickname,des,icon;
	private String schoolid,departid,profid;
	/**
	 * Server sex code: 1 is shown as "男", any other value as "女".
	 */
	int sex;
	/**
	 * Request codes for the avatar flow; they differ from 1, 2 and 3 used by the text editors, so
	 * the if-blocks and the switch in onActivityResult never both handle one result.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_CROP_DATA = 3022;
	/**
	 * Stays null, so new File(PHOTO_DIR, imgPath) behaves like new File(imgPath) and the full path
	 * built in doTakePhoto is used unchanged.
	 */
	private File PHOTO_DIR = null;
	/**
	 * Set only by doTakePhoto; the CAMERA_WITH_DATA branch returns early while it is still null.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private String mFileName;
	/**
	 * Filled field by field from the info response and read by upDataInfor.
	 */
	private User userInfo = new User();
	/**
	 * Index 0 opens the local picker and index 1 the camera, matching the which switch in the
	 * avatar dialog.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_information);
		// The queue must exist before initInfo runs, because that call adds the first request to
		// it.
		rq = Volley.newRequestQueue(this);
		initView();
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// With no stored token the literal text "null" is used and goes into the request URL as
		// is.
		String plum_session_api = sp.getString("plum_session_api", "null");
		Log.i("plum_session_api", "***");
		initInfo(plum_session_api);
		
	}

	/**
	 * Requests the member info with the session token as a query parameter. The listener runs on
	 * the main thread, so it writes each field straight into its view and into userInfo, in the
	 * order the keys are read.
	 */
	private void initInfo(String plum_session_api) {
		String url = "http://app-server.example/api.php?map=api_member_get_info";
		url += "&plum_session_api="+plum_session_api;
		String uri = url;
		// 获取本人信息
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(uri, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject jsonObject) {
						String json = jsonObject.toString();
						try {
							JSONObject jb = new JSONObject(json);
							Log.i("tag", jb.toString());
							// getString and getInt throw JSONException when a key is missing, so
							// one absent field stops every later view from being filled and leaves
							// them as the layout had them.
							JSONObject jsonObj = jb.getJSONObject("data");
							icon = jsonObj.getString("avatar");
							String s = "http://app-server.example"+icon;
							Log.i("icon", icon);
							
							 //创建异步加载图片
							 new AsyncTask<String, Void, Bitmap>() {
							 	//后台耗时操作，加载图片
								@Override
								protected Bitmap doInBackground(String... params) {
									 try {
							                // 加载一个网络图片
							                URL url = new URL(params[0]);
							                // 获取连接  
							                
							                URLConnection conn =url.openConnection();
							               //使用字节输入流加载图片
							                InputStream is= conn.getInputStream();
							                // decodeStream returns null for data it cannot decode,
							                // and null is also returned on a connection error, so
							                // the view then gets a null bitmap.
							                Bitmap bitmap = BitmapFactory.decodeStream(is);
							                return bitmap;
							            } catch (MalformedURLException e) {
							                e.printStackTrace();
							            } catch (IOException e) {
							                e.printStackTrace();
							            }
										return null;    
									
								}
								
								@Override
								protected void onPostExecute(Bitmap bitmap) {
									super.onPostExecute(bitmap);
									ci_icon.setImageBitmap(bitmap);
								}
							}.execute(icon); 
							 
							nickname = jsonObj.getString("nickname");
							tv_name.setText(nickname);
							Log.i("result", nickname);
							userInfo.setNickname(nickname);
							
							//判断性别
							sex = jsonObj.getInt("sex");
							userInfo.setSex(sex);
							tv_sex.setText((sex == 1)?"男":"女");
							Log.i("result",sex+"");
							school = jsonObj.getString("school");
							// The ids are only stored here, for the school editor launched from
							// onClick.
							schoolid = jsonObj.getString("schoolid");
							tv_school.setText(school);
							userInfo.setSchool(school);
							Log.i("result",school);
							depart = jsonObj.getString("depart");
							departid = jsonObj.getString("departid");
							tv_department.setText(depart);
							userInfo.setDepart(depart);
							Log.i("result",depart);
							prof = jsonObj.getString("prof");
							profid = jsonObj.getString("profid");
							userInfo.setProf(prof);
							tv_pro.setText(prof);
							Log.i("result",prof);
							year = jsonObj.getString("year");
							userInfo.setYear(year);
							tv_year.setText(year);
							des = jsonObj.getString("des");
							tv_note.setText(des);
							userInfo.setDepart(des);
							Log.i("result",des);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// On any network or HTTP error only a toast is shown, and the fields keep
					// their earlier values.
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(PersonalInfomationActivity.this,
								PersonalInfomationActivity.this
										.getString(R.string.netErro),
								Toast.LENGTH_SHORT).show();
					}
				});
		rq.add(jsonObjectRequest);

	}

	public void houtui(View view) {
		finish();
	}

	/**
	 * Must run after setContentView, because findViewById searches the layout that call inflated.
	 */
	private void initView() {
		rll_personIcon = (RelativeLayout) findViewById(R.id.rll_personIcon);
		rll_personIcon.setOnClickListener(this);
		rll_personName = (RelativeLayout) findViewById(R.id.rll_personalName);
		rll_personName.setOnClickListener(this);
		rll_personSex = (RelativeLayout) findViewById(R.id.rll_personal_sex);
		rll_personSex.setOnClickListener(this);
		rll_personNote = (RelativeLayout) findViewById(R.id.rll_personalNote);
		rll_personNote.setOnClickListener(this);
		rll_personSchool = (RelativeLayout) findViewById(R.id.rll_personalSchool);
		rll_personSchool.setOnClickListener(this);
		rll_personDepartment = (RelativeLayout) findViewById(R.id.rll_personalDepartment);
		rll_personDepartment.setOnClickListener(this);
		rll_personProfessional = (RelativeLayout) findViewById(R.id.rll_personalProfessional);
		rll_personProfessional.setOnClickListener(this);
		ci_icon=(CircleImageView)findViewById(R.id.cv_icon);
		tv_sex = (TextView)findViewById(R.id.tv_sex);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_note = (TextView)findViewById(R.id.tv_note);
		tv_school = (TextView)findViewById(R.id.tv_school);
		tv_department = (TextView) findViewById(R.id.tv_depart);
		tv_pro = (TextView)findViewById(R.id.tv_pro);
		tv_year = (TextView)findViewById(R.id.tv_year);
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 修改头像
		case R.id.rll_personIcon:
			new AlertDialog.Builder(this)
					.setTitle("设置头像")
					.setItems(items, new DialogInterface.OnClickListener() {
						// which is the index into items: 0 opens PictureActivity in single-select
						// mode and 1 takes a photo.
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								Intent intent = new Intent(
										getApplicationContext(),
										PictureActivity.class);
								intent.putExtra("isMultiSelect", false);
								startActivityForResult(intent,
										PHOTO_PICKED_WITH_DATA);
								break;
							case 1:
								doTakePhoto();
							// Case 1 falls through to here, where nothing more happens.
							default:
								break;
							}

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		// 修改昵称
		case R.id.rll_personalName:
			// Request code 1 is paired with result code 2 in onActivityResult, which reads the new
			// name from data.getData().
			Intent intent = new Intent(this, UpdataNameActivity.class);
			String name =String.valueOf(tv_name.getText());
			intent.putExtra("name", name);
			startActivityForResult(intent, 1);
			break;
		// 修改性别
		case R.id.rll_personal_sex:
			selectSex();
			break;
		// 修改个性签名
		case R.id.rll_personalNote:
			// Request code 2 is paired with result code 3 for the returned note.
			Intent intent2 = new Intent(this, UpdataNote.class);
			startActivityForResult(intent2, 2);
			break;
		// 修改学校信息
		case R.id.rll_personalSchool:
			// Sends the shown names and the stored ids; request code 3 expects result code 3 with
			// the extras "sc", "de", "pr" and "year".
			Intent intent3 = new Intent(this, SchoolClass2.class);
			String sch =String.valueOf(tv_school.getText());
			intent3.putExtra("sch", sch);
			String dep =String.valueOf(tv_department.getText());
			intent3.putExtra("dep", dep);
			String pro =String.valueOf(tv_pro.getText());
			intent3.putExtra("pro", pro);
			String yea =String.valueOf(tv_year.getText());
			intent3.putExtra("year", yea);
			intent3.putExtra("schoolid", schoolid);
			intent3.putExtra("depid", departid);
			intent3.putExtra("proid", profid);
			startActivityForResult(intent3, 3);
			break;

		default:
			break;
		}
	}

	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		try {
			// A millisecond timestamp as the name keeps new photos from overwriting older ones in
			// the same directory.
			mFileName = System.currentTimeMillis() + ".jpg";
			//判断SD卡是否挂载
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			String filepath;
			// Uses the PhotoHead folder on external storage when it is mounted, and otherwise a
			// private app directory named mediaFiles.
			if (sdCardExist) {
				filepath = Environment.getExternalStorageDirectory().getPath() + "/PhotoHead/";
				File outputpath = new File(filepath);
				if (!outputpath.exists()) {
					outputpath.mkdirs();
				}
			} else {
				File mediaFilesDir = this.getDir("mediaFiles",Context.MODE_WORLD_READABLE);
				filepath = mediaFilesDir.getPath();
			}
			String imgPath = filepath + "/" + mFileName;
			mCurrentPhotoFile = new File(PHOTO_DIR, imgPath);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			// 指定调用相机拍照后照片的储存路径
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "未找到系统相机",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Lets the user pick a sex and sends it to the modify endpoint at once; the label is updated
	 * before the server answers.
	 */
	private void selectSex() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sexSelect));
		final String[] sex = { getString(R.string.femail),
				getString(R.string.mail) };
		builder.setItems(sex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				tv_sex.setText(sex[which]);
				// Code 1 only when the chosen label equals "男", otherwise 2, the same mapping
				// initInfo uses to display it.
				int i = ("男".equals(sex[which]))?1:2;
				sp = getSharedPreferences("user", MODE_PRIVATE);
				String plum_session_api = sp.getString("plum_session_api", "null");
				String url1 = "http://app-server.example/api.php?map=api_member_modify";
				String url = url1+"&plum_session_api="+plum_session_api+"&sex="+i;
				// The token is masked before logging, so the log holds "plum_session_api=***".
				Log.i("msg", url.replace("plum_session_api=" + plum_session_api, "plum_session_api=***"));
				final JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						String json = jsonObject.toString();
						try {
							JSONObject jb = new JSONObject(json);
							// The server message is shown whatever ec is; ec is only logged.
							String msg = jsonObject.getString("msg");
							Log.i("mas", msg);
							int state = jsonObject.getInt("ec");
							Log.i("msg", state+"");
							Toast.makeText(PersonalInfomationActivity.this, msg, Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(PersonalInfomationActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
				});
				rq.add(jr);
			}
		});
		builder.show();
	}

	//修改个人信息接口
	public void upDataInfor(User user) {
		String nickname = user.getNickname();
		int sex = user.getSex();
		String school = user.getSchool();
		String depart = user.getDepart();
		String prof = user.getProf();
		String des = user.getDes();
		sp = getSharedPreferences("user", MODE_PRIVATE);
		String plum_session_api = sp.getString("plum_session_api", "null");
		String url ="http://app-server.example/api.php?map=api_member_modify&plum_session_api="+plum_session_api;
		url+="&name=alpha"+userInfo.getNickname();
		url+="&sex="+userInfo.getSex();
		url+="&des="+userInfo.getDes();
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 请求修改用户头像
		if (requestCode == 100 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			Log.e("tag", selectedImage.toString());
			Toast.makeText(this, selectedImage.toString(),Toast.LENGTH_SHORT).show();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			// Reads the first row only, which is the single picked image.
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			ci_icon.setImageBitmap(BitmapFactory.decodeFile(picturePath));
			File file = new File(picturePath);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				OutputStreamWriter osw = new OutputStreamWriter(fos);
				final BufferedWriter bw = new BufferedWriter(osw);
				String url = "http://app-server.example/api.php?map=api_img_upload";
				JsonObjectRequest jor = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
						String info = jsonObject.toString();
						Log.i("returnback", info);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				})
				{
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						// Volley calls getParams to build the request body; here it holds one
						// "image" entry.
						Map map = new HashMap<>();
						map.put("image", bw);
						return map;
					}
				};
				rq.add(jor);
			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
			}
		}
		
		//利用startActivityForResult返回活动携带的数据
		//获得返回的用户昵称data
		if (requestCode == 1 && resultCode == 2 && null != data) {
			String name =data.getData().toString();
			tv_name.setText(name);
			Toast.makeText(this, getString(R.string.infoUpdata), Toast.LENGTH_SHORT).show();
		}
		//获得返回的用户签名data
		if (requestCode == 2 && resultCode == 3 && null != data) {
			String name =data.getData().toString();
			tv_note.setText(name);
			Toast.makeText(this, getString(R.string.infoUpdata), Toast.LENGTH_SHORT).show();
		}
		//获得返回的学校信息
		if (requestCode == 3 && resultCode == 3 ) {
			Toast.makeText(this, "学校选择成功", Toast.LENGTH_SHORT).show();
			if (null != data) {
				tv_school.setText(data.getStringExtra("sc"));
				tv_department.setText(data.getStringExtra("de"));
				tv_pro.setText(data.getStringExtra("pr"));
				tv_year.setText(data.getStringExtra("year"));
				
			}
		}
		
		
		switch (requestCode) {
		// PictureActivity returns the chosen file path as "imagepath"; a non-empty path is handed
		// to the cropper, and an empty one gives a toast.
		case PHOTO_PICKED_WITH_DATA: {
			if (null == data) {
				return;
			}
			imagePath = data.getStringExtra("imagepath");
			if (!AbStrUtil.isEmpty(imagePath)) {
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.putExtra("PATH", imagePath);
				startActivityForResult(intent, CAMERA_CROP_DATA);
			} else {
				Toast.makeText(getApplicationContext(), "未在存储卡中找到这个文件",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// The cropper returns its output path as "image"; it is kept in newPath because the upload
		// thread and the handler both read it later.
		case CAMERA_CROP_DATA: {
			if (null == data) {
				return;
			}
			newPath = data.getStringExtra("image");
			// For example, newPath "" or null shows "图片路径不存在", and nothing is uploaded.
			if("".equals(newPath)||newPath==null){
				Toast.makeText(getApplicationContext(), "图片路径不存在",
						Toast.LENGTH_SHORT).show();
			}else{
				// This progress dialog is closed in the handler for both result codes, so every
				// path below must send code 0 or 1.
				Tools.ShowProgressDialog("更改中...", this);
				// uploadFile is called synchronously here and its result string is parsed at once,
				// so the call runs on a separate thread to keep the main thread free.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String uploadURL = "http://app-server.example/api.php?map=api_img_upload";
						System.out.println("uploadUrl:"+uploadURL);
						String result = UploadUtils.getInstance().uploadFile(new File(newPath), "logo.jpg", uploadURL);
						System.out.println("result:"+result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							int ec = jsonObject.getInt("ec");
							// ec 200 means the file is stored; the returned data.path is then
							// saved as the profile avatar with a second request.
							if(ec==200){
								System.out.println("上传成功");
								JSONObject data = jsonObject.getJSONObject("data");
								String path = data.getString("path");
								// 保存用户头像数据
								sp = getSharedPreferences("user", MODE_PRIVATE);
								String plum_session_api = sp.getString("plum_session_api", "null");
								// Declared final so the Volley listener below can write the new
								// avatar URL through it.
								final SharedPreferences.Editor edit = sp.edit();
								
								
								
								String url = "http://app-server.example/api.php?map=api_member_modify&plum_session_api="+plum_session_api+"&avatar="+path;
								Log.i("avatar", url.replace("plum_session_api=" + plum_session_api, "plum_session_api=***"));
								JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject jsonObject) {
										Log.i("avatar", jsonObject.toString());
										// 资料里的头像改好了才算上传成功
										if (jsonObject.optInt("ec") != 200) {
											Message msg = new Message();
											msg.what = 1;
											Bundle data2 = new Bundle();
											data2.putString("em", jsonObject.optString("em"));
											msg.setData(data2);
											handler.sendMessage(msg);
											return;
										}
										edit.putString("icon", "http://app-server.example"+path).commit();
										Log.i("shareprefer", "上传成功");
										Message msg = new Message();
										msg.what = 0;
										handler.sendMessage(msg);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError volleyError) {
										handler.sendEmptyMessage(1);
									}
								});
								rq.add(jr);
								// Called right after the modify request is queued, without waiting
								// for its answer.
								aid.display(ci_icon, path);
								
							}else{
								// The upload itself failed, so the server's em text is passed to
								// the handler for the toast.
								String em = jsonObject.getString("em");
								Message msg = new Message();
								msg.what = 1;
								Bundle data2 = new Bundle();
								data2.putString("em", em);
								msg.setData(data2);
								handler.sendMessage(msg);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that cannot be parsed sends code 1 with no "em", so the
							// handler shows its default text.
							handler.sendEmptyMessage(1);
						}
						
					}
				}).start();
			}
			
			
			break;
		}
		case CAMERA_WITH_DATA: {
			// A cancelled capture or a missing target file ends here; otherwise the saved photo
			// goes to the same crop step as a picked one.
			if (resultCode != RESULT_OK || null == mCurrentPhotoFile) {
				return;
			}
			String path = mCurrentPhotoFile.getAbsolutePath();
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("PATH", path);
			startActivityForResult(intent, CAMERA_CROP_DATA);
			break;
		}

		}
	}
	
	AbImageDownloader aid = new AbImageDownloader(this);
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there even when they are sent from the upload thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==0){
				Tools.DissmisProgressDialog();
				Toast.makeText(PersonalInfomationActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				// Shows the local cropped file at newPath, not the server copy, once the server
				// has accepted the new avatar.
				Bitmap bitmap = BitmapFactory.decodeFile(newPath);
		        Drawable drawable = new BitmapDrawable(bitmap);
		        ci_icon.setImageDrawable(drawable);
			}else if(msg.what==1){
				Tools.DissmisProgressDialog();
				Bundle data = msg.getData();
				// Falls back to "上传失败" when the message carries no "em", as with
				// sendEmptyMessage(1).
				String em = data.getString("em", "上传失败");
				Toast.makeText(PersonalInfomationActivity.this, em, Toast.LENGTH_SHORT).show();
				
			}
		}
	};
	
	/**
	 * Set from the crop result before the upload thread starts, and read again by the handler on
	 * success.
	 */
	private String newPath;
	/**
	 * Last path returned by PictureActivity; it is only used to start the crop.
	 */
	String imagePath;
}
