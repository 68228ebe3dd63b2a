/*
 * Holds the endpoint strings the app uses. The server root comes from the system property
 * zhixuan.server, with a built-in HTTPS default when it is unset, and is read once when the class
 * loads, so later changes to the property have no effect. The short paths with o/, u/, ut/ and bo/
 * prefixes are relative and must be appended to BASE_URL, while the page, video and
 * page-generation constants already include the server root.
 */
package com.talnotec.zhixuan.http;

public class RequestURL {

	/** 服务器地址：系统属性zhixuan.server，未设置时为原主机（HTTPS） */
	private static final String SERVER = System.getProperty("zhixuan.server", "https://203.0.113.10:28080");

	public static final String BASE_URL = SERVER + "/fin/getview/app/";

	/** 获取验证码 */
	public static final String SEND_VERIFY_CODE = "o/sendVerifyCode";
	/** 注册 */
	public static final String REGIST = "o/regist";
	/** 登录 */
	public static final String LOGIN = "o/login";
	/** 查询用户是否存在 */
	public static final String USER_EXIST = "o/CheckUserExist";
	/** 检查验证码 */
	public static final String CHECH_CODE = "o/checkCode";
	/** 查询用户银行卡信息 */
	public static final String USER_CARDS = "o/checkUserCards";
	/** 联系我们 */
	public static final String USER_CONCATUS = "o/concatus";
	/** 找回密码 */
	public static final String FIND_PWD = "o/findPwd";
	/** 当日到账待收 */
	public static final String NO_DATE_SELL = "o/actBowBillList";
	/** 定期散标 */
	public static final String LONG_DATE_SELL = "o/longBowBillList";
	/** 获取银行卡列表 */
	public static final String BANK_LIST = "ut/getAllBankList";
	/** 绑定银行卡 */
	public static final String BUND_CARD = "u/bundCreditCard";
	/** 查询绑定银行 */
	public static final String CARD_QUERY = "u/cardBinQuery";
	/** 获取个人信息 */
	public static final String USER_INFO = "u/getUserInfoByMobile";
	/** 查看投资流水 */
	public static final String GET_BITFINANCINGLIST = "u/userBitfinancingList";
	/** 查看投资详情 */
	public static final String GET_BITFINANCINGDETAIL = "u/userBitfinancingDetail";
	/** 获取个人资产流水 */
	public static final String GET_TRANSATION = "u/userTradeList";
	/** 获取消息 */
	public static final String USER_NEWS = "u/getUserNewsByUserId";
	/** 删除消息 */
	public static final String DEL_USER_NEWS = "u/DelUserNewsByUserId";
	/** 已读消息消息 */
	public static final String READ_USER_NEWS = "u/ReadNewsByUserId";
	/** 退出登录 */
	public static final String LOGOUT = "bo/logout";
	/** 解绑银行卡 */
	public static final String DISCREDIT_CARD = "u/disCreditCard";
	/** 获取用户购买标的和次数 */
	public static final String GET_USERBITSPROFIT = "u/getUserBitsProfit";
	/** 单笔投资购买确认 */
	public static final String BUY_FINANCING = "u/buyfinancing";
	/** 根据token获取用户信息 */
	public static final String USER_LOING_INFO_BY_TOKEN = "u/getUserLoingInfoByTOKEN";
	/** 首页数据 */
	public static final String GET_INDEX_PAGE = "o/indexPageData";
	/** 支付明细 */
	public static final String PAY_DETAIL = "o/getSingleProfit";
	/** 修改密码 */
	public static final String CHANGE_PWD = "u/changePWD";
	/** 支付协议 */
	public static final String PAY_XIEYI = SERVER + "/fin/html5Dir/manage/itemtex.html";
	/** 初始化页面 */
	public static final String LOADING = SERVER + "/fin/html5Dir/manage/loading.html";
	/** 注册协议 */
	public static final String ZHUCE_XIEYI = SERVER + "/fin/html5Dir/manage/reg.html";
	/** 公司简介 */
	public static final String GONGSI_JIESHAO = SERVER + "/fin/html5Dir/companyInfoment.html";
	/** 理财达人 */
	public static final String LICAI_DAREN = SERVER + "/fin/html5Dir/manage/index.html";
	/** 欢迎页面视频 */
	public static final String WELCOME = SERVER + "/fin/include/welcome.mp4";
	/** 生成前端页面 */
	public static final String MAKE_FIN_H5_PAGE = SERVER + "/fin/getview/sys/web/makeFinH5Page";
	
}
