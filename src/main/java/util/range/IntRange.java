/*
 * Holds an int start and end, readable only through the two getters.
 */
package util.range;

public class IntRange
{
    private int start;
    private int end;

    public int getEnd()
    {
        return end;
    }

    public int getStart()
    {
        return start;
    }
}
