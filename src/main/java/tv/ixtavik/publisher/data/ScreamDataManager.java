/*
 * Persists one RTMP URL string under a single key in the private "RTMP_DATA" preferences file.
 * writeInputRtmpUrl saves it and gainInputRtmpUrl reads it back, yielding an empty string when
 * nothing has been stored.
 */
package tv.ixtavik.publisher.data;

import android.content.Context;
import android.content.SharedPreferences;

public class ScreamDataManager {
	
	private static final String rtmpData = "RTMP_DATA"; 
	private static final String inputRtmpKey = "INPUT_RTMP_KEY";
	
	private Context context;
	private SharedPreferences sharedPreferences;
	
	public ScreamDataManager(Context context){
		this.context = context;
		this.sharedPreferences = this.context.getSharedPreferences(rtmpData, Context.MODE_PRIVATE);
	}
		
	public void writeInputRtmpUrl(String rtmpUrl){
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putString(inputRtmpKey, rtmpUrl);

		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}
	
	public String gainInputRtmpUrl(){
		String rtmpUrl = this.sharedPreferences.getString(inputRtmpKey, "");

		if(rtmpUrl == "" || rtmpUrl == null){
			rtmpUrl = "";
		}
		return rtmpUrl;
	}
}
