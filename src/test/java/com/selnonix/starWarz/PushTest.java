/*
 * Robolectric tests that follow a push from a GCM-style broadcast through GCMIntentService into
 * StarWarz's static state and a posted notification, then through DialogActivity, which shows the
 * pushed text and acts on the link after it. deliverFromGcm drives the receiver and the service by
 * hand, showDialog opens the dialog straight from an intent, and clickExpectingExit turns the
 * app's process exit into an exception the test can catch. The cases pin down the text format:
 * "def" splits the message and becomes a newline in the dialog, while a trailing http or store
 * link is left out of the shown text.
 */
package com.selnonix.starWarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.security.Permission;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Sends a broadcast as GCM does and runs the GCMIntentService that the receiver starts. */
	private void deliverFromGcm(Intent broadcast) {
		// GCM broadcasts carry the app's package as a category, which is also the category
		// GCMRegistrar.checkManifest puts on its receiver query.
		app.sendBroadcast(broadcast.addCategory(app.getPackageName()));
		// Broadcasts are delivered on the main looper, so idling it runs the receiver, which only
		// records a startService call.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services by itself, so the recorded intent is fed to a
		// built service, and startCommand queues it on IntentService's worker looper.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
		// onHandleIntent runs only when that worker looper, held in IntentService's private
		// mServiceLooper, is idled; destroy then quits the worker thread.
		shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
		service.destroy();
	}

	@Test
	public void registrationGivesTheGameItsKey() {
		deliverFromGcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "key-42"));
		// The base service passes registration_id to onRegistered, and getGcmKey reads that value
		// back.
		assertEquals("key-42", StarWarz.getGcmKey());
	}

	@Test
	public void messageBecomesANotificationThatOpensTheDialog() {
		deliverFromGcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "새 전함defhttp://example.com/e"));
		assertEquals("새 전함defhttp://example.com/e", StarWarz.receiveNoti);
		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("미니스타워즈에서 온 메세지입니다.", n.tickerText.toString());
		assertEquals("미니스타워즈", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The notification body swaps "def" for a space and drops the http link, unlike the dialog
		// below, which uses a newline.
		assertEquals("새 전함 ", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(DialogActivity.class.getName(), opens.getComponent().getClassName());
		// Clearing the static copy shows that the dialog takes its text from the notification's
		// intent, not from receiveNoti.
		StarWarz.receiveNoti = ""; // the process was ended before the tap
		Robolectric.buildActivity(DialogActivity.class, opens).setup();
		assertEquals("새 전함\n", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	private AlertDialog showDialog(String pushed) {
		Robolectric.buildActivity(DialogActivity.class, new Intent(app, DialogActivity.class).putExtra("msg", pushed)).setup();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Ends no process: the test's JVM would end with it. Robolectric must not instrument it. */
	@DoNotInstrument
	static class NoExit extends SecurityManager {
		/**
		 * Every other permission check passes, so clickExpectingExit can install and remove this
		 * manager.
		 */
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkExit(int status) {
			// Turning System.exit into an exception keeps the JVM running and lets the caller see
			// that an exit was attempted.
			throw new SecurityException("exit");
		}
	}

	private static void clickExpectingExit(AlertDialog dialog) {
		System.setSecurityManager(new NoExit());
		try {
			// The exception surfaces from performClick or from idling the main looper, depending
			// on where the app calls exit; fail runs only if neither throws.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			fail("the process was not ended");
		} catch (SecurityException expected) {
		} finally {
			// Removed in finally so later tests run without the manager; checkPermission lets this
			// call through.
			System.setSecurityManager(null);
		}
	}

	@Test
	public void dialogWithoutLinkStartsTheGame() {
		AlertDialog dialog = showDialog("첫 줄def둘째 줄");
		assertEquals("첫 줄\n둘째 줄", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Without a link, the positive button starts StarWarz and does not exit.
		assertEquals(StarWarz.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dialogWithHttpLinkViewsIt() {
		AlertDialog dialog = showDialog("새 전함defhttp://example.com/e");
		assertEquals("새 전함\n", shadowOf(dialog).getMessage().toString());
		clickExpectingExit(dialog);
		// The view intent is found even though the click ended the process, so the app must start
		// the viewer before it exits.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/e", view.getDataString());
	}

	@Test
	public void dialogWithStoreLinkSaysWhenTheStoreIsMissing() {
		// With activity checks on, starting an activity that nothing resolves throws, so both
		// store apps count as absent.
		shadowOf(app).checkActivities(true);
		String[][] cases = { { "ozstore://STORE/PID=1", "본 단말기에는 U+AppMarket이 설치되어있지 않습니다." },
				{ "cstore://detail?P_ID=1", "본 단말기에는 올레마켓이 설치되어있지 않습니다." } };
		for (String[] c : cases) {
			AlertDialog dialog = showDialog("새 전함" + c[0]);
			assertEquals("새 전함", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The failed store start leads to a second alert, whose text depends on the link's
			// scheme and which the user cannot cancel.
			AlertDialog missing = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(c[1], shadowOf(missing).getMessage().toString());
			assertFalse(shadowOf(missing).isCancelable());
		}
	}
}
