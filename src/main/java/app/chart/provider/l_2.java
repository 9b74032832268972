package app.chart.provider;

public final class l_2 extends UnsupportedOperationException {
    private final com.google.android.gms.common.Feature m;

    public l_2(com.google.android.gms.common.Feature m) {
        this.m = m;
    }

    @Override
    public String getMessage() {
        // String.valueOf turns a null m into "null", giving "Missing null".
        return "Missing ".concat(String.valueOf(m));
    }
}
