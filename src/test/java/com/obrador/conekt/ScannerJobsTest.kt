/*
 * Robolectric tests for the QR scanner in the cards screen: a back camera, the camera permission,
 * preview frames built from ZXing bit matrices, and the hand-off of a read key into the add-card
 * dialog. ShownSurfaceView gives every SurfaceView a holder with a surface so the preview can
 * start. backCamera() must run before the cards screen is launched. previewShown() then reports a
 * surface change at the camera's preview size, and frame() turns a matrix into the NV21 bytes the
 * preview callback receives. The second test checks that a code decoded after the user has left
 * the scanner reaches no uncaught-exception handler.
 */
package com.obrador.conekt

import android.Manifest
import android.app.Activity
import android.hardware.Camera
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.google.zxing.BarcodeFormat
import com.google.zxing.common.BitMatrix
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import com.obrador.conekt.modules.cards.CardsActivity
import com.obrador.conekt.modules.cards.scanner.CodeScannerFragment
import com.obrador.conekt.modules.utils.camera.BarcodeUtils
import com.obrador.conekt.modules.utils.camera.CameraPreview
import com.obrador.conekt.system.data.CardModel
import com.sollavia.keyscan.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSurfaceView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ScannerJobsTest.ShownSurfaceView::class])
class ScannerJobsTest {
    /** A SurfaceView whose surface exists, as on a device once the preview is laid out. */
    @Implements(SurfaceView::class)
    class ShownSurfaceView : ShadowSurfaceView() {
        /**
         * Delegates everything to the shadow's fakeSurfaceHolder except getSurface, which returns
         * a new Surface on each call.
         */
        private val shown = object : SurfaceHolder by fakeSurfaceHolder { override fun getSurface() = Surface() }
        /**
         * Makes getHolder on any SurfaceView return the holder above.
         */
        @Implementation
        override fun getHolder(): SurfaceHolder = shown
    }

    @Before
    fun setUp() = TestApp.reset()

    private val app get() = RuntimeEnvironment.getApplication()

    /** A device with a back camera whose sensor is turned by 90 degrees, as most phones have. */
    private fun backCamera() {
        // The camera id "0" is the one the rotation check passes later.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", back)
    }

    private fun resumedScanner(activity: CardsActivity): CodeScannerFragment {
        var scanner: CodeScannerFragment? = null
        // While another fragment is shown, the as? cast yields null, so the wait ends only on a
        // resumed CodeScannerFragment.
        TestApp.waitFor {
            scanner = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_cards)!!
                .childFragmentManager.fragments.firstOrNull() as? CodeScannerFragment
            scanner?.isResumed == true
        }
        return scanner!!
    }

    /** Shows the scanner's camera preview; returns the preview frame size. */
    private fun previewShown(scanner: CodeScannerFragment): Camera.Size {
        val preview = scanner.requireView().findViewById<ViewGroup>(R.id.scanner_preview).getChildAt(0) as CameraPreview
        // The surface is reported at the camera's own preview size, so the frames built below
        // match what the preview expects.
        val size = scanner.cameraUtils.camera!!.parameters.previewSize
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(0, size.width, size.height)
        return size
    }

    /** An NV21 frame whose luminance shows [code]. */
    private fun frame(size: Camera.Size, code: BitMatrix) = ByteArray(size.width * size.height * 3 / 2) {
        // Index it maps to column it % width and row it / width; a set module becomes 0 (dark) and
        // a clear one becomes -1, the byte 0xFF (bright).
        if (it < size.width * size.height && !code[it % size.width, it / size.width]) -1 else 0
    }

    @Test
    fun scansQrCodeIntoAddCardDialog() {
        backCamera()
        TestApp.register()
        val activity = TestApp.launchCards()
        val cards = TestApp.cardsFragment(activity)
        TestApp.waitFor { activity.findViewById<View>(R.id.add_card_layout).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.add_card_layout).performClick()
        TestApp.waitFor { cards.dialog?.view != null }
        cards.dialog!!.requireView().findViewById<View>(R.id.qr_code_btn).performClick()

        // Pressing the QR button requests only the camera permission; the test grants it in the
        // shadow and then delivers the result to the activity.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val scanner = resumedScanner(activity)
        // Switching apps and back: the camera is released and opened again, in one preview.
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED)) {
            // Capping the lifecycle at STARTED and then RESUMED, each committed at once, acts as
            // pausing and resuming the scanner.
            scanner.parentFragmentManager.beginTransaction().setMaxLifecycle(scanner, state).commitNow()
        }
        // After the resume the preview container holds one CameraPreview, not a second one added
        // next to the first.
        assertEquals(1, scanner.requireView().findViewById<ViewGroup>(R.id.scanner_preview).childCount)
        val size = previewShown(scanner)
        val camera = shadowOf(scanner.cameraUtils.camera)
        // A back camera turned by 90 degrees needs frames turned by 90 degrees in portrait.
        val rotation = BarcodeUtils::class.java.getDeclaredMethod("getRotationCompensation",
            String::class.java, Activity::class.java, Boolean::class.javaPrimitiveType).apply { isAccessible = true }
        assertEquals(90, rotation.invoke(scanner.barcodeUtils, "0", activity, false))

        // A barcode of another format is not read, and the next frame is taken.
        camera.invokePreviewCallback(frame(size, Code128Writer().encode(KEY.take(4), BarcodeFormat.CODE_128, size.width, size.height)))
        // The flag is still set when the callback returns, and the next frame is sent only after
        // it clears.
        assertTrue(scanner.isProcessing)
        TestApp.waitFor { !scanner.isProcessing }
        camera.invokePreviewCallback(frame(size, QRCodeWriter().encode(KEY, BarcodeFormat.QR_CODE, size.width, size.height)))

        // The dialog is reopened with the QR add method once the key has been read.
        TestApp.waitFor { cards.dialog?.addMethod == CardModel.AddMethod.QR && cards.dialog?.view != null }
        val dialog = cards.dialog!!.requireView()
        // The key is split over four fields, and their texts joined must give the whole key back.
        assertEquals(KEY, listOf(R.id.part1, R.id.part2, R.id.part3, R.id.part4)
            .joinToString("") { dialog.findViewById<EditText>(it).text })
    }

    @Test
    fun codeReadAfterLeavingTheScannerIsDropped() {
        backCamera()
        TestApp.register()
        val activity = TestApp.launchCards()
        // The permission result is delivered straight to the cards fragment with the scanner's
        // request code, which skips the add-card dialog.
        TestApp.cardsFragment(activity).onRequestPermissionsResult(CodeScannerFragment.PERMISSIONS_REQUEST_CODE,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val scanner = resumedScanner(activity)
        val size = previewShown(scanner)
        // Collects what reaches the default uncaught-exception handler while the block runs.
        val crashes = TestApp.crashes {
            shadowOf(scanner.cameraUtils.camera).invokePreviewCallback(frame(size, QRCodeWriter().encode(KEY, BarcodeFormat.QR_CODE, size.width, size.height)))
            // The code is read in the background while the user goes back, before the main thread takes it.
            Thread.sleep(1000)
            // Popping the back stack and running the pending transactions removes the scanner
            // before settle() lets the main thread handle the decoded result.
            scanner.findNavController().popBackStack()
            scanner.parentFragmentManager.executePendingTransactions()
            TestApp.settle()
        }
        assertFalse(scanner.isAdded)
        assertEquals(listOf<Throwable>(), crashes)
    }

    private companion object {
        /**
         * Sixteen characters, split over the four key fields of the add-card dialog.
         */
        const val KEY = "K7Q2M9X4T1B8R6W3"
    }
}
