package app.chart.provider;

import com.google.android.gms.common.api.Status;

/**
 * Single method exposing a Google Play services Status.
 */
public interface j_2 {
    Status d();
}
