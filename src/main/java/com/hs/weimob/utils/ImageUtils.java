package com.hs.weimob.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Photos for the chat: pick one from the gallery (answer 5002 with the picture's uri in the data)
 * or take one with the camera (answer 5001; the picture is written to imagepath, whose uri is
 * imageUriFromCamera), and the picture as Base64 JPEG text for sending.
 */
public class ImageUtils {

	public static final int REQUEST_CODE_CAMERA = 5001;
	public static final int REQUEST_CODE_LOCAL = 5002;
	/** The longer side of a picture sent with compress on. */
	private static final int MAX_SIDE = 1280;

	public static Uri imageUriFromCamera;
	public static String imagepath;

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_CODE_LOCAL);
	}

	public static void openCameraImage(Activity activity, String fileName) {
		File dir = new File(Util.getImagesDir());
		dir.mkdirs();
		imagepath = Util.getImagesDir() + fileName;
		imageUriFromCamera = Uri.fromFile(new File(imagepath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
	}

	/** The bitmap as Base64 JPEG; with compress, first scaled down to MAX_SIDE. */
	public static String readStream(Bitmap bitmap, boolean compress) {
		if (compress) {
			float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (scale < 1) {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
						Math.round(bitmap.getHeight() * scale), true);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** The picture file as Base64 JPEG; with compress, read at a reduced size first. */
	public static String readStream(String path, boolean compress) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (compress) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int side = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		return readStream(BitmapFactory.decodeFile(path, options), compress);
	}
}
