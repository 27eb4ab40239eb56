/*
 * Robolectric tests of StarWarz's startup and its KakaoTalk invite. launch builds the activity
 * from the launcher intent and can first install the services framework package that
 * GCMRegistrar.checkDevice looks for, so startup either sends a GCM registration request or
 * throws. The kakaoRun tests register or leave out an activity for kakaolink: URIs and check the
 * invite link or the fallback alert.
 */
package com.selnonix.starWarz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.WindowManager;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StarWarzTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private StarWarz launch(boolean withGcm) {
		// checkDevice only asks that com.google.android.gsf exists, so an otherwise empty
		// PackageInfo is enough.
		if (withGcm) {
			PackageInfo gsf = new PackageInfo();
			gsf.packageName = "com.google.android.gsf";
			shadowOf(app.getPackageManager()).installPackage(gsf);
		}
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs the full create-start-resume sequence, so all startup work has happened
		// before the assertions.
		return Robolectric.buildActivity(StarWarz.class, launcher).setup().get();
	}

	@Test
	public void startKeepsScreenOnAndAsksGcmForRegistration() {
		StarWarz activity = launch(true);
		assertSame(activity, StarWarz.app);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// GCMRegistrar.register sends the request as a started service; because ids are joined
		// with commas, a single sender id comes through unchanged.
		Intent request = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", request.getAction());
		assertEquals(StarWarz.GCM_SENDER_ID, request.getStringExtra("sender"));
	}

	@Test(expected = UnsupportedOperationException.class)
	public void startFailsWithoutGcm() {
		// Without that package, checkDevice throws UnsupportedOperationException out of startup.
		launch(false);
	}

	@Test
	public void kakaoRunOpensTheInviteWhenKakaoTalkIsInstalled() throws Exception {
		StarWarz activity = launch(true);
		ComponentName kakao = new ComponentName("com.kakao.talk", "com.kakao.talk.Link");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		// CATEGORY_DEFAULT is needed because KakaoLink.isAvailableIntent queries with
		// MATCH_DEFAULT_ONLY; without it the invite path would not be taken.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("kakaolink");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(kakao);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(kakao, filter);

		StarWarz.kakaoRun(1);
		String link = shadowOf(activity).getNextStartedActivity().getDataString();
		for (String value : new String[] { "http://tsto.re/0000342398", "최초/최고의 우주전함배틀게임 '미니스타워즈'의 세계로 다스베이더님이 당신을 초대합니다.",
				"com.selnonix.starWarz", "1.0", "미니스타워즈" }) {
			// KakaoLink URL-encodes every parameter, so each expected value is looked for in
			// encoded form.
			assertTrue(value, link.contains(URLEncoder.encode(value, "UTF-8")));
		}
		// Argument 7 yields a different store URL than 1; getNextStartedActivity returns this
		// second intent because the first was already taken.
		StarWarz.kakaoRun(7);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
				.contains(URLEncoder.encode("http://play.google.com/store/apps/details?id=com.jw.starWarz", "UTF-8")));
	}

	@Test
	public void kakaoRunWithoutKakaoTalkOnlyAlerts() throws Exception {
		StarWarz activity = launch(true);
		StarWarz.kakaoRun(1);
		AlertDialog alert = null;
		// The alert may appear later than the call, so the loop waits up to 200 rounds of 10 ms,
		// about two seconds, idling the main looper after each sleep.
		for (int i = 0; i < 200 && alert == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			alert = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull(alert);
		assertEquals("카카오톡 친구추천", shadowOf(alert).getTitle());
		// No invite is started when no app handles kakaolink: URIs.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
