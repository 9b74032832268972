// Stand-in for com.github.mikephil.charting.data.BarData (MPAndroidChart v3.1.0, served only by
// JitPack): named by n2/a_2; no members are called.
package com.github.mikephil.charting.data;

public class BarData extends BarLineScatterCandleBubbleData {
}
