/*
 * Draws a smoothed line chart with a gradient fill, a five-step Y scale with grid lines, X labels,
 * and a touch-selected point with a tooltip. setData replaces the three index-aligned lists and
 * clears the selection. onDraw recomputes each value's screen position into cachedPoints, and
 * onTouchEvent reads those points to pick the nearest index by horizontal distance, so touch
 * selection only takes effect after a draw has run.
 */
package com.fenlato.bookkeeping;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TrendLineView extends View {

    /**
     * Paints are configured once in init; sizes and widths are raw pixels, not scaled for density.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tooltipBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tooltipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    /**
     * Both paths are reused and reset at the start of each draw.
     */
    private final Path strokePath = new Path();
    private final Path fillPath = new Path();
    
    private List<Float> dataPoints = new ArrayList<>(); // Y values
    private List<String> labels = new ArrayList<>(); // X-axis labels
    private List<String> tooltipLabels = new ArrayList<>(); // Tooltip labels
    
    /**
     * -1 means no selection.
     */
    private int selectedIndex = -1;
    /**
     * Screen positions of the points from the latest onDraw, one per data value.
     */
    private List<PointF> cachedPoints = new ArrayList<>();

    public TrendLineView(Context context) {
        super(context);
        init();
    }

    public TrendLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TrendLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Keeps the caller's list objects; the selection is cleared because the old index may not fit
     * the new data.
     */
    public void setData(List<Float> dataPoints, List<String> labels, List<String> tooltipLabels) {
        this.dataPoints = dataPoints;
        this.labels = labels;
        this.tooltipLabels = tooltipLabels;
        this.selectedIndex = -1;
        invalidate();
    }

    private void init() {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6f);
        strokePaint.setColor(Color.parseColor("#28af60")); 
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint.setStyle(Paint.Style.FILL);
        // Gradient will be set in onDraw
        
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(24f);
        
        gridPaint.setColor(Color.parseColor("#e2e8f0")); // Light gray
        gridPaint.setStrokeWidth(2f);
        
        indicatorPaint.setColor(Color.parseColor("#28af60"));
        indicatorPaint.setStrokeWidth(2f);
        indicatorPaint.setStyle(Paint.Style.STROKE);

        tooltipBgPaint.setColor(Color.parseColor("#334155")); // Dark Slate
        tooltipBgPaint.setStyle(Paint.Style.FILL);
        
        tooltipTextPaint.setColor(Color.WHITE);
        tooltipTextPaint.setTextSize(24f);
        tooltipTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN and MOVE both select, so dragging moves the indicator; returning true on DOWN keeps
        // the MOVE events coming.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            float touchX = event.getX();
            
            // Find closest point
            int closestIndex = -1;
            float minDst = Float.MAX_VALUE;
            
            if (!cachedPoints.isEmpty()) {
                for (int i = 0; i < cachedPoints.size(); i++) {
                    // Only horizontal distance counts; for example, a touch at x = 130 with points
                    // at 100 and 180 selects the first.
                    float dst = Math.abs(cachedPoints.get(i).x - touchX);
                    if (dst < minDst) {
                        minDst = dst;
                        closestIndex = i;
                    }
                }
                
                // Redraws only when the selection actually changes.
                if (closestIndex != -1 && closestIndex != selectedIndex) {
                    selectedIndex = closestIndex;
                    invalidate();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With no data nothing is drawn, not even the grid.
        if (dataPoints.isEmpty()) {
            return;
        }

        float width = getWidth();
        float height = getHeight();
        // The left padding is the widest because the Y labels are drawn right-aligned inside it.
        float paddingLeft = 100f; 
        float paddingRight = 60f;
        float paddingBottom = 60f;
        float paddingTop = 40f;
        float chartWidth = width - paddingLeft - paddingRight;
        float chartHeight = height - paddingBottom - paddingTop;

        // Find max value
        float maxVal = 0f;
        for (Float v : dataPoints) maxVal = Math.max(maxVal, v);
        // When every value is 0, the max becomes 1 so the points sit on the baseline.
        if (maxVal == 0) maxVal = 1f; // Avoid divide by zero

        // Draw Y-Axis Labels and Grid
        textPaint.setTextAlign(Paint.Align.RIGHT);
        int numGridLines = 4;
        // Five labels from 0 up to the max in quarters; for example, a max of 20000 gives "0",
        // "5.0k", "1.0w", "1.5w" and "2.0w", from the bottom up.
        for (int i = 0; i <= numGridLines; i++) {
            float val = (maxVal * i) / numGridLines;
            float y = paddingTop + chartHeight - (i * chartHeight / numGridLines);
            
            if (i > 0) { // Draw horizontal lines for non-zero
                canvas.drawLine(paddingLeft, y, width - paddingRight, y, gridPaint);
            }
            
            String text;
            if (val >= 10000) {
                text = String.format(Locale.US, "%.1fw", val / 10000);
            } else if (val >= 1000) {
                text = String.format(Locale.US, "%.1fk", val / 1000);
            } else {
                text = String.valueOf((int)val);
            }
            
            // Labels end 16 px left of the plot and sit 8 px lower to center roughly on their grid
            // line.
            canvas.drawText(text, paddingLeft - 16, y + 8, textPaint);
        }

        strokePath.reset();
        fillPath.reset();
        cachedPoints.clear();

        int n = dataPoints.size();
        // Spreads the points from edge to edge; for example, 7 points across 600 px are 100 px
        // apart. With one point the divisor is 1, and that point is centered below.
        float stepX = chartWidth / (n > 1 ? n - 1 : 1);

        // Calculate points
        for (int i = 0; i < n; i++) {
            float value = dataPoints.get(i);
            float x = paddingLeft + i * stepX;
            if (n == 1) x = paddingLeft + chartWidth / 2; // Center single point
            // The max value reaches paddingTop and 0 reaches the bottom edge of the plot.
            float y = paddingTop + chartHeight - (value / maxVal * chartHeight);
            cachedPoints.add(new PointF(x, y));
        }

        // Draw Smooth Curve
        if (!cachedPoints.isEmpty()) {
            strokePath.moveTo(cachedPoints.get(0).x, cachedPoints.get(0).y);
            
            // Both control points sit at the horizontal midpoint at the heights of the two ends,
            // so each segment moves steadily between the two values and never rises above the
            // higher one.
            for (int i = 0; i < n - 1; i++) {
                PointF curr = cachedPoints.get(i);
                PointF next = cachedPoints.get(i + 1);
                
                // Control points for Bezier curve
                float controlX1 = (curr.x + next.x) / 2;
                float controlY1 = curr.y; 
                float controlX2 = (curr.x + next.x) / 2;
                float controlY2 = next.y;
                
                strokePath.cubicTo(controlX1, controlY1, controlX2, controlY2, next.x, next.y);
            }
            
            // Fill Path
            fillPath.addPath(strokePath);
            fillPath.lineTo(cachedPoints.get(n - 1).x, height - paddingBottom);
            fillPath.lineTo(cachedPoints.get(0).x, height - paddingBottom);
            fillPath.close();
            
            // Gradient
            LinearGradient gradient = new LinearGradient(0, paddingTop, 0, height - paddingBottom, 
                Color.parseColor("#28af60"), 
                Color.TRANSPARENT, 
                Shader.TileMode.CLAMP);
            fillPaint.setShader(gradient);
            fillPaint.setAlpha(50); // Semi-transparent
            
            canvas.drawPath(fillPath, fillPaint);
            canvas.drawPath(strokePath, strokePaint);
        }

        // Draw X Labels
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            if (i < labels.size()) {
                String label = labels.get(i);
                // The month view passes empty labels for most days, and those are skipped here.
                if (!label.isEmpty()) { // Only draw non-empty labels
                    canvas.drawText(label, cachedPoints.get(i).x, height - 20, textPaint);
                }
            }
        }
        
        // Draw Indicator if selected
        if (selectedIndex >= 0 && selectedIndex < cachedPoints.size()) {
            PointF pt = cachedPoints.get(selectedIndex);
            float val = dataPoints.get(selectedIndex);
            
            // Use provided label or fallback to short label
            String label = tooltipLabels != null && selectedIndex < tooltipLabels.size() 
                ? tooltipLabels.get(selectedIndex) 
                : (selectedIndex < labels.size() ? labels.get(selectedIndex) : "");
                
            // Draw vertical line
            canvas.drawLine(pt.x, paddingTop, pt.x, height - paddingBottom, indicatorPaint);
            
            // Draw circle
            indicatorPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(pt.x, pt.y, 6f, indicatorPaint);
            indicatorPaint.setStyle(Paint.Style.STROKE); // Reset
            
            // Draw Tooltip Bubble
            String tooltipText = label + ": ¥" + String.format(Locale.US, "%.2f", val);
            // Bubble width is the text width plus 16 px on each side.
            float tooltipWidth = tooltipTextPaint.measureText(tooltipText) + 32f;
            float tooltipHeight = 56f;
            
            float tooltipX = pt.x;
            float tooltipY = pt.y - 20f - tooltipHeight; // Above the point
            
            // Keep tooltip within bounds
            if (tooltipX - tooltipWidth / 2 < 0) tooltipX = tooltipWidth / 2 + 10;
            if (tooltipX + tooltipWidth / 2 > width) tooltipX = width - tooltipWidth / 2 - 10;
            if (tooltipY < 0) tooltipY = pt.y + 20f; // Flip to bottom if no space top
            
            RectF bgRect = new RectF(
                tooltipX - tooltipWidth / 2, 
                tooltipY, 
                tooltipX + tooltipWidth / 2, 
                tooltipY + tooltipHeight
            );
            
            canvas.drawRoundRect(bgRect, 12f, 12f, tooltipBgPaint);
            
            // Text
            canvas.drawText(tooltipText, tooltipX, tooltipY + tooltipHeight/2 + 8, tooltipTextPaint);
        }
    }
}
