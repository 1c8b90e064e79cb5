package com.telnorix.saymeet;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import standin.ChatServer;

/**
 * Runs the app under Robolectric against the server stand-in, started once for the JVM on
 * 127.0.0.1 port 0 before the app's Contants reads the saymeet.server setting. The runner and
 * the stand-in stay outside Robolectric's class loader, so every test sees the same server.
 */
public class AppRunner extends RobolectricTestRunner {
	public static final ChatServer SERVER = startServer();

	private static ChatServer startServer() {
		ChatServer server = new ChatServer();
		server.start("127.0.0.1", 0);
		System.setProperty("saymeet.server", server.baseUrl());
		return server;
	}

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass(AppRunner.class).doNotAcquirePackage("standin").build();
	}
}
