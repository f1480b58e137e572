package com.ixdetor.clgs_app;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
