package com.rallenex.loveeverydaylite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

/**
 * Splash screen: shows for up to 3 seconds, then opens MenuActivity; a tap ends the wait early. It
 * also registers the app's notification channels on every launch.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Variables
     */
    private Thread mSplashThread;
    /**
     * Set by the timeout or by a tap. It is only written and read while holding the lock on
     * mSplashThread, so the splash thread sees a tap's write.
     */
    private boolean mblnClicou = false;
    private SharedPreferences prefs;
    /**
     * SettingsActivity opens the system settings for this same channel ID, so the two values must
     * stay equal.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "dailyLoveAdvices";
    private static final String NOTIFICATION_CHANNEL_ID_SERVICE = "dailyAdvicesService";
    private static final String NOTIFICATION_CHANNEL_ACHIEVEMENT_ID = "dailyLoveAdvicesAchievement";

    /**
     * On Create Splashscreen
     */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// inflate the layout
		setContentView(R.layout.splashscreen);

		// create splash thread
		mSplashThread = new Thread() {
			@Override
			public void run() {
				// Inside this anonymous Thread, "this" is mSplashThread itself, the same monitor
				// onTouchEvent locks and notifies.
				try {
					// using sync-block because we call notify after
					// the time sleeping and at this time user
					// possibly tap on screen
					synchronized (this) {
						// wait about 3 second if this thread not
						// interrupted
						wait(3000);
						// set click status as true
						mblnClicou = true;
					}
				} catch (InterruptedException ex) {
				}
				// go on to the menu once the wait ended or the screen was tapped
				if (mblnClicou) {
					// Reached only when mblnClicou is true. An interrupt from onPause before the
					// timeout, with no tap, skips this, and onRestart starts the splash again.
					finish();
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, MenuActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		};

            /**
             *Creating Notification Channels
             */
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Channels are created before the splash thread starts. An empty NotSound means no custom
        // sound. On Android O and later a channel's sound is fixed once the channel exists, so a
        // later NotSound value does not change already registered channels.
        createNotificationChannel(prefs.getString("NotSound", ""));
		mSplashThread.start();

	}

    /**
     * Creating Notification Channels
     */
	private void createNotificationChannel(String soundUri) {
		// Notification channels exist only from API 26; below that this method does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(NOTIFICATION_SERVICE);

			int importance = NotificationManager.IMPORTANCE_HIGH;

			NotificationChannel notificationChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID, "My Notifications", importance);

			notificationChannel
					.setDescription(getResources().getString(
							R.string.notification_channel_description));
			notificationChannel.enableLights(true);
			notificationChannel.setLightColor(Color.RED);
			notificationChannel.enableVibration(true);
			notificationChannel
					.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			notificationChannel.setImportance(importance);

			// Sounds

			if (!prefs.getString("NotSound", "").equals("")) {
				// Notification sound
				Uri soundUriObj = Uri.parse(soundUri);
				// Applied only when a NotSound value was stored; otherwise the channel keeps the
				// system default sound.
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build();
				notificationChannel.setSound(soundUriObj, audioAttributes);
			}

			notificationManager.createNotificationChannel(notificationChannel);

			// For achievements

			NotificationChannel achievementChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ACHIEVEMENT_ID, "My Achievements",
					importance);

			achievementChannel
					.setDescription(getResources().getString(
							R.string.notification_channel_description2));
			achievementChannel.enableLights(true);
			achievementChannel.setLightColor(Color.RED);
			achievementChannel.enableVibration(true);
			achievementChannel
					.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			achievementChannel.setImportance(importance);

			// Sounds

			if (!prefs.getString("NotSound", "").equals("")) {
				// Notification sound
				Uri soundUriObj = Uri.parse(soundUri);
				AudioAttributes audioAttributes = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_NOTIFICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build();
				achievementChannel.setSound(soundUriObj, audioAttributes);
			}

			notificationManager.createNotificationChannel(achievementChannel);

			// For service notifications

			NotificationChannel serviceChannel = new NotificationChannel(
					NOTIFICATION_CHANNEL_ID_SERVICE, "Service Notifications",
					NotificationManager.IMPORTANCE_LOW);

			// Background service channel: low importance, with no lights and no vibration.
			serviceChannel
					.setDescription(getResources().getString(
							R.string.notification_channel_description));
			serviceChannel.enableLights(false);
			serviceChannel.setLightColor(Color.BLUE);
			serviceChannel.enableVibration(false);
			serviceChannel
					.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			serviceChannel
					.setImportance(NotificationManager.IMPORTANCE_LOW);

			notificationManager.createNotificationChannel(serviceChannel);
		}
	}


    /**
     * Interrupt the splash thread on pause
     */
	@Override
	protected void onPause() {
		super.onPause();
		// Interrupting ends the wait with InterruptedException. Unless a tap already set
		// mblnClicou, the splash thread then exits without starting MenuActivity.
		mSplashThread.interrupt();
	}

    /**
     * Starts the splash again on return when onPause ended its wait before the menu was opened
     */
	@Override
	protected void onRestart() {
		super.onRestart();
		synchronized (mSplashThread) {
			if (!mblnClicou) {
				recreate();
			}
		}
	}

    /**
     * Wakes the splash thread when the screen is tapped
     */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		if (evt.getAction() == MotionEvent.ACTION_DOWN) {
			// Same monitor the splash thread waits on; notifyAll wakes it before the 3 seconds are
			// up.
			synchronized (mSplashThread) {
				mblnClicou = true;
				mSplashThread.notifyAll();
			}
		}

		// Returns true for every event, so the splash consumes all touches.
		return true;
	}

}
