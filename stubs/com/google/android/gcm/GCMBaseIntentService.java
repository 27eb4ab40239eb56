/*
 * Stand-in for GCMBaseIntentService of Google's GCM client library, which no registry serves: it
 * hands each GCM intent to the app's callback.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			String error = intent.getStringExtra("error");
			if (registrationId != null) {
				onRegistered(this, registrationId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				// This stub ignores the result of onRecoverableError; Google's library schedules a
				// registration retry with backoff when it returns true.
				onRecoverableError(this, error);
			} else if (error != null) {
				onError(this, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(this, intent);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
