/*
 * Extends b_2 with three boolean queries and access to the chart's bar data.
 */
package n2;

public interface a_2 extends b_2 {
    boolean b();

    boolean c();

    boolean e();

    com.github.mikephil.charting.data.BarData getBarData();
}
