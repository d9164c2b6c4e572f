package com.obvavo.free;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String APPLICATION_ID = "com.elberia.diatonicbuttonaccordion";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "diatonicButtonAc";
	public static final int VERSION_CODE = 6;
	public static final String VERSION_NAME = "1.4";
	// Fields from build type: release
	public static final int FOO = 52;
}
