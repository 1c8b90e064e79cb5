package com.telnorix.saymeet;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telnorix.saymeet.activity.LoginActivity;
import com.telnorix.saymeet.activity.SplashActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a person would: start, follow the screens opened, wait for answers. */
public final class Ui {
	private Ui() {
	}

	/** Starts the launcher and follows the screens it opens until one stays. */
	public static Activity launch() {
		Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Activity next;
		while ((next = follow(10000)) != null) {
			a = next;
		}
		return a;
	}

	/** Waits up to ms for a screen to be started, then creates and shows it; null if none was. */
	public static Activity follow(long ms) {
		final Intent[] started = new Intent[1];
		idle(ms, () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		if (started[0] == null) {
			return null;
		}
		try {
			Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The next screen, which must be started within 10 s. */
	public static Activity next() {
		Activity a = follow(10000);
		assertTrue("no screen was started", a != null);
		return a;
	}

	/** Runs the main looper until done holds (answers come from other threads), at most ms. */
	public static boolean idle(long ms, java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** The screen's name and the texts a person sees on it. */
	public static String describe(Activity a) {
		StringBuilder out = new StringBuilder(a.getClass().getSimpleName());
		texts(a.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** Registers a user on the server (password "secret"), as another device would; returns its id. */
	public static String register(String name, int gender, String birth) {
		try {
			post("open/register", "category=1&password=secret&gender=" + gender + "&birth=" + birth + "&name="
					+ URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(name + "@mail.example", "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		return AppRunner.SERVER.idOf(name);
	}

	/** Posts a form to the server, as another device would send it, and returns the answer. */
	public static String post(String path, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(AppRunner.SERVER.baseUrl() + path).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8")) {
				return in.useDelimiter("\\A").next();
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A server address on this machine where nothing answers, as when the network is down. */
	public static String unreachable() {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/";
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Does what the user does while the app's server (Contants.SERVER) can't be reached. */
	public static void offline(Runnable user) {
		String live = Contants.SERVER;
		Contants.SERVER = unreachable() + "client/";
		try {
			user.run();
		} finally {
			Contants.SERVER = live;
		}
	}

	/** The next screen the app started (within 10 s), not created. */
	public static Intent started() {
		final Intent[] i = new Intent[1];
		assertTrue("no screen was started",
				idle(10000, () -> (i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
		return i[0];
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Types name and password into a new login screen and presses log in. */
	public static LoginActivity typeLogin(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btnlogin).performClick();
		return login;
	}

	/** Logs in through the login screen, as a person does, and returns the screen reached. */
	public static Activity login(String name, String password) {
		typeLogin(name, password);
		return next();
	}
}
