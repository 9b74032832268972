/*
 * Holds three independent float values, each read and written through its own getter and setter
 * with no checks; all three start at 0.0f until set.
 */
package app.geometry;

public class FloatTriple {

    private float valueOne;
    private float valueTwo;
    private float valueThree;

    public float getValueThree() {
        return valueThree;
    }

    public float getValueOne() {
        return valueOne;
    }

    public float getValueTwo() {
        return valueTwo;
    }

    public void setValueThree(float valueThree) {
        this.valueThree = valueThree;
    }

    public void setValueOne(float valueOne) {
        this.valueOne = valueOne;
    }

    public void setValueTwo(float valueTwo) {
        this.valueTwo = valueTwo;
    }
}
