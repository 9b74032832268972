// Stand-in for com.github.mikephil.charting.utils.Transformer (MPAndroidChart v3.1.0, served only
// by JitPack): named by n2/b_2; no members are called.
package com.github.mikephil.charting.utils;

public class Transformer {
}
