/*
 * Custom View that draws one line series with an auto-scaled Y axis, a dashed grid, dots, yellow
 * marks on points near the maximum and a value tooltip for a tapped point. setData stores the
 * values and labels and clears the selection. onDraw computes the padded Y range and saves it in
 * minValue and maxValue, which findClickedPoint reuses to place the same points, so hit testing
 * only lines up after a draw with the current data. A tap within 20 pixels of a point selects it,
 * redraws and notifies the listener; a tap elsewhere clears the selection.
 */
package com.fenlato.bookkeeping.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SimpleLineChart extends View {
    private Paint linePaint;
    private Paint dotPaint;
    private Paint textPaint;
    private Paint axisPaint;
    private Paint gridPaint;
    private Paint yAxisTextPaint;
    private Paint highlightPaint;
    private Paint tooltipPaint;
    private Paint tooltipTextPaint;
    /**
     * Values are plotted left to right; labels is read by the same index, so it needs an entry at
     * every index that gets drawn or tapped.
     */
    private List<Float> data = new ArrayList<>();
    
    // 标签数据
    private List<String> labels = new ArrayList<>();
    
    // 点击相关变量
    private int lastTouchX = -1;
    /**
     * Together with lastTouchX, the truncated position of the latest ACTION_DOWN; -1 before any
     * touch.
     */
    private int lastTouchY = -1;
    /**
     * Index into data of the point that gets the highlight ring and tooltip, or -1 when none is
     * selected.
     */
    private int selectedPointIndex = -1;
    
    // 保存Y轴范围用于坐标转换
    private float minValue = 0f;
    /**
     * Together with minValue, the padded Y range from the last onDraw; both stay 0 before the
     * first draw.
     */
    private float maxValue = 0f;
    
    // 点击监听器接口
    public interface OnDataPointClickListener {
        void onDataPointClick(int index, float value, String label);
    }
    
    /**
     * Optional; when null, taps still select points but nobody is notified.
     */
    private OnDataPointClickListener clickListener;

    public SimpleLineChart(Context context) {
        this(context, null);
    }

    public SimpleLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Paints are created once here and reused on every draw; dotPaint's color and style are
     * changed again inside onDraw.
     */
    private void init() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#94a3b8")); // Neutral color
        linePaint.setStrokeWidth(3f);
        linePaint.setStyle(Paint.Style.STROKE);

        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(3f);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.parseColor("#64748b"));
        textPaint.setTextSize(30f);
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.parseColor("#cbd5e1"));
        axisPaint.setStrokeWidth(2f);
        
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor("#e2e8f0"));
        gridPaint.setStrokeWidth(1f);
        // Ten-pixel dashes with ten-pixel gaps for the inner grid lines and the top border.
        gridPaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        
        // 初始化Y轴文本画笔
        yAxisTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        yAxisTextPaint.setColor(Color.parseColor("#64748b"));
        yAxisTextPaint.setTextSize(24f);
        yAxisTextPaint.setTextAlign(Paint.Align.RIGHT);
        
        // 初始化高亮圆点画笔
        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(Color.parseColor("#fcd34d"));
        highlightPaint.setStyle(Paint.Style.FILL);
        
        // 初始化悬浮框相关画笔
        tooltipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tooltipPaint.setColor(Color.parseColor("#1f2937")); // 深灰色背景
        tooltipPaint.setStyle(Paint.Style.FILL);
        
        tooltipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tooltipTextPaint.setColor(Color.WHITE);
        tooltipTextPaint.setTextSize(28f);
        tooltipTextPaint.setTextAlign(Paint.Align.CENTER);
        
        // 设置为可点击
        setClickable(true);
    }

    /**
     * Both lists are kept by reference, so later changes to them show up on the next redraw; the
     * selection is cleared because an old index may not exist in the new data.
     */
    public void setData(List<Float> data, List<String> labels) {
        this.data = data;
        this.labels = labels;
        selectedPointIndex = -1; // 重置选中点
        invalidate();
    }
    
    public void setOnDataPointClickListener(OnDataPointClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Null or empty data draws nothing at all, not even the axes.
        if (data == null || data.isEmpty()) return;

        float width = getWidth();
        float height = getHeight();
        // These padding values are repeated in findClickedPoint and must stay equal there, or taps
        // will miss the drawn points.
        float paddingLeft = 80f;
        float paddingRight = 60f;
        float paddingTop = 60f;
        float paddingBottom = 80f;
        
        float chartWidth = width - paddingLeft - paddingRight;
        float chartHeight = height - paddingTop - paddingBottom;

        // Auto-scale Y axis
        float max = -Float.MAX_VALUE;
        float min = Float.MAX_VALUE;
        for (float val : data) {
            if (val > max) max = val;
            if (val < min) min = val;
        }
        // Raw maximum taken before widening and padding; the near-maximum yellow marks below
        // compare against it.
        float dataMax = max;
        // A flat series would give a zero range and divide by zero when mapping y, so it is
        // widened by 100 each way; e.g. all values 50 give -50..150, padding makes that -70..170,
        // and the clamp below turns it into 0..170.
        if (max == min) {
            max += 100;
            min -= 100;
        }
        
        float range = max - min;
        // Adds 10% of the range as headroom at both ends; e.g. min 200 and max 1200 give range
        // 1000 and become 100 and 1300.
        float padding = range * 0.1f;
        max += padding;
        min -= padding;
        // A bottom between -100 and 0 is clamped to 0 so small non-negative data starts at zero;
        // e.g. values 0 to 500 pad to -50..550, then min becomes 0. More negative bottoms are
        // kept.
        if (min < 0 && min > -100) min = 0;
        
        // 保存范围用于点击检测
        this.minValue = min;
        this.maxValue = max;

        // Draw axes
        canvas.drawLine(paddingLeft, height - paddingBottom, width - paddingRight, height - paddingBottom, axisPaint);
        canvas.drawLine(paddingLeft, paddingTop, paddingLeft, height - paddingBottom, axisPaint);

        // Draw Y axis labels
        int ySteps = 5;
        // Six labels run from min on the X axis to max on the top border, each a fifth of
        // chartHeight apart; e.g. range 0..170 gives 0, 34, 68, 102, 136 and 170.
        for (int i = 0; i <= ySteps; i++) {
            float y = height - paddingBottom - (i * chartHeight / ySteps);
            float value = min + (i * (max - min) / ySteps);
            
            // The bottom and top rows are skipped here because the X axis is already drawn at the
            // bottom and the top border is drawn after the loop.
            if (i > 0 && i < ySteps) {
                canvas.drawLine(paddingLeft, y, width - paddingRight, y, gridPaint);
            }
            
            String yLabel = formatYAxisValue(value);
            // Right-aligned 10 pixels left of the Y axis; the +8 lowers the baseline so the text
            // sits roughly centered on its gridline.
            canvas.drawText(yLabel, paddingLeft - 10f, y + 8f, yAxisTextPaint);
        }

        canvas.drawLine(paddingLeft, paddingTop, width - paddingRight, paddingTop, gridPaint);

        // Plot points
        float xStep = data.size() > 1 ? chartWidth / (data.size() - 1) : 0;

        Path path = new Path();
        // Screen coordinates are kept so the dot and tooltip passes reuse them instead of
        // recomputing.
        List<Float> pointsX = new ArrayList<>(); // 保存点的x坐标
        List<Float> pointsY = new ArrayList<>(); // 保存点的y坐标
        
        for (int i = 0; i < data.size(); i++) {
            float val = data.get(i);
            // With a single value xStep is 0, so the lone point sits on the Y axis.
            float x = paddingLeft + i * xStep;
            // Larger values sit higher: min lands on the X axis and max on the top border; e.g.
            // chartHeight 400, range 0..170 and value 85 put the point 200 pixels above the axis.
            float y = height - paddingBottom - ((val - min) / (max - min)) * chartHeight;

            // 保存点的坐标
            pointsX.add(x);
            pointsY.add(y);
            
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }

            // Draw label
            if (i == 0 || i == 2 || i == 5 || i == 8 || i == 11) {
                 // Only indices 0, 2, 5, 8 and 11 get an X label, so at most five labels appear
                 // and points past index 11 get none.
                 canvas.drawText(labels.get(i), x, height - paddingBottom + 40f, textPaint);
            }
        }

        // Draw lines
        canvas.drawPath(path, linePaint);

        // Draw dots
        for (int i = 0; i < pointsX.size(); i++) {
            float x = pointsX.get(i);
            float y = pointsY.get(i);
            
            // 如果是选中的点，绘制高亮效果
            if (i == selectedPointIndex) {
                // A 12-pixel yellow disc drawn first, so the 8-pixel dot painted over it leaves a
                // yellow ring around the selected point.
                canvas.drawCircle(x, y, 12f, highlightPaint);
            }
            
            // Normal dot
            dotPaint.setColor(Color.WHITE);
            // Color and style are reset for every point because the outline and max-mark steps
            // below change the shared dotPaint.
            dotPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, 8f, dotPaint);
            
            dotPaint.setColor(Color.parseColor("#94a3b8"));
            dotPaint.setStyle(Paint.Style.STROKE);
            // A gray outline over the white fill gives the dot a hollow look.
            canvas.drawCircle(x, y, 8f, dotPaint);
            
            // Highlight max point (simple visual hack: draw yellow circle if val is near max)
            if (data.get(i) >= dataMax * 0.95) { // Approximation for max
                 // Points at or above 95% of the raw maximum are filled yellow; e.g. a max of 1000
                 // marks every value from 950 up. With a negative maximum the threshold lies above
                 // every value, so none is marked.
                 dotPaint.setColor(Color.parseColor("#fcd34d"));
                 dotPaint.setStyle(Paint.Style.FILL);
                 canvas.drawCircle(x, y, 8f, dotPaint);
            }
        }
        
        // 绘制悬浮框
        if (selectedPointIndex >= 0 && selectedPointIndex < data.size()) {
            // Reuses the coordinates computed above, so the tooltip follows the same scaling as
            // its dot.
            float x = pointsX.get(selectedPointIndex);
            float y = pointsY.get(selectedPointIndex);
            float value = data.get(selectedPointIndex);
            String label = labels.get(selectedPointIndex);
            
            // 准备悬浮框内容
            String valueText = String.format("¥%.0f", value);
            
            // 计算悬浮框尺寸
            float tooltipPadding = 20f;
            // The value is shown in whole units (1234.6 shows as ¥1235) and measured with the
            // paint that draws it, so the box is 20 pixels wider than the text on each side.
            float textWidth = tooltipTextPaint.measureText(valueText);
            float tooltipWidth = textWidth + tooltipPadding * 2;
            float tooltipHeight = 60f;
            
            // 计算悬浮框位置（居中显示在点上方）
            float tooltipX = x - tooltipWidth / 2;
            // Centered horizontally on the point, with its bottom edge 30 pixels above it.
            float tooltipY = y - tooltipHeight - 30f;
            
            // 确保悬浮框不会超出屏幕
            if (tooltipX + tooltipWidth > width - 20f) {
                // Horizontal clamping keeps a 20-pixel margin; the right check runs first, so a
                // box wider than the view ends up pinned to the left margin.
                tooltipX = width - tooltipWidth - 20f;
            }
            if (tooltipX < 20f) {
                tooltipX = 20f;
            }
            
            if (tooltipY < 20f) {
                // When there is no room above, the box flips to 30 pixels below the point.
                tooltipY = y + 30f;
            }
            
            // 绘制悬浮框背景
            canvas.drawRoundRect(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight, 15f, 15f, tooltipPaint);
            
            // 显示金额
            canvas.drawText(valueText, tooltipX + tooltipWidth / 2, tooltipY + tooltipHeight / 2 + 10f, tooltipTextPaint);
        }
    }
    
    // 格式化Y轴标签值
    private String formatYAxisValue(float value) {
        // From 1000 the value gets one decimal and K, from a million one decimal and M; e.g. 1500
        // shows 1.5K and 2500000 shows 2.5M. Negative values fall to the plain branch, so -1500
        // prints as -1500.
        if (value >= 1000000) {
            return String.format("%.1fM", value / 1000000);
        } else if (value >= 1000) {
            return String.format("%.1fK", value / 1000);
        } else {
            return String.format("%.0f", value);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined here; other actions go straight to the View's default
        // handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = (int) event.getX();
            lastTouchY = (int) event.getY();
            
            // 检测点击的点
            int clickedIndex = findClickedPoint(lastTouchX, lastTouchY);
            if (clickedIndex != -1) {
                selectedPointIndex = clickedIndex;
                invalidate(); // 重绘以显示高亮
                
                // 通知点击事件
                if (clickListener != null && clickedIndex < data.size()) {
                    // invalidate() only schedules the redraw, so the listener runs with the new
                    // selection already set but before the highlight is visible.
                    clickListener.onDataPointClick(
                        clickedIndex,
                        data.get(clickedIndex),
                        labels.get(clickedIndex)
                    );
                }
                // Returning true without calling super consumes the event, so the View's default
                // handling does not run for it.
                return true;
            } else {
                // 点击空白处，取消选中
                if (selectedPointIndex != -1) {
                    selectedPointIndex = -1;
                    invalidate();
                    // A tap that only clears a selection is also consumed; with nothing selected
                    // the event falls through to the default handler.
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Recomputes each point's position as onDraw does, but with the range saved by the last draw,
     * and returns the first index within 20 pixels of the touch, or -1; when points overlap, the
     * lower index wins. Before any draw both saved bounds are 0, so the division gives non-finite
     * y values and nothing matches.
     */
    private int findClickedPoint(int touchX, int touchY) {
        if (data == null || data.isEmpty()) return -1;
        
        float width = getWidth();
        float height = getHeight();
        float paddingLeft = 80f;
        float paddingRight = 60f;
        float paddingTop = 60f;
        float paddingBottom = 80f;
        
        float chartWidth = width - paddingLeft - paddingRight;
        float chartHeight = height - paddingTop - paddingBottom;
        // Must match the xStep in onDraw so the tested x positions equal the drawn ones.
        float xStep = data.size() > 1 ? chartWidth / (data.size() - 1) : 0;
        
        // 点击检测半径
        float clickRadius = 20f;
        
        for (int i = 0; i < data.size(); i++) {
            float val = data.get(i);
            float x = paddingLeft + i * xStep;
            float y = height - paddingBottom - ((val - minValue) / (maxValue - minValue)) * chartHeight;
            
            // 检查是否在点击范围内
            float distance = (float) Math.sqrt(Math.pow(touchX - x, 2) + Math.pow(touchY - y, 2));
            if (distance <= clickRadius) {
                return i;
            }
        }
        
        return -1;
    }
}
