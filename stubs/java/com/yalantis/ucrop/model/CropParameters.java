/* uCrop replacement (uCrop isn't served): where and how a crop is written. */
package com.yalantis.ucrop.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Unlike uCrop's CropParameters, this stub takes no compress quality, so BitmapCropTask here
 * writes at a fixed quality of 90.
 */
public class CropParameters {
    private final int mMaxResultImageSizeX;
    private final int mMaxResultImageSizeY;
    private final Bitmap.CompressFormat mCompressFormat;
    private final String mImageInputPath;
    private final String mImageOutputPath;
    private final ExifInfo mExifInfo;
    private Uri mImageInputUri;
    private Uri mImageOutputUri;

    public CropParameters(int maxResultImageSizeX, int maxResultImageSizeY, Bitmap.CompressFormat compressFormat,
                          String imageInputPath, String imageOutputPath, ExifInfo exifInfo) {
        mMaxResultImageSizeX = maxResultImageSizeX;
        mMaxResultImageSizeY = maxResultImageSizeY;
        mCompressFormat = compressFormat;
        mImageInputPath = imageInputPath;
        mImageOutputPath = imageOutputPath;
        mExifInfo = exifInfo;
    }

    public int getMaxResultImageSizeX() { return mMaxResultImageSizeX; }
    public int getMaxResultImageSizeY() { return mMaxResultImageSizeY; }
    public Bitmap.CompressFormat getCompressFormat() { return mCompressFormat; }
    public String getImageInputPath() { return mImageInputPath; }
    public String getImageOutputPath() { return mImageOutputPath; }
    public ExifInfo getExifInfo() { return mExifInfo; }
    public Uri getImageInputUri() { return mImageInputUri; }
    public void setImageInputUri(Uri uri) { mImageInputUri = uri; }
    public Uri getImageOutputUri() { return mImageOutputUri; }
    public void setImageOutputUri(Uri uri) { mImageOutputUri = uri; }
}
