/*
 * Hosts a three-page ViewPager of child fragments, with three text tabs that jump to pages, an
 * underline view that slides beneath the tabs as pages scroll, an avatar that opens either the
 * person center or the login screen, and an icon that opens the posting screen. The screen width
 * is read once during view creation and shared by the initial underline sizing and the scroll
 * listener, so both use the same slot size of (width − 90 dip) / 3.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.MyViewpagerAdapter;
import com.dormeza.zhizhi.bean.SchoolBean;
import com.dormeza.zhizhi.ui.activitys.FaTieActivity2;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.Tools;

import java.util.ArrayList;

public class Fragment_Moment extends Fragment {
	private View view1;
	private RequestQueue rq;
	private ArrayList<SchoolBean> sList;
	private Spinner spinner_school;
	private ArrayList<String> nList;
	private ViewPager vp;
	private ArrayList<Fragment> mList;
	private ImageView iv_icon;
	private TextView tv_zhiyou, tv_pengyou, tv_xuexiao;
	private MyViewpagerAdapter mAdapter;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CircleImageView iv_icon2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_moment, null);
		vp = (ViewPager) view.findViewById(R.id.viewpager);
		sList = new ArrayList<SchoolBean>();
		nList = new ArrayList<String>();
		rq = Volley.newRequestQueue(getActivity());
		iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

		tv_zhiyou = (TextView) view.findViewById(R.id.tv_zhiyou);
		tv_pengyou = (TextView) view.findViewById(R.id.tv_pengyou);
		tv_xuexiao = (TextView) view.findViewById(R.id.tv_xuexiao);

		iv_icon2 = (CircleImageView) view.findViewById(R.id.iv_icon2);
		// The stored avatar URL is loaded only when it is non-empty; otherwise iv_icon2 keeps
		// whatever image the layout gives it.
		SharedPreferences sp = getActivity().getSharedPreferences("user",
				Context.MODE_APPEND);
		String icon = sp.getString("icon", "");
		if (!icon.equals("")) {
			imageLoader.displayImage(icon, iv_icon2);
		}
		// Page indices used by these tab listeners follow the order fragments are added to mList
		// below: 0 is Fragment_PengYou and 1 is Fragment_ZhiYou.
		tv_zhiyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1);
			}
		});
		tv_pengyou.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vp.setCurrentItem(0);
			}
		});
		tv_xuexiao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vp.setCurrentItem(3);
			}
		});
		iv_icon2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String loginId = new SPUtils(getActivity()).takeId();
				// "".equals runs first, so a null id cannot throw there; both an empty and a null
				// id send the user to the login screen instead of the person center.
				if (!"".equals(loginId) && loginId != null) {
					startActivity(new Intent(getActivity(),
							PersonCenterActivity.class));
				} else {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivity(intent);

				}

			}
		});
		iv_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FaTieActivity2.class));
			}
		});

		view1 = view.findViewById(R.id.view_moment);
		mList = new ArrayList<Fragment>();
		mList.add(new Fragment_PengYou());
		mList.add(new Fragment_ZhiYou());
		mList.add(new Fragment_XueXiao());
		// The child fragment manager ties the pages' lifecycles to this fragment rather than to
		// the hosting activity.
		FragmentManager fm = getChildFragmentManager();
		mAdapter = new MyViewpagerAdapter(fm, getActivity(), mList);

		WindowManager manager = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		int width = manager.getDefaultDisplay().getWidth();
		// The cast requires view_moment to sit inside a LinearLayout; any other parent layout
		// makes it throw ClassCastException.
		LayoutParams layoutParams = (LayoutParams) view1.getLayoutParams();
		int sMargin = Tools.dip2px(getActivity(), 10 * 9);
		// Example: with a width of 1080 px and sMargin of 270 px, each tab slot and the underline
		// are (1080 − 270) / 3 = 270 px wide.
		layoutParams.width = (width - sMargin) / 3;
		view1.setLayoutParams(layoutParams);

		vp.setAdapter(mAdapter);

		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				LayoutParams layoutParams = (LayoutParams) view1
						.getLayoutParams();
				// move the indicator along with the page scroll
				int fMargin = Tools.dip2px(getActivity(), 15 * 3);
				int sMargin = Tools.dip2px(getActivity(), 10 * 9);
				// The left margin is the fractional page position times one slot width plus
				// fMargin; e.g. position 1, offset 0.5, a 270 px slot and an fMargin of 135 px
				// give 1.5 × 270 + 135 = 540 px, so the underline glides between tabs instead of
				// jumping.
				layoutParams
						.setMargins((int) ((position + positionOffset)
								* (width - sMargin) / 3)
								+ fMargin, 0, 0, 0);
				view1.setLayoutParams(layoutParams);

			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return view;
	}
}
