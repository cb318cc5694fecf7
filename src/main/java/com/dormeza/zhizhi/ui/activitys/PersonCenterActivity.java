/*
 * Builds the personal-centre menu: it shows the stored avatar and nickname, then routes each row
 * click to its own screen. The rl_update row is the logout path. It asks for confirmation, then
 * clears the "user" preferences, logs out of RongIM and resets static login fields in RongYunUtils
 * and URLUtils. It also deletes three cached files from app storage and broadcasts an "exists"
 * action before closing.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.RongYunUtils;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.URLUtils;

import java.io.File;

import io.rong.imkit.RongIM;

public class PersonCenterActivity extends ActionBarActivity implements View.OnClickListener{
    private RelativeLayout rl_xinxi;
    private RelativeLayout rl_mychuangyi;
    private RelativeLayout rl_pengyouquan;
    private RelativeLayout rl_about;
    private RelativeLayout rl_update;
    private RelativeLayout rl_comment;
    private SharedPreferences sp;
    private CircleImageView iv_touxiang;
    private TextView tv_name;
    private DisplayImageOptions options;
    private ImageLoader imageLoader=ImageLoader.getInstance();

    private ImageView iv_houtui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_center);
        // Cache the avatar both on disk and in memory so that later visits can skip the network.
        options=new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
        initView();
    }

    private void initView() {
        rl_xinxi =(RelativeLayout)findViewById(R.id.rl_xinxi);
        rl_xinxi.setOnClickListener(this);
        rl_mychuangyi =(RelativeLayout)findViewById(R.id.rl_mychuangyi);
        rl_mychuangyi.setOnClickListener(this);
        rl_pengyouquan =(RelativeLayout)findViewById(R.id.rl_pengyouquan);
        rl_pengyouquan.setOnClickListener(this);
        rl_about =(RelativeLayout)findViewById(R.id.rl_about);
        rl_about.setOnClickListener(this);
        rl_update =(RelativeLayout)findViewById(R.id.rl_update);
        rl_update.setOnClickListener(this);
        rl_comment =(RelativeLayout)findViewById(R.id.rl_comment);
        rl_comment.setOnClickListener(this);
        iv_touxiang =(CircleImageView)findViewById(R.id.iv_touxiang);
        sp=getSharedPreferences("user", MODE_PRIVATE);

        // The avatar loads only when a non-empty path is stored; otherwise the layout's own image
        // stays.
        String path =new SPUtils(this).takeUserAvatar();
        if (path!=null&&!"".equals(path)){
            imageLoader.displayImage(path,iv_touxiang,options);
        }
        tv_name =(TextView)findViewById(R.id.tv_name);
        // With no stored nickname, the name label is left blank.
        String nickname=sp.getString("nickname", "");
        tv_name.setText(nickname);

        iv_houtui =(ImageView)findViewById(R.id.iv_houtui);
        iv_houtui.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.iv_houtui:

                finish();
                break;
            case R.id.rl_xinxi:
                startActivity(new Intent(PersonCenterActivity.this, PersonalInfomationActivity.class));
                break;
            case R.id.rl_mychuangyi:
                Intent intent=new Intent(PersonCenterActivity.this,MyChuangYi.class);
                startActivity(intent);
                break;
            case R.id.rl_pengyouquan:
                // No "mid" extra is passed, so OtherDongtai shows the signed-in user's own posts
                // (its type 6 branch).
                Intent intent2=new Intent(PersonCenterActivity.this,OtherDongtai.class);
                startActivity(intent2);
                break;
            case R.id.rl_about:
                Intent intent3=new Intent(PersonCenterActivity.this,AboutUs.class);
                startActivity(intent3);
                break;
            case R.id.rl_comment:
                startActivity(new Intent(PersonCenterActivity.this, MyCommentActivity.class));
                break;
            // This row is the logout entry; both choices run through the dialog built here.
            case R.id.rl_update:
                AlertDialog.Builder builder=new AlertDialog.Builder(PersonCenterActivity.this);
                builder.setTitle("退出登陆");
                builder.setMessage("确定退出登录？");
                // The cancel button only logs whether the three cache files exist at a fixed
                // absolute path; nothing is changed.
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file=new File("/data/data/com.dormeza.zhizhi/files/pengyou.txt");
                        Log.i("file","是否存在"+file.exists());
                        File file2=new File("/data/data/com.dormeza.zhizhi/files/xuexiao.txt");
                        Log.i("file","是否存在"+file2.exists());
                        File file3=new File("/data/data/com.dormeza.zhizhi/files/tongxunlu.txt");
                        Log.i("file","是否存在"+file3.exists());
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp=getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor=sp.edit();
                        // Clearing removes every key in "user", including the nickname and session
                        // read by this and other screens. commit writes synchronously before the
                        // next steps run.
                        editor.clear();
                        editor.commit();
                        //断开融云，清掉 token 和登录状态，下个账号重新连接
                        RongIM.getInstance().logout();
                        RongYunUtils.Token = null;
                        URLUtils.Login = false;
                        URLUtils.plum_session_api = null;
                        // The three cached lists are deleted from the app's files directory; a
                        // missing file is simply skipped.
                        File file=new File(getFilesDir(),"pengyou.txt");
                        if(file.exists()){
                            file.delete();
                        }
                        File file2=new File(getFilesDir(),"xuexiao.txt");
                        if(file2.exists()){
                            file2.delete();
                        }
                        File file3=new File(getFilesDir(),"tongxunlu.txt");
                        if(file3.exists()){
                            file3.delete();
                        }
                        finish();
                        Toast.makeText(PersonCenterActivity.this,"退出登录",Toast.LENGTH_SHORT).show();

                        // Sent after finish to whatever receivers listen for the "exists" action.
                        Intent intent=new Intent();
                        intent.setAction("exists");
                        sendBroadcast(intent);
                    }
                });
                builder.show();
                break;

            default:break;
        }

    }
}
