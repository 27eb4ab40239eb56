package com.selnonix.starWarz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the pushed text from the Intent, kept in StarWarz.receiveNoti, as a dialog. A link
 * marker in the text decides which buttons appear and what they open.
 */
public class DialogActivity extends Activity{
	/**
	 * Set to this in onCreate and used only as the Intent context when StarWarz is relaunched.
	 */
	Context context_;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These flags apply to this activity's own window behind the dialog: the screen stays on
		// while it is up, and whatever lies behind is blurred.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, 
				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		context_=this;

		// "def" in the pushed text, which the notification's Intent carries, stands for a line break
		StarWarz.receiveNoti = getIntent().getStringExtra("msg").replaceAll("def", "\n");
		if(StarWarz.receiveNoti.contains("http"))
		{
			final String contentNoti = StarWarz.receiveNoti.substring(0, StarWarz.receiveNoti.indexOf("http"));
			final String urlNoti =  StarWarz.receiveNoti.substring(StarWarz.receiveNoti.indexOf("http"));
			new AlertDialog.Builder(this)
			.setTitle(StarWarz.GAME_NAME)
			.setMessage(contentNoti)
			.setPositiveButton("연결", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					Uri uri = Uri.parse(urlNoti);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					DialogActivity.this.finish();
					// Ends the whole process right after the viewer is started, so no app state
					// survives the click.
					System.exit(0);
				}
			}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					DialogActivity.this.finish();
					System.exit(0);
				}
			}).setIcon(R.drawable.icon).show();
		}

		else if(StarWarz.receiveNoti.contains("ozstore://"))
		{
			final String contentNoti = StarWarz.receiveNoti.substring(0, StarWarz.receiveNoti.indexOf("ozstore://"));
			final String urlNoti =  StarWarz.receiveNoti.substring(StarWarz.receiveNoti.indexOf("ozstore://"));

			final Activity activity = DialogActivity.this;
			// onCreate already runs on the UI thread, so runOnUiThread executes this Runnable at
			// once rather than queueing it.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(activity)
					.setTitle(StarWarz.GAME_NAME)
					.setMessage(contentNoti)
					.setPositiveButton("연결", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{   
							Uri uri = Uri.parse(urlNoti);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try{
								startActivity(intent);
							}
							catch(ActivityNotFoundException e)
							{
								// Shown when no installed app handles the store link; it takes the
								// place of the exit so the user sees why nothing opened.
								new AlertDialog.Builder(activity).setTitle("")
								.setMessage("본 단말기에는 U+AppMarket이 설치되어있지 않습니다.")
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface innerDialog, int innerWhich) {
										DialogActivity.this.finish();
										System.exit(0);
									}
								}).setCancelable(false)
								.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface innerDialog, int keyCode,
											KeyEvent event) {

										// Menu and search keys exit at once, and other keys,
										// including back, fall through. Since setCancelable(false)
										// stops back from dismissing the notice, OK, menu or
										// search are the only ways out.
										switch(keyCode){

										case KeyEvent.KEYCODE_MENU:
											System.exit(0);
											break;
										case KeyEvent.KEYCODE_SEARCH:
											System.exit(0);
											break;
										default:
											break;
										}
										// Returning false leaves every key to default handling,
										// even the ones that already called exit.
										return false;


									}}).show();
								// Skips the finish and exit below so the notice stays on screen;
								// its OK button performs them instead.
								return;
							}
							DialogActivity.this.finish();
							System.exit(0);
						}
					}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							DialogActivity.this.finish();
							System.exit(0);
						}
					}).setIcon(R.drawable.icon).show();
				}
			});
		}			
		else if(StarWarz.receiveNoti.contains("cstore://"))
		{
			final String contentNoti = StarWarz.receiveNoti.substring(0, StarWarz.receiveNoti.indexOf("cstore://"));
			final String urlNoti =  StarWarz.receiveNoti.substring(StarWarz.receiveNoti.indexOf("cstore://"));

			final Activity activity = DialogActivity.this;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(activity)
					.setTitle(StarWarz.GAME_NAME)
					.setMessage(contentNoti)
					.setPositiveButton("연결", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{   
							Uri uri = Uri.parse(urlNoti);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try{
								startActivity(intent);
							}
							catch(ActivityNotFoundException e)
							{
								new AlertDialog.Builder(activity).setTitle("")
								.setMessage("본 단말기에는 올레마켓이 설치되어있지 않습니다.")
								.setPositiveButton("확인", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface innerDialog, int innerWhich) {
										DialogActivity.this.finish();
										System.exit(0);
									}
								}).setCancelable(false)
								.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface innerDialog, int keyCode,
											KeyEvent event) {

										switch(keyCode){

										case KeyEvent.KEYCODE_MENU:
											System.exit(0);
											break;
										case KeyEvent.KEYCODE_SEARCH:
											System.exit(0);
											break;
										default:
											break;
										}
										return false;


									}}).show();
								return;
							}
							DialogActivity.this.finish();
							System.exit(0);
						}
					}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{
							DialogActivity.this.finish();
							System.exit(0);
						}
					}).setIcon(R.drawable.icon).show();
				}
			});
		}
		else
		{
			// No marker was found, so the whole text is shown, and neither button exits the
			// process.
			new AlertDialog.Builder(this)
			.setTitle(StarWarz.GAME_NAME)
			.setMessage(StarWarz.receiveNoti)
			.setPositiveButton("실행", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// Starts StarWarz as a new activity on this task, then closes the dialog.
					Intent i = new Intent(context_, StarWarz.class);
					startActivity(i);
					DialogActivity.this.finish();
				}
			}).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which)
				{
					// Closing only finishes this activity; the process and any running game stay
					// alive.
					DialogActivity.this.finish();
				}
			}).setIcon(R.drawable.icon).show();
		}
	}
}
