/*
 * Reads the decoded image from DropImageHelper and builds the screen in code: a CropView above a
 * row of Cancel and Done. The frame is kept as four fractions of the image, so it does not depend
 * on the view's size. Dragging moves the frame without resizing it, and Done returns a copy of its
 * points.
 */
package drataren.workmates.shared.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.shared.business.DropImageHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;

/**
 * Lets the user pick the part of the image being edited (DropImageHelper's decoded image) by
 * dragging a frame of a fixed height-to-width ratio over it. Done returns the frame as four
 * fractions of the image (left, top, right, bottom) in the "$dropPoint" extra.
 */
public class DropImageActivity extends ActivityBase {
    private static final String RATIO_WIDTH = "$ratioWidth";
    private static final String POINTS = "$points";
    private static final String DROP_POINT = "$dropPoint";

    private CropView _cropView;

    /**
     * ratioWidth is the frame's height divided by its width; points, when given, are the left,
     * top, right and bottom fractions.
     */
    public static void startActivityResult(Activity activity, float ratioWidth, float[] points, int requestCode) {
        Intent intent = new Intent(activity, DropImageActivity.class);
        intent.putExtra(RATIO_WIDTH, ratioWidth);
        intent.putExtra(POINTS, points);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        ImageHelper.DecodeInfo info = DropImageHelper.getDecodeInfo();
        // Without a decoded image there is nothing to crop, so the activity closes before any
        // result is set.
        if (info == null || info.bitmap == null) {
            finish();
            return;
        }
        float ratioWidth = getIntent().getFloatExtra(RATIO_WIDTH, 1f);
        float[] points = getIntent().getFloatArrayExtra(POINTS);

        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.BLACK);
        _cropView = new CropView(this, info.bitmap, ratioWidth, points);
        rootView.addView(_cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        Button btnCancel = new Button(this);
        btnCancel.setText("Cancel");
        Button btnDone = new Button(this);
        btnDone.setText("Done");
        buttons.addView(btnCancel);
        buttons.addView(btnDone);
        rootView.addView(buttons);
        setContentView(rootView);

        btnCancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        btnDone.setOnClickListener(v -> {
            // getPoints hands back a copy, not the view's own array.
            setResult(RESULT_OK, new Intent().putExtra(DROP_POINT, _cropView.getPoints()));
            finish();
        });
    }

    /**
     * The whole image fitted in the view, with the crop frame dragged over it.
     */
    private static class CropView extends View {
        private final Bitmap _bitmap;
        private final float[] _points;
        private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint _framePaint = new Paint();
        private final Paint _shadePaint = new Paint();
        private final RectF _imageRect = new RectF();
        private float _lastX, _lastY;

        CropView(Context context, Bitmap bitmap, float ratioWidth, float[] points) {
            super(context);
            _bitmap = bitmap;
            // The caller's points are used only when exactly four are given, and they are cloned
            // so drags don't write into the caller's array; otherwise the frame is centered.
            _points = points != null && points.length == 4 ? points.clone() : _centerPoints(bitmap, ratioWidth);
            _framePaint.setStyle(Paint.Style.STROKE);
            _framePaint.setColor(Color.WHITE);
            _framePaint.setStrokeWidth(4);
            _shadePaint.setColor(Color.argb(0x88, 0, 0, 0));
        }

        /**
         * Makes the largest frame of the ratio that fits: full image width, or full height when
         * that would be too tall. For a 1000×800 image, ratio 0.5 gives [0, 0.1875, 1, 0.8125];
         * with ratio 1 the height of 1000 is cut to 800, giving [0.1, 0, 0.9, 1].
         */
        private static float[] _centerPoints(Bitmap bitmap, float ratioWidth) {
            float width = bitmap.getWidth(), height = width * ratioWidth;
            if (height > bitmap.getHeight()) {
                height = bitmap.getHeight();
                width = height / ratioWidth;
            }
            float left = (bitmap.getWidth() - width) / 2 / bitmap.getWidth();
            float top = (bitmap.getHeight() - height) / 2 / bitmap.getHeight();
            return new float[]{left, top, left + width / bitmap.getWidth(), top + height / bitmap.getHeight()};
        }

        float[] getPoints() {
            return _points.clone();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Fits the whole image in the view, keeping its shape, and centers it; a 500×800 view
            // and a 1000×800 image give scale 0.5 and an image rect from (0, 200) to (500, 600).
            float scale = Math.min((float) getWidth() / _bitmap.getWidth(), (float) getHeight() / _bitmap.getHeight());
            float width = _bitmap.getWidth() * scale, height = _bitmap.getHeight() * scale;
            _imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
            canvas.drawBitmap(_bitmap, null, _imageRect, _paint);

            RectF frame = new RectF(_imageRect.left + _points[0] * width, _imageRect.top + _points[1] * height,
                    _imageRect.left + _points[2] * width, _imageRect.top + _points[3] * height);
            // Four shaded bands cover the image outside the frame: full-width bands above and
            // below it, and bands to its left and right between its top and bottom.
            canvas.drawRect(_imageRect.left, _imageRect.top, _imageRect.right, frame.top, _shadePaint);
            canvas.drawRect(_imageRect.left, frame.bottom, _imageRect.right, _imageRect.bottom, _shadePaint);
            canvas.drawRect(_imageRect.left, frame.top, frame.left, frame.bottom, _shadePaint);
            canvas.drawRect(frame.right, frame.top, _imageRect.right, frame.bottom, _shadePaint);
            canvas.drawRect(frame, _framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only moves shift the frame; the width check keeps the division away from a view not
            // yet drawn, and a down event just records its point below.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && _imageRect.width() > 0) {
                float dx = (event.getX() - _lastX) / _imageRect.width();
                float dy = (event.getY() - _lastY) / _imageRect.height();
                // Clamps the move so the frame stays inside the image: with left 0.1 and right
                // 0.9, a dx of 0.2 becomes 0.1 and the frame stops at the right edge.
                dx = Math.max(-_points[0], Math.min(1 - _points[2], dx));
                dy = Math.max(-_points[1], Math.min(1 - _points[3], dy));
                _points[0] += dx;
                _points[2] += dx;
                _points[1] += dy;
                _points[3] += dy;
                invalidate();
            }
            // Recorded after every event, so each move is measured from the previous event and a
            // new touch starts from its own down point.
            _lastX = event.getX();
            _lastY = event.getY();
            // Returning true claims the gesture, so the later moves keep arriving.
            return true;
        }
    }
}
