/*
 * Lets the user pick a local audio file, upload it to object storage, and then publish a post that
 * links to it. Tapping the add area opens the media browser, and its reply arrives in
 * onActivityResult. There the extension is checked, a unique key is built, and the upload starts
 * with the shared token from URLUtils. Only a successful upload sets urlPath, and the publish
 * button sends nothing until urlPath and a title are both present. Publishing sends the
 * URL-encoded title and details plus the link as a Volley request; on code 200 it shows the server
 * message and closes the host activity.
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

public class Fragment_music_public extends Fragment implements View.OnClickListener {
	public static final int FILE_SELECT_CODE = 100;
	/**
	 * Created in onCreateView; publish requests are added to this queue.
	 */
	private RequestQueue rq;
	/**
	 * Public link of the last successfully uploaded file; it stays null until an upload completes,
	 * and while null it blocks publishing.
	 */
	private String urlPath;
	private RelativeLayout rl_addMusic;
	private TextView tv_musicName;
	/**
	 * File name after the last slash of the decoded path, shown once the upload succeeds.
	 */
	private String MusicName;
	private EditText edt_musicContent;
	private EditText edt_musicTitle;
	private Button btn_publlic;
	private final int REQUEST = 1;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_music_publish, null);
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
		tv_musicName = (TextView) view.findViewById(R.id.tv_musicName);
	}

	private void showFileChooser() {
		Intent intent = new Intent(getActivity(), LocaleMediaFileBrowser.class);
		intent.putExtra("title", getString(R.string.bxfile_music));
		intent.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
		// The reply is handled in onActivityResult, which switches on the result code and does not
		// check this request code.
		startActivityForResult(intent, REQUEST);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 2 starts an upload; any other result goes straight to the superclass
		// call.
		switch (resultCode) {
		case 2:
			String result = data.getStringExtra("data");
			// 已选择的文件路径
			String newUrl = result;
			try {

				Log.i("tag", newUrl);
				Log.i("tag", URLDecoder.decode(newUrl, "UTF-8"));

				// The picker path is URL-decoded before the name is taken, so an encoded path
				// ending in a%20b.mp3 is shown as 'a b.mp3'.
				MusicName = URLDecoder.decode(newUrl, "UTF-8");
				int slashIndex = MusicName.lastIndexOf("/");
				MusicName = MusicName.substring(slashIndex + 1);
				// The check is case-sensitive and only looks at the raw suffix, so 'song.MP3' is
				// rejected; the early return also skips the superclass call.
				if (!MusicName.endsWith("mp3") && !MusicName.endsWith("wma")) {
					Toast.makeText(getActivity(), "暂支持mp3、wma格式文件上传", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				newUrl = URLDecoder.decode(newUrl, "UTF-8");

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The extension is taken from the last dot of the decoded path, for example '.mp3'.
			int pointPosition = newUrl.lastIndexOf('.');
			// An int plus a long is added as numbers before the string is appended: random 437 and
			// clock 5000 give 5437, so mm becomes '5437.mp3'.
			String mm = (int) (1000 * Math.random())
					+ System.currentTimeMillis()
					+ newUrl.substring(pointPosition);
			try {
				mm = URLDecoder.decode(mm, "utf-8");
				Log.i("tag", "name+++++" + mm);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Log.i("tag", mm);
			String key;
			File file = new File(newUrl);
			String Token = URLUtils.Token;
			UploadManager uploadManager = new UploadManager();
			int asd = (int) (Math.random() * 1000);
			// Numeric addition happens first here as well: clock 5000 plus asd 12 gives 5012, so
			// mm '5437.mp3' becomes key '50125437.mp3', which is also used for the public URL
			// below.
			key = System.currentTimeMillis() + asd + mm;
			Log.i("name", "name------" + key);
			final String finalName = key;
			// The dialog is dismissed in both branches of the completion handler.
			Tools.ShowProgressDialog("正在上传……", getActivity());
			uploadManager.put(file, key, Token, new UpCompletionHandler() {

				@Override
				public void complete(String key, ResponseInfo info,
						JSONObject res) {

					Log.i("tag", key + ",\r\n " + info + ",\r\n " + res);
					Log.i("tag", "info-----------" + info.toString());

					// A null response body counts as failure, and urlPath keeps whatever value it
					// had before.
					if (res == null || res.equals("null")) {
						// 上传失败：可通过info的状态码判断失败原因
						Tools.DissmisProgressDialog();
						Toast.makeText(getActivity(), "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();

					} else {
						// 上传成功：res包含hash、key等信息
						Log.i("tag", "res++++++++++" + res.toString());

						// The link is the media host plus the uploaded key; this is the value the
						// publish step checks and sends.
						urlPath = "http://media.example/"
								+ finalName;
						Log.i("urlpath", urlPath);

						Tools.DissmisProgressDialog();
						tv_musicName.setText(MusicName);

					}
				}
			}, null);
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
			// The title is checked after encoding, and encoding keeps an empty title empty; the
			// details may be empty. urlPath being set is the only sign that an upload finished.
			if (!"".equals(Title) && urlPath != null && !urlPath.equals("")) {
				// type=1 marks an audio post; the link is appended without encoding.
				url2 = "http://api.example/api.php?map=api_creative_public&plum_session_api="
						+ URLUtils.plum_session_api
						+ "&type=1&title="
						+ Title
						+ "&link="
						+ urlPath
						+ "&details=" + Content;// 音频
			} else {
				Toast.makeText(getActivity(), "标题和音乐缺一不可哦！！", Toast.LENGTH_SHORT).show();
				break;
			}
			// With a null body, Volley sends this as a GET.
			JsonObjectRequest jr = new JsonObjectRequest(url2, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							String em;
							try {
								Log.i("public", jsonObject.toString());
								em = jsonObject.getString("em");
								int ec = jsonObject.getInt("ec");
								// On ec 200 the server message from data.msg is shown and the host
								// activity is finished; any other code shows em, and a JSON parse
								// error is only logged.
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
