/*
 * Keeps the logged-in user as a static UserInfo and copies its fields into the SpUtils
 * preferences. initUserInfo parses the login JSON and replaces userInfo. It then saves each field
 * separately, along with the raw JSON and a logged-in flag.
 */
package com.mivanor.css.utils;

import android.content.Context;

import com.mivanor.css.bean.UserInfo;

import java.util.List;

public class UserUtil {

	public static UserInfo userInfo;

	private static UserUtil instance = new UserUtil();

	/**
	 * This only creates an empty UserInfo when none exists yet. It never reads the stored JSON, so
	 * fields keep their defaults until initUserInfo runs.
	 */
	public static UserUtil getInstance(Context context) {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return instance;
	}

	/**
	 * This expects the parsed object to have a non-null user. Because save skips null, a null
	 * field leaves whatever an earlier login stored under that key.
	 */
	public static void initUserInfo(Context context, String msg) {
		userInfo = JsonUtils.ToGson(msg, UserInfo.class);//将json字符串转换成UserInfo对象
		SpUtils.getInstance(context).save(SpUtils.TOKEN,
				userInfo.token);
		SpUtils.getInstance(context).save(
				SpUtils.USER_ID, userInfo.user.user_id);
		SpUtils.getInstance(context).save(
				SpUtils.USER_NAME, userInfo.user.name);
		SpUtils.getInstance(context).save(
				SpUtils.USER_PIC, userInfo.user.user_pic);
		SpUtils.getInstance(context).save(
				SpUtils.TITLE, userInfo.user.title);
		SpUtils.getInstance(context).save(
				SpUtils.USER_TYPE_ID, userInfo.user.user_type_id);
		SpUtils.getInstance(context).save(
				SpUtils.UNIT_TYPE, userInfo.user.unit_type);
		SpUtils.getInstance(context).save(
				SpUtils.UNIT_ID, userInfo.user.unit_id);
		SpUtils.getInstance(context).save(
				SpUtils.USER_TYPE, userInfo.user.user_type);
		SpUtils.getInstance(context).save(
				SpUtils.UNIT_NAME, userInfo.user.unit_name);
		SpUtils.getInstance(context).save(
				SpUtils.USERINFO, msg);
		SpUtils.getInstance(context).save(
				SpUtils.HASLOGINED, true);
		SpUtils.getInstance(context).save(
				SpUtils.SIGNATURE, userInfo.user.signature);
		SpUtils.getInstance(context).save(
				SpUtils.LOGINID, userInfo.user.loginid);

		// Only the first department supplies the stored levels and ids.
		if (userInfo.departments != null && userInfo.departments.size() > 0) {
			SpUtils.getInstance(context).save(
					SpUtils.DEPARTMENT_LEVEL, userInfo.departments.get(0).department_level);
			SpUtils.getInstance(context).save(
					SpUtils.AREA_LEVEL, userInfo.departments.get(0).area_level);
			SpUtils.getInstance(context).save(
					SpUtils.DEPARTMENT_ID, userInfo.departments.get(0).department_id);
			// Storing an empty string ensures the entry is overwritten. Since save skips null, a
			// previous user's parent id would otherwise remain.
			if (userInfo.departments.get(0).parent_department_id != null) {
				SpUtils.getInstance(context).save(
						SpUtils.PARENT_DEPARTMENT_ID, userInfo.departments.get(0).parent_department_id);
			} else {
				SpUtils.getInstance(context).save(
						SpUtils.PARENT_DEPARTMENT_ID, "");
			}
			SpUtils.getInstance(context).save(
					SpUtils.HIERARCHY, userInfo.departments.get(0).hierarchy);
			SpUtils.getInstance(context).save(
					SpUtils.PARENT_AREA_ID, userInfo.departments.get(0).parent_area_id);
			SpUtils.getInstance(context).save(
					SpUtils.PARENT_USER_ID, userInfo.departments.get(0).parent_user_id);


		}
		List<String> tagList = userInfo.user.tags;
		if (tagList != null && tagList.size() > 0) {
			// For a list holding a and b, toString gives "[a, b]" and the substring strips the
			// brackets, so "a, b" is stored. An empty or null list writes nothing.
			String tags = tagList.toString();
			tags = tags.substring(1, tags.length() - 1);
			SpUtils.getInstance(context).save(SpUtils.TAGS, tags);
		}

	}
}
