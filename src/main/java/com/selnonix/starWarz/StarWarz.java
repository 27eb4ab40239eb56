/*
 * Hosts the Cocos2d-x game whose native code comes from the "game" library. onCreate stores the
 * activity in static fields, hands it to the billing and network helpers, and starts GCM
 * registration. The registration id arrives later through setGcmKey, which GCMIntentService calls.
 * kakaoRun picks a store link by market number and either sends a KakaoLink invite or shows a
 * notice that the messenger is missing.
 */
package com.selnonix.starWarz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gcm.GCMRegistrar;
import com.jw.lib.JWBilling;
import com.jw.lib.JWNetwork;
import com.jw.lib.KakaoLink;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("HandlerLeak")
public class StarWarz extends Cocos2dxActivity{
	
	/**
	 * Both are set in onCreate; kakaoRun dereferences them, so it must not run before onCreate.
	 */
	public static Context context_;
	public static StarWarz app;
	
	public static String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static String GCM_Key = "";	
	
	/**
	 * Shared with GCMIntentService and DialogActivity, each of which overwrites it with the latest
	 * pushed text.
	 */
	public static String receiveNoti = "";
	public static String GAME_NAME = "미니스타워즈";
	
	static {
        // Runs once when the class is loaded, so the native code is in place before any onCreate.
        System.loadLibrary("game");    
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);    
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	context_ = this;
    	StarWarz.app = this;

		JWBilling.SetMainContext(this);
		JWNetwork.SetMainContext(this); 

		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		// Registration is asynchronous; until the callback calls setGcmKey, getGcmKey returns "".
		GCMRegistrar.register(this, GCM_SENDER_ID);
    }
    
	public static void setGcmKey(String key)
	{
		GCM_Key = key;
	}
	
	public static String getGcmKey()
	{
		return GCM_Key;
	}	
	
	
	/**
	 * The dialog in kakaoRun is posted through this handler, so it runs on the handler's looper
	 * thread rather than on the worker thread that posts it.
	 */
	static Handler handler = new Handler();
	public static void kakaoRun(int marketNum)
	{
		final KakaoLink kakaoLink = KakaoLink.getLink(context_.getApplicationContext());
		String link = "http://play.google.com/store/apps/details?id=com.jw.starWarz";
		
		
		
		// Values 1, 2 and 3 choose a store link; any other value, such as 0, keeps the Play link
		// above.
		if(marketNum == 1)
			link = "http://tsto.re/0000342398";
		else if(marketNum == 2)
			link = "cstore://detail?CONTENT_TYPE=APPLICATION&P_TYPE=c&P_ID=51200013146420&N_ID=8101469C&CAT_TYPE=GAME";
		else if(marketNum == 3)
			link = "ozstore://STORE/PID=Q02010455204";
		
		
		// A single map describes the Android target: installurl is the chosen store link, and
		// executeurl is the scheme that starts the installed game.
		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(	1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", link);
		metaInfoAndroid.put("executeurl", "jwsoft://starwarsStartActivity");
		metaInfoArray.add(metaInfoAndroid);

		// When no app handles the KakaoLink intent, only the notice is shown, and its OK button
		// just dismisses it.
		if (!kakaoLink.isAvailableIntent()) {
			Runnable runnable = new Runnable() {
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(context_)
							.setTitle("카카오톡 친구추천")
							.setMessage(
									"카카오톡이 설치되어 있지 않습니다. 카카오톡을 설치후 다시 시도해 주세요.")
									.setNeutralButton("확인", new DialogInterface.OnClickListener(){

										@Override
										public void onClick(DialogInterface dialog,int which) {

										}
									}).show();
						}
					});
				}
			};
			new Thread(runnable).start();
		} else {
			// The version name is read from this app's own package; if the lookup fails, the error
			// is only logged and no invite is sent.
			try {
				kakaoLink.openKakaoAppLink(
						app,
						link,
						"최초/최고의 우주전함배틀게임 '미니스타워즈'의 세계로 다스베이더님이 당신을 초대합니다.",
						context_.getPackageName(),
						context_.getPackageManager().getPackageInfo(
								context_.getPackageName(), 0).versionName, GAME_NAME, "UTF-8",
								metaInfoArray);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("Battle", e.toString());
			}
		}
	}  
}
