/*
 * Runs the same pick, upload and publish flow for a video file. The media browser's reply triggers
 * an upload under a generated key, a successful upload records urlPath, and the publish button
 * sends a type=2 post that links to it. Unlike the audio flow, there is no extension check and the
 * picked path is not URL-decoded. The label shows the generated name rather than the original file
 * name.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.filepicker.LocaleMediaFileBrowser;
import com.dormeza.zhizhi.utils.Tools;
import com.dormeza.zhizhi.utils.URLUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_vedio_public extends Fragment implements View.OnClickListener {
	private final int REQUEST = 1;
	private RequestQueue rq;
	public static final int FILE_SELECT_CODE = 100;
	private RelativeLayout rl_addMusic;
	private TextView tv_Video;
	private EditText edt_musicTitle;
	private EditText edt_musicContent;
	private Button btn_publlic;
	/**
	 * Generated name (random number, time and extension) shown after a successful upload, not the
	 * picked file's own name.
	 */
	private String VideoName;
	/**
	 * Set only when an upload completes; publishing is refused while it is null or empty.
	 */
	private String urlPath;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_vedio_publish, null);
		rl_addMusic = (RelativeLayout) view.findViewById(R.id.rl_addMusic);
		rq = Volley.newRequestQueue(getActivity());

		initView(view);
		return view;
	}

	private void initView(View view) {
		rl_addMusic = (RelativeLayout) view.findViewById(R.id.rl_addMusic);
		rl_addMusic.setOnClickListener(this);
		edt_musicTitle = (EditText) view.findViewById(R.id.edt_musicTitle);
		edt_musicContent = (EditText) view.findViewById(R.id.edt_musicContent);

		btn_publlic = (Button) view.findViewById(R.id.btn_public);
		btn_publlic.setOnClickListener(this);
		tv_Video = (TextView) view.findViewById(R.id.tv_vedio);
	}

	private void showFileChooser() {
		Intent intent = new Intent(getActivity(), LocaleMediaFileBrowser.class);
		intent.putExtra("title", getString(R.string.bxfile_video));
		intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		// The reply is handled by onActivityResult, which switches on the result code only.
		startActivityForResult(intent, REQUEST);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Result code 1 starts an upload; other codes only reach the superclass call.
		case 1:
			String result = data.getStringExtra("data");
			// 已选择的文件路径
			File file = new File(result);
			String Token = URLUtils.Token;

			int pointPosition = result.lastIndexOf(".");
			String mm = result.substring(pointPosition);
			// An int plus a long is added as numbers before the extension is appended: random 437
			// and clock 5000 with '.mp4' give '5437.mp4'.
			mm = (int) (1000 * Math.random()) + System.currentTimeMillis() + mm;
			VideoName = mm;
			Log.i("name", mm);
			try {
				mm = URLDecoder.decode(mm, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Tools.ShowProgressDialog("正在上传……", getActivity());
			UploadManager uploadManager = new UploadManager();
			int asd = (int) (Math.random() * 1000);
			// A second timestamp and random number are prepended the same way: 5000 + 12 gives
			// 5012, so the key becomes '50125437.mp4' while VideoName keeps '5437.mp4'.
			mm = System.currentTimeMillis() + asd + mm;

			Log.i("name", "name------" + mm);
			final String finalName = mm;
			uploadManager.put(file, mm, Token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info,
						JSONObject res) {
					Log.i("tag", key + ",\r\n " + info + ",\r\n " + res);
					Log.i("tag", info.toString());

					// A null response counts as failure; the dialog is closed and urlPath keeps
					// its old value.
					if (res == null || res.equals("null")) {
						// 上传失败：可通过info的状态码判断失败原因
						Tools.DissmisProgressDialog();
						Toast.makeText(getActivity(), "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();

					} else {
						// 上传成功：res包含hash、key等信息
						Log.i("tag", res.toString());
						// The public link is the media host plus the key, and the publish step
						// reads it later.
						urlPath = "http://media.example/"
								+ finalName;
						Log.i("urlpath", urlPath);
						Tools.DissmisProgressDialog();
						tv_Video.setText(VideoName);

					}

				}
			}, null);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_addMusic:
			showFileChooser();
			break;
		case R.id.btn_public:
			String Title = String.valueOf(edt_musicTitle.getText());

			try {
				Title = URLEncoder.encode(Title, "UTF-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			String Content = String.valueOf(edt_musicContent.getText());
			try {
				Content = URLEncoder.encode(Content, "UTF-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}
			String url2 = null;
			// An empty title or a missing upload shows a toast and sends nothing.
			if (!"".equals(Title) && urlPath != null && !urlPath.equals("")) {
				// type=2 marks a video post; the title and details are URL-encoded, but the link
				// is not.
				url2 = "http://api.example/api.php?map=api_creative_public&plum_session_api="
						+ URLUtils.plum_session_api
						+ "&type=2&title="
						+ Title
						+ "&link="
						+ urlPath
						+ "&details="
						+ Content;
			} else {
				Toast.makeText(getActivity(), "标题和微电影缺一不可哦！！", Toast.LENGTH_SHORT).show();
				break;
			}
			// With a null body, Volley issues a GET.
			JsonObjectRequest jr = new JsonObjectRequest(url2, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							String em;
							try {
								Log.i("public", jsonObject.toString());
								em = jsonObject.getString("em");
								int ec = jsonObject.getInt("ec");
								// Code 200 shows data.msg and closes the activity; other codes
								// show em, and a parse error is only logged.
								if (ec == 200) {
									JSONObject object = jsonObject
											.getJSONObject("data");
									String msg = object.getString("msg");
									Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT)
											.show();
									getActivity().finish();
								} else {
									Toast.makeText(getActivity(), em, Toast.LENGTH_SHORT).show();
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
			break;

		}
	}

}
