/*
 * Collects a corner radius, a border width and colour, and an oval flag through chained setters;
 * build then fixes them into a Picasso transformation. That transformation paints the picture
 * through a bitmap shader into a rounded rectangle or an oval, strokes the border over it when the
 * width is positive, recycles the source and returns the new bitmap.
 */
package cn.net.zendavex.wayo.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that rounds a picture's corners, or makes it an oval, and
 * draws a border of the given colour and width around it.
 */
public class RoundedTransformationBuilder {

	private final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	private float cornerRadius = 0;
	private float borderWidth = 0;
	private int borderColor = Color.BLACK;
	private boolean oval = false;

	public RoundedTransformationBuilder cornerRadiusDp(float radius) {
		// Sizes are given in dp and stored in pixels: at density 2, cornerRadiusDp(8) stores 16.
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radius, displayMetrics);
		return this;
	}

	public RoundedTransformationBuilder borderWidthDp(float width) {
		borderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, displayMetrics);
		return this;
	}

	public RoundedTransformationBuilder borderColor(int color) {
		borderColor = color;
		return this;
	}

	public RoundedTransformationBuilder oval(boolean oval) {
		this.oval = oval;
		return this;
	}

	public Transformation build() {
		// Copied into finals so that changing the builder later does not alter a transformation
		// that is already built.
		final float radius = cornerRadius;
		final float width = borderWidth;
		final int color = borderColor;
		final boolean isOval = oval;
		return new Transformation() {
			@Override
			public Bitmap transform(Bitmap source) {
				Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);
				// Inset by half the border width because a stroke is centred on its edge: a 100 by
				// 100 picture with a 4 px border gets the rect 2 to 98, so the stroke reaches
				// exactly 0 and 100.
				RectF rect = new RectF(width / 2, width / 2, source.getWidth() - width / 2,
						source.getHeight() - width / 2);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
				draw(canvas, rect, paint);
				if (width > 0) {
					Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
					border.setStyle(Paint.Style.STROKE);
					border.setStrokeWidth(width);
					border.setColor(color);
					draw(canvas, rect, border);
				}
				// Picasso expects a transformation that returns a new bitmap to recycle the
				// source.
				source.recycle();
				return output;
			}

			private void draw(Canvas canvas, RectF rect, Paint paint) {
				if (isOval) {
					canvas.drawOval(rect, paint);
				} else {
					canvas.drawRoundRect(rect, radius, radius, paint);
				}
			}

			@Override
			public String key() {
				// Picasso caches results by this key, so it has to change whenever a setting that
				// alters the output changes.
				return "rounded(radius=" + radius + ", border=" + width + ", color=" + color
						+ ", oval=" + isOval + ")";
			}
		};
	}
}
