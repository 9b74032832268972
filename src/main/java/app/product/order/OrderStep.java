/*
 * Lets a pager page check its input and then store it.
 */
package app.product.order;

public interface OrderStep {
    void save();

    boolean isValid();
}
