package cn.net.zendavex.wayo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Reads a picture no larger than needed and scales it into a box of a given size.
 */
public class ScalingUtilities {

	/**
	 * FIT keeps the whole picture inside the box; CROP fills the box and cuts off what is left
	 * over, centred.
	 */
	public enum ScalingLogic {
		CROP, FIT
	}

	/**
	 * Decodes the file sampled down by powers of two, as long as what is decoded stays larger than
	 * the scaled result, so that a picture larger than the box still decodes larger than it.
	 */
	public static Bitmap decodeFile(String path, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		float ratio = scalingLogic == ScalingLogic.FIT
				? Math.max(options.outWidth / (float) dstWidth, options.outHeight / (float) dstHeight)
				: Math.min(options.outWidth / (float) dstWidth, options.outHeight / (float) dstHeight);
		int sampleSize = 1;
		while (sampleSize * 2 < ratio) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Returns a new bitmap: the whole picture fitted inside dstWidth x dstHeight (FIT), or exactly
	 * dstWidth x dstHeight cut from its centre (CROP).
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight,
			ScalingLogic scalingLogic) {
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
		Rect dstRect;
		if (scalingLogic == ScalingLogic.FIT) {
			float scale = Math.min(dstWidth / (float) srcWidth, dstHeight / (float) srcHeight);
			dstRect = new Rect(0, 0, Math.max(1, Math.round(srcWidth * scale)),
					Math.max(1, Math.round(srcHeight * scale)));
		} else {
			float scale = Math.max(dstWidth / (float) srcWidth, dstHeight / (float) srcHeight);
			int cropWidth = Math.round(dstWidth / scale);
			int cropHeight = Math.round(dstHeight / scale);
			int left = (srcWidth - cropWidth) / 2;
			int top = (srcHeight - cropHeight) / 2;
			srcRect = new Rect(left, top, left + cropWidth, top + cropHeight);
			dstRect = new Rect(0, 0, dstWidth, dstHeight);
		}
		Bitmap scaledBitmap = Bitmap.createBitmap(dstRect.width(), dstRect.height(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(unscaledBitmap, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}
}
