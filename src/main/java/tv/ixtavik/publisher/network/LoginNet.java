/*
 * Copies each LoginModel field into form parameters and POSTs them to huichangLoginUrl, passing
 * the JSON reply to the caller's handler. Some field names differ from the model's: the account
 * goes out as "email", the platform id as "belong_to".
 */
package tv.ixtavik.publisher.network;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import tv.ixtavik.publisher.data.LoginModel;

public class LoginNet {
	public static void loginResquest(LoginModel loginModel, final JsonHttpResponseHandler handler){	
		RequestParams params = new RequestParams();
		params.put("email", loginModel.getAccountString());
		params.put("password", loginModel.getPasswordString());	
		params.put("authCode", loginModel.getAuthCodeString());	
		params.put("loginType", loginModel.getLoginType());	
		params.put("belong_to", loginModel.getPlatformId());	
		params.put("statusCode", loginModel.getStatusCodeString());	
		NetworkManager.postRequest(NetworkManager.huichangLoginUrl, params, handler);	
	}
}
