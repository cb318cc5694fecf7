package com.dormeza.zhizhi.factorys;

import android.util.SparseArray;

import com.dormeza.zhizhi.ui.fragment2.Fragement_Weidianying;
import com.dormeza.zhizhi.ui.fragment2.Fragment_LiaoTian;
import com.dormeza.zhizhi.ui.fragment2.Fragment_PengYou;
import com.dormeza.zhizhi.ui.fragment2.Fragment_ZiYouke;
import com.dormeza.zhizhi.ui.fragment2.Fragment_yuanchuangMusic;
import com.dormeza.zhizhi.ui.fragments.BaseFrament;
import com.dormeza.zhizhi.ui.fragments.ContactsFragment;
import com.dormeza.zhizhi.ui.fragments.GarmentDesignFragment;
import com.dormeza.zhizhi.ui.fragments.IdeasFragment;
import com.dormeza.zhizhi.ui.fragments.MomentsFragment;
import com.dormeza.zhizhi.ui.fragments.WorkFragment;

/**
 * FragmentFactory
 */
public class FragmentFactory {
    private static SparseArray<BaseFrament> fragmentss = new SparseArray<BaseFrament>();

    public static BaseFrament createFragment(int position) {
        BaseFrament fragment = fragmentss.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    //创意
                    fragment = new IdeasFragment();
                    break;
                case 1:
                    //工作
                    fragment = new WorkFragment();
                    break;
                case 2:
                    //朋友圈
                    fragment = new MomentsFragment();
                    break;
                case 3:
                    //聊天
                    fragment = new Fragment_LiaoTian();
                    break;
                case 4:
                    //通讯录
                    fragment = new ContactsFragment();
                    break;
                case 5:
                    //微电影
                    fragment = new Fragement_Weidianying();
                    break;
                case 6:
                    //原创音乐
                    fragment = new Fragment_yuanchuangMusic();
                    break;
                case 7:
                    //服装设计
                    fragment = new GarmentDesignFragment();
                    break;
                case 8:
                    fragment = new Fragment_ZiYouke();
                    break;
                case 9:
                    fragment = new Fragment_PengYou();
                    break;
                default:
                    break;
            }
        }
        return fragment;
    }
}
