/*
 * Wraps one static AsyncHttpClient, given a 15-second connect timeout, behind static GET and POST
 * helpers that the other network classes call. Each helper obtains the client through
 * getNetClient, which first removes all client-wide headers, so none carry over between requests.
 * Headers meant for one request therefore go through getRequestHeader, which turns a map into a
 * Header array passed with that single call.
 */
package tv.ixtavik.publisher.network;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NetworkManager {
	public  static final String domainUrl = "";
	public static final String loginUrl = "https://broadcast.example/session.php?a=ajaxGetToken";
	public static final String activitieUrl = "https://api.broadcast.example/v1/activities";
	public static final String authCodeRequestUrl = "https://broadcast.example/admin/captcha.php?a=show";
	public static final String huichangLoginUrl = "https://broadcast.example/session.php?a=captchalogin";
	private static AsyncHttpClient netClient = new AsyncHttpClient();
	static{
		// The timeout is in milliseconds; this block runs once, when the class is first loaded.
		netClient.setConnectTimeout(15000);
	}
    
    /**
     * JsonHttpResponseHandler extends AsyncHttpResponseHandler, so a JSON handler binds to this
     * more specific overload at compile time and any other handler binds to the next one.
     */
    public static void getRequest(String url, RequestParams requestParams, final JsonHttpResponseHandler handler){   	
    	getNetClient().get(url, requestParams, handler);
    }
    
    public static void getRequest(String url, RequestParams requestParams, final AsyncHttpResponseHandler handler){   	
    	getNetClient().get(url, requestParams, handler);
    }
    
    public static void postRequest(String url, RequestParams requestParams, final JsonHttpResponseHandler handler){   	
    	getNetClient().post(url, requestParams, handler);
    }
    
	public static void getRequestHeader(String url, HashMap<String, String> headers, final JsonHttpResponseHandler handler){

        AsyncHttpClient netClient = getNetClient();
		// The raw types below are cast back to String, which the HashMap<String, String> parameter
		// guarantees.
		Set set = headers.entrySet();
		Iterator iter = set.iterator();
		// The headers go with this request alone: the shared client's headers are cleared by the
		// next request, which may come before this one is sent.
		Header[] requestHeaders = new Header[headers.size()];
		int i = 0;
		while (iter.hasNext()) {
			Map.Entry mapentry = (Map.Entry)iter.next();
			String key = (String)mapentry.getKey();
			String val = (String)mapentry.getValue();
			// i ends at headers.size(), so the array is filled exactly, one Header per entry; an
			// empty map sends an empty array.
			requestHeaders[i++] = new BasicHeader(key, val);
		}

		// A null context leaves the request unattached to any Context, and null params means any
		// query must already be in the URL, as ActivityChannel does with "?manager=".
		netClient.get(null, url, requestHeaders, null, handler);
	}
	
	public static void getCGIRequest(String cgi, RequestParams requestParams, final JsonHttpResponseHandler handler){ 
    	String url = domainUrl + cgi;
    	getNetClient().get(cgi, requestParams, handler);
    }
    
    public static void postCGIRequest(String cgi, RequestParams requestParams, final JsonHttpResponseHandler handler){   	
    	String url = domainUrl + cgi;
    	getNetClient().post(cgi, requestParams, handler);
    }

    private static AsyncHttpClient getNetClient(){
    	// Only the client's default headers are cleared; Header arrays passed with a single call
    	// are not affected.
    	netClient.removeAllHeaders();
		return netClient;
	}
}
