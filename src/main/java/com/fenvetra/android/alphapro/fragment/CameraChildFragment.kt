/*
 * Hosts the camera preview used for math photo capture and sends each captured or picked image on
 * to the enclosing CameraParentFragment. When the view is created, it checks the camera permission
 * and either starts the camera at once or asks for it first. startCamera binds a
 * LifecycleCameraController to the view lifecycle and attaches it to the preview. The three
 * buttons, the activity-result launchers and the dialog result listener are all wired to numbered
 * callback objects. Each of them leads back into onImageCaptured or toggleFlashlight. The torch
 * state is read from the controller's camera info, so any torch call needs startCamera to have run
 * first.
 */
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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.fenvetra.android.alphalibrary.fragment.WolframBaseFragment
import com.fenvetra.android.alphapro.R
import com.fenvetra.android.alphapro.WolframAlphaProApplication
import com.fenvetra.android.alphapro.coroutines.MathDetectionModelCoroutine
import com.fenvetra.android.alphapro.databinding.FragCameraMathOcrChildBinding
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// Camera child fragment for math OCR capture
class CameraChildFragment : WolframBaseFragment() {
    // View Binding & Executor Instances
    var cameraProvider: ProcessCameraProvider? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so every access outside that window goes
     * through a null check.
     */
    var binding: FragCameraMathOcrChildBinding? = null
    /**
     * Created anew in each onViewCreated and shut down in onDestroyView. onPause also treats a
     * non-null value as a sign that the view setup has run.
     */
    var cameraExecutor: ExecutorService? = null
    /**
     * Assigned only inside startCamera. Every reader checks isInitialized first, because reading
     * it earlier throws.
     */
    lateinit var mCameraController: LifecycleCameraController
    var imageCapture: ImageCapture? = null
    val useCameraController = true
    // Application Instance
    val application = WolframAlphaProApplication.instance
    // Activity result launchers
    val galleryLauncher: ActivityResultLauncher<android.content.Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(), CameraResultCallback(this, 1) as ActivityResultCallback<ActivityResult>
    )
    /**
     * The launchers are field initialisers, so they are registered while the fragment is being
     * constructed, which is before it reaches the created state as the Activity Result API
     * requires. The numbers 1 to 3 tell the callbacks apart.
     */
    val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions(), CameraResultCallback(this, 2) as ActivityResultCallback<Map<String, Boolean>>
    )
    /**
     * PickVisualMedia gives back a null Uri when the user leaves the picker without choosing
     * anything.
     */
    val cameraLauncher: ActivityResultLauncher<PickVisualMediaRequest> = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia(), CameraResultCallback(this, 3) as ActivityResultCallback<Uri?>
    )
    // Image Capture Callback & Image Analysis' Callback
    val imageCaptureCallback = CameraChildImageCallback(this)
    /**
     * The capture and analysis callbacks are separate instances, but both are bound to this
     * fragment.
     */
    val imageAnalysisCallback = CameraChildImageCallback(this)

    // Permissions Required for Camera Usage
    companion object {
        // @JvmField exposes the array as a plain static field to Java callers. It holds only the
        // camera permission, so the loop in onViewCreated checks a single entry.
        @JvmField
        val PERMISSIONS = arrayListOf(
            Manifest.permission.CAMERA
        ).toTypedArray()
    }

    // The camera controller is set once startCamera has run
    fun isCameraControllerReady() = ::mCameraController.isInitialized

    // Toggle the Camera's Flashlight
    fun toggleFlashlight() {
        // Reading mCameraController here throws if startCamera has not run, which is why callers
        // check isCameraControllerReady or isInitialized first.
        val controller = mCameraController
        val cameraControl = controller.cameraControl
        // This value is used only when cameraControl is null, and then the icon simply mirrors the
        // current torch state.
        var torchOn = mCameraController.cameraInfo?.torchState?.value == 1
        if (cameraControl != null) {
            // Torch state 0 is off, 1 is on: turn the torch on only when it is off
            val torchState = mCameraController.cameraInfo?.torchState?.value
            // Worked case: a state of 1 gives false, so enableTorch(false) is called, and a state
            // of 0 gives true. A null state, when no camera info is available yet, also gives
            // false.
            torchOn = torchState == 0
            cameraControl.enableTorch(torchOn)
        }
        // Toggle Torch Icon
        binding?.let {
            // The icon follows the requested torch state, so it is activated only when the torch
            // is being turned on.
            it.showFlashlightButton.isActivated = torchOn
        }
    }

    /**
     * The listener is tied to this fragment's lifecycle, so it is removed when the fragment is
     * destroyed. Index 0 keeps it apart from the launchers' callbacks, which use 1 to 3.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Listen to results from the common dialog fragment
        parentFragmentManager.setFragmentResultListener("common dialog fragment request key", this, CameraResultCallback(this, 0))
    }

    /**
     * Builds the binding by hand. id always holds the view being looked up, so if, for example,
     * the flashlight button is missing, the exception names that button's resource.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.frag_camera_math_ocr_child, group, false)
        var id = R.id.frag_camera_math_ocr_child_camera_preview_view
        val previewView = view.findViewById<PreviewView>(R.id.frag_camera_math_ocr_child_camera_preview_view)
        if (previewView != null) {
            id = R.id.frag_camera_math_ocr_child_image_capture_button
            val captureButton = view.findViewById<ImageView>(R.id.frag_camera_math_ocr_child_image_capture_button)
            if (captureButton != null) {
                id = R.id.frag_camera_math_ocr_child_show_flashlight_button
                val flashlightButton = view.findViewById<ImageView>(R.id.frag_camera_math_ocr_child_show_flashlight_button)
                if (flashlightButton != null) {
                    id = R.id.frag_camera_math_ocr_child_show_photo_picker_button
                    val photoPickerButton = view.findViewById<ImageView>(R.id.frag_camera_math_ocr_child_show_photo_picker_button)
                    if (photoPickerButton != null) {
                        // Init View Binding
                        binding = FragCameraMathOcrChildBinding(
                            view as ConstraintLayout, previewView, captureButton, flashlightButton, photoPickerButton
                        )
                        // Apply window insets to the root based on the capture button's bottom padding
                        val bottomPadding = captureButton.paddingBottom
                        // The insets listener is given the capture button's bottom padding as it
                        // was at inflation time, before any insets are applied.
                        binding?.root?.let { root ->
                            ViewCompat.setOnApplyWindowInsetsListener(root, InsetsPaddingListener(bottomPadding, 0))
                        }
                        return binding!!.root
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    /**
     * The binding is cleared first so that no late callback can touch the destroyed views. The
     * executor is shut down only after super has run.
     */
    override fun onDestroyView() {
        binding = null
        // Clear the math OCR working directory
        val files = application.getDir("mathocrdir", Context.MODE_PRIVATE).listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files)
                file.delete()
        }
        super.onDestroyView()
        // Shutdown the Executor Service
        cameraExecutor?.shutdown()
    }

    /**
     * The torch is switched off only when it is on. Calling toggleFlashlight on a torch that is
     * already off would switch it on instead.
     */
    override fun onPause() {
        super.onPause()
        // Already Initialized => Turn Off the Flashlight
        if (cameraExecutor != null && ::mCameraController.isInitialized) {
            val torchState = mCameraController.cameraInfo?.torchState?.value
            if (torchState == 1) toggleFlashlight()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * A null context counts as a missing permission, so the camera is then requested rather than
     * started.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        // Enable Camera Executor
        cameraExecutor = Executors.newSingleThreadExecutor()
        // Request Camera Permission
        var allPermissionsGranted = true
        for (permission in PERMISSIONS) {
            val context = context
            if (context == null || ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false
                break
            }
        }
        // When the permission is missing, the camera is not started here. What happens next
        // depends on the permission result that reaches the callback with index 2.
        if (allPermissionsGranted) startCamera()
        else try {
            // With no attached activity, nothing is launched and the camera stays stopped until
            // the view is created again.
            if (activity != null) permissionLauncher.launch(PERMISSIONS)
        } catch (e: Exception) {
            // The permission request could not be launched; ignore
        }
        // Photo Picker Button
        binding?.let { it.showPhotoPickerButton.setOnClickListener(ImageCaptureClickListener(this, 0)) }
        // Image Capture Button
        binding?.let { it.imageCaptureButton.setOnClickListener(ImageCaptureClickListener(this, 1)) }
        // Flashlight Button
        binding?.let { it.showFlashlightButton.setOnClickListener(ImageCaptureClickListener(this, 2)) }
    }

    // Selected tab index of the parent fragment's pager, 0 if there is no camera parent
    val selectedTabIndex: Int
        get() {
            // The non-null assertion throws if the parent's view has already been destroyed and
            // its binding cleared.
            val parent = parentFragment
            if (parent != null && parent is CameraParentFragment) {
                return parent.binding!!.viewPager.currentItem
            }
            return 0
        }

    // Process a captured or picked image
    fun onImageCaptured(uri: Uri?, bitmap: Bitmap?) {
        // Tab 0 runs math detection on the image, and tab 1 hands the URI back. Any other index
        // does nothing. Both branches cast the parent, so they throw unless the parent is a
        // CameraParentFragment.
        when (selectedTabIndex) {
            0 -> {
                // Reset Camera Flashlight
                if (useCameraController && ::mCameraController.isInitialized) {
                    val torchState = mCameraController.cameraInfo?.torchState?.value
                    if (torchState == 1) toggleFlashlight()
                }
                (parentFragment as CameraParentFragment).let {
                    // Keeping the task on the parent lets closeWithResult cancel its job while the
                    // analyzing overlay is shown.
                    it.imageTask = MathDetectionModelCoroutine(uri, bitmap, it)
                    // Show Progress Indicator
                    it.binding?.let { parentBinding ->
                        parentBinding.analyzingOverlay.visibility = View.VISIBLE
                    }
                }
            }
            // Passing false for closeFragment makes the parent skip its step-back-one-page branch,
            // so the result is always delivered.
            1 -> Bundle().let { data ->
                data.putParcelable("Camera Child MathOCR Fragment Image URI", uri)
                (parentFragment as CameraParentFragment).closeWithResult(false, data)
            }
        }
    }

    // Start Bound Use Cases
    fun startCamera() {
        // Enable the Image Capture Button
        binding?.let { it.imageCaptureButton.isEnabled = true }
        // The capture button is enabled and activated before the camera is bound, so it responds
        // as soon as the preview starts.
        binding?.let { it.imageCaptureButton.isActivated = true }
        // useCameraController is always true, so startCamera returns here and never reaches the
        // provider branch below.
        if (useCameraController) {
            // Init Camera Controller
            val controller = LifecycleCameraController(requireContext())
            mCameraController = controller
            // Binding to the view lifecycle releases the camera when the view is destroyed.
            // viewLifecycleOwner throws if it is called before onCreateView or after
            // onDestroyView.
            val owner = viewLifecycleOwner
            controller.bindToLifecycle(owner)
            // Attach the Controller to the Preview
            val cameraController = mCameraController
            binding?.let { it.previewView.setController(cameraController) }
            return
        }
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        // The listener runs on the main thread once the provider future completes.
        cameraProviderFuture.addListener(ViewRunnable(cameraProviderFuture, 1, this), ContextCompat.getMainExecutor(requireContext()))
    }
}
