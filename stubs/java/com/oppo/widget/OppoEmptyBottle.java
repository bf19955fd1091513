/*
 * Stand-in for the device maker's framework (com.oppo.widget): the picture and message shown where a list is empty.
 * Here a centred text with a plain grey bottle shape above it; startAnim fades it in.
 */
package com.oppo.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class OppoEmptyBottle extends TextView {

    public OppoEmptyBottle(Context context) {
        this(context, null);
    }

    public OppoEmptyBottle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OppoEmptyBottle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        float r = 12 * density;
        ShapeDrawable bottle = new ShapeDrawable(new RoundRectShape(new float[] {r, r, r, r, r, r, r, r}, null, null));
        bottle.getPaint().setColor(0xFFBDBDBD);
        bottle.setIntrinsicWidth((int) (48 * density));
        bottle.setIntrinsicHeight((int) (72 * density));
        setCompoundDrawablesWithIntrinsicBounds(null, bottle, null, null);
        setCompoundDrawablePadding((int) (8 * density));
    }

    public void setMessage(int resId) {
        setText(resId);
    }

    public void setMessage(String message) {
        setText(message);
    }

    public void startAnim() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(300).start();
    }
}
