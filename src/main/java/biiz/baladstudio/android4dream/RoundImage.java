/*
 * Turns a bitmap into a circular drawable: the constructor wraps the bitmap in a shader paint,
 * onBoundsChange rebuilds that shader's matrix so the bitmap covers the bounds, and draw only
 * fills a circle with the paint. Bounds must be set before draw for the image to line up. Alpha
 * and colour filter go straight to the one shared paint.
 */
package biiz.baladstudio.android4dream;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle in the middle of its bounds (a round avatar). A null bitmap, as
 * a failed image load hands over, draws nothing.
 */
public class RoundImage extends Drawable {
	private final Bitmap mBitmap;
	private final Paint mPaint;
	private final Matrix mMatrix = new Matrix();

	public RoundImage(Bitmap bitmap) {
		mBitmap = bitmap;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		if (bitmap != null) {
			// CLAMP repeats edge pixels past the bitmap, but the centre-crop matrix always covers
			// the bounds, so those pixels never show inside the circle.
			mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		// With no bitmap no shader was set, so getShader() below would be null.
		if (mBitmap == null) {
			return;
		}
		// centre-crop the bitmap onto the bounds
		float scale = Math.max(bounds.width() / (float) mBitmap.getWidth(),
				bounds.height() / (float) mBitmap.getHeight());
		// Example: a 200x100 bitmap in 100x100 bounds at (0,0) gets scale max(0.5, 1.0) = 1.0 and
		// an x shift of (100 - 200) / 2 = -50, so the middle 100 columns fill the square.
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(bounds.left + (bounds.width() - mBitmap.getWidth() * scale) / 2f,
				bounds.top + (bounds.height() - mBitmap.getHeight() * scale) / 2f);
		mPaint.getShader().setLocalMatrix(mMatrix);
	}

	@Override
	public void draw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		Rect bounds = getBounds();
		// The radius is half the shorter side, so bounds that are not square get the largest
		// centred circle that fits.
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(),
				Math.min(bounds.width(), bounds.height()) / 2f, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		// -1 tells the framework the drawable has no intrinsic size.
		return mBitmap == null ? -1 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? -1 : mBitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because everything outside the circle is left undrawn.
		return PixelFormat.TRANSLUCENT;
	}
}
