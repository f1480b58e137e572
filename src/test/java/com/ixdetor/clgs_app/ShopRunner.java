package com.ixdetor.clgs_app;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import shopserver.ShopServer;

/**
 * Robolectric runner for runs against the shop server stand-in. Without the clgs.base_url setting it starts one
 * server in this JVM and points the app at it; the server (and gson, whose trees tests read from it) stays outside
 * Robolectric's class loader, so every test sees the same server.
 */
public class ShopRunner extends RobolectricTestRunner {
	static {
		if (System.getProperty("clgs.base_url") == null) {
			try {
				System.setProperty("clgs.base_url", "http://127.0.0.1:" + ShopServer.get().port() + "/");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public ShopRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("shopserver.").doNotAcquirePackage("com.google.gson.").build();
	}
}
