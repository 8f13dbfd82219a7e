package com.fenvetra.android.alphapro.fragment

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings

import androidx.fragment.app.FragmentResultListener
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import com.fenvetra.android.alphalibrary.activity.WolframAlphaActivity
import com.fenvetra.android.alphapro.R

// Handles the camera fragment's launcher and dialog results; kind selects which launcher this serves.
class CameraResultCallback(private val fragment: CameraChildFragment, private val kind: Int): FragmentResultListener, ActivityResultCallback<Any?> {

    // Called when a settings, permission or image result is ready.
    override fun onActivityResult(o: Any?) {
        // kind 1 takes an ActivityResult, kind 2 a map of permission to granted flag, and any other
        // value a nullable image Uri.
        when (kind) {
            1 -> {
                // The ActivityResult is only cast. The decision rests on querying every required
                // permission again, and with no context the check yields null, which never equals
                // PERMISSION_GRANTED, so it counts as denied.
                o as ActivityResult
                // Check if all required permissions were granted
                val allPermissionsGranted = CameraChildFragment.PERMISSIONS.all { permission ->
                    fragment.context?.let { ContextCompat.checkSelfPermission(it, permission) } ==
                            PackageManager.PERMISSION_GRANTED
                }

                // Start the camera once every permission is granted, otherwise close.
                if (allPermissionsGranted) {
                    fragment.startCamera()
                } else {
                    (fragment.parentFragment as CameraParentFragment).closeWithResult(false, Bundle())
                }
            }
            2 -> {
                val permissions = (o as Map<String, Boolean>)
                // An empty map has no denied entries and therefore starts the camera.
                val deniedPermissions = permissions.filterValues { !it }.keys.toList()

                if (deniedPermissions.isNotEmpty()) {
                    // Dialog type 8 routes the button choice to the type-8 branch of
                    // onFragmentResult.
                    WolframAlphaActivity.showMessageDialog(
                        fragment.parentFragmentManager,
                        fragment.application.getLocalizedString(
                            fragment.activity,
                            R.string.camera_permission_rational_dialog_message),
                        fragment.application.getLocalizedString(
                            fragment.activity,
                            R.string.camera_permission_rational_dialog_title),
                        fragment.application.getLocalizedString(
                            fragment.activity,
                            R.string.camera_permission_rational_dialog_button1Text),
                        fragment.application.getLocalizedString(
                            fragment.activity,
                            R.string.camera_permission_rational_dialog_button2Text),
                        8)
                } else {
                    fragment.startCamera()
                }
            }
            else -> {
                (o as Uri?)?.let {
                    // A null Uri is ignored and nothing is passed on.
                    fragment.onImageCaptured(it, null)
                }
            }
        }
    }

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        // getInt returns 0 for a missing key, and 0 matches none of the branches below.
        val dialogDismiss_buttonType = result.getInt("common dialog fragment position")
        val clickedCommonDialogFragmentType = result.getInt("common dialog fragment type")
        when (clickedCommonDialogFragmentType)
        {
            8 -> when (dialogDismiss_buttonType)
            {
                DialogInterface.BUTTON_POSITIVE -> {
                    // Opens this app's details page in system settings, addressed by a "package:"
                    // URI built from the package name.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", fragment.application.packageName, null)
                    }

                    // Any exception from the launch is caught and ignored.
                    try {
                        fragment.galleryLauncher.launch(intent)
                    } catch (e: Exception) {}
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    (fragment.parentFragment as CameraParentFragment).closeWithResult(false, Bundle())
                }
            }
        }
    }
}
