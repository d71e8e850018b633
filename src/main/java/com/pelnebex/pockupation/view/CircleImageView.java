/*
 * Draws an ImageView's content clipped to a circle: onDraw rebuilds one reused path each frame and
 * clips the canvas to it before the normal image drawing. Every constructor runs init, which
 * switches to software layers on older platforms.
 */
package com.pelnebex.pockupation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its content cut to the largest circle centred in the view.
 */
public class CircleImageView extends ImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // clipPath is not supported by hardware rendering before API 18
        if (Build.VERSION.SDK_INT < 18) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The diameter is the shorter side, so a 200 by 100 view gets radius 50, centred at (100,
        // 50).
        float radius = Math.min(width, height) / 2f;

        mClipPath.reset();
        mClipPath.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW);

        // Restoring to the saved count keeps the clip from reaching whatever draws after this
        // view.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
