/*
 * Shared base for tab pages that show three child fragments in a ViewPager under a three-label
 * header with a sliding underline. onCreateView inflates the layout, binds the views, lets the
 * subclass set labels in setView, registers a layout listener, asks the subclass to fill fragments
 * in initFragments, and only then builds the adapter, so subclasses must fill fragments there.
 * Once the header is measured, initTopLine sizes and places the underline and records the header
 * width and starting margin. onPageScrolled then moves the underline from those values and
 * currentIndex, which onPageSelected keeps current, and tapping the avatar opens login or the
 * profile screen depending on URLUtils.Login.
 */
package com.dormeza.zhizhi.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormeza.zhizhi.R;
import com.dormeza.zhizhi.adapters.IdeasVpAdapter;
import com.dormeza.zhizhi.ui.activitys.LoginActivity;
import com.dormeza.zhizhi.ui.activitys.PersonalInfomationActivity;
import com.dormeza.zhizhi.utils.URLUtils;

import java.util.List;

/**
 * 基类
 */
public  abstract  class BasePagerFragment extends BaseFrament implements View.OnClickListener,ViewPager.OnPageChangeListener{

    protected ImageView top_line;//顶部的导航线
    protected ImageView top_dot;//顶部的导航点
    /**
     * Stays 0 until initTopLine runs; onPageScrolled divides it by 3 to get one tab's slot width.
     */
    protected int top_ll_width=0;//记录顶部导航栏总长度
    protected LinearLayout top_ll;//顶部导航栏总的容器
    protected LinearLayout top_ll_first;//顶部第一个容器
    protected TextView top_tv_first,top_tv_second,top_tv_thrid;//顶部三个容器的文字
    protected IdeasVpAdapter mIdeasVpAdapter;//viewpager的适配器
    /**
     * Page the underline moves from; onPageScrolled picks its case from this and the scrolled
     * position.
     */
    protected int currentIndex=0;//当前页数
    /**
     * Set false by the first initTopLine so later layout passes leave the underline alone.
     */
    protected boolean isFirstInitTopLine=true;//指示线是否尚未初始化
    /**
     * Underline margin at page 0, added to every margin computed in onPageScrolled.
     */
    protected  int initLeftMargin;//初始化左边距
    protected ViewPager mViewPager;//viewpager
    /**
     * Filled by the subclass in initFragments and handed to the adapter; list order is page order.
     */
    protected List<BaseFrament> fragments;//存放fragment的集合
    private ViewTreeObserver vto;//观察者
    protected ImageView avatar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //0.填充布局
        View view=View.inflate(getActivity(), R.layout.frag_ideas, null);
        //1.初始化布局
        initView(view);
        //2.设置布局
        setView();
        //3.初始化viewTreeObserver
        initVto();
        //4.初始化fragment
        initFragments();
        //5.初始化适配器
        mIdeasVpAdapter=new IdeasVpAdapter(getChildFragmentManager(),fragments);
        // The adapter takes fragments, which initFragments must already have filled.
        mViewPager.setAdapter(mIdeasVpAdapter);
        //6.设置viewpager的监听
        mViewPager.setOnPageChangeListener(this);
        // Starts on the first page, matching currentIndex's initial 0 and the underline's initial
        // margin.
        mViewPager.setCurrentItem(0);

