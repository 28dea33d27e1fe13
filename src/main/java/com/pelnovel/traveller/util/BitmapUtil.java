/*
 * Shrinks a photo file to fit within 612 by 816 while keeping its aspect ratio, then rotates it by
 * its EXIF orientation and writes it as a JPEG on external storage. compressImage first reads only
 * the bounds and derives the target size. It then asks calculateInSampleSize how coarsely to
 * decode, draws the decoded pixels scaled into a new bitmap, rotates that bitmap, and saves it to
 * a path from createImageFilePath. getPathFromUri turns a file or content Uri into a filesystem
 * path of the kind compressImage reads.
 */
package com.pelnovel.traveller.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * 将图片压缩到不超过 612 * 816，按 EXIF 方向旋转后保存为 JPEG
	 * 
	 * @return 新图片的路径
	 */
	public static String compressImage(String path) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight and returns
		// no pixels. The real decode waits until the sample size is known.
		options.inJustDecodeBounds = true;
		Bitmap resizedBitmap = null;
		resizedBitmap = BitmapFactory.decodeFile(path, options);
		
		final int REQUIRED_HEIGHT = 816;
		final int REQUIRED_WIDTH = 612;
		
		int originalHeight = options.outHeight;
		int originalWidth = options.outWidth;

		float originalRatio = (float)originalWidth/originalHeight;		
		float requiredRatio = (float)REQUIRED_WIDTH/REQUIRED_HEIGHT;  // 长宽比 

		int newHeight = originalHeight;
		int newWidth = originalWidth;
		// An image already within both limits keeps its own size. It is redrawn at its own
		// dimensions and never upscaled.
		if ( originalHeight > REQUIRED_HEIGHT || originalWidth > REQUIRED_WIDTH ) {   // 图片大于要求的尺寸，才进行计算并压缩

			// Worked examples: 2000 by 4000 has ratio 0.5, below 612/816 = 0.75, so height becomes
			// 816 and width 2000 * 816 / 4000 = 408. 4000 by 2000 has ratio 2.0, so width becomes
			// 612 and height 612 / 4000 * 2000 = 306. 3000 by 4000 has ratio exactly 0.75 and
			// becomes 612 by 816.
			if ( originalRatio < requiredRatio ) {   // 图片太细长或窄
				
				newHeight = REQUIRED_HEIGHT;  // 设置高为  816
				newWidth = (int)(originalWidth * (REQUIRED_HEIGHT / (float)originalHeight )); // 按比例求宽

			} else if ( originalRatio > requiredRatio ) {   // 图片太扁或者宽
				
				newWidth = REQUIRED_WIDTH;  
                newHeight = (int) (REQUIRED_WIDTH / (float)originalWidth * originalHeight);
			
			} else {   // 压缩到612 * 816
				
				newHeight = REQUIRED_HEIGHT;
				newWidth = REQUIRED_WIDTH;
			} 

		}
		
		int sampleSize = calculateInSampleSize(options, newWidth, newHeight);
		options.inSampleSize = sampleSize;
		
		options.inJustDecodeBounds = false;
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];

		
		try {
			resizedBitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
		
		Bitmap newBitmap = null;
		try {
			newBitmap  = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			 e.printStackTrace();
			 return null;
		}

		// After the second decode, options.outWidth and outHeight describe the subsampled bitmap,
		// so these factors stretch the decoded pixels onto the target size.
		float scaleX = newWidth / (float) options.outWidth;
		float scaleY = newHeight / (float) options.outHeight;
		float pivotX = newWidth / 2.0f;
		float pivotY = newHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(scaleX, scaleY, pivotX, pivotY);

		Canvas canvas = new Canvas(newBitmap);
		canvas.setMatrix(scaleMatrix);
		// The bitmap is drawn centred on the pivot, and the matrix scales about that same pivot,
		// so the decoded image ends up spanning the whole new bitmap.
		canvas.drawBitmap(resizedBitmap, pivotX - resizedBitmap.getWidth()/2, pivotY - resizedBitmap.getHeight()/2, new Paint(
				Paint.FILTER_BITMAP_FLAG));
		
		/**
		 * orientation
		 */
		ExifInterface exif = null;
		// The orientation comes from the source file, because the decoded bitmap carries no EXIF
		// data. Only the 90, 180 and 270 cases rotate. Any other value leaves the identity matrix,
		// and an IOException leaves the bitmap unrotated but still saved.
		try {
			exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(
	                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			Log.d("EXIF", "Exif: " + orientation);

			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
				Log.d("EXIF", "Exif: " + orientation);
	        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
	        	matrix.postRotate(180);
	        	Log.d("EXIF", "Exif: " + orientation);
	        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
	        	matrix.postRotate(270);
	        	Log.d("EXIF", "Exif: " + orientation);
	        }
			
			// For 90 or 270 degrees, width and height swap, so a 612 by 816 result is saved as 816
			// by 612.
			newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, true); 
			
		
		} catch (IOException e) {
			e.printStackTrace();
		}

		FileOutputStream out = null;
		String newImgPath = createImageFilePath();
		try {
			out = new FileOutputStream(newImgPath);
			   // Quality 100 is the highest JPEG setting, so all size savings come from the
			   // reduced dimensions.
			   newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// This is the saved file's path. Earlier exits return null when either bitmap allocation
		// runs out of memory or the output file cannot be opened.
		return newImgPath;

	}

	/**
	 * Starts from the smaller of the rounded height and width ratios, then raises the value until
	 * the subsampled pixel count is at most twice the target area. For 3000 by 4000 against 612 by
	 * 816, both ratios round to 5, and 12,000,000 / 25 = 480,000 is within 998,784, so the result
	 * is 5. For 700 by 300, the height ratio rounds to 0; the float division by zero gives
	 * infinity, so the loop lifts the value to 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		float totalPixels = width * height;
		float maxTotalPixels = maxWidth * maxHeight * 2;
		if (height > maxHeight || width > maxWidth) {
			
			final int halfHeight = Math.round((float)height / (float)maxHeight);
			final int halfWidth = Math.round((float)width / (float)maxWidth);
			inSampleSize = (halfHeight < halfWidth) ? halfHeight : halfWidth;
		}

		while (totalPixels / (inSampleSize * inSampleSize) > maxTotalPixels) {
			inSampleSize++;
		}
		return inSampleSize;
	}
	
	/**
	 * The file name is the current time in milliseconds, so two calls within the same millisecond
	 * return the same path. The images folder under the external storage root is created on first
	 * use.
	 */
	public static String createImageFilePath() {
		String SDCardRoot = Environment.getExternalStorageDirectory()
                .getPath();
		String imagePath = SDCardRoot + "/travelapp/" + "images";
		File fileImagePath = new File(imagePath);	
		if (!fileImagePath.exists()) {
			fileImagePath.mkdirs();
		}
		imagePath = fileImagePath.getAbsolutePath() + "/"
				+ System.currentTimeMillis()
				+ ".jpg";
		return imagePath;
	}
	
	/**
	 * 从uri获得路径
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		// A null uri gives null. A Uri with no scheme or the file scheme uses its own path. A
		// content Uri reads the DATA column of the first row. Any other scheme, a null or empty
		// cursor, or a missing column leaves the result null.
		if (uri == null) {
			return null;
		}
		String path = null;
		String scheme = uri.getScheme();
		if (scheme == null) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] projection = new String[] { MediaStore.Images.ImageColumns.DATA };
			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (columnIndex > -1) {
						path = cursor.getString(columnIndex);
					}
				}
				cursor.close();
			}
		}
		return path;
	}
}
