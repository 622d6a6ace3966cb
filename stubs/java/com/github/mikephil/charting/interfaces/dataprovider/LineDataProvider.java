// Stand-in for MPAndroidChart's LineDataProvider (JitPack only, not served here): the chart handed to a
// fill formatter; the callers read nothing of it.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
