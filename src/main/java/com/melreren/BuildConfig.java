package com.melreren;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
