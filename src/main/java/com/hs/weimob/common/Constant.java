package com.hs.weimob.common;

/**
 * App-wide codes. Numeric values are compared against values stored on users and messages, so
 * changing one changes how existing values are read.
 */
public class Constant {
	/* 设置的状态：接入或拒绝 */
	public static final String STR_ACCESS = "true";
	/**
	 * Settings held as the strings "true" and "false".
	 */
	public static final String STR_REFUSE = "false";
	
	/* 自动拒绝时间设置的值 */
	public static final int MAX_LENGTH = 30;
	
	/*客服上下线状态说明*/
	public static class OnLineType{
		/* 在线 */
		public static final int ONLINE = 1;
		/* 离开 */
		public static final int LEAVE = 2;
		/* 离线 */
		public static final int OFFLINE = 3;
		/* 被强制下线 */
		public static final int FORCE_OFF = 4;
	}
	
	public static class VERSION{
		/* 记录现在最新发布的版本 */
		public static final String CURRENT_VERSION = "1.1.2";
		public static final String CURRENT_OS_NAME = "android";
	}
	
	/* 消息类型 */
	public static class MsgType{
		/**
		 * Message type codes, from 1 to 5.
		 */
		public static final int TEXT = 1;
		public static final int FACE_TEXT = 2;
		public static final int PHOTO = 3;
		public static final int SOUND = 4;
		public static final int TW = 5;
	}
	
	/* 语音类型 */
	public static class Sound{
		public static final int TYPE_BZ = 1;
		public static final int TYPE_HX = 2;
		public static final int TYPE_BMH = 3;
	}
	
	/*加载分页参数*/
	public static class LoadSize{
		/**
		 * Page size for both the waiting list and the transfer list.
		 */
		public static final int LOAD_WAIT_SIZE = 100;
		public static final int LOAD_TRANSFER_SIZE = 100;
	}
	
	/*标记参数*/
	public static class Flag{
		/*我的联盟标记位*/
		public static final int FLAG_1 = 1;
		/*待处理标记位*/
		public static final int FLAG_2 = 2;
		/*待转接标记位*/
		public static final int FLAG_3 = 3;
		/*队列页标记位-拒绝客户*/
		public static final int FLAG_4 = 4;
		/*个人信息来源于JoinActivity*/
		public static final int FLAG_5 = 5;
	}
	
	/*取消关注类型*/
	public static class WithOutKF{
		/* 已转接 */
		public static final int TYPE_1 = 1;
		/*  已接入-已结束聊天 */
		public static final int TYPE_2 = 2;
		/*  已接入-未聊天 */
		public static final int TYPE_14 = 14;
	}
	
	/**
	 * Most checks test for LOGIN_TYPE_WEIMOB alone, so any other value is treated as a work-number login.
	 */
	public static class LoginType{
		/* 微盟登录*/
		public static final int LOGIN_TYPE_WEIMOB = 1;
		/* 工号登录*/
		public static final int LOGIN_TYPE_GH = 2;
	}
}
