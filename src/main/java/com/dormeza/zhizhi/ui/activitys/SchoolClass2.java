/*
 * Lets the user edit the school, department, major and year on their profile, then sends the
 * changes to the server. A single WheelView inside rl_selector serves all four fields. Each field
 * tap fills the wheel, either from a request or from a generated list of years. It sets station to
 * the field being filled and keeps the wheel's current choice in pickName and pickId. Only tv_ok
 * copies that pending choice into the field and its id, and department and major lists are fetched
 * with the confirmed parent id as fid. save sends the ids and year, and on success returns the
 * names with result code 3 and closes.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.view.WheelView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolClass2 extends BaseActivity implements View.OnClickListener {

    private TextView tv_school;
    private TextView tv_depart;
    private TextView tv_pro;
    private TextView tv_year;
    private RelativeLayout rl_selector;
    private WheelView wv;
    private TextView tv_ok;
    private TextView tv_cancel;
    private RequestQueue rq;
    private ImageView iv_houtui;
    /**
     * Which field the open wheel is filling: 0 school, 1 department, 2 major, and -1 before any
     * list is opened. getYear leaves it as it is but clears pickId, so tv_ok then does nothing.
     */
    private int station = -1;
    private boolean finish = true;
    /**
     * Each level keeps three lists filled in the same loop: names shown on the wheel, the raw JSON
     * objects and the id strings. Index i in one list matches index i in the other two.
     */
    private ArrayList schoolList;
    private ArrayList departList;
    private ArrayList proList;
     ArrayList schoolList2;
     ArrayList departList2;
     ArrayList proList2;
     ArrayList schoolList3;
     ArrayList departList3;
     ArrayList proList3;
    /**
     * Names put into the result Intent. school stays null until a school is confirmed on tv_ok,
     * which save uses to fall back to tv_school's text.
     */
    String school;
    String department;
    String professional;
    /**
     * Year sent to the server and returned. It starts from the Intent and is rewritten by getYear
     * as soon as the year wheel opens and on every scroll.
     */
    private String MyYear;
    private String sch;
    private String dep;
    private String pro;
    /**
     * Ids passed in by the caller. They are not reassigned after initView, and getDepart and
     * getPro compare against them.
     */
    private String schoolId;
    /**
     * These hold the currently confirmed ids, not wheel indexes, and save sends them. tv_ok
     * changes them, and a school change empties the department and major ones.
     */
    public String schoolPostion ;
    public String departPosition ;
    public String professionalPosition ;
    private String departmentId;
    private String proId;
    //滚轮上停着、还没按确定的名称和 id
    private String pickName;
    private String pickId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school2);
        // One Volley queue serves every request on this screen. Volley delivers callbacks on the
        // main thread, so the handlers update views directly.
        rq = Volley.newRequestQueue(this);
        initView();
    }

    private void initView() {
        tv_school = (TextView) findViewById(R.id.tv_school);
        tv_school.setOnClickListener(this);
        tv_depart = (TextView) findViewById(R.id.tv_depart);
        tv_depart.setOnClickListener(this);
        tv_pro = (TextView) findViewById(R.id.tv_pro);
        tv_pro.setOnClickListener(this);
        tv_year = (TextView) findViewById(R.id.tv_year);
        tv_year.setOnClickListener(this);
        rl_selector = (RelativeLayout) findViewById(R.id.rl_selector);
        wv = (WheelView) findViewById(R.id.wv);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        iv_houtui = (ImageView) findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(this);

        // The lists are created before any request so the response handlers can clear and fill
        // them.
        schoolList3 = new ArrayList<String>();
        departList3 = new ArrayList<String>();
        proList3 = new ArrayList<String>();

        schoolList2 = new ArrayList<JSONObject>();
        departList2 = new ArrayList<JSONObject>();
        proList2 = new ArrayList<JSONObject>();
        schoolList = new ArrayList<String>();
        departList = new ArrayList<String>();
        proList = new ArrayList<String>();
        // Starting values come from the caller's extras: display names for the four text views,
        // and ids for school, department and major. school itself is not set here, unlike
        // department and professional.
        Intent intent = getIntent();
        String sch2 = intent.getStringExtra("sch");
        String dep2 = intent.getStringExtra("dep");
        String pro2 = intent.getStringExtra("pro");
        String year2 = intent.getStringExtra("year");
         schoolId = intent.getStringExtra("schoolid");
        // The confirmed ids begin as the caller's ids, so saving without changes sends the same
        // values back.
        schoolPostion = schoolId;
        departmentId = intent.getStringExtra("depid");
        departPosition = departmentId;
        proId = intent.getStringExtra("proid");
        professionalPosition = proId;
        tv_school.setText(sch2);
        tv_depart.setText(dep2);
        tv_pro.setText(pro2);
        tv_year.setText(year2);
        department = dep2;
        professional = pro2;
        MyYear = year2;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_houtui:
                finish();
                break;
            case R.id.tv_school:
                // The panel opens before the response arrives, so the wheel still shows the
                // previous list for a moment. The getter clears pickId, so tv_ok ignores that old
                // list until the new one is loaded.
                rl_selector.setVisibility(View.VISIBLE);
                getSchool();
                break;
            case R.id.tv_depart:
                rl_selector.setVisibility(View.VISIBLE);
                getDepart();
                break;
            case R.id.tv_pro:
                rl_selector.setVisibility(View.VISIBLE);
                getPro();
                break;
            case R.id.tv_year:
                rl_selector.setVisibility(View.VISIBLE);
                getYear();
                break;
            case R.id.tv_cancel:
                rl_selector.setVisibility(View.GONE);
                break;
            case R.id.tv_ok:
                rl_selector.setVisibility(View.GONE);
                //按确定才记下滚轮上的选择（列表还没到或为空时没有可选的）
                if (pickId == null) break;
                // station decides which field receives the pending choice. Years have no case
                // because the year wheel writes tv_year directly.
                switch (station) {
                    case 0:
                        //换了学校：原来的院系、专业不属于新学校，要重选
                        if (!pickId.equals(schoolPostion)) {
                            // For example, moving from school id 5 to 8 blanks both lower fields
                            // and their ids, so save sends empty depart and prof values unless
                            // they are picked again.
                            department = "";
                            departPosition = "";
                            professional = "";
                            professionalPosition = "";
                            tv_depart.setText(department);
                            tv_pro.setText(professional);
                        }
                        school = pickName;
                        schoolPostion = pickId;
                        tv_school.setText(school);
                        break;
                    case 1:
                        department = pickName;
                        departPosition = pickId;
                        tv_depart.setText(department);
                        break;
                    case 2:
                        professional = pickName;
                        professionalPosition = pickId;
                        tv_pro.setText(professional);
                        break;
                }
                break;
        }
    }

    /**
     * Loads the full school list (type=1, fid=0) and preselects the entry whose name matches
     * tv_school.
     */
    private void getSchool() {
        String url = "http://api.campus.example/api.php?map=api_user_get_school&type=1&fid=0";
        Log.i("xuexiao", url);

        // Marks the wheel as the school list and drops any pending choice left from an earlier
        // list.
        station = 0;
        pickId = null;
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String json = jsonObject.toString();
                Log.i("getdata", json);
                try {
                    JSONObject jb = new JSONObject(json);
                    Log.i("getdata", jb.toString());
                    JSONArray ja = jb.getJSONArray("data");
                    // The three lists are cleared together so their indexes stay aligned on each
                    // reload.
                    if (schoolList != null) {
                        schoolList.clear();
                    }
                    if (schoolList2 != null) {
                        schoolList2.clear();
                    }
                    if (schoolList3 != null) {
                        schoolList3.clear();
                    }

                    for (int i = 0; i < ja.length(); i++) {


                        JSONObject tempJb = ja.getJSONObject(i);
                        String name = tempJb.getString("name");
                       String id = tempJb.getString("id");
                        schoolList.add(name);
                        schoolList2.add(tempJb);
                        schoolList3.add(id);


                    }
                    wv.setOffset(1);
                    wv.setItems(schoolList);
                    // Position 1 is the default when tv_school's text is not in the list;
                    // otherwise the matching index is used. For example, names [A, B, C] with
                    // tv_school showing C give position 2.
                    int position =1;
                    if(schoolList.contains(tv_school.getText().toString()))
                    {
                        position = schoolList.indexOf(tv_school.getText().toString());
                    }
                    wv.setSeletion(position);
                    // The size check keeps get() in range. For example, a single-school list with
                    // the default position 1 leaves pickId null, so tv_ok ignores the wheel until
                    // it is scrolled.
                    if (schoolList.size() > position) {
                        pickName = (String) schoolList.get(position);
                        pickId = (String) schoolList3.get(position);
                    }
                    wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            Log.i("xuexiao", selectedIndex + "");
                            // The code subtracts one from selectedIndex to reach the list index,
                            // matching the offset of 1 set above. Index 1 maps to the first
                            // school, and indexes past the size are ignored.
                            if (selectedIndex > schoolList2.size()) return;
                            JSONObject jb = (JSONObject) schoolList2.get(selectedIndex - 1);
                            try {
                                String idd = jb.getString("id");
                                pickId = idd;
                                pickName = item;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SchoolClass2.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);
    }

    /**
     * Loads the departments of the confirmed school (type=2).
     */
    private void getDepart() {
        String url = "http://api.campus.example/api.php?map=api_user_get_school&type=2&fid=";
        // The first branch runs only when schoolId equals schoolPostion, so either way fid is
        // schoolPostion's value. After a school change on tv_ok, that is the new school's id.
        if(schoolId.equals(schoolPostion))
        {
            url += schoolId;
        }else
        {
            url += schoolPostion;
        }


        Log.i("yuanxi", url);
        // Marks the wheel as the department list and clears any pending choice until the response
        // fills one.
        station = 1;
        pickId = null;
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String json = jsonObject.toString();
                Log.i("getdata", json);
                try {
                    JSONObject jb = new JSONObject(json);
                    JSONArray ja = jb.getJSONArray("data");

                    if (departList != null) {
                        departList.clear();
                    }
                    if (departList2 != null) {
                        departList2.clear();
                    }
                    if (departList3 != null) {
                        departList3.clear();
                    }
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject tempJb = ja.getJSONObject(i);
                        String name = tempJb.getString("name");

                        String id = tempJb.getString("id");
                        departList.add(name);
                        departList2.add(tempJb);
                        departList3.add(id);
                    }
                    wv.setOffset(1);
                    wv.setItems(departList);
                    // Unlike the school list, the department wheel starts at index 0 and that
                    // entry becomes the pending choice. An empty list leaves pickId null, so tv_ok
                    // changes nothing.
                    wv.setSeletion(0);
                    for (int i = 0; i < departList.size(); i++) {
                        Log.i("depart", (String) departList.get(i));
                    }
                    if (departList.size() > 0) {
                        pickName = (String) departList.get(0);
                        pickId = (String) departList3.get(0);
                    }
                    wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            Log.i("yuanxi", selectedIndex + "");
                            if (selectedIndex > departList2.size()) return;
                            // selectedIndex - 1 indexes departList2, whose JSON object supplies
                            // the id for the pending choice.
                            JSONObject jb = (JSONObject) departList2.get(selectedIndex - 1);
                            pickName = item;
                            try {
                                String idd = jb.getString("id");
                                pickId = idd;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SchoolClass2.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);
    }

    /**
     * Loads the majors of the confirmed department (type=3).
     */
    private void getPro() {
        String url = "http://api.campus.example/api.php?map=api_user_get_school&type=3&fid=";
        // Either branch appends departPosition's value. After a school change it is empty, so fid
        // is sent empty until a department is confirmed.
        if(departmentId.equals(departPosition))
        {
            url += departmentId;
        }else
        {
            url += departPosition;
        }

        station = 2;
        pickId = null;
        Log.i("zhuanye", url);
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String json = jsonObject.toString();
                Log.i("getdata", json);
                try {
                    JSONObject jb = new JSONObject(json);
                    JSONArray ja = jb.getJSONArray("data");
                    if (proList != null) {
                        proList.clear();
                    }
                    if (proList2 != null) {
                        proList2.clear();
                    }
                    if (proList3 != null) {
                        proList3.clear();
                    }
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject tempJb = ja.getJSONObject(i);
                        String name = tempJb.getString("name");
                        String id = tempJb.getString("id");
                        proList.add(name);
                        proList2.add(tempJb);
                        proList3.add(id);
                    }
                    wv.setOffset(1);
                    wv.setItems(proList);
                    // As with departments, the first major is preselected and becomes the pending
                    // choice when the list is not empty.
                    wv.setSeletion(0);
                    if (proList.size() > 0) {
                        pickName = (String) proList.get(0);
                        pickId = (String) proList3.get(0);
                    }
                    wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                        @Override
                        public void onSelected(int selectedIndex, String item) {
                            Log.i("zhuanye", selectedIndex + "");
                            if (selectedIndex > proList2.size()) return;
                            // selectedIndex - 1 indexes proList2, matching the wheel's offset of
                            // 1.
                            JSONObject jb = (JSONObject) proList2.get(selectedIndex - 1);
                            pickName = item;
                            try {
                                String idd = jb.getString("id");
                                pickId = idd;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SchoolClass2.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);

    }

    /**
     * Builds year strings from 1990 up to 2049 and opens the wheel on the year shown in tv_year.
     */
    public void getYear() {
        final ArrayList mYears = new ArrayList<String>();
        for (int i = 1990; i < 2050; i++) {
            mYears.add(i + "");
        }
        pickId = null; //年份滚动时就写进 tv_year，确定键不用再记
        // tv_year must hold a whole number. position is its distance from 1990, so 2015 gives 25,
        // which mYears.get turns back into "2015".
        int year = Integer.valueOf(tv_year.getText().toString());
        int position = year- 1990;
        wv.setOffset(1);
        wv.setSeletion(position);
        wv.setItems(mYears);
        // MyYear takes the shown year at once, so opening the year wheel already counts as
        // choosing it.
        MyYear = mYears.get(position) + "";
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                super.onSelected(selectedIndex, item);
                Log.e("tag", selectedIndex + "");
                Log.e("tag", item);
                // Each scroll writes straight into MyYear and tv_year, so tv_cancel does not undo
                // a year change.
                MyYear = mYears.get(selectedIndex - 1) + "";
                tv_year.setText(MyYear);
            }
        });
    }

    /**
     * Sends the confirmed ids, the year and the stored session token in one request, then hands
     * the names back to the caller.
     */
    public void save(View view) {
        SPUtils s = new SPUtils(this);
        String plum_session_api = s.takeUserSession();
        String url = "http://api.campus.example/api.php?map=api_member_modify" +
                "&plum_session_api=" + plum_session_api +
                "&school=" + schoolPostion +
                "&depart=" + departPosition +
                "&prof=" + professionalPosition +
                "&year=" + MyYear;
        // the session token is masked before logging
        Log.i("school", url.replace("plum_session_api=" + plum_session_api, "plum_session_api=***"));
        final Intent data = new Intent();
        // school is null or empty until a school is confirmed here, so the name on screen is
        // returned instead.
        if(school!=null&&!"".equals(school)) {
            data.putExtra("sc", school);
        }else
            data.putExtra("sc", tv_school.getText().toString());
        // The result Intent is filled before the request is sent, with the values as they are when
        // save is tapped.
        data.putExtra("de", department);
        data.putExtra("pr", professional);
        data.putExtra("year", MyYear);
        JsonObjectRequest jr = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                //后台没有保存：提示原因，留在本页
                if (jsonObject.optInt("ec") != 200) {
                    Toast.makeText(SchoolClass2.this, jsonObject.optString("em"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The school name is stored through SPUtils only when a school was confirmed on
                // this screen.
                if(school!=null&&!"".equals(school))
                {
                    SPUtils s = new SPUtils(SchoolClass2.this);
                    s.saveSchool(school);
                    Log.i("savexuexiao",school);
                }
                Log.i("school",jsonObject.toString());
                // The caller receives result code 3 with the sc, de, pr and year extras.
                setResult(3, data);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SchoolClass2.this, getString(R.string.netError), Toast.LENGTH_SHORT).show();
            }
        });
        rq.add(jr);
    }
}
