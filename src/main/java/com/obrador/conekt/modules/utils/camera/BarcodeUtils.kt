package com.obrador.conekt.modules.utils.camera

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.SparseIntArray
import android.view.Surface
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import kotlinx.coroutines.tasks.await
import timber.log.Timber

/**
 * Runs ML Kit barcode detection on NV21 preview frames that come from the legacy Camera API.
 */
class BarcodeUtils(context: Context) {

    companion object {
        /**
         * Fallback frame size, used when no preview size is known.
         */
        const val BARCODE_IMAGE_WIDTH = 1920
        const val BARCODE_IMAGE_HEIGHT = 1080
    }

    private val options: BarcodeScannerOptions
    /**
     * One scanner for all frames, released by close().
     */
    private val scanner: BarcodeScanner
    /**
     * Maps display rotation (Surface.ROTATION_*) to degrees for the compensation formula, e.g.
     * ROTATION_0 gives 0 and ROTATION_90 gives 90.
     */
    private val orientations = SparseIntArray()

    init {
        orientations.append(Surface.ROTATION_0, 0)
        orientations.append(Surface.ROTATION_90, 90)
        orientations.append(Surface.ROTATION_180, 180)
        orientations.append(Surface.ROTATION_270, 270)

        options = BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_QR_CODE,
                Barcode.FORMAT_AZTEC
            )
            .build()
        scanner = BarcodeScanning.getClient(options)
    }

    @Throws(CameraAccessException::class)
    private fun getRotationCompensation(cameraId: String, activity: Activity, isFrontFacing: Boolean): Int {
        // Get the device's current rotation relative to its "native" orientation.
        // Then, from the orientations table, look up the angle the image must be
        // rotated to compensate for the device's rotation.
        val deviceRotation = activity.windowManager.defaultDisplay.rotation
        var rotationCompensation = orientations.get(deviceRotation)

        // Get the device's sensor orientation.
        val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // The !! throws when the characteristic is absent; detectBarcodes catches that like any
        // other failure.
        val sensorOrientation = cameraManager
            .getCameraCharacteristics(cameraId)
            .get(CameraCharacteristics.SENSOR_ORIENTATION)!!

        // Adding 360 keeps the value non-negative before the modulo. Example: back camera with
        // sensor 90 and ROTATION_0 (0) gives (90 - 0 + 360) % 360 = 90.
        rotationCompensation = if (isFrontFacing) {
            (sensorOrientation + rotationCompensation) % 360
        } else { // back-facing
            (sensorOrientation - rotationCompensation + 360) % 360
        }
        return rotationCompensation
    }

    suspend fun detectBarcodes(
        byteArray: ByteArray, 
        activity: Activity, 
        cameraId: String,
        size: Camera.Size?
    ): List<Barcode> {
        // Every failure, including camera access and detection errors, is logged and yields an
        // empty list. Callers cannot tell "no barcode" apart from a failure.
        return try {
            // The frame is always treated as coming from a back-facing camera.
            val rotationCompensation = getRotationCompensation(cameraId, activity, false)
            // Width and height must match the frame bytes. A null size falls back to 1920x1080.
            val image = InputImage.fromByteArray(
                byteArray,
                size?.width ?: BARCODE_IMAGE_WIDTH,
                size?.height ?: BARCODE_IMAGE_HEIGHT,
                rotationCompensation,
                InputImage.IMAGE_FORMAT_NV21 // or IMAGE_FORMAT_YV12
            )

            scanner.process(image)
                .await()
        } catch (exception: Exception) {
            Timber.e(exception, "Could not process barcode")
            listOf()
        }
    }

    fun close() = scanner.close()
}
