/*
 * Wraps one app-private SharedPreferences file in a singleton. getInstance opens the file from the
 * first Context it receives and reuses it afterwards. Writes go through save, which chooses the
 * typed put from the value's runtime class and commits at once. Reads go through the typed getters
 * or get, which chooses the typed read from the default's class. The string constants are the keys
 * callers pass in, so two constants holding the same string address one stored entry.
 */
package com.mivanor.css.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
	/**
	 * This is set on the first getInstance call. The singleton can only be reached through
	 * getInstance, so the instance methods always see it set.
	 */
	private static SharedPreferences sp;

	private static SpUtils instance = new SpUtils();

	private SpUtils() {
	}

	/**
	 * Only the first call's Context opens the file. Later calls ignore their Context and return
	 * the same instance.
	 */
	public static SpUtils getInstance(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences("ejianli", Context.MODE_PRIVATE);
		}
		return instance;
	}

	/**
	 * Only Integer, String and Boolean values are written. Null and any other type, such as Long,
	 * are skipped, and the previous value stays in place. Each branch opens its own editor and
	 * commits synchronously; UserUtil.initUserInfo calls this once per field, so each field is a
	 * separate commit.
	 */
	public void save(String key, Object value) {
		if (value instanceof Integer) {
			sp.edit().putInt(key, (Integer) value).commit();
		} else if (value instanceof String) {
			sp.edit().putString(key, (String) value).commit();
		} else if (value instanceof Boolean) {
			sp.edit().putBoolean(key, (Boolean) value).commit();
		}
	}
	/**
	 * Like the other two typed getters, this returns defValue when the key is absent. As
	 * SharedPreferences does, it throws ClassCastException if the key holds another type.
	 */
	public int getInt(String key, int defValue){
		return sp.getInt(key, defValue);
	}
	public String getString(String key, String defValue){
		return sp.getString(key, defValue);
	}
	public boolean getBoolean(String key, boolean defValue){
		return sp.getBoolean(key, defValue);
	}

	/**
	 * The class of defValue selects the typed getter, so the default also states the expected
	 * type: get(TOKEN, "") reads a string and get(USER_ID, 0) reads an int. A null default is
	 * treated as a string read, so get(key, null) returns the stored string or null.
	 */
	public <T> T get(String key, T defValue) {
		if (defValue instanceof String || defValue == null) {
			String str = sp.getString(key, (String) defValue);
			return (T) str;
		} else if (defValue instanceof Integer) {
			Integer num = sp.getInt(key, (Integer) defValue);
			return (T) num;
		} else if (defValue instanceof Boolean) {
			Boolean bl = sp.getBoolean(key, (Boolean) defValue);
			return (T) bl;
		}

		// This is reached for any other default type, such as Long; it returns null without
		// reading the key.
		return null;
	}

	/**
	 * 根据key移除数据
	 * @param key
	 */
	public void remove(String key){
		// This commits at once; removing a key that is not stored has no effect.
		sp.edit().remove(key).commit();
	}

	/**
	 * This empties the whole file, which also drops the login fields and the flag written by
	 * UserUtil.initUserInfo.
	 */
	public void clear(){
		sp.edit().clear().commit();
	}
	/*
	 * 用户信息
	 */
	public final static String USERINFO="userinfo";
	/**项目信息*/
	public  static String OtherUnitInfo="otherunitinfo";
	/*用户id*/
	public final static String USER_ID="user_id";
	/*用户token*/
	public final static String TOKEN="token";
	/**
	 * 单位id
	 */
	public final static String UNIT_ID="unit_id";
	/**
	 * Keys are matched by exact string, case included. Changing the string behind a constant
	 * leaves data saved under the old string unreachable.
	 */
	public final static String MAJOR="major";
	/*标记是否第一次登陆*/
	public final static String HASLOGINED="haslogined";
	//是否从首页进入管理页面
	public final static String ISSTARTMAIN="isstartmain";
	/**项目id*/
	public final static String PROJECTID="projectid";
	/**项目名称*/
	public final static String PROJECTNAME="projectname";
	public final static String PRONAME="proname";
	public final static String LOGINID="loginid";
	public final static String LOGINPWD="loginpwd";
	public final static String AUTOLOGIN="autologin";
	public final static String NAME="name";
	public final static String LOG="log";
	public  final static String USERLEVEL="userlevel";


	//申报状态
	public final static String STATUS="status";
	/**
	 * UserUtil.initUserInfo writes the user's title to this key at login, so every other use of
	 * TITLE shares that entry.
	 */
	public final static String TITLE="title";
	public final static String TEXT="text";
	public final static String TOPNOTEID="topnoteid";
	/**是否评论过*/
	public final static String COMMENT_BOOLEAN="true";

	/**参建单位分类信息*/
	public final static String PROJECTCOMPANY_ID="project_company_id";
	/**用户表里面的databaseid*/
	public final static String LOCALUSERID ="localuserid";
	//返回上一级id
	public final static String PARENTID ="parentId";
	/**我的首页网络请求 */
	public final static String SYSTEM="sytem";
	public final static String MEASUREMENT="measurement";
	public final static String RISK="risk";
	public final static String ASSIST_FLOOR_ID="assist_floor_id";
	public final static String ASSIST_PROJECT_ID="assist_project_id";

	public final static String PERLEVELCOST="per_level_cost";

	public final static String LIST_PROJECT_NAME="list_project_name";
	public final static String ROOM_ID="room_id";
	public final static String ROOM_NAME="room_name";
	/**
	 * This has the same string as PROJECT_NAME below, so both constants read and write one entry.
	 */
	public final static String UNIT_PROJECT_NAME = "project_name";

	public final static String DESGIN_NAME = "desgin_name";

	public final static String APPKEY = "YOUR_APP_KEY";
	public final static String APPSECRET = "YOUR_APP_SECRET";
	/**
	* 项目id_cur
	*/
	public final static String PROJECT_ID_CUR = "project_id_cur";
	
	/**
	*小区
	*/
	public static final String T_DISTRICT_ID="t_district_id";
	/**
	 * Each date is stored as three separate entries, one each for year, month and day, and they
	 * are read back part by part.
	 */
	public static final String   TenderStart_YEAR="tender_start_year";
	public static final String   TenderStart_Month="tender_start_month";
	public static final String   TenderStart_DAY="tender_start_day";
	public static final String   TenderEND_YEAR="tender_end_year";
	public static final String   TenderEND_MONTH="tender_end_month";
	public static final String   TenderEND_DAY="tender_end_day";


	public static final String   GuesStart_YEAR="gues_start_year";
	public static final String   GuesStart_MONTH="gues_start_month";
	public static final String   GuesStart_DAY="gues_start_day";
	public static final String   GuesEnd_YEAR="gues_end_year";
	public static final String   GuesEnd_Month="gues_end_month";
	public static final String   GuesEnd_DAY="gues_end_day";


	/**
	* 监理部id
	*/
	public static final String DEPARTMENT_ID="department_id";
	/**
	 * 监理部父部门id
	 */
	public static final String PARENT_DEPARTMENT_ID="parent_department_id";
	/**
	* 提交的unitId
	*/
	public static final String UNIT_ID_A="unit_id_a";

	/**
	 * This is the same stored entry as UNIT_PROJECT_NAME above.
	 */
	public static final String PROJECT_NAME="project_name";
	/**
	 * UserUtil.initUserInfo writes UNIT_TYPE and UNIT_NAME from the user object at login.
	 */
	public static final String UNIT_TYPE="unit_type";

	public static final String UNIT_NAME="unit_name";

	/**
	* 整改通知单id
	*/
	public static final String NOTICE_ID = "notice_id";

	/**
	 *
	 * 竣工验收号
	 * */
	public static final String JD_NUM="jd_num";
	public static final String TJ_NUM="tj_num";
	/**
	 * 质量验收号
	 */
	public static final String ZLY_NUM = "zly_num";
	public static final String AQ_NUM = "aq_num";
	/**
	 * 其他验收号
	 */
	public static final String OTHER_NUM="other_num";
	public static final String SUPERVISIONPERSONNELINFO="SupervisionpersonnelINFO";
	public static final String SUPERVISIONUNIT_ID = "supervisionunit_id";
	  // 组织机构等级

	public static final String HIERARCHY="hierarchy";

	/**
	* 组织机构等级
	*/

	public static final String DEPARTMENT_LEVEL="DEPARTMENT_LEVEL";
	/**
	 * 区域id
	 */
	public static final String PARENT_AREA_ID="parent_area_id";
	/**
	 * 区域级别
	 */
	public static final String AREA_LEVEL= "area_level";

	/**
	* 所有小区
	*/
	public static final String ALL_VILLAGE="all_village";
	/**
	* 期数
	*/
	public static final String LEVEL="level";
	/**
	* 楼号
	*/
	public static final String JL_NUM="jl_num";
	/**
	* 历史数据
	*/
	public static final String HISTORY="history";
	/**
	* 通知内容
	*/
	public static final String EVENT="event";

	/**
	 * PROJECT_ID, PROJECTID and PROJECT_ID_CUR hold different strings, so they are three
	 * independent entries.
	 */
	public static final String PROJECT_ID = "project_id";
	public static final String MAIL_USER_ID = "mail_user_id";
	public static final String TRAINING_ID = "training_id";
	public static final String BOOLEAN_RO0MID = "boolean_roomid";
	public static final String ACCIDENT_TREATMENT = "accident_treatment";
	public static final String URL_STRING = "url_string";
	/**
	 * USER_TYPE, USER_NAME and USER_TYPE_ID are written from the user object by
	 * UserUtil.initUserInfo.
	 */
	public static final String USER_TYPE = "user_type";
	public static final String USER_NAME = "user_name";

	/**
	 * This has the same string as Item_Company_Name further down, so both constants name one
	 * entry.
	 */
	public static final String ITEMCOMPANYNAME = "item_company_name";
	public static final String GENERAL_SITUATION = "general_situation";
	public static final String DHYT_USER_NAME = "dhyt_user_name";
	public static final  String OTHER_USER_ID ="other_user_id";
	//文档id
	public static final  String REFERENCE_DATA ="reference_data";
	public static final  String SUPERVISIONCOSTTOTAL ="supervision_cost_total";
	public static final  String DHYT_USER_ID ="dhyt_user_id";
	public static final  String DHYT_USER_KEY ="dhyt_user_key";
	public static final  String SUPERVISIONLEVEL ="supervision_level";
	public static final  String SUPERVISIONPARAMETERS ="supervision_parameters";
	public static final  String MEETING ="meeeting";
	public static final  String PROJECT_OR_GROUP ="project_or_group";

	/**
	 * This is a separate entry from HASLOGINED, which is the flag UserUtil.initUserInfo sets to
	 * true.
	 */
	public static final  String ISLOGIN ="islogin";

	/**项目组信息*/
	public  static final String PROJECT_GROUP_INFO="peojectgroupinfo";
	/**项目组开始时间*/
	public static final String PROJECT_GROUP_START_TIME = "projectgroupstarttime";
	/**项目组ID*/
	public  static final String PROJECT_GROUP_ID="project_group_id";

	/**项目组名字*/
	public  static final String PROJECT_GROUP="project_group";

	public static final String SHOW_VIEW = "show_view";
	public static final String UNIT_ROOM_NAME = "unit_room_name";
	public static final String REPORT = "report";
	public static final String PROJECT_INVITATION_ID = "project_invitation_id";
	public static final String SCHEDULE = "scheldule";
	public static final String DESIGN_DOCUMENT = "design_document";
	public static final String SN_NUM = "sn_num";
	public static final String USER_TYPE_ID = "user_type_id";
	public static final String DEATAILS_NOTICE_ID = "details_notice_id";

	/**
	 * 单位-类型
	 */
	public static final String COMPANYTYPE = "companyType";
	/**
	 * 公司id
	 */
	public static final String COMPANYID = "companyId";


	/**
	 * 父类id
	 */
	public static final String PARENT_USER_ID = "parentuserid";
	/**
	 * 消息记录id
	 */
	public static final String USER_LOG_ID = "user_log_id";

	/**
	 * 首页传参是否是权限管理
	 */
	public static final String COORDINATION = "coordination";
	/**
	 * 首页传参是否是参建-通知单管理
	 */
	public static final String NOTICE = "notice";

	public static final String CHECK_TYPE = "check_type";
	public static final String NEW_CHECK_TYPE = "new_check_type";

	/**
	 * 邀请
	 */
	public static final String LOOK_INVITATION = "lookInvitation";
	public static final String TASK_ASSIGN = "task_assign";
	/**
	 * userInfo中是否可以任务分配
	 */
	public static String ISASSIGNHOUSETASK="isassignhousetask";

	public static final String CONNECTION_UNIT_ID = "connection_unit_id";
	public static final String HOUSE_TASK_ID = "house_task_id";

	public static final String SELECTPROJECTCOMPANY_ID = "select_project_company_id";

	/** 审核人id */
	public static String APPROVERID = "isapprover";
	public static final String FLOOR_ID_ZZZ = "floor_id";
	public static final String EVENT_ID = "event_id";
	/**
	 * USER_PIC and SIGNATURE are also written from the user object at login.
	 */
	public static final String USER_PIC = "user_pic";
	/** 签名图片路径 */
	public static final String SIGNATURE = "signature";
	/**
	 * This is the same stored entry as ITEMCOMPANYNAME.
	 */
	public static final String Item_Company_Name = "item_company_name";
	public static final String TAGS = "tags";
	/**
	 * ERR_CODE, ERR_MSG and ERR_TYPE are not final. Reassigning one at run time changes which
	 * entry every later caller reads and writes.
	 */
	public static String ERR_CODE = "err_code";
	public static String ERR_MSG = "err_msg";
	public static String ERR_TYPE = "err_type";

	public static final String ItemContext = "itemcontext";
	public static final String YEAR = "year";
	public static final String MONTH = "month";

}
