/*
 * Keeps the signed-in user's token, user name, platform value, token expiry and password as
 * strings in the private "USERDATA" preferences, and keeps the login flag of the
 * ScreamConfiguration object in step with them. writeToken and a successful gainToken set that
 * flag true, and clearAllUser wipes the file and sets it false. gainToken checks the stored expiry
 * first, so a token is only returned after writeExpirtTime has stored a future time in "yyyy-MM-dd
 * HH:mm:ss" form. Every write commits synchronously.
 */
package tv.ixtavik.publisher.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import tv.ixtavik.publisher.settings.ScreamConfiguration;
import tv.ixtavik.publisher.tools.LogManager;

public class UserInformationDataAccessor {
	private static final String userData = "USERDATA";
	private static final String tokenKey = "TOKEN";
	private static final String userNameKey = "USER_NAME";
	private static final String ackManagerKey = "ACKMANAGERKEY";
	private static final String expirtTimeKey = "EXPIRT_TIME_KEY";
	private static final String passwordKey = "PASSWORD";
	
	/**
	 * Login status set by this class is stored on the object returned by
	 * shareScreamConfiguration().
	 */
	private ScreamConfiguration screamConfiguration = ScreamConfiguration.shareScreamConfiguration();
	
	private Context context;
	private SharedPreferences sharedPreferences;

	public UserInformationDataAccessor(Context context){
		this.context = context;
		this.sharedPreferences  = this.context.getSharedPreferences(userData, Context.MODE_PRIVATE);
		LogManager.LogUserInformationDataAccessorClass("创建用户数据持久化实例");
	}

	//用户退出，删除用户的所有信息:账号，token，过期时间
	public void clearAllUser(){	
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// clear removes every key in this file, including the password and platform value, not
		// only the account, token and expiry.
		editor.clear();	
		editor.commit();
		// The flag is lowered only after the commit above has removed the data.
		screamConfiguration.setLoginStatus(false);
		LogManager.LogUserInformationDataAccessorClass("用户登出，登录状态为false，删除用户数据");
	}
	
	//写入用户数据：密码
	public void writePassword(String password){
		SharedPreferences.Editor editor = sharedPreferences.edit();	
		editor.putString(passwordKey, password);
		editor.commit();	
	}
	
	//获取用户数据：密码
		public String gainPassword(){
			// Yields "" when no password has been stored.
			String password = sharedPreferences.getString(passwordKey, "");
			if(password == "" || password == null){
				password = "";
			}
			return password;
		}
	
	//写入用户数据：账号所在平台
	public void writeAckManagerKey(String ackmanager){
		SharedPreferences.Editor editor = sharedPreferences.edit();		
		editor.putString(ackManagerKey, ackmanager);		
		editor.commit();
		LogManager.LogUserInformationDataAccessorClass("写入ackManager");		
	}
	
	//获取用户数据：账号所在平台ackManagerKey
	public String gainAckManager(){
		String ackManager = sharedPreferences.getString(ackManagerKey, "");	
		if(ackManager == "" || ackManager == null){
			ackManager = "";
		}
		return ackManager;
	}
	
	//写入用户数据：token期限
	public void writeExpirtTime(String expironTime){
		SharedPreferences.Editor editor = sharedPreferences.edit();		
		editor.putString(expirtTimeKey, expironTime);			
		editor.commit();
		LogManager.LogUserInformationDataAccessorClass("写入过期时间");
	}	
	
	//写入用户数据：用户名
	public void writeUserName(String userName){	
		SharedPreferences.Editor editor = sharedPreferences.edit();	
		editor.putString(userNameKey, userName);		
		editor.commit();
		LogManager.LogUserInformationDataAccessorClass("写入用户名");
	}
	
	//获取用户数据：用户名
	public String gainUserName(){
		String userName = null;
		LogManager.LogUserInformationDataAccessorClass("取出用户名");
		userName = sharedPreferences.getString(userNameKey, ""); 	
		if(userName == null){
			userName = "";
		}
		return userName;
	}
	
	//写入用户数据：token
	public void writeToken(String token){
		SharedPreferences.Editor editor = sharedPreferences.edit();		
		editor.putString(tokenKey, token);				
		editor.commit();
		// Any token, even an empty one, marks the user as logged in here; the expiry is not
		// checked on write.
		screamConfiguration.setLoginStatus(true);
		LogManager.LogUserInformationDataAccessorClass("写入token");
	}
	
	//获取用户数据：token
	public String gainToken(){
		String token = null;

		//判断token是否过期
		if(hasTokenExpirted()){
			LogManager.LogUserInformationDataAccessorClass("token过期了");
			token = "";	
		}else{
			token = sharedPreferences.getString(tokenKey, ""); 
			// Only a non-empty token raises the login flag; an empty or missing one leaves the
			// flag as it was.
			if(token != null && !token.equals("")){
				screamConfiguration.setLoginStatus(true);
				LogManager.LogUserInformationDataAccessorClass("取出有效token");	
			}else{
				token = "";
				LogManager.LogUserInformationDataAccessorClass("token为空");
			}	
		}
		return token;
	}
	
	/**
	 * Returns false only when the stored expiry parses and lies strictly after now; a missing key,
	 * a malformed value or a past time all count as expired. For example, an expiry one minute
	 * ahead gives false, while one equal to the current millisecond gives true.
	 */
	private boolean hasTokenExpirted(){
		// SimpleDateFormat uses the default time zone, so the stored time is read as device-local
		// time.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date now =new Date();
			String tokenTime =  sharedPreferences.getString(expirtTimeKey, "");
		
			// With no stored expiry the empty string cannot be parsed, so this throws
			// ParseException and falls through to return true.
			Date expirtTime =  formatter.parse(tokenTime);
			
			if(expirtTime.getTime() > now.getTime() ){
				return false;
			}
			
		} catch (ParseException e) {
			
		}
		return true;
	}
	
}
