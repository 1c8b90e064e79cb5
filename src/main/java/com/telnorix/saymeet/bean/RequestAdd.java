/*
 * Collects relative server endpoint paths as string constants. VisiterAdapter shows how they are
 * used: Contants.SERVER plus a path plus "?" forms the request URL, and the parameters travel in
 * the POST body. Some paths mix letter case, such as global/Dynamic and wall/Query, so they must
 * be copied exactly as written.
 */
package com.telnorix.saymeet.bean;

public class RequestAdd {
	public  final static  String  LOAD_FRIEND = "friend";
	public  final static  String  ADD_FRIEND  = "friend_add";
	public  final static String   SINGLE_ABLUM = "friend_photos";
	public  final static String   SEND_MESSAGE = "send";//发送消息
	public  final static String   SEND_IMAGE    = "album/upload";
	public  final static String   VERSION     = "version_check";//版本检测
	public  final static String   ONLINE    = "global/active";
	public  final static String   GET_GOLD  = "gold_check";
	public  final static String   RECIVE_GIFT ="gift/history";
	public  final static String  QUERY_GIFT ="gift/query";
	public  final static String SEND_GIFT ="gift/send";
	public  final static String USER_STRING ="user/search";//搜索用户
	public  final static String FAVORITE ="favor/query";//查收藏列表
	public  final static String FAVORITE_ADD ="favor/add";//添加收藏
	public  final static String VISITER = "visitor/query";//浏览获取
	/**
	 * VisiterAdapter.deleteInterestPeople posts bindId, userId, category=1 and token to this path.
	 */
	public  final static String VISITER_REMOVE = "visitor/remove";
	public  final static String ENCOUNTER_ADD = "encounter/add";//添加邂逅
	public  final static String ENCOUNTER_MATCH = "encounter/match";//符合条件的
	public  final static String ENCOUNTER_INITIATIVE = "encounter/initiative";//我主动查看
	public  final static String ENCOUNTER_PASSIVE = "encounter/passive";
	public  final static String ENCOUNTER_REMOVE = "encounter/remove";
	public  final static String ALERT_PWD  = "user/password";
	public  final static String ALERT_INFO  = "about/common";
	public  final static String REAL_GIFT  ="real/detail";//礼物
	/**
	 * Differs from NetAddress.LOGIN, so which class a caller reads the constant from decides the
	 * login endpoint it hits.
	 */
	public  final static String LOGIN  ="open/login";
	public  final static String REGIST ="open/register";
	public  final static String CREATE_ALBUM  ="album/add";//创建专辑
	/**
	 * The upload paths end in 2 and differ from SEND_IMAGE, which points at album/upload.
	 */
	public  final static String UPLOAD_ICON  = "icon/upload2";
	public  final static String UPLOAD_PHOTO =   "album/upload2";
	public  final static String DELETE_PHOTO =   "photo/remove";	
	public  final static String DELETE_ALBUM =   "album/remove";
	public  final static String FRIEND_PHOTO =   "album/get";
	public  final static String TRANS_MESSAGE = "translate";    //聊天消息翻译
	public  final static String FAVORITE_REMOVE =  "favor/remove";
	public  final static String FACEMALL = "sticker/shop";
	/**
	 * Ends in a slash, so callers append another segment to it; FACEMALL_IAMG_BUY is a separate
	 * complete path.
	 */
	public  final static String FACEMALL_IAMG = "sticker/";
	public  final static String FACEMALL_IAMG_BUY = "sticker/buy";
	public  final static String ZUZHI ="manage/Stop";
	public  final static String JUBAO ="user/report";
	public  final static String GIFT = "gold_gift";
	public  final static String IM_FRESH ="poll";
	public  final static String FRIEND_INFO ="user/base";
	public  final static String FIND_PWD ="open/Pass4Email";
	public  final static String GLOBAL_DYNAMIC ="global/Dynamic";   //动态  
	public  final static String GLOBAL_NOTICE ="global/notice";  
	public  final static String WALL_QUERY ="wall/Query";   //获取墙内容
	public  final static String WALL_ADD ="wall/Add";   //墙   动态
}
