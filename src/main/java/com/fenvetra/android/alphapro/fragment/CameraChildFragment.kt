package com.fenvetra.android.alphapro.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.lifecycle.LifecycleCamera
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.internal.mlkit_vision_common.d7_2
import com.google.android.gms.internal.mlkit_vision_common.k6_2
import com.google.android.gms.internal.mlkit_vision_common.u9_2
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.coroutines.MathDetectionModelCoroutine
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Camera child fragment for math OCR capture
class CameraChildFragment : WolframBaseFragment() {
    // View Binding & Executor Instances
    var cameraProvider: y.p0_2? = null
    var binding: androidx.camera.core.impl.m_2? = null
    var cameraExecutor: ExecutorService? = null
    lateinit var mCameraController: b1.e_2
    val useCameraController = true
    // Application Instance
    val application = WolframAlphaProApplication.instance
    // Activity result launchers
    val galleryLauncher = S(
        androidx.fragment.app.j0_2(3), CameraChildResultCallback(this, 1)
    ) as androidx.fragment.app.p_2
    val permissionLauncher = S(
        androidx.fragment.app.j0_2(2), CameraChildResultCallback(this, 2)
    ) as androidx.fragment.app.p_2
    val cameraLauncher = S(
        androidx.fragment.app.j0_2(1), CameraChildResultCallback(this, 3)
    ) as androidx.fragment.app.p_2
    // Image Capture Callback & Image Analysis' Callback
    val imageCaptureCallback = CameraChildImageCallback(this)
    val imageAnalysisCallback = CameraChildImageCallback(this)

    // Permissions Required for Camera Usage
    companion object {
        // Exposed as a plain static field to Java callers.
        @JvmField
        val PERMISSIONS = arrayListOf(
            Manifest.permission.CAMERA
        ).toTypedArray()
    }

    // Toggle the Camera's Flashlight
    fun toggleFlashlight() {
        // Requires startCamera() to have run first; reading an uninitialized lateinit throws
        // UninitializedPropertyAccessException.
        val controller = mCameraController
        k6_2.a()
        val camera: LifecycleCamera? = controller.k
        val cameraControl = camera?.o()
        // The camera is null until the controller is bound, so the torch is left unchanged and
        // only the icon below is refreshed.
        if (cameraControl != null) {
            // Torch state 0 is off, 1 is on: turn the torch on only when it is off
            val torchState = (mCameraController.g() as androidx.camera.core.impl.d_2?)?.b?.i()?.d() as Int?
            (cameraControl as androidx.camera.core.impl.c_2).o(torchState == 0)
        }
        // Toggle Torch Icon
        binding?.let {
            // The state is read again after the request, so the icon is activated only when the
            // torch reads 1.
            val torchState = (mCameraController.g() as androidx.camera.core.impl.d_2?)?.b?.i()?.d() as Int?
            (it.Z as ImageView).isActivated = torchState == 1
        }
    }

    override fun A(bundle: Bundle?) {
        super.A(bundle)
        // Listen to results from the common dialog fragment
        n().a0("common dialog fragment request key", this, CameraChildResultCallback(this, 0))
    }

