/*
 * Stand-in for the push-notification service's client library, which no package registry serves.
 * It keeps what the app gives it (the registration, the events and the device tags it reads from
 * the device) and logs it, and sends nothing anywhere.
 */
package com.growthpush;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.growthpush.model.Environment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One shared instance keeps the initialize settings, sender id, event names and device tags in
 * memory; setDeviceTags reads the package name from the stored context, so initialize must run
 * first.
 */
public class GrowthPush {

	private static final String TAG = "GrowthPush";
	private static final GrowthPush instance = new GrowthPush();

	private Context context;
	private int applicationId;
	private String credentialId;
	private Environment environment;
	private String senderId;
	private final List<String> events = new ArrayList<String>();
	private final Map<String, String> tags = new LinkedHashMap<String, String>();

	public static GrowthPush getInstance() {
		return instance;
	}

	public GrowthPush initialize(Context context, int applicationId, String credentialId,
			Environment environment, boolean debug) {
		this.context = context.getApplicationContext();
		this.applicationId = applicationId;
		this.credentialId = credentialId;
		this.environment = environment;
		Log.i(TAG, "initialize application " + applicationId + " (" + environment + ")");
		return this;
	}

	public void register(String senderId) {
		this.senderId = senderId;
		Log.i(TAG, "register " + senderId);
	}

	public void trackEvent(String name) {
		events.add(name);
		Log.i(TAG, "event " + name);
	}

	public void setDeviceTags() {
		tags.put("Device", Build.MODEL);
		tags.put("OS", "Android " + Build.VERSION.RELEASE);
		tags.put("Language", Locale.getDefault().getLanguage());
		tags.put("AppPackage", context.getPackageName());
		Log.i(TAG, "tags " + tags);
	}
}
