/*
 * Holds two fixed int arrays, with three and thirteen entries, for crop styling.
 */
package app.crop;

public abstract class UCropAttrs {
    public static final int[] colorWidgetAttrs = {2130970074, 2130970075, 2130970076};
    public static final int[] cropAttrs = {2130970077, 2130970078, 2130970079, 2130970080, 2130970081, 2130970082, 2130970083, 2130970084, 2130970085, 2130970086, 2130970087, 2130970088, 2130970089};
}
