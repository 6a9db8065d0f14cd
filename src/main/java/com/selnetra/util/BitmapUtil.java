/*
 * Writes a Bitmap to a file through one private save routine: the public overloads pick the target
 * file, format and quality, and save creates missing parent folders, compresses into a stream it
 * always closes, and reports failure as false rather than throwing.
 */
package com.selnetra.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存工具
 */
public class BitmapUtil {

	/** 头像的固定保存位置 */
	private static final String AVATAR_PATH = "/sdcard/tdtmp.png";

	/** 把图片压缩成 JPEG 存到 path + ".jpg"，返回文件路径，失败返回 null */
	public static String saveBitmap2file(Bitmap bmp, String path) {
		File file = new File(path + ".jpg");
		return save(bmp, file, Bitmap.CompressFormat.JPEG, 90) ? file.getPath() : null;
	}

	/** 把头像存成 PNG 到 /sdcard/tdtmp.png，成功返回 true */
	public static boolean saveBitmap2file(Bitmap bmp) {
		// PNG is lossless, so the quality argument has no effect here; each call overwrites the
		// previous avatar file.
		return save(bmp, new File(AVATAR_PATH), Bitmap.CompressFormat.PNG, 100);
	}

	private static boolean save(Bitmap bmp, File file, Bitmap.CompressFormat format, int quality) {
		if (bmp == null) return false;
		File dir = file.getParentFile();
		if (dir != null) dir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(format, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
