/*
 * Integer flags naming content pages; the pager fragments pass them to FragmentFactory to build
 * their child pages.
 */
package com.dormeza.zhizhi.utils;

/**
 * 内容区的常量
 */
public class Constants {
      public static final int IDEAS_FRAG_FLAG=0;//想法
      public static final int WORK_FRAG_FLAG=1;//校招
      public static final int MOMENTS_FRAG_FLAG=2;//朋友圈
      /**
       * All ten flags are distinct and together cover 0 to 9; this one takes 9 though it is listed
       * fourth.
       */
      public static final int MOMENTS_SUB_FRAG_FLAG=9;//朋友圈子fragment
      public static final int CHAT_FRAG_FLAG=3;//聊天
      public static final int CONTACTS_FRAG_FLAG=4;//联系人
      public static final int MICRO_MOVIE_FRAG_FLAG=5;//微电影
      public static final int ORIGINAL_MUSIC_FRAG_FLAG=6;//原创音乐
      public static final int GARMENT_DESIGN_FRAG_FLAG=7;//服装设计
      public static final int FREEDOM_FRAG_FLAG=8;//自由客

}
