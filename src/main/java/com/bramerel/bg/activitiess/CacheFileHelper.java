/*
 * Builds a File in the app's external cache directory, named "i_prefix_" followed by the given
 * name.
 */
package com.bramerel.bg.activitiess;

import android.content.Context;

import java.io.File;

public final class CacheFileHelper {

	public static File getCacheFile(Context context, String fileName) {
		return new File(context.getExternalCacheDir(), "i_prefix_" + fileName);
	}

}
