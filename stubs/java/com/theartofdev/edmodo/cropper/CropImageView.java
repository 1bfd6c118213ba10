// Replacement for the Android Image Cropper library (com.theartofdev.edmodo.cropper.CropImageView):
// the library is served by no public Maven registry. This small view shows a picture with a crop
// window that a finger drags (its size is fixed: the largest window of the asked aspect ratio, or
// the whole picture when the ratio is not fixed), and cuts the window out. CropResult is what the
// app reads back.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {

    public static class CropResult {
        private final Uri uri;
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Uri uri, Bitmap bitmap, Exception error) {
            this.uri = uri;
            this.bitmap = bitmap;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }
    }

    private Bitmap bitmap;
    /** The crop window in the picture's pixels. */
    private final RectF window = new RectF();
    private final Paint shade = new Paint();
    private final Paint frame = new Paint();
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        shade.setColor(Color.argb(140, 0, 0, 0));
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setImage(Bitmap bitmap, int aspectX, int aspectY, boolean fixAspect) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixAspect && aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio) w = h * ratio; else h = w / ratio;
        }
        float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        window.set(left, top, left + w, top + h);
        invalidate();
    }

    /** The part of the picture inside the crop window. */
    public Bitmap getCroppedImage() {
        int x = Math.round(window.left), y = Math.round(window.top);
        int w = Math.min(Math.round(window.width()), bitmap.getWidth() - x);
        int h = Math.min(Math.round(window.height()), bitmap.getHeight() - y);
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        canvas.save();
        canvas.translate(dx, dy);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        canvas.drawRect(0, 0, bw, window.top, shade);
        canvas.drawRect(0, window.bottom, bw, bh, shade);
        canvas.drawRect(0, window.top, window.left, window.bottom, shade);
        canvas.drawRect(window.right, window.top, bw, window.bottom, shade);
        canvas.restore();
        canvas.drawRect(dx + window.left * s, dy + window.top * s, dx + window.right * s,
                dy + window.bottom * s, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float s = scale();
            float ddx = (event.getX() - lastX) / s, ddy = (event.getY() - lastY) / s;
            ddx = Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, ddx));
            ddy = Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, ddy));
            window.offset(ddx, ddy);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