    override fun C(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_camera_math_ocr_child, group, false)
        // id is updated before each lookup so the final exception reports whichever view was not
        // found.
        var id = R.id.frag_camera_math_ocr_child_camera_preview_view
        val previewView = d7_2.a(view, R.id.frag_camera_math_ocr_child_camera_preview_view) as PreviewView?
        if (previewView != null) {
            id = R.id.frag_camera_math_ocr_child_image_capture_button
            val captureButton = d7_2.a(view, R.id.frag_camera_math_ocr_child_image_capture_button) as ImageView?
            if (captureButton != null) {
                id = R.id.frag_camera_math_ocr_child_show_flashlight_button
                val flashlightButton = d7_2.a(view, R.id.frag_camera_math_ocr_child_show_flashlight_button) as ImageView?
                if (flashlightButton != null) {
                    id = R.id.frag_camera_math_ocr_child_show_photo_picker_button
                    val photoPickerButton = d7_2.a(view, R.id.frag_camera_math_ocr_child_show_photo_picker_button) as ImageView?
                    if (photoPickerButton != null) {
                        // Init View Binding
                        binding = androidx.camera.core.impl.m_2(
                            view as ConstraintLayout, previewView, captureButton, flashlightButton, photoPickerButton
                        )
                        // Apply window insets to the root based on the capture button's bottom padding
                        val bottomPadding = captureButton.paddingBottom
                        (binding?.c as ConstraintLayout?)?.let { root ->
                            f2.f0_2.k(root, androidx.camera.core.impl.m0_2(8, bottomPadding))
                        }
                        return binding?.c as View
                    }
                }
            }
        }
        // id holds the last view looked up, so this message names the first required view missing
        // from the layout.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun E() {
        // After this, every binding?.let block in later callbacks becomes a no-op.
        binding = null
        // Clear the math OCR working directory
        val files = application.getDir("mathocrdir", Context.MODE_PRIVATE).listFiles()
        // listFiles() returns null when the directory cannot be listed; both that and an empty
        // directory are skipped.
        if (files != null && files.isNotEmpty()) {
            for (file in files)
                // Only direct children are removed; delete() returns false without throwing for a
                // non-empty subdirectory.
                file.delete()
        }
        z0 = true
        // Shutdown the Executor Service
        cameraExecutor?.shutdown()
    }

    override fun K() {
        z0 = true
        // Already Initialized => Turn Off the Flashlight
        if (cameraExecutor != null && ::mCameraController.isInitialized) {
            val torchState = (mCameraController.g() as androidx.camera.core.impl.d_2?)?.b?.i()?.d() as Int?
            if (torchState == 1) toggleFlashlight()
        }
    }

    override fun L() {
        z0 = true
    }

    override fun P(view: View, bundle: Bundle?) {
        // Enable Camera Executor
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Request Camera Permission
        var allPermissionsGranted = true
        for (permission in PERMISSIONS) {
            val context = l()
            // A missing context counts as not granted, so the request path below is taken.
            if (context == null || u9_2.a(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false
                break
            }
        }
        // The camera starts here only when every entry in PERMISSIONS is granted; otherwise it is
        // not started in this method.
        if (allPermissionsGranted) startCamera()
        else try {
            // With no activity attached the request is skipped, and any exception from launching
            // it is swallowed.
            if (j() != null) permissionLauncher.a(PERMISSIONS)
        } catch (e: Exception) {
            // The permission request could not be launched; ignore
        }
        // Photo Picker Button
        binding?.let { (it.a0 as ImageView).setOnClickListener(CameraChildClickListener(this, 0)) }
        // Image Capture Button
        binding?.let { (it.Y as ImageView).setOnClickListener(CameraChildClickListener(this, 1)) }
        // Flashlight Button
        binding?.let { (it.Z as ImageView).setOnClickListener(CameraChildClickListener(this, 2)) }
    }

    // Selected tab index of the parent fragment's pager, 0 if there is no camera parent
    val selectedTabIndex: Int
        get() {
            val parent = q0
            if (parent != null && parent is CameraParentFragment) {
                // Throws if the parent's view, and so its binding, has already been destroyed.
                return (parent.binding!!.c as ViewPager2).currentItem
            }
            // Without a camera parent, onImageCaptured takes the tab 0 branch.
            return 0
        }

    // Process a captured or picked image
    fun onImageCaptured(uri: Uri?, bitmap: Bitmap?) {
        // Indices other than 0 and 1 are ignored.
        when (selectedTabIndex) {
            0 -> {
                // Reset Camera Flashlight
                if (useCameraController && ::mCameraController.isInitialized) {
                    // The torch is turned off before the image is handed on for analysis.
                    val torchState = (mCameraController.g() as androidx.camera.core.impl.d_2?)?.b?.i()?.d() as Int?
                    if (torchState == 1) toggleFlashlight()
                }
                (q0 as CameraParentFragment).let {
                    it.imageTask = MathDetectionModelCoroutine(uri, bitmap, it)
                    // Show Progress Indicator
                    it.binding?.let { parentBinding ->
                        ((parentBinding.a as y.j0_2).X as ConstraintLayout).visibility = View.VISIBLE
                    }
                }
            }
            // Only the URI is returned to the parent; the bitmap is dropped on this tab.
            1 -> Bundle().let { data ->
                data.putParcelable("Camera Child MathOCR Fragment Image URI", uri)
                (q0 as CameraParentFragment).closeWithResult(false, data)
            }
        }
    }

    // Start Bound Use Cases
    fun startCamera() {
        // Enable the Image Capture Button
        binding?.let { (it.Y as ImageView).isEnabled = true }
        // The capture button is enabled only once startCamera runs, which requires the permission
        // to be granted.
        binding?.let { (it.Y as ImageView).isActivated = true }
        if (useCameraController) {
            // Init Camera Controller
            val controller = b1.e_2(V())
            mCameraController = controller
            val owner = L0 ?: throw IllegalStateException(
                "Can't access the Fragment View's LifecycleOwner for $this " +
                        "when getView() is null i.e., before onCreateView() or after onDestroyView()"
            )
            k6_2.a()
            controller.E = owner
            controller.m()
            // Attach the Controller to the Preview
            val cameraController = mCameraController
            // The preview is attached only after the controller has its lifecycle owner.
            binding?.let { (it.X as PreviewView).setController(cameraController) }
            return
        }
        val cameraProviderFuture = com.google.android.gms.internal.mlkit_vision_common.l_2.a(V())
        cameraProviderFuture.a(CameraProviderListener(cameraProviderFuture, 1, this), u9_2.c(V()))
    }
}
