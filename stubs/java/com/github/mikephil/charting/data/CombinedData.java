// Stand-in for MPAndroidChart's CombinedData (JitPack only, not served here): line and bar data shown in one
// chart, bounded together.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;

/**
 * Takes only line and bar data; MPAndroidChart's CombinedData also takes scatter, candle and
 * bubble data.
 */
public class CombinedData extends ChartData<IDataSet<? extends Entry>> {
    private LineData lineData;
    private BarData barData;

    public CombinedData() {
        super(new ArrayList<>());
    }

    public void setData(LineData data) {
        lineData = data;
        collectDataSets();
    }

    public void setData(BarData data) {
        barData = data;
        collectDataSets();
    }

    public LineData getLineData() {
        return lineData;
    }

    public BarData getBarData() {
        return barData;
    }

    private void collectDataSets() {
        dataSets.clear();
        if (lineData != null) {
            dataSets.addAll(lineData.getDataSets());
        }
        if (barData != null) {
            dataSets.addAll(barData.getDataSets());
        }
        calcMinMax();
    }
}