        return view;
    }
    private void initView(View view) {
        //初始化绑定id
        mViewPager= (ViewPager) view.findViewById(R.id.ideas_vp_container);
        top_line= (ImageView) view.findViewById(R.id.top_iv_line);
        top_dot= (ImageView) view.findViewById(R.id.top_dot);
        top_ll= (LinearLayout) view.findViewById(R.id.top_ll);
        top_ll_first= (LinearLayout) view.findViewById(R.id.top_ll_first);
        top_tv_first= (TextView) view.findViewById(R.id.top_tv_first);
        top_tv_second= (TextView) view.findViewById(R.id.top_tv_second);
        top_tv_thrid= (TextView) view.findViewById(R.id.top_tv_thrid);
        avatar= (ImageView) view.findViewById(R.id.avatar);
        avatar.setOnClickListener(this);
    }
    private void initVto() {
        //设置导航栏的变化线和指示线
        ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener=new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes keep calling this listener; the flag lets only the first one size
                // the underline, after the views have real measured widths.
                if(isFirstInitTopLine){
                    initTopLine();
                }
            }
        };
        // Measured widths are 0 before layout, so the underline is sized from this callback rather
        // than in onCreateView.
        vto = top_line.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
    //初始化顶部的指示线(viewtreeobserver)
    public void  initTopLine(){
        //指示线宽度为tv宽度加上容器内余下宽度的一半
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top_line.getLayoutParams();
        top_ll_width=top_ll.getMeasuredWidth();
        // Example: a 300px first slot holding 100px of text gives width 100 + (300-100)/2 = 200
        // and leftMargin (200/2)/2 = 50, which centres the 200px line in the slot.
        lp.width=top_tv_first.getMeasuredWidth()+(top_ll_first.getMeasuredWidth()-top_tv_first.getMeasuredWidth())/2;
        initLeftMargin=lp.leftMargin=(top_ll_first.getMeasuredWidth()-top_tv_first.getMeasuredWidth())/2/2;
        top_line.setLayoutParams(lp);
        // Shown only now, once it has its measured size.
        top_line.setVisibility(View.VISIBLE);
        isFirstInitTopLine=false;
    }
    //viewPager的回调接口
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //设置当前指示线改变动画
        if(currentIndex==0 && position==0){
            //当从第1页滑向第2页的时候
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top_line.getLayoutParams();
            // top_ll_width/3 is integer division. Example: header 900px, initLeftMargin 50,
            // halfway to page 2 (offset 0.5) gives 0*300 + 0.5*300 + 50 = 200. Index and position
            // pairs not listed here, such as after a jump across two pages, leave the margin
            // unchanged.
            lp.leftMargin=(int)(currentIndex*(top_ll_width/3)+positionOffset*(top_ll_width*1.0/3))+initLeftMargin;
            top_line.setLayoutParams(lp);
        }else if(currentIndex==1 && position==0){
            //当从第2页滑向第1页的时候
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top_line.getLayoutParams();
            // Moving back, positionOffset runs from near 1 toward 0, so with a 900px header the
            // line goes from 300 + 50 = 350 toward the first slot at 50.
            lp.leftMargin=(int)(currentIndex*(top_ll_width/3)-(1.0f-positionOffset)*(top_ll_width*1.0/3))+initLeftMargin;
            top_line.setLayoutParams(lp);
        }else if(currentIndex==1 && position==1){
            //当从第2页滑向第3页的时候
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top_line.getLayoutParams();
            // Example: offset 0.5 with a 900px header and margin 50 gives 1*300 + 150 + 50 = 500.
            lp.leftMargin=(int)(currentIndex*(top_ll_width/3)+positionOffset*(top_ll_width*1.0/3))+initLeftMargin;
            top_line.setLayoutParams(lp);
        }else if(currentIndex==2 && position==1) {
            //当从第3页滑向第2页的时候
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) top_line.getLayoutParams();
            // With currentIndex 2, offset running from near 1 down to 0 moves the line from 650
            // back toward 350 on a 900px header.
            lp.leftMargin=(int)(currentIndex*(top_ll_width/3)-(1.0f-positionOffset)*(top_ll_width*1.0/3))+initLeftMargin;
            top_line.setLayoutParams(lp);
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Sets which case onPageScrolled uses on the next swipe.
        currentIndex=position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 1.初始化fragments集合里面子fragment
     */
    protected abstract void initFragments();
    /**
     * Called before initFragments and before the adapter is set; subclasses set the header labels
     * and the dot here.
     */
    protected  abstract  void setView();

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //点击头像的时候
            case R.id.avatar:
                // Not logged in opens the login screen; logged in opens the profile screen.
                if(!URLUtils.Login){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    startActivity(new Intent(getActivity(), PersonalInfomationActivity.class));
                }
                break;
        }
    }
}
