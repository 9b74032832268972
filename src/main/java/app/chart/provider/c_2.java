package app.chart.provider;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import p3.o_2;

public class c_2 extends Exception {
    private final m.a_2<o3.b_2<?>, m3.b_2> m;

    public c_2(m.a_2<o3.b_2<?>, m3.b_2> m1) {
        m = m1;
    }

    @Override
    public String getMessage() {
        List list = new ArrayList<>();
        boolean z = true;
        // Entries are listed in m.keySet() iteration order. An empty map leaves z true and lists
        // nothing.
        for (o3.b_2<?> b_ : m.keySet()) {
            m3.b_2 b_1 = o_2.k(m.get(b_));
            // z stays true only when m() is false for every entry, which selects the "None"
            // prefix.
            z &= !b_1.m();
            String s = b_.b();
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
