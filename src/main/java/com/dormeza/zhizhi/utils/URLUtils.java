/*
 * Holds the app's server addresses as constants, plus a few mutable static fields that carry
 * session and login state shared across the whole process. Callers read the fields directly, with
 * no synchronization. Several URLs end in an empty query parameter such as plum_session_api= or
 * signature=, or in a path ending /id/, so the caller must append the value before making the
 * request.
 */
package com.dormeza.zhizhi.utils;

/**
 * 变化的URL地址
 * 
 */
public class URLUtils {
	/**
	 * Defaults to "1" until some caller assigns another school.
	 */
	public static String SchoolId = "1";
	public static String Token;
	public static String picture;
	public static String verSionName;

	/**
	 * Mutable and unset (null) until assigned; the URLs below that end in plum_session_api= expect
	 * a session value appended to them.
	 */
	public static String plum_session_api;
	public static String address;
	/**
	 * Starts logged out and flagged new; both are plain statics that any code may overwrite.
	 */
	public static boolean Login = false;
	public static boolean isNew = true;

	/**
	 * The constants below repeat this host in full rather than being built from this field, so
	 * changing the host means editing every string.
	 */
	public static final String zhizhiHead = "http://portal.example";
	public static final String loginApi = "http://portal.example/api.php?map=api_user_login";// 登录
	public static final String registerApi = "http://portal.example/api.php?map=api_user_register";// 注册
	public static final String getSchoolApi = "http://portal.example/api.php?map=api_user_get_school";// 获取学校列表
	public static final String getFriendsApi = "http://portal.example/api.php?map=api_post_list";// 获取朋友圈内容
	public static final String getWorkListApi = "http://portal.example/api.php?map=api_work_list";// 获取个人作品列表
	public static final String getQiNiuApi = "http://portal.example/api.php?map=api_plugin_upload_token";// 获取七牛上传校验码
	public static final String getQiNiuLocation = "http://media.example/";// 七牛文件访问地址
	public static final String getFaTieApi = "http://portal.example/api.php?map=api_post_public";// 朋友圈发帖
	public static final String getDianZanApi = "http://portal.example/api.php?map=api_post_like";// 朋友圈点赞
	public static final String getPingLunApi = "http://portal.example/api.php?map=api_post_comment";// 朋友圈评论
	public static final String addBlackApi = "http://portal.example/api.php?map=api_defriend_handle";// 朋友圈加入/恢复黑名单
	public static final String getOtherInforApi = "http://portal.example/api.php?map=api_user_member_info";// 获取他人信息
	public static final String addFriendApi = "http://portal.example/api.php?map=api_friends_handle";// 加好友
	public static final String getPersonalApi = "http://portal.example/api.php?map=api_member_get_info";// 获取个人信息
	public static final String setPersonalApi = "http://portal.example/api.php?map=api_member_modify";// 修改个人信息
	public static final String getMyChuagnYiListApi = "http://portal.example/api.php?map=api_mycreative_list";// 获取我的创意列表
	public static final String CHUANGYIPINGLUN = "http://portal.example/api.php?map=api_creative_comment";// 创意评论
	/**
	 * The query fixes type=1 and fid=0, so this always requests the same region list.
	 */
	public static final String GETPROVICELIST = "http://portal.example/api.php?map=api_index_region&type=1&fid=0";
	/**
	 * Holds the same string as GETAPPINFOAPI below.
	 */
	public static final String AppInfo = "http://portal.example/api.php?map=api_index_client&platform=android";
	public static final String MyCommentApi = "http://portal.example/api.php?map=api_member_comment";
	public static final String AGREENMENT = "http://portal.example/index/agreement";
	public static final String ChuangyiDianzanApi = "http://portal.example/api.php?map=api_creative_like";
	public static final String GetCreationName = "http://portal.example/api.php?map=api_creative_type";// 获取创意名称
	public static final String getChaungyiPublish = "http://portal.example/api.php?map=api_creative_public";// 创意的发布
	/**
	 * A user-facing error message rather than an address.
	 */
	public static final String NETERROR = "网络连接失败，请稍后重试！";
	/**
	 * Ends with an empty plum_session_api parameter, so the session value must be appended before
	 * the request is sent.
	 */
	public static final String SEARCHFRIENDSAPI = "http://portal.example/api.php?map=api_friends_search&plum_session_api=";// 朋友圈搜索
	public static final String AboutUs = "http://portal.example/index/about";
	public static final String GETAPPINFOAPI = "http://portal.example/api.php?map=api_index_client&platform=android";// 获取版本信息用
	public static final String DELETEPYCOMMENT = "http://portal.example/api.php?map=api_post_comment_delete&plum_session_api=";// 朋友圈评论删除
	public static final String DELETEMYPYQ = "http://portal.example/api.php?map=api_post_delete&plum_session_api=";// 删除朋友圈每一条帖子的
	/**
	 * Ends with an empty signature parameter that the caller fills in.
	 */
	public static final String FINDOUTPAS = "http://portal.example/api.php?map=api_user_find_pwd&signature=";// 找回密码
	public static final String getMyFriendsApi = "http://portal.example/api.php?map=api_friends_list";
	public static final String getChuangyiListApi = "http://portal.example/api.php?map=api_creative_list";
	/**
	 * A detail page whose record id is appended after the trailing /id/, e.g. a post id of 42
	 * gives .../post/details/id/42.
	 */
	public static final String getTieziDetailApi = "http://portal.example/post/details/id/";
	public static final String getChuangyiDetailApi = "http://portal.example/creative/details/id/";
	public static final String DELETECYCOMMENT = "http://portal.example/api.php?map=api_creative_delete_comment&plum_session_api=";// 创意评论删除的
}
