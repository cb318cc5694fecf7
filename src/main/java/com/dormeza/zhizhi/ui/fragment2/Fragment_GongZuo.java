/*
 * Work tab that holds a ViewPager with three child lists, where page index 0, 1 and 2 matches the
 * three text labels. Tapping a label selects its page, and an indicator view slides under the
 * labels as the pager scrolls. The indicator's width is one third of the screen width minus a 45dp
 * margin, and its left margin follows the fractional scroll position. Tapping the avatar opens the
 * login screen or the personal center, depending on the stored user id.
 */
package com.dormeza.zhizhi.ui.fragment2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.MyViewpagerAdapter;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.PersonCenterActivity;
import com.dormeza.zhizhi.ui.view.CircleImageView;
import com.dormeza.zhizhi.utils.SPUtils;
import com.dormeza.zhizhi.utils.Tools;

import java.util.ArrayList;

/**
 *
 * 首页点击的 工作 界面
 */
public class Fragment_GongZuo extends Fragment implements View.OnClickListener {


    private ViewPager vp;
    //子Fragment容器
    private ArrayList<Fragment> mList;
    private MyViewpagerAdapter mAdapter;

    private TextView tv_ziyouke,tv_jianzhi,tv_quanzhi;
    /**
     * Indicator bar whose width and left margin are set in code, never taken from the layout.
     */
    private View view1;
    private ProgressDialog dialog;
    private CircleImageView iv_icon;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_gongzuo, null);
        vp = (ViewPager) view.findViewById(R.id.viewpager);
        iv_icon = (CircleImageView) view.findViewById(R.id.iv_icon);
        String icon = getActivity().getSharedPreferences("user",Context.MODE_PRIVATE).getString("icon","");
        // An empty stored URL leaves the avatar's layout image in place.
        if (!icon.equals("")) {
            imageLoader.displayImage(icon, iv_icon);
        }
        tv_ziyouke = (TextView) view.findViewById(R.id.tv_ziyouke);
        tv_ziyouke.setOnClickListener(this);
        tv_jianzhi = (TextView) view.findViewById(R.id.tv_jianzhi);
        tv_jianzhi.setOnClickListener(this);
        tv_quanzhi = (TextView) view.findViewById(R.id.tv_quanzhi);
        tv_quanzhi.setOnClickListener(this);
        iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String loginId = new SPUtils(getActivity()).takeId();
                // A null or empty stored id counts as logged out.
                if ("".equals(loginId) || loginId == null) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), PersonCenterActivity.class));
                }
            }
        });
        view1 = view.findViewById(R.id.view_moment);
        mList = new ArrayList<Fragment>();
        // This add order fixes the page indices that onClick selects.
        mList.add(new Fragment_ZiYouke());
        mList.add(new Fragment_JianZhi());
        mList.add(new Fragment_QuanZhi());
        FragmentManager fm = getChildFragmentManager();
        mAdapter = new MyViewpagerAdapter(fm,getActivity(), mList);
        WindowManager manager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        final int width = manager.getDefaultDisplay().getWidth();
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view1.getLayoutParams();
        // The width left after the 45dp margin is split into three slots. With a 1080px screen and
        // a 135px margin, each slot is (1080-135)/3 = 315px.
        int sMargin = Tools.dip2px(getActivity(),45);
        layoutParams.width = (width-sMargin)/3;
        view1.setLayoutParams(layoutParams);
        vp.setAdapter(mAdapter);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view1.getLayoutParams();
                int fMargin = Tools.dip2px(getActivity(),45);
                int sMargin = Tools.dip2px(getActivity(),45);
                // position+positionOffset is the fractional page being shown. The left margin is
                // that value times the slot width, plus fMargin. Example: position 1, offset 0.5,
                // width 1080 and margin 135 give (int)(1.5*945/3) = 472, plus 135 = 607px.
                layoutParams.setMargins((int) ((position+positionOffset)*(width - sMargin)/3) + fMargin,0,0,0);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_ziyouke:
                // Indices 0 to 2 follow the order of mList.
                vp.setCurrentItem(0);
                break;
            case R.id.tv_jianzhi:
                vp.setCurrentItem(1);
                break;
            case R.id.tv_quanzhi:
                vp.setCurrentItem(2);
                break;
        }
    }
}
