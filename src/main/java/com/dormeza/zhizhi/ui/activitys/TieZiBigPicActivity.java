/*
 * Pages through a list of image addresses full-screen, one GestureImageView per page, with a
 * "current/total" counter. The page listener and the first call after setCurrentItem both go
 * through showIndex, and a tap on any image closes the screen.
 */
package com.dormeza.zhizhi.ui.activitys;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.view.GestureImageView;

import java.util.ArrayList;

/**
 * 看大图：Bundle 里的 piclist 一张一页，可选的 position 是先显示的那张
 */
public class TieZiBigPicActivity extends BaseActivity {
	private ViewPager vp;
	private TextView tv_index;
	private ArrayList<String> picList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiezi_bigpic);
		Bundle bundle = getIntent().getExtras();
		// No extras or no "piclist" gives an empty list, so the adapter and the counter never see
		// null.
		picList = bundle == null ? null : bundle.getStringArrayList("piclist");
		if (picList == null) {
			picList = new ArrayList<String>();
		}
		int position = bundle == null ? 0 : bundle.getInt("position", 0);
		vp = (ViewPager) findViewById(R.id.vp_bigpic);
		tv_index = (TextView) findViewById(R.id.tv_index);
		vp.setAdapter(new BigPicAdapter());
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		vp.setCurrentItem(position);
		// Reads getCurrentItem because ViewPager clamps the requested position to the pages that
		// exist; for position 2 in a list of 5 the counter reads "3/5".
		showIndex(vp.getCurrentItem());
	}

	private void showIndex(int position) {
		tv_index.setText((position + 1) + "/" + picList.size());
	}

	class BigPicAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GestureImageView iv = new GestureImageView(TieZiBigPicActivity.this);
			ImageLoader.getInstance().displayImage(picList.get(position), iv);
			//点一下图片就关闭
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The view is added to the container and returned as the page key, which
			// isViewFromObject compares by identity and destroyItem removes.
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
