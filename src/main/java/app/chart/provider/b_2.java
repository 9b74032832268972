package app.chart.provider;

import com.google.android.gms.common.api.Status;

public class b_2 extends Exception {
    @Deprecated
    protected final Status m;

    public b_2(Status m) {
        // Message is g(), ": ", then h(). A null h() leaves an empty suffix.
        super(m.getStatusCode() + ": " + (m.getStatusMessage() != null ? m.getStatusMessage() : ""));
        this.m = m;
    }

    public Status a() {
        return m;
    }
}
