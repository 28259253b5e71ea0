/*
 * Draws a ring chart in which each Data entry becomes an arc whose angle is its share of the
 * total. The arcs are laid end to end clockwise from twelve o'clock. setData replaces the list and
 * requests a redraw, and onDraw recomputes the ring size from the current view bounds on every
 * pass.
 */
package com.fenlato.bookkeeping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class DonutChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rectF = new RectF();
    /**
     * Holds the very list passed to setData, so later changes to that list appear at the next
     * redraw; an empty list draws nothing.
     */
    private List<Data> dataList = new ArrayList<>();
    /**
     * Applied to the paint only once, in init, and onDraw subtracts the same value from the
     * radius.
     */
    private float strokeWidth = 50f;

    public DonutChartView(Context context) {
        super(context);
        init();
    }

    public DonutChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DonutChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    public void setData(List<Data> data) {
        this.dataList = data;
        invalidate(); // 触发 onDraw 重新绘制
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        // Half the shorter side. For a 400×300 view: 150, radius 100. The centred stroke reaches
        // 125, leaving a 25px margin.
        float halfSide = Math.min(width, height) / 2.0f;
        float radius = halfSide - strokeWidth;

        // 以视图中心为圆心的正方形绘制区域
        rectF.set(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);

        // An empty list leaves the total at 0, and the drawing loop below then does not run.
        float totalValue = 0f;
        for (Data data : dataList) {
            totalValue += data.value;
        }

        float startAngle = -90f; // 从12点钟方向开始起笔
        // For values 30 and 10 the total is 40. The first arc sweeps 270° from -90° to 180°, and
        // the second sweeps 90° from 180° to 270°, which closes the ring.
        for (Data data : dataList) {
            // 计算当前项目占饼图总圆周的角度
            // 该项/总和*360度
            float sweepAngle = (data.value / totalValue) * 360f;

            paint.setColor(data.color);
            // 绘制当前扇区（弧线）
            canvas.drawArc(rectF, startAngle, sweepAngle, false, paint);

            // 角度累加给下一个扇区
            startAngle += sweepAngle;
        }
    }

    /**
     * One segment of the ring: a raw value, whose share of the sum sets the arc length, and the
     * colour the arc is drawn in.
     */
    public static class Data {
        float value;
        int color;

        public Data(float value, int color) {
            this.value = value;
            this.color = color;
        }
    }
}
