package com.branovex.config;

import android.os.Environment;

import java.io.File;

public class Const {
	/** The SDK's folder on the external storage; the channel is copied there. */
	public static final String DIRECTORY = Environment
			.getExternalStorageDirectory().getPath() + "/egame";

	static {
		new File(DIRECTORY).mkdirs();
	}
}
