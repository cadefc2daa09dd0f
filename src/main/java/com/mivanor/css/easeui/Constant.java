/*
 * Holds string keys shared by the chat UI: reasons an account was signed out, broadcast action
 * names for contact and group changes, fixed item identifiers for list entries, and a message
 * attribute key, on top of the keys inherited from EaseConstant.
 */
package com.mivanor.css.easeui;

import com.hyphenate.easeui.EaseConstant;

public class Constant extends EaseConstant{
	//账号在别处登录
	public static final String ACCOUNT_CONFLICT = "conflict";
	//账号被移除
	public static final String ACCOUNT_REMOVED = "account_removed";
	//账号被禁止
	public static final String ACCOUNT_FORBIDDEN = "user_forbidden";
	
	public static final String MESSAGE_ATTR_ROBOT_MSGTYPE = "msgtype";
	
	/**
	 * 联系人变化
	 */

	public static final String ACTION_CONTACT_CHANAGED = "action_contact_changed";
	/**
	 * 群聊变化
	 */
	public static final String ACTION_GROUP_CHANAGED = "action_group_changed";
	//新的朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	//群聊
	public static final String GROUP_USERNAME = "item_groups";
	
	//聊天室
	public static final String CHAT_ROOM = "item_chatroom";
	
	//机器人
	public static final String CHAT_ROBOT = "item_robots";
}
