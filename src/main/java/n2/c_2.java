/*
 * Base chart contract exposing the chart data, the maximum highlight distance and the maximum
 * visible count.
 */
package n2;

import com.github.mikephil.charting.data.ChartData;

public interface c_2 {
    ChartData getData();

    float getMaxHighlightDistance();

    int getMaxVisibleCount();
}
