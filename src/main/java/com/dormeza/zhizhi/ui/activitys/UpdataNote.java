/*
 * Edits the user's personal note. saveNote takes a View parameter, the signature a layout click
 * handler needs; it reads the session from the user SharedPreferences, URL-encodes the typed text
 * into the des parameter of the member-modify API and queues a Volley request. The response's msg
 * is toasted whatever ec is. When ec is 200 the note goes back as the result Intent's data with
 * result code 3 and the activity finishes. A failed request shows a failure toast.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdataNote extends BaseActivity {
    private EditText edt;
    private RequestQueue rq;
    private SharedPreferences sp;
    private ImageView iv_houtui;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatapersonalnote);
        rq = Volley.newRequestQueue(this);
        edt = (EditText) findViewById(R.id.edt_note);
        iv_houtui = (ImageView)findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdataNote.this.finish();
            }
        });

    }


    public void saveNote(View view){
        sp = getSharedPreferences("user", MODE_PRIVATE);
        // If no session was saved, the literal text null is sent as the session value.
        String plum_session_api =sp.getString("plum_session_api", "null");
        final String Note = String.valueOf(edt.getText());

        String encodedNote = null;
        try {
            encodedNote = URLEncoder.encode(Note,"utf-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://backend.example/api.php?" +
                "map=api_member_modify&plum_session_api="+plum_session_api+"&des="+encodedNote;

              // The session is masked so the logged address does not expose it.
              Log.i("msg",url.replace("plum_session_api=" + plum_session_api, "plum_session_api=***"));
         JsonObjectRequest jr = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String json = jsonObject.toString();
                try {
                    new JSONObject(json);
                    // msg is read before ec, so a response without msg throws JSONException and
                    // skips both the toast and the result.
                    String msg = jsonObject.getString("msg");
                    Log.i("mas",msg);
                    int state = jsonObject.getInt("ec");
                    Log.i("msg",state+"");
                    Toast.makeText(UpdataNote.this,msg,Toast.LENGTH_SHORT).show();
                    // Result code 3 carries the unencoded note; any other ec leaves the screen
                    // open after the toast.
                    if (state == 200) {
                        Intent date = new Intent();
                        date.setData(Uri.parse(Note));
                        setResult(3,date);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },new Response.ErrorListener(){
             @Override
             public void onErrorResponse(VolleyError volleyError) {
                 Toast.makeText(UpdataNote.this,"请求失败",Toast.LENGTH_SHORT).show();
             }
         });

        rq.add(jr);




    }







}
