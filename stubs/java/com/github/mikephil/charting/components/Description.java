// Stand-in for MPAndroidChart's Description (JitPack only, not served here): a chart's description text,
// which the callers only remove.
package com.github.mikephil.charting.components;

public class Description {
}
