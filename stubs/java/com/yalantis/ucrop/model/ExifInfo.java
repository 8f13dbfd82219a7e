/* uCrop replacement (uCrop isn't served): the EXIF orientation of a loaded image. */
package com.yalantis.ucrop.model;

public class ExifInfo {
    private final int mExifOrientation;
    private final int mExifDegrees;
    private final int mExifTranslation;

    public ExifInfo(int exifOrientation, int exifDegrees, int exifTranslation) {
        mExifOrientation = exifOrientation;
        mExifDegrees = exifDegrees;
        mExifTranslation = exifTranslation;
    }

    public int getExifOrientation() { return mExifOrientation; }
    public int getExifDegrees() { return mExifDegrees; }
    public int getExifTranslation() { return mExifTranslation; }
}
