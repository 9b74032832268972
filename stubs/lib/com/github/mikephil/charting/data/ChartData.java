// Stand-in for com.github.mikephil.charting.data.ChartData (MPAndroidChart v3.1.0, served only by
// JitPack): the type the chart-provider interfaces in n2/ name; no members are called.
package com.github.mikephil.charting.data;

public abstract class ChartData {
}
