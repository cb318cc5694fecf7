/*
 * Lets the user pick a school, department and profession from three chained spinners and submit
 * the choice to the server. getData loads schools. Choosing a school stores its id and calls
 * getDepart, and choosing a department stores its id and calls getPro, so each request uses the id
 * chosen one level up as fid. Each level keeps two index-aligned lists: names for the adapter, and
 * raw JSON objects for reading the id at the selected position. Names passed in as extras are
 * preselected where they match. save sends the three ids with the stored session token and, on
 * success, returns the names to the caller with result code 3.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolClass extends BaseActivity {

    private RequestQueue rq;
    private SharedPreferences sp;
    /**
     * Server ids of the current school, department and profession. Each is null until the matching
     * spinner listener assigns it, and save sends it as-is.
     */
    public String schoolPostion, departPosition, professionalPosition;
    /**
     * Each pair is index-aligned: the first list holds the names shown by a spinner, and the
     * second holds the JSON object at the same position, which is read for its id on selection.
     */
    ArrayList schoolList, schoolList2, departList, departList2, proList, proList2;
    Spinner sp_school, sp_depart, sp_pro;
    ArrayAdapter schoolAdapter, departAdapter, proAdapter;
    /**
     * Names of the current selections, returned to the caller by save rather than the ids.
     */
    String school, department, professional;
    /**
     * Names from the launching intent, used only to choose each spinner's initial position.
     */
    private String sch;
    private String dep;
    private String pro;
    private ImageView iv_houtui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);

        Intent intent = getIntent();
         sch = intent.getStringExtra("sch");
         dep = intent.getStringExtra("dep");
         pro = intent.getStringExtra("pro");
        // Volley delivers responses on the main thread, so the callbacks below touch views and
        // these fields without locking.
        rq = Volley.newRequestQueue(this);
        sp_school = (Spinner) findViewById(R.id.sp_school);
        sp_depart = (Spinner) findViewById(R.id.sp_depart);
        sp_pro = (Spinner) findViewById(R.id.sp_pro);

        iv_houtui = (ImageView)findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        schoolList = new ArrayList();
        schoolList2 = new ArrayList();


        // The request is asynchronous and its callback runs only after onCreate returns, so the
        // department and profession lists created below already exist when responses arrive.
        getData();
        departList = new ArrayList();
        departList2 = new ArrayList();
        proList = new ArrayList();
        proList2 = new ArrayList();
    }

    private void getPro() {
        // fid is the department id, so this should run only after departPosition is set. Through
        // string concatenation a null id would be sent as the text null.
        String url = "http://app.example/api.php?map=api_user_get_school&type=3&fid=" + departPosition;

        Log.i("msg",url);
        // A null request body makes Volley issue this as a GET.
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String json = jsonObject.toString();
                Log.i("getdata",json);
                try {
                    JSONObject jb = new JSONObject(json);
                    JSONArray ja= jb.getJSONArray("data");
                    // The lists are reused on every department change, so old entries are cleared
                    // before refilling.
                    if(proList!=null){
                        proList.clear();
                    }
                    if(proList2!=null){
                        proList2.clear();
                    }

                    for(int i =0;i<ja.length();i++) {
                        JSONObject tempJb= ja.getJSONObject(i);
                        String name =tempJb.getString("name");
                        // The value is unused, but the call throws when an entry has no id. That
                        // ends the loop before the entry is added and skips the adapter rebuild,
                        // so every listed item has an id for the listener to read.
                        tempJb.getString("id");
                        proList.add(name);
                        proList2.add(tempJb);

                    }
                    proAdapter = new ArrayAdapter(SchoolClass.this,android.R.layout.simple_list_item_1,proList);
                    proAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    sp_pro.setAdapter(proAdapter);

                    // pro is only a name, so the preselection depends on exact string equality
                    // with a returned name.
                    int selection = proList.indexOf(pro);
                    sp_pro.setSelection(selection);
                    //剪标上绑定事件
                    sp_pro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Only the profession id is recorded; this is the last level, so
                            // nothing further is requested.
                            professional = proList.get(position).toString();
                            JSONObject o= (JSONObject) proList2.get(position);
                            try {
                                String idd=o.getString("id");
                                professionalPosition= idd;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the spinner keeps its previous items and nothing is retried.
                Toast.makeText(SchoolClass.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);
    }

    private void getDepart() {
        // fid is the id of the chosen school, set by the school listener before this runs.
        String url = "http://app.example/api.php?map=api_user_get_school&type=2&fid=" + schoolPostion;
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String json = jsonObject.toString();
                Log.i("getdata",json);
                try {
                    JSONObject jb = new JSONObject(json);
                    JSONArray ja= jb.getJSONArray("data");
                    // Cleared on each call because every school change refills the same lists.
                    if(departList!=null){
                        departList.clear();
                    }
                    if(departList2!=null){
                        departList2.clear();
                    }

                    for(int i =0;i<ja.length();i++) {
                        JSONObject tempJb= ja.getJSONObject(i);
                        String name =tempJb.getString("name");
                        tempJb.getString("id");
                        departList.add(name);
                        departList2.add(tempJb);

                    }
                    departAdapter = new ArrayAdapter(SchoolClass.this,android.R.layout.simple_list_item_1,departList);
                    departAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    sp_depart.setAdapter(departAdapter);

                    int selection = departList.indexOf(dep);
                    sp_depart.setSelection(selection);
                    // Right after a school change, departPosition has been reset to null, so
                    // professions wait for the department listener. This call runs only when a
                    // department id is already held.
                    if (departPosition != null) getPro();

                    sp_depart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            department = departList.get(position).toString();
                            JSONObject o= (JSONObject) departList2.get(position);
                            try {
                                String idd=o.getString("id");
                                // The id must be stored before getPro, which builds its URL from
                                // departPosition.
                                departPosition= idd;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            getPro();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed department request leaves the previous school's departments shown.
                Toast.makeText(SchoolClass.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);
    }

    private void getData() {

        // type selects the level (1 schools, 2 departments, 3 professions) and fid the parent id.
        // Schools have no parent, so fid is 0.
        String url = "http://app.example/api.php?map=api_user_get_school&type=1&fid=0";

        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String json = jsonObject.toString();
                Log.i("getdata",json);
                try {
                    JSONObject jb = new JSONObject(json);
                    Log.i("getdata",jb.toString());
                    JSONArray ja= jb.getJSONArray("data");

                    // Unlike the other levels, the school lists are not cleared, since this
                    // request is made once from onCreate.
                    for(int i =0;i<ja.length();i++) {
                        JSONObject tempJb= ja.getJSONObject(i);
                        String name =tempJb.getString("name");
                        tempJb.getString("id");
                        schoolList.add(name);
                        schoolList2.add(tempJb);
                    }
                    schoolAdapter = new ArrayAdapter(SchoolClass.this,android.R.layout.simple_list_item_1,schoolList);
                    schoolAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    sp_school.setAdapter(schoolAdapter);

                    // sch must equal a returned name exactly for its school to be preselected.
                    int selection = schoolList.indexOf(sch);

                    sp_school.setSelection(selection);
                    // schoolPostion is only assigned by the listener below, so on the first load
                    // this is skipped and departments are requested once the spinner reports a
                    // selection to that listener.
                    if (schoolPostion != null) getDepart();

                    sp_school.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Toast.makeText(SchoolClass.this, schoolList.get(position).toString(), Toast.LENGTH_SHORT).show();
                            school = schoolList.get(position).toString();
                            JSONObject o= (JSONObject) schoolList2.get(position);
                            try {
                                String idd=o.getString("id");
                                schoolPostion= idd;
                                // Clearing the department id keeps getDepart's response from
                                // requesting professions under a department of the previous
                                // school.
                                departPosition = null;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Every school selection, including a repeat of the same one reported
                            // by the spinner, sends a fresh department request.
                            getDepart();

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SchoolClass.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);
    }

    /**
     * Takes a View so it can serve as a click handler. Its result depends on ids set earlier by
     * the spinner listeners.
     */
    public void save(View view) {

        sp = this.getSharedPreferences("user",MODE_PRIVATE);

        // If no token was stored, the literal text null is sent as the session value.
        String plum_session_api =sp.getString("plum_session_api","null");
        // Any level whose listener never ran is sent as the text null, for example depart=null
        // when departments failed to load.
        String url = "http://app.example/api.php?map=api_member_modify&"+
                "plum_session_api="+plum_session_api+"&"+
                "school="+schoolPostion+"&"+"depart="+departPosition+"&"+"prof="+professionalPosition;

        // the session token is left out of the log
        Log.i("school","school="+schoolPostion+"&"+"depart="+departPosition+"&"+"prof="+professionalPosition);
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("school",jsonObject.toString());
                try {
                    // An ec of 200 marks success. Any other code shows the server's em message and
                    // keeps the screen open for another try.
                    if (jsonObject.getInt("ec") == 200) {
                        Intent data = new Intent();
                        data.putExtra("sc",school);
                        data.putExtra("de",department);
                        data.putExtra("pr",professional);
                        // The caller receives the names, not the ids, under sc, de and pr with
                        // result code 3.
                        setResult(3,data);
                        finish();
                    } else {
                        Toast.makeText(SchoolClass.this, jsonObject.getString("em"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply without ec lands here, so the user sees neither a message nor a
                    // closed screen.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SchoolClass.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);
    }
}
