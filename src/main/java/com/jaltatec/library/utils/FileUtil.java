package com.jaltatec.library.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

	/**
	 * create a new file in sdcard. file name consists of main name +"_" +
	 * timeStamp + "." + ext file name like: Log_20150310.log
	 * 
	 * @param path       folder relative location
	 * @param mainName
	 * @param extName
	 * @param timeStampFormat timeStamp format
	 * 
	 * @return new file
	 * @throws Exception
	 *             can't create folder path exception
	 */
	public static File newFile(String path, String mainName, String extName,
			String timeStampFormat) throws Exception {
		// The caller's format string decides the stamp. An invalid pattern throws
		// IllegalArgumentException before any directory is made.
		SimpleDateFormat sdf = new SimpleDateFormat(timeStampFormat);
		String timeStamp = sdf.format(new Date());

		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ File.separator + path);
		if (!dir.exists()) {
			// Creates all missing parent folders below external storage.
			if (!dir.mkdirs()) {
				throw new Exception("make dir failed.");
			}
		}
		// Only builds the name; the file itself is not created here. Example: path "log", mainName
		// "Log", extName "log" gives <storage>/log/Log_<stamp>.log.
		return new File(dir.getPath() + File.separator + mainName + "_"
				+ timeStamp + "." + extName);
	}

	public static File newFile(String path, String mainName, String extName)
			throws Exception {
		// The stamp has one-second resolution. Two calls within the same second return the same
		// name.
		return FileUtil.newFile(path, mainName, extName,
				"yyyyMMdd_HHmmss");
	}
}
