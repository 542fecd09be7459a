/*
 * Sends a parameterless GET to authCodeRequestUrl through the shared client, handing the reply to
 * a plain AsyncHttpResponseHandler rather than a JSON one.
 */
package tv.ixtavik.publisher.network;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class HuichangLoginNet extends NetworkManager  {
	
	public static void getAuthCode(AsyncHttpResponseHandler handler){	
		RequestParams params = new RequestParams();		
		getRequest(authCodeRequestUrl, params, handler);	
	}
	
}
