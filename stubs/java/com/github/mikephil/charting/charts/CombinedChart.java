// Stand-in for MPAndroidChart's CombinedChart (JitPack only, not served here): a view that keeps line and bar
// data with its axes, and draws them plainly: one polyline per line set, one rectangle per bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Maps the data bounds straight onto the whole view and draws only bars and line polylines. It
 * draws no axes, grid, labels, legend, limit lines, description or value text, all of which
 * MPAndroidChart draws; the axis and legend objects here are only held.
 */
public class CombinedChart extends View implements LineDataProvider {
    /** Width of a bar in x units. */
    private static final float BAR_WIDTH = 0.85f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private CombinedData data;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CombinedData getData() {
        return data;
    }

    public void setData(CombinedData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Drops the data; the chart then draws nothing. */
    public void clear() {
        data = null;
        invalidate();
    }

    /** Reads the bounds of the data anew, after its entries changed. Bars stand on 0 and take their width. */
    public void notifyDataSetChanged() {
        if (data == null) {
            return;
        }
        data.calcMinMax();
        xMin = data.getXMin();
        xMax = data.getXMax();
        yMin = data.getYMin();
        yMax = data.getYMax();
        if (data.getBarData() != null && data.getBarData().getEntryCount() > 0) {
            xMin -= BAR_WIDTH / 2;
            xMax += BAR_WIDTH / 2;
            yMin = Math.min(yMin, 0f);
        }
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // MPAndroidChart shows a no-data text here; this stub leaves the view blank.
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        if (data.getBarData() != null) {
            paint.setStyle(Paint.Style.FILL);
            for (BarDataSet set : data.getBarData().getDataSets()) {
                paint.setColor(set.getColor());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry bar = set.getEntryForIndex(i);
                    canvas.drawRect(toX(bar.getX() - BAR_WIDTH / 2), toY(bar.getY()),
                            toX(bar.getX() + BAR_WIDTH / 2), toY(0f), paint);
                }
            }
        }
        if (data.getLineData() != null) {
            paint.setStyle(Paint.Style.STROKE);
            for (ILineDataSet set : data.getLineData().getDataSets()) {
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
                // Line mode, circles and fill are ignored: points are always joined by straight
                // segments, even where MPAndroidChart would draw a cubic curve.
                Path line = new Path();
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry point = set.getEntryForIndex(i);
                    if (i == 0) {
                        line.moveTo(toX(point.getX()), toY(point.getY()));
                    } else {
                        line.lineTo(toX(point.getX()), toY(point.getY()));
                    }
                }
                canvas.drawPath(line, paint);
            }
        }
    }

    private float toX(float x) {
        return (x - xMin) / (xMax > xMin ? xMax - xMin : 1f) * getWidth();
    }

    /** y grows upwards in the chart and downwards on the canvas. */
    private float toY(float y) {
        return getHeight() - (y - yMin) / (yMax > yMin ? yMax - yMin : 1f) * getHeight();
    }
}
