/*
 * Holds the server endpoint URLs as static strings. Each is built once, at class load, by
 * appending to BASEURL a "map=" action, usually MyApplication.getInstance().ANDROID, and sometimes
 * a trailing parameter name. Callers append the missing value themselves: most URLs end in
 * "&plum_session_api=" and expect the session value, and LOGIN ends in "&mobile=" and expects the
 * phone number. Because the strings are joined during class initialization, reassigning BASEURL
 * later changes none of the derived URLs. MyApplication.getInstance() must already be usable when
 * this class is first touched.
 */
package com.dormeza.zhizhi.bean;

import com.dormeza.zhizhi.adapters.MyApplication;

/**
 * 常量
 */
public class Constant {
    /**
     * Ends with "?" so every derived URL can begin its first parameter with "map=" and add the
     * rest with "&". For example, ONEPICUPLOAD becomes BASEURL + "map=api_img_upload" + ANDROID.
     * Static initializers run in declaration order, so this field must stay above every field that
     * uses it. ZHAOPIN and NOREADMSG write the host out literally instead of using BASEURL, so a
     * change of host must edit them as well.
     */
    public static String BASEURL = "http://app.backend.example/api.php?";
    /**
     * Host with no path and no trailing slash, so any path joined to it must begin with "/".
     * Several URLs share one action: REVISEPERSON and REVISEAREA both call api_member_modify, and
     * TEIZILIST and ALLTIEZI both call api_post_list, the latter with type=3 and no session
     * parameter.
     */
    public static String BASEPIC = "http://app.backend.example";
    //单张图片上传
    public static String ONEPICUPLOAD = BASEURL + "map=api_img_upload" + MyApplication.getInstance().ANDROID;
    //多张图片上传
    public static String UPLOADIMAGES = BASEURL + "map=api_img_uploads" + MyApplication.getInstance().ANDROID;
    //获取行业列表
    public static String COMPANYTYPE = BASEURL + "map=api_user_category" + MyApplication.getInstance().ANDROID;
    //获取客服
    public static String KEFU = BASEURL + "map=api_friends_get_customer_service" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //注册
    public static String REGISTER = BASEURL + "map=api_user_register" + MyApplication.getInstance().ANDROID;
    //登陆
    public static String LOGIN = BASEURL + "map=api_user_login" + MyApplication.getInstance().ANDROID + "&mobile=";
    //发帖
    public static String FATIE = BASEURL + "map=api_post_public" + MyApplication.getInstance().ANDROID;
    //获取资料
    public static String PERSON = BASEURL + "map=api_member_get_info" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //修改基本资料
    public static String REVISEPERSON = BASEURL + "map=api_member_modify" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //获取朋友圈帖子列表
    public static String TEIZILIST = BASEURL + "map=api_post_list" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //点赞
    public static String TIEZILIKE = BASEURL + "map=api_post_like&plum_session_api=";
    //评论
    public static String COMMENT = BASEURL + "map=api_post_comment" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //获取评论列表
    public static String GETCOMMENTLIST = BASEURL + "map=api_post_comment_list" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //注册验证手机号是否注册
    public static String CHECKPHONE = BASEURL + "map=api_user_check_mobile" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //修改省市区
    public static String REVISEAREA = BASEURL + "map=api_member_modify" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //获取随机用户
    public static String GETSOMEPEOPLE = BASEURL + "map=api_friends_rand" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //获取全部帖子列表
    public static String ALLTIEZI = BASEURL + "map=api_post_list" + MyApplication.getInstance().ANDROID + "&type=3";
    //搜索用户
    public static String CHECKPEOPLE = BASEURL + "map=api_friends_search" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //添加好友
    public static String ADDFRIENDS = BASEURL + "map=api_friends_handle" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //获取好友列表
    public static String FRIENDSLIST = BASEURL + "map=api_friends_list" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //黑名单处理
    public static String BLACKNAME = BASEURL + "map=api_defriend_handle" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //删除帖子
    public static String DELETETIEZI = BASEURL + "map=api_post_delete" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //获取黑名单列表
    public static String MYBLACKNAMELIST = BASEURL + "map=api_defriend_list" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //举报帖子
    public static String JUBAO = BASEURL + "map=api_post_report" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //修改密码
    public static String REVISEPWD = BASEURL + "map=api_member_pwd" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //修改手机号
    public static String REVISEPHONE = BASEURL + "map=api_member_mobile" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //查找帖子
    public static String FINDTIEZI = BASEURL + "map=api_post_search" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //手机号匹配
    public static String MATCHNUMBER = BASEURL + "map=api_friends_mobile" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //获取token
    public static String GETTOKEN = BASEURL + "map=api_member_service" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //备注
    public static String BEIZHU = BASEURL + "map=api_friends_add_note_name" + MyApplication.getInstance().ANDROID + "&plum_session_api=";
    //未登录搜索用户
    public static String NOLOGINCHECK = BASEURL + "map=api_friends_search" + MyApplication.getInstance().ANDROID + "&flag=0";
    //招聘列表
    public static String ZHAOPIN = "http://app.backend.example/api.php?map=api_member_recruit&keyword=&plum_session_api=";
    //发布招聘信息
    public static String PUBLISHZHAOPIN = BASEURL + "map=api_member_recruit_public&plum_session_api=";
    //获取未读消息
    public static String NOREADMSG = "http://app.backend.example/api.php?map=api_post_noRead&plum_session_api=";
    //修改已读
    public static String READMSG = BASEURL + "map=api_post_changeRead&plum_session_api=";
}
