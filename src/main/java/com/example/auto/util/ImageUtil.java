/*
 * Image helpers for the photo forms. compressAndAddWatermark decodes a photo to about 1024 px,
 * stamps the current time in yellow at the bottom-left, saves it over the original as JPEG, and
 * writes a 240 px "_c" thumbnail beside it. firstEmpty finds the first slot with no file, and
 * setPic decodes a picture sized to its view. Decoding first samples down by powers of two, then
 * scale shrinks exactly to the longest-side limit.
 */
package com.example.auto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片工具：压缩、加时间水印、生成缩略图、按控件大小显示
 */
public class ImageUtil {

	private static final int MAX_SIZE = 1024;	// 压缩后最长边
	private static final int THUMB_SIZE = 240;	// 缩略图最长边

	/**
	 * 拆分路径，返回{不含扩展名的路径, 扩展名}
	 */
	public static String[] splitPath(String path) {
		int dot = path.lastIndexOf('.');
		// A missing dot, or one inside a directory name, gives no extension: /a.b/photo gives
		// {"/a.b/photo", ""}, and /x/tempimg1.jpg gives {"/x/tempimg1", "jpg"}.
		if (dot < 0 || dot < path.lastIndexOf('/')) {
			return new String[] { path, "" };
		}
		return new String[] { path.substring(0, dot), path.substring(dot + 1) };
	}

	/**
	 * 压缩图片并加上当前时间水印，保存回原路径，同时在旁边生成"_c"缩略图
	 */
	public static void compressAndAddWatermark(String path) {
		Bitmap src = decode(path, MAX_SIZE);
		if (src == null) {
			return;
		}
		// copy makes a mutable ARGB_8888 bitmap, which a Canvas needs in order to draw.
		Bitmap photo = scale(src, MAX_SIZE).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(photo);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.YELLOW);
		// The text size is a twentieth of the width, with a minimum of 12; a 1024-wide photo gets
		// 51.
		paint.setTextSize(Math.max(12, photo.getWidth() / 20));
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		// The baseline sits 10 px above the bottom edge, and the text starts 10 px from the left.
		canvas.drawText(time, 10, photo.getHeight() - 10, paint);
		save(photo, path);

		String[] twoParts = splitPath(path);
		// The thumbnail is scaled from the stamped photo, so it carries the time too; tempimg1.jpg
		// gives tempimg1_c.jpg.
		save(scale(photo, THUMB_SIZE), twoParts[0] + "_c" + "." + twoParts[1]);
	}

	/**
	 * 第一个还没有照片文件的位置，都有时返回paths.length
	 */
	public static int firstEmpty(String[] paths) {
		int i = 0;
		// Stops at the first missing file, so a deleted slot in the middle is refilled before
		// later ones. An empty array gives 0.
		while (i < paths.length && new File(paths[i]).exists()) {
			i++;
		}
		return i;
	}

	/**
	 * 按控件大小读取图片并显示，返回读取的图片
	 */
	public static Bitmap setPic(ImageView view, String path) {
		// Before layout, the view can measure 0, so the layout params size is tried next.
		// MATCH_PARENT and WRAP_CONTENT are negative and count as unknown, which falls back to
		// THUMB_SIZE.
		int size = Math.max(view.getWidth(), view.getHeight());
		if (size <= 0 && view.getLayoutParams() != null) {
			size = Math.max(view.getLayoutParams().width, view.getLayoutParams().height);
		}
		Bitmap bitmap = decode(path, size > 0 ? size : THUMB_SIZE);
		view.setImageBitmap(bitmap);
		return bitmap;
	}

	private static Bitmap scale(Bitmap bitmap, int maxSize) {
		// Only shrinks: a 4096x3072 bitmap with limit 1024 gets scale 0.25 and becomes 1024x768,
		// while a smaller bitmap keeps scale 1. The Math.max(1, ...) calls keep a thin image from
		// reaching a zero side.
		float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	private static Bitmap decode(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight and allocates no pixels.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while half the sampled size still reaches maxSize on either side. For
		// a 4000x3000 photo and 1024: 4000/2 = 2000 ≥ 1024 gives sample 2; 4000/4 = 1000 and
		// 3000/4 = 750 stop the loop, so the photo decodes at 2000x1500. An unreadable file keeps
		// sample 1 and decodes to null.
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void save(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// Always writes JPEG at quality 70, whatever the path's extension.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
