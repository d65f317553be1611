/*
 * Reads a text marker stored as an entry inside the app's own installed APK, which IlongSDK uses
 * as the pack key. getMark finds the APK path through PackageManager, and ZipContraFile reads the
 * named entry. A missing entry or any exception gives an empty string.
 */
package com.rennotix.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SDKMark {
	
	// apk 中写入的sid 的文件名称
	private static final String FILE_NAME = "META-INF/9d0b011a75f9";

	/**
	 * 获取当前sdk 的sid 信息.
	 */
	public static String getMark(Context c) {
		try {
			if (c == null) {
				return "";
			}
			String pkn = c.getPackageName();
			String sourcePath = getApkPath(c, pkn);
			return ZipContraFile(sourcePath, FILE_NAME);
		} catch (Exception e) {
			System.out.println("mark");
			return "";
		}
	}

	private static String getApkPath(Context c, String pkName)
			throws PackageManager.NameNotFoundException {
		PackageManager pm = c.getPackageManager();
		ApplicationInfo pi = pm.getApplicationInfo(pkName,
				PackageManager.GET_UNINSTALLED_PACKAGES);
		// sourceDir is the path of the installed base APK, which is opened as a zip archive.
		return pi != null ? pi.sourceDir : null;
	}

	/**
	 * Copies the entry in 1024-byte chunks until read returns -1, then decodes all the bytes at
	 * once as UTF-8, so a character split across chunks still decodes correctly.
	 */
	public static String ZipContraFile(String zippath, String filename) throws IOException {
		File file = new File(zippath);
		ZipFile zipFile = new ZipFile(file);
		ZipEntry entry = zipFile.getEntry(filename);
		if (entry != null) {
			InputStream input = zipFile.getInputStream(entry);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count = 0;
			while (true) {
				count = input.read(buffer);
				if (count == -1) {
					break;
				}
				baos.write(buffer, 0, count);
			}
			byte[] data = baos.toByteArray();
			String unzipString = new String(data, "UTF-8");
			input.close();
			baos.close();
			zipFile.close();
			return unzipString;
		}
		zipFile.close();
		return "";
	}

}
