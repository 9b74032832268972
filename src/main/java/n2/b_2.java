package n2;

import j2.i_2;

import k2.d_2;

import s2.f_2;

/**
 * Redeclares getData, narrowing its return type from c_2's h_2 to d_2.
 */
public interface b_2 extends c_2 {
    boolean a(i_2.a_2 p0);

    f_2 d(i_2.a_2 p0);

    d_2 getData();
}
