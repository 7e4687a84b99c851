/*
 * Holds one legacy Camera handle that the owner opens with onResume and frees with releaseCamera.
 * The focus, preview, frame-callback and size methods act on that handle, and most of them do
 * nothing or return null while it is null. Callers are expected to call onResume, then create the
 * preview and attach callbacks, and finally call releaseCamera. The class also checks for camera
 * hardware, finds the back camera id through camera2, and rotates a Bitmap by its file's EXIF
 * orientation.
 */
package com.obrador.conekt.modules.utils.camera

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.exifinterface.media.ExifInterface
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import timber.log.Timber
import java.io.IOException

class CameraUtils {
    // A safe way to get an instance of the Camera object.
    private fun getCameraInstance(): Camera? {
        // Camera.open() with no id opens the first back-facing camera. On failure this returns
        // null, which leaves camera unset.
        return try {
            Camera.open() // attempt to get a Camera instance
        } catch (e: Exception) {
            // Camera is not available (in use or does not exist)
            null
        }
    }

    /**
     * Null until onResume opens a camera, and again after releaseCamera.
     */
    var camera : Camera? = null

    fun onResume() {
        // Skipping the open when a handle exists keeps repeated resumes from opening a second
        // camera.
        if (camera == null) {
            camera = getCameraInstance()
            val params = camera?.parameters
            params?.let {
                try {
                    val cameraFocusModes = it.supportedFocusModes
                    // Continuous picture focus is chosen only when the device lists it. Otherwise
                    // the default mode stays.
                    if (cameraFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        it.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                    }
                    // Parameters are a copy, so changes apply only once they are assigned back.
                    camera?.parameters = it
                } catch (exception: Exception) {
                    Timber.e(exception, "Could not set autofocus to camera")
                }
            }
        }
    }


    fun setForcedAutoFocus() {
        val params = camera?.parameters
        params?.let {
            try {
                // The mode is set without checking supportedFocusModes. A rejected value is caught
                // and logged.
                it.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                camera?.parameters = it
            } catch (exception: Exception) {
                Timber.e(exception, "Could not set autofocus to camera")
            }
        }
    }

    fun autoFocus(onAutoFocusComplete: (success: Boolean, camera: Camera) -> Unit) {
        try {
            camera?.autoFocus { success, cam ->
                onAutoFocusComplete.invoke(success, cam)
            }
        } catch (exception: Exception) {
            Timber.e(exception)
            // On an exception the callback still runs, reporting false.
            onAutoFocusComplete.invoke(false, camera!!)
        }
    }

    fun setPreviewCallback(onNewPictureFrame: Camera.PreviewCallback) {
        camera?.setPreviewCallback(onNewPictureFrame)
    }

    fun createCameraPreview(context: Context): CameraPreview? {
        // Returns null when onResume has not opened a camera.
        return if (camera != null) CameraPreview(context, camera!!) else null
    }

    fun startPreview() {
        camera?.startPreview()
    }

    /**
     * Setting camera to null afterwards lets a later onResume open a fresh handle.
     */
    fun releaseCamera() {
        camera?.stopPreview()
        camera?.setPreviewCallbackWithBuffer(null)
        camera?.release()        // release the camera for other applications
        camera = null
    }

    fun checkCameraHardware(activity: Activity?): Boolean {
        // Returns false when activity is null.
        return activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA) ?: false
    }

    // Returns the ID of the back camera, or an empty string if there is none.
    fun getBackCameraId(context: Context): String {
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val camIds = cameraManager.cameraIdList

            // Returns the first id whose lens faces back. Ids with no LENS_FACING are skipped, and
            // an access error is logged before falling through to the empty result.
            for (i in camIds.indices) {
                val characteristics = cameraManager.getCameraCharacteristics(camIds[i])
                val lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING)
                if (lensFacing != null && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return camIds[i]
                }
            }
        } catch (ex: CameraAccessException) {
            Timber.e(ex)
        }

        return ""
    }

    /**
     * Declared inside CameraUtils, so it can only be called within a CameraUtils scope.
     * ORIENTATION_ROTATE_90, for example, rotates the bitmap by 90 degrees.
     */
    @Throws(IOException::class)
    fun Bitmap.fixPictureOrientation(fileName: String): Bitmap {

        val exif = ExifInterface(fileName)
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

        return TransformationUtils.rotateImage(this, TransformationUtils.getExifOrientationDegrees(orientation))
    }

    /**
     * Current preview size, or null with no camera. BarcodeUtils.detectBarcodes falls back to
     * 1920x1080 when it gets null.
     */
    fun getPicturePreviewSize(): Camera.Size? {
        return camera?.let {
            it.parameters?.previewSize
        }
    }
}
