// Stand-in for MPAndroidChart's Legend (JitPack only, not served here): the form of a chart's legend keys.
package com.github.mikephil.charting.components;

public class Legend {
    public enum LegendForm {
        NONE,
        SQUARE
    }

    private LegendForm form = LegendForm.SQUARE;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
