/*
 * Maps a position flag from Constants to the fragment shown for it. createFragment first looks the
 * position up in the static SparseArray and, only on a miss, switches over the flags to construct
 * the matching fragment. A position that matches none of the cases and is absent from the array
 * yields null, so callers must handle a null result.
 */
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
import com.dormeza.zhizhi.utils.Constants;

/**
 * FragmentFactory
 */
public class FragmentFactory {
    /**
     * Keyed by position flag and shared by all callers, because it is static.
     */
    private static SparseArray<BaseFrament> fragments = new SparseArray<BaseFrament>();

    public static BaseFrament createFragment(int position) {
        BaseFrament fragment = fragments.get(position);
        if (fragment == null) {
            // Case labels must be compile-time constants, and no two flags in Constants may share
            // a value or the switch will not compile.
            switch (position) {
                case Constants.IDEAS_FRAG_FLAG:
                    //创意
                    fragment = new IdeasFragment();
                    break;
                case Constants.WORK_FRAG_FLAG:
                    //工作
                    fragment = new WorkFragment();
                    break;
                case Constants.MOMENTS_FRAG_FLAG:
                    //朋友圈
                    fragment = new MomentsFragment();
                    break;
                case Constants.CHAT_FRAG_FLAG:
                    //聊天
                    fragment = new Fragment_LiaoTian();
                    break;
                case Constants.CONTACTS_FRAG_FLAG:
                    //通讯录
                    fragment = new ContactsFragment();
                    break;
                case Constants.MICRO_MOVIE_FRAG_FLAG:
                    //微电影
                    fragment = new Fragement_Weidianying();
                    break;
                case Constants.ORIGINAL_MUSIC_FRAG_FLAG:
                    //原创音乐
                    fragment = new Fragment_yuanchuangMusic();
                    break;
                case Constants.GARMENT_DESIGN_FRAG_FLAG:
                    //服装设计
                    fragment = new GarmentDesignFragment();
                    break;
                case Constants.FREEDOM_FRAG_FLAG:
                    fragment = new Fragment_ZiYouke();
                    break;
                case Constants.MOMENTS_SUB_FRAG_FLAG:
                    fragment = new Fragment_PengYou();
                    break;
                default:
                    break;
            }
        }
        // Returns the newly built fragment without storing it in the array, so a later call for
        // the same position constructs another instance.
        return fragment;
    }
}
