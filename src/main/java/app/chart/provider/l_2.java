package app.chart.provider;

public final class l_2 extends UnsupportedOperationException {
    private final m3.d_2 m;

    public l_2(m3.d_2 m) {
        this.m = m;
    }

    @Override
    public String getMessage() {
        // String.valueOf turns a null m into "null", giving "Missing null".
        return "Missing ".concat(String.valueOf(m));
    }
}
