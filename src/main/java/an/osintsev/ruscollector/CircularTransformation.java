/*
 * Masks the centred square of a picture with a circle on a new transparent bitmap, then recycles
 * the source.
 */
package an.osintsev.ruscollector;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the picture to a centred circle. The radius is given in
 * pixels; 0 takes the largest circle that fits.
 */
public class CircularTransformation implements Transformation {

    private final int mRadius;

    public CircularTransformation(int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Clamped to half the shorter side: for a 200x120 source, size is 120, so a radius of 0 or
        // 100 becomes 60, and 40 stays 40.
        float radius = mRadius > 0 ? Math.min(mRadius, size / 2f) : size / 2f;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader samples the centred square, which in the 200x120 example starts 40 pixels
        // from the left edge and at the top.
        paint.setShader(new BitmapShader(Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size), BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, radius, paint);
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        // Including the radius lets Picasso cache each radius separately.
        return "circle(" + mRadius + ")";
    }
}
