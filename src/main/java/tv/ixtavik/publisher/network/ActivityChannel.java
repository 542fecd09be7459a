/*
 * Fetches activity channel lists with a bearer-token GET: the first page from the activities
 * endpoint filtered by the configured manager id, later pages from a URL the caller supplies. Both
 * read the token through gainToken, which yields "" when the token is expired or absent, so the
 * header then carries "Bearer " with nothing after it. Replies go straight to the caller's JSON
 * handler.
 */
package tv.ixtavik.publisher.network;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import tv.ixtavik.publisher.data.UserInformationDataAccessor;
import tv.ixtavik.publisher.settings.ScreamConfiguration;

public class ActivityChannel {
	public static void gainActivityChannels(Context context, final JsonHttpResponseHandler responseHandler){

		HashMap<String, String> headers = new HashMap<String, String>();

		//取出token
        UserInformationDataAccessor m_UserInformationDataAccessor = new UserInformationDataAccessor(context);
        
        // gainToken may also set the login flag true as a side effect.
        headers.put("Authorization","Bearer " + m_UserInformationDataAccessor.gainToken());
        headers.put("Content-Type","application/json");

        // The manager id travels in the query string, since getRequestHeader sends no request
        // parameters.
        String url = NetworkManager.activitieUrl + "?manager=" + ScreamConfiguration.shareScreamConfiguration().getActManagerId();
        NetworkManager.getRequestHeader(url,headers,responseHandler);
	}
	
	/*
	 * 加载更多直播间
	 */
	public static void gainMoreActivityChannels(Context context, String nextUrl, final JsonHttpResponseHandler responseHandler){

		HashMap<String, String> headers = new HashMap<String, String>();

		//取出token
        UserInformationDataAccessor m_UserInformationDataAccessor = new UserInformationDataAccessor(context);

        headers.put("Authorization","Bearer " + m_UserInformationDataAccessor.gainToken());
        headers.put("Content-Type","application/json");

        // nextUrl is requested exactly as given, with no manager parameter added.
        NetworkManager.getRequestHeader(nextUrl,headers,responseHandler);
	}
}
