package com.obrador.conekt

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.obrador.conekt.modules.cards.scanner.CodeScannerFragment
import com.obrador.conekt.modules.utils.camera.CameraPreview
import com.obrador.conekt.system.data.CardModel
import com.sollavia.keyscan.R
import org.junit.Assert.assertEquals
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
        private val shown = object : SurfaceHolder by fakeSurfaceHolder { override fun getSurface() = Surface() }
        @Implementation
        override fun getHolder(): SurfaceHolder = shown
    }

    @Before
    fun setUp() = TestApp.reset()

    @Test
    fun scansQrCodeIntoAddCardDialog() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(back).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", back)
        TestApp.register()
        val activity = TestApp.launchCards()
        val cards = TestApp.cardsFragment(activity)
        TestApp.waitFor { activity.findViewById<View>(R.id.add_card_layout).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.add_card_layout).performClick()
        TestApp.waitFor { cards.dialog?.view != null }
        cards.dialog!!.requireView().findViewById<View>(R.id.qr_code_btn).performClick()

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        var scanner: CodeScannerFragment? = null
        TestApp.waitFor {
            scanner = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_cards)!!
                .childFragmentManager.fragments.firstOrNull() as? CodeScannerFragment
            scanner?.isResumed == true
        }
        val preview = scanner!!.requireView().findViewById<ViewGroup>(R.id.scanner_preview).getChildAt(0) as CameraPreview
        val size = scanner!!.cameraUtils.camera!!.parameters.previewSize
        shadowOf(preview).fakeSurfaceHolder.emitSurfaceChanged(0, size.width, size.height)
        val camera = shadowOf(scanner!!.cameraUtils.camera)

        camera.invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2))
        assertTrue(scanner!!.isProcessing)
        TestApp.waitFor { !scanner!!.isProcessing }
        val code = QRCodeWriter().encode(KEY, BarcodeFormat.QR_CODE, size.width, size.height)
        camera.invokePreviewCallback(ByteArray(size.width * size.height * 3 / 2) {
            if (it < size.width * size.height && !code[it % size.width, it / size.width]) -1 else 0
        })

        TestApp.waitFor { cards.dialog?.addMethod == CardModel.AddMethod.QR && cards.dialog?.view != null }
        val dialog = cards.dialog!!.requireView()
        assertEquals(KEY, listOf(R.id.part1, R.id.part2, R.id.part3, R.id.part4)
            .joinToString("") { dialog.findViewById<EditText>(it).text })
    }

    private companion object {
        const val KEY = "K7Q2M9X4T1B8R6W3"
    }
}
