// Stand-in for com.github.mikephil.charting.components.YAxis (MPAndroidChart v3.1.0, served only
// by JitPack): only its AxisDependency enum, which n2/b_2 names.
package com.github.mikephil.charting.components;

public class YAxis {
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
