/*
 * Holds the fields of one login form as mutable StringBuilders, with "actManager" as the default
 * login type, and LoginNet reads them through the getters to build its request parameters. Setters
 * store the caller's builder itself, so later edits by the caller show through here. The account
 * getter returns that live builder, while the other five getters return a String copy made by
 * toString.
 */
package tv.ixtavik.publisher.data;

public class LoginModel {
	private StringBuilder accountString = new StringBuilder("");
	private StringBuilder passwordString = new StringBuilder("");
	private StringBuilder authCodeString = new StringBuilder("");
	private StringBuilder loginType = new StringBuilder("actManager");
	private StringBuilder platformId = new StringBuilder("");
	private StringBuilder statusCodeString = new StringBuilder("");
	
	/**
	 * Swaps in new builders rather than emptying the old ones, so a builder the caller passed to a
	 * setter earlier keeps its contents after reset.
	 */
	public void reset(){
		accountString = new StringBuilder("");
		passwordString = new StringBuilder("");
		authCodeString = new StringBuilder("");
		loginType = new StringBuilder("actManager");
		platformId = new StringBuilder("");
		statusCodeString = new StringBuilder("");
	}

	
	/**
	 * Unlike the other getters this returns the stored builder itself, so appending to the result
	 * changes the account held here.
	 */
	public StringBuilder getAccountString() {
		return accountString;
	}

	public void setAccountString(StringBuilder accountString) {
		this.accountString = accountString;
	}

	public String getPasswordString() {
		return passwordString.toString();
	}

	public void setPasswordString(StringBuilder passwordString) {
		this.passwordString = passwordString;
	}
	
	public String getAuthCodeString() {
		return authCodeString.toString();
	}

	public void setAuthCodeString(StringBuilder authCodeString) {
		this.authCodeString = authCodeString;
	}

	public String getLoginType() {
		return loginType.toString();
	}

	public void setLoginType(StringBuilder loginType) {
		this.loginType = loginType;
	}

	public String getPlatformId() {
		return platformId.toString();
	}

	public void setPlatformId(StringBuilder platformId) {
		this.platformId = platformId;
	}
	
	public String getStatusCodeString() {
		return statusCodeString.toString();
	}

	public void setStatusCodeString(StringBuilder statusCodeString) {
		this.statusCodeString = statusCodeString;
	}
}
