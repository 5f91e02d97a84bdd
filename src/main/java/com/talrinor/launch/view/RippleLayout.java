/*
 * Looks at touches before passing each one on unchanged. On ACTION_UP inside a visible, clickable
 * child, it records the point and starts a Runnable that grows a circle's radius every FRAME ms.
 * dispatchDraw paints that circle, clipped to the child, while target is set. When the radius
 * reaches the child's diagonal, target is cleared and the listener gets the child's id.
 */
package com.talrinor.launch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 水波纹布局：点击一个可见且可点击的子控件时，从点击处扩散一个圆，扩散完后回调 onComplete(子控件的 id)。
 * 子控件自己的点击事件照常收到。
 */
public class RippleLayout extends LinearLayout {
    private static final int DURATION = 300;//扩散时间（毫秒）
    private static final int FRAME = 15;//每帧间隔（毫秒）
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRippleCompleteListener onRippleCompleteListener;
    private View target;
    private float centerX, centerY, radius, maxRadius;

    public RippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x40000000);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener onRippleCompleteListener) {
        this.onRippleCompleteListener = onRippleCompleteListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // target == null allows one ripple at a time, so a release during a running ripple starts
        // none. Touch coordinates are in this layout's space, the same space as the child bounds.
        if (event.getAction() == MotionEvent.ACTION_UP && target == null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == VISIBLE && child.isClickable() && x >= child.getLeft()
                        && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                    target = child;
                    centerX = x;
                    centerY = y;
                    radius = 0;
                    // The diagonal is at least the distance from any point in the child to its
                    // farthest corner, so the final circle covers the whole child.
                    maxRadius = (float) Math.hypot(child.getWidth(), child.getHeight());
                    postDelayed(spread, FRAME);
                    break;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private Runnable spread = new Runnable() {
        @Override
        public void run() {
            // Each frame adds maxRadius * 15 / 300, one twentieth. For a 300 x 400 child,
            // maxRadius is 500 and the step is 25, so the 20th frame reaches 500 and ends the
            // ripple after about 300 ms.
            radius += maxRadius * FRAME / DURATION;
            if (radius < maxRadius) {
                postDelayed(this, FRAME);
            } else {
                int id = target.getId();
                // Cleared before the callback so dispatchDraw stops drawing and a new ripple can
                // start from inside the listener.
                target = null;
                if (onRippleCompleteListener != null) {
                    onRippleCompleteListener.onComplete(id);
                }
            }
            // Redraws after every step, including the last; that last redraw erases the circle
            // because target is now null.
            invalidate();
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (target != null) {
            canvas.save();
            canvas.clipRect(target.getLeft(), target.getTop(), target.getRight(), target.getBottom());
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.restore();
        }
    }

    public interface OnRippleCompleteListener {
        void onComplete(int id);
    }
}
