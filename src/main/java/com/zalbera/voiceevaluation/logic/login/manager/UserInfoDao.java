/*
 * SQLite access for saved logins on top of BaseDao: it defines the login_auto_user_info table and
 * lists all rows for LoginManager's duplicate-name check.
 */
package com.zalbera.voiceevaluation.logic.login.manager;

import com.zalbera.service.db.base.BaseDao;
import com.zalbera.voiceevaluation.logic.login.model.LoginAutoUserInfo;

import java.util.List;

public class UserInfoDao extends BaseDao<LoginAutoUserInfo, Long>{

	@Override
	protected String createTable() {
		// loginName is the primary key, so the table holds at most one row per name.
		return "create table if not exists login_auto_user_info (loginName TEXT PRIMARY KEY ,"
				+ "password TEXT,"
				+ "schoolName TEXT,"
				+ "schoolId TEXT)";
	}
	
	@Override
	public Long insert(LoginAutoUserInfo entity){
		return super.insert(entity);
		
	}
	
	public List<LoginAutoUserInfo> getUserList(){
		String sql="select * from "+getTableName();
		return query(sql, null, LoginAutoUserInfo.class);
	}
	@Override
	public Long queryCount(LoginAutoUserInfo entity){
		return super.queryCount(entity);
		
	}
}
