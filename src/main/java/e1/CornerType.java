package e1;

/**
 * Which corners should be rounded
 */
public enum CornerType {
    /**
     * round all corners
     */
    all,
    /**
     * Round the corners on the left
     */
    left,
    /**
     * Round the corners on the right
     */
    right,
    /**
     * Do not round any of the corners
     */
    none
}
