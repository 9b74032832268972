/*
 * Extends c_2 for axis-based charts: a boolean check and a Transformer lookup per
 * YAxis.AxisDependency, with getData narrowed to BarLineScatterCandleBubbleData.
 */
package n2;

import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.BarLineScatterCandleBubbleData;

import com.github.mikephil.charting.utils.Transformer;

public interface b_2 extends c_2 {
    boolean a(YAxis.AxisDependency p0);

    Transformer d(YAxis.AxisDependency p0);

    BarLineScatterCandleBubbleData getData();
}
