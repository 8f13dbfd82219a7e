/* uCrop replacement (uCrop isn't served): the state of a two-finger rotation (FreeHandCropView
 * runs the gesture itself). */
package com.yalantis.ucrop.util;

public class RotationGestureDetector {
    /** First pointer's last position, second pointer's last position. */
    public float fX, fY, sX, sY;
    /** Pointer indices, -1 when lifted. */
    public int mPointerIndex1 = -1, mPointerIndex2 = -1;
    /** The last angle step. */
    public float mAngle;
    /** The next move only records positions. */
    public boolean mIsFirstTouch;
}
