package com.telnorix.saymeet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;

/**
 * The app's start (README): runs the launcher under Robolectric, the app's host here, against
 * the server stand-in on 127.0.0.1, and prints the screen it reaches with its visible texts.
 */
public class Start {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(AppRunner.class)
	public static class Launch {
		@Test
		public void launch() {
			System.out.println("Server stand-in: " + AppRunner.SERVER.baseUrl());
			System.out.println("Screen: " + Ui.describe(Ui.launch()));
		}
	}
}
