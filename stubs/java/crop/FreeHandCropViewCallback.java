/* uCrop replacement (uCrop isn't served): what a FreeHandCropView reports its drawn selection to. */
package crop;

public interface FreeHandCropViewCallback {
}
