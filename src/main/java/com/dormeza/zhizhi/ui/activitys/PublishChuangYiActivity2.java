/*
 * Hosts three publish pages in one container and switches between them by tag. onCreate clears the
 * shared picture lists only on a fresh start and shows page 0. Each tab tap calls showPage, which
 * creates a page the first time and afterwards only shows or hides it, so typed text and picked
 * files survive switching.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.MyApplication;
import com.dormeza.zhizhi.ui.fragment2.Fragment_music_public;
import com.dormeza.zhizhi.ui.fragment2.Fragment_pic_public;
import com.dormeza.zhizhi.ui.fragment2.Fragment_vedio_public;

/**
 * 发布创意：图文、原创音乐、微电影三页，点上面的标签切换
 * 各页发布成功后自己关闭本界面；上传凭证和登录信息由创意页在打开前放进 URLUtils
 */
public class PublishChuangYiActivity2 extends FragmentActivity implements View.OnClickListener {
	/**
	 * The index order here must match the tabs array and newPage: 0 picture, 1 music, 2 video.
	 */
	private static final String[] TAGS = {"picture", "music", "vedio"};
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_chuangyi);
		// On recreation the saved state is non-null, so the lists are kept along with the
		// fragments that the FragmentManager restores under these tags.
		if (savedInstanceState == null) {
			// 新的一次发布，清掉上次记下的图片
			MyApplication.getBmpPath().clear();
			MyApplication.getLinkBmpPath().clear();
		}
		tabs = new TextView[]{(TextView) findViewById(R.id.tv_tab_picture),
				(TextView) findViewById(R.id.tv_tab_music),
				(TextView) findViewById(R.id.tv_tab_vedio)};
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.tv_publish_back).setOnClickListener(this);
		showPage(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_picture:
			showPage(0);
			break;
		case R.id.tv_tab_music:
			showPage(1);
			break;
		case R.id.tv_tab_vedio:
			showPage(2);
			break;
		case R.id.tv_publish_back:
			finish();
			break;
		}
	}

	/**
	 * 显示第 index 页，第一次显示时才创建，其余页隐藏（保留已填的内容）
	 */
	private void showPage(int index) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			Fragment fragment = manager.findFragmentByTag(TAGS[i]);
			if (i == index) {
				if (fragment == null) {
					transaction.add(R.id.fl_publish, newPage(i), TAGS[i]);
				} else {
					transaction.show(fragment);
				}
			} else if (fragment != null) {
				transaction.hide(fragment);
			}
			// The chosen tab turns red_zhizhi and the other two dark gray; every tab's color is
			// set on each call.
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.red_zhizhi : android.R.color.darker_gray));
		}
		transaction.commit();
	}

	/**
	 * Any index other than 1 or 2 gets the picture page, which matches showPage(0).
	 */
	private Fragment newPage(int index) {
		switch (index) {
		case 1:
			return new Fragment_music_public();
		case 2:
			return new Fragment_vedio_public();
		default:
			return new Fragment_pic_public();
		}
	}
}
