/*
 * Custom View that draws a donut chart. setData stores the slice values and their colors, sums the
 * values into total and requests a redraw. onDraw sweeps each slice clockwise from twelve o'clock
 * in proportion to its share of total, then writes two lines of text in the middle. One Paint is
 * shared by the arcs and the text, so onDraw resets its style, size and bold setting on each pass.
 * An empty list or a zero total draws a plain light gray ring instead.
 */
package com.fenlato.bookkeeping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SimpleRingChart extends View {
    private Paint paint;
    private List<Float> values = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();
    /**
     * Sum of values, recomputed in setData; zero selects the gray placeholder ring.
     */
    private float total = 0;
    private String centerText = "";
    private String subText = "";

    public SimpleRingChart(Context context) {
        this(context, null);
    }

    public SimpleRingChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRingChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Lists are kept by reference; colors needs an entry for every value, since onDraw reads it by
     * the same index.
     */
    public void setData(List<Float> values, List<Integer> colors, String centerText, String subText) {
        this.values = values;
        this.colors = colors;
        this.centerText = centerText;
        this.subText = subText;
        this.total = 0;
        for (Float v : values) total += v;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // The ring fits 80% of half the smaller side; e.g. a 500x400 view gives radius 160 and a
        // 48-pixel stroke, which straddles the oval so the outer edge reaches 184, still inside
        // the view.
        float radius = Math.min(width, height) / 2 * 0.8f;
        
        // The text drawing below switches the paint to FILL, so restore the ring style
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius * 0.3f);
        
        RectF oval = new RectF(
            width / 2 - radius, 
            height / 2 - radius, 
            width / 2 + radius, 
            height / 2 + radius
        );

        if (values.isEmpty() || total == 0) {
            paint.setColor(Color.LTGRAY);
            canvas.drawArc(oval, 0, 360, false, paint);
        } else {
            // -90 degrees is the top in Android's clockwise angles; e.g. values 1 and 3 give
            // sweeps of 90 and 270.
            float startAngle = -90;
            for (int i = 0; i < values.size(); i++) {
                float sweep = values.get(i) / total * 360;
                paint.setColor(colors.get(i));
                canvas.drawArc(oval, startAngle, sweep, false, paint);
                startAngle += sweep;
            }
        }

        // Text sizes and offsets scale with radius; e.g. radius 160 gives a 40-pixel subtitle with
        // its baseline 24 above center and 64-pixel main text with its baseline 56 below.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        
        paint.setColor(Color.GRAY);
        paint.setTextSize(radius * 0.25f);
        // Reset here because the previous draw left fake bold on for the main text.
        paint.setFakeBoldText(false);
        canvas.drawText(subText, width / 2, height / 2 - radius * 0.15f, paint);
        
        paint.setColor(Color.BLACK);
        paint.setTextSize(radius * 0.4f);
        paint.setFakeBoldText(true);
        canvas.drawText(centerText, width / 2, height / 2 + radius * 0.35f, paint);
    }
}
