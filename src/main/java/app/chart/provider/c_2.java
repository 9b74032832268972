package app.chart.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.internal.Preconditions;

public class c_2 extends Exception {
    private final androidx.collection.ArrayMap<com.google.android.gms.common.api.internal.ApiKey<?>, com.google.android.gms.common.ConnectionResult> m;

    public c_2(androidx.collection.ArrayMap<com.google.android.gms.common.api.internal.ApiKey<?>, com.google.android.gms.common.ConnectionResult> m1) {
        m = m1;
    }

    @Override
    public String getMessage() {
        List list = new ArrayList<>();
        boolean z = true;
        // Entries are listed in m.keySet() iteration order. An empty map leaves z true and lists
        // nothing.
        for (com.google.android.gms.common.api.internal.ApiKey<?> b_ : m.keySet()) {
            com.google.android.gms.common.ConnectionResult b_1 = Preconditions.checkNotNull(m.get(b_));
            // z stays true only when m() is false for every entry, which selects the "None"
            // prefix.
            z &= !b_1.isSuccess();
            String s = b_.zaa();
            String s1 = String.valueOf(b_1);
            int length = String.valueOf(s).length();
            int length1 = s1.length();
            // Capacity is s's length plus two for ": " plus s1's length.
            list.add(new StringBuilder(length + 2 + length1).append(s).append(": ").append(s1).toString());
        }
        return new StringBuilder()
                .append(z ? "None of the queried APIs are available. " : "Some of the queried APIs are unavailable. ")
                .append(TextUtils.join("; ", list)).toString();
    }
}
