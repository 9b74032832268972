package n2;

import k2.h_2;

/**
 * Root interface. Subinterfaces may narrow getData's h_2 return type.
 */
public interface c_2 {
    h_2 getData();

    float getMaxHighlightDistance();

    int getMaxVisibleCount();
}
