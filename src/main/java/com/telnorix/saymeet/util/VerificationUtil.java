/*
 * Validates registration fields with precompiled patterns, each of which must match the whole
 * string, with null rejected outright. Also plays the new-message sound and vibrates, using the
 * shared Contants.context.
 */
package com.telnorix.saymeet.util;

import android.app.Service;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.telnorix.saymeet.Contants;
import com.telnorix.saymeet.R;

import java.util.regex.Pattern;

/**
 * Checks of the registration inputs, and the new-message sound and vibration.
 */
public class VerificationUtil {
	/** 2 to 16 letters or digits (R.string.errorgistusername). */
	private static final Pattern USERNAME = Pattern.compile("[\\p{L}\\p{N}]{2,16}");
	/** 6 to 16 characters (R.string.errorgistuserpwd). */
	private static final Pattern PASSWORD = Pattern.compile(".{6,16}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	public static boolean usernameVerifiy(String username) {
		// matches() tests the entire input, so "ab" passes, while "a" and any 17-character name
		// fail.
		return username != null && USERNAME.matcher(username).matches();
	}

	public static boolean passwordVerifiy(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	public static boolean e_mailVerifiy(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * Plays the new-message sound.
	 */
	public static void ringMethod() {
		// create returns null if the sound can't be prepared, and then nothing plays.
		MediaPlayer mp = MediaPlayer.create(Contants.context, R.raw.rans);
		if (mp != null) {
			// Each call makes its own player, which frees itself once the sound ends.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.start();
		}
	}

	/**
	 * Vibrates for 500 ms.
	 */
	public static void stroneMethod() {
		Vibrator vibrator = (Vibrator) Contants.context.getSystemService(Service.VIBRATOR_SERVICE);
		vibrator.vibrate(500);
	}
}
