/*
 * Holds app-wide constants in one class: broadcast action strings, request codes, Weibo OAuth
 * settings, and payment keys, status strings and response codes. Nothing here holds state; other
 * classes read these compile-time constants directly.
 */
package com.talnotec.zhixuan.comm.util;

public class Constant {

	//应用程序间基数id
	public final static int BASE_ID=0;

	//微信分享提示
	public final static String WEIXIN_SHARE_TIPS="WEIXIN_SHARE_TIPS";

	/**
	 * UMConstans is an inner, non-static class, so it cannot be instantiated without a Constant
	 * instance, but its compile-time constant DESCRIPTION can still be read as
	 * Constant.UMConstans.DESCRIPTION.
	 */
	public class UMConstans {
		public static final String DESCRIPTION = "com.umeng.share"; // 描述符
	}

	public static class Config {
		/**
		 * DEVELOPER_MODE is separate from Global's debug flag, which is true, so the two switches
		 * can disagree.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}

	/**
	 * Senders and receivers match a broadcast only on the exact action string, so any change to a
	 * value here must reach both sides through these constants.
	 */
	public static class Broadcast {
		public static final String ACTION_MAIN_HIDE_VIEW = "com.rongxin.goodcredit.comm.util.ACTION_MAIN_HIDE_VIEW";
		public static final String ACTION_MAIN_REFRESH_VIEW = "com.rongxin.goodcredit.comm.util.ACTION_MAIN_REFRESH_VIEW";
		public static final String ACTION_MINE_VIEW = "com.rongxin.goodcredit.comm.util.ACTION_MINE_VIEW";
		public static final String ACTION_HOME_VIEW = "com.rongxin.goodcredit.comm.util.ACTION_HOME_VIEW";
		public static final String ACTION_STOCK_REFRESH_VIEW = "com.rongxin.goodcredit.comm.util.ACTION_STOCK_REFRESH_VIEW";
		public static final String ACTION_REFRESH_DATA = "com.rongxin.goodcredit.comm.util.ACTION_REFRESH_DATA";
		public static final String ACTION_SHORT_URL = "com.rongxin.goodcredit.comm.util.ACTION_SHORT_URL";
		public static final String ACTION_PICTURE_SUCCESS = "com.rongxin.goodcredit.comm.util.ACTION_PICTURE_SUCCESS";
		public static final String ACTION_MSG = "com.talnotec.zhixuan.comm.util.ACTION_MSG";
		public static final String REFRESH_MESSAGE ="com.talnotec.zhixuan.comm.util.REFRESH_MESSAGE" ;
		/**
		 * To keep that restriction, both the sendBroadcast call and the receiver registration have
		 * to name INSTALL_APK_PERMISSION.
		 */
		public static final String INSTALL_APK = "com.talnotec.zhixuan.comm.util.INSTALL_APK";
		/** Signature permission: only this app sends and receives INSTALL_APK. */
		public static final String INSTALL_APK_PERMISSION = "com.talnotec.zhixuan.permission.INSTALL_APK";
		public static final String REFRESH_BANK_CARD = "com.talnotec.zhixuan.main.activity.REFRESH_BANK_CARD";
		public static final String DOUBLE11_DIALOG = "com.talnotec.zhixuan.main.activity.DOUBLE11_DIALOG";
		
	}

	/**
	 * earn_detail (1) and PEOPLE_CONTACT (2) must stay distinct so returned results can be told
	 * apart; a new code should avoid both values.
	 */
	public static class RequestCode {
		public static final int earn_detail = 1;
		public static final int PEOPLE_CONTACT = 2;
	}
	
	// 新浪微博申请的接口

	/** 微博授权回调页。
	 * <p>
	 * 注：关于授权回调页对移动客户端应用来说对用户是不可见的，所以定义为何种形式都将不影响，
	 * 但是没有定义将无法使用 SDK 认证登录。
	 * </p>
	 */
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	/**
	 * Scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，
	 * 支持传入多个 Scope 权限，用逗号分隔。
	 */
	public static final String SCOPE =
			"email,direct_messages_read,direct_messages_write,"
					+"friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog,invitation_write";

	/**
	 * REDIRECT_URL and SCOPE above go with this key for Weibo authorization; SCOPE is one
	 * comma-separated string joined at compile time.
	 */
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";    // 应用的 APP_KEY

	// 开启 Timeline 时提供的最低版本支持。
	public static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	/**
	 * MD5_KEY, PARTNER and the RSA keys below are the payment settings; the RESULT_PAY_* and
	 * RET_CODE_* constants that follow are String literals, so they must be compared with equals,
	 * not ==.
	 */
	public static final String MD5_KEY = "YOUR_MD5_KEY";
	/**
	 * 合作身份者id
	 */
	public static final String PARTNER = "YOUR_PARTNER_ID";
	 
	/** 
	 * 商户的私钥,需要PKCS8格式
	 */
	public final static String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	
	/** 
	 * 支付平台的公钥
	 */
	public static final String RSA_YT_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCSS/DiwdCf/aZsxxcacDnooGph3d2JOj5GXWi+q3gznZauZjkNP8SKl3J2liP0O6rU/Y/29+IUe+GTMhMOFJuZm1htAtKiu5ekW0GlBMWxf4FPkYlQkPE0FtaoMP3gYfh+OwI+fIRrpW3ySn3mScnc6Z700nU/VYrRkfcSCbSnRwIDAQAB";
	
	

	/**
	 * 支付请求标识
	 */
	public static final int RQF_PAY = 1;
	 /**
	  * 状态为成功
	  */
	 public static final String  RESULT_PAY_SUCCESS ="SUCCESS";
	 /**
	  * 状态为失败
	  */
	public static final String  RESULT_PAY_FAILURE ="FAILURE";
	/**
	 * 状态为处理中
	 */
	public static final String  RESULT_PAY_PROCESSING ="PROCESSING";
	/**
	 * 状态为退款
	 */
	public static final String  RESULT_PAY_REFUND ="REFUND";
	/**
	 * 响应码：成功
	 */
	public static final String RET_CODE_SUCCESS = "0000";
	/**
	 * 响应码：处理中
	 */
	public static final String RET_CODE_PROCESS = "2008";
}
