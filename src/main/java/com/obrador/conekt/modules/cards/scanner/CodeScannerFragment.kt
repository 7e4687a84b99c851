/*
 * Shows a live camera preview, sends its frames to barcode detection, and passes the first code
 * found to the activity-wide CardViewModel before leaving the screen. The toolbar is hidden while
 * the scanner is shown and made visible again when the screen is left. The camera and detector are
 * released in onPause and rebuilt by initCamera in onResume. The isProcessing flag is shared by
 * the frame callback and the background detection, so only one frame is examined at a time.
 */
package com.obrador.conekt.modules.cards.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.sollavia.keyscan.R
import com.sollavia.keyscan.databinding.FragmentScannerBinding
import com.sollavia.ui.extensions.FragmentViewBindingDelegate
import com.obrador.conekt.modules.cards.CardsActivity
import com.obrador.conekt.modules.utils.camera.BarcodeUtils
import com.obrador.conekt.modules.utils.camera.CameraUtils
import com.obrador.conekt.modules.viewmodels.CardViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CodeScannerFragment : Fragment(R.layout.fragment_scanner) {

    private val binding by FragmentViewBindingDelegate(this, FragmentScannerBinding::class.java)
    private val cardViewModel: CardViewModel by activityViewModels()

    var barcodeUtils: BarcodeUtils? = null
    var cameraUtils: CameraUtils = CameraUtils()
    /**
     * Set by onPreviewFrame and cleared only when detection finds nothing or the fragment resumes;
     * after a hit it stays set, so no second code is delivered.
     */
    var isProcessing = false

    /**
     * Hides the activity toolbar; the back button and a successful scan both show it again before
     * going back.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        (activity as CardsActivity).setToolbarVisible(false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.scannerActionbarBackButton.setOnClickListener {
            (activity as CardsActivity).setToolbarVisible()
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun initCamera() {
        // Without camera hardware nothing is set up, so no preview, tap-to-focus or detection
        // runs.
        if (cameraUtils.checkCameraHardware(activity)) {
            val cameraPreview = cameraUtils.createCameraPreview(requireContext())
            // A new detector is made on every resume because onPause closes the previous one.
            barcodeUtils = BarcodeUtils(requireContext())

            cameraPreview?.let {
                // The preview of an earlier resume goes with its released camera.
                binding.scannerPreview.removeAllViews()
                binding.scannerPreview.addView(it)
            }

            cameraUtils.startPreview()
            binding.scannerPreview.setOnClickListener {
                binding.scannerAutofocusProgress.visibility = View.VISIBLE
                // The progress indicator stays visible until autofocus reports; on failure a
                // forced autofocus mode is set instead.
                cameraUtils.autoFocus { success, _ ->
                    if (!success) {
                        cameraUtils.setForcedAutoFocus()
                    }
                    binding.scannerAutofocusProgress.visibility = View.GONE
                }
            }

            // Every preview frame is handed to the barcode detection
            cameraPreview?.previewCallback = { data, _ ->
                onPreviewFrame(data)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared so a detection left in flight before the pause cannot block frames after
        // returning.
        isProcessing = false
        cameraUtils.onResume()
        initCamera()
    }

    override fun onPause() {
        // The camera and the scanner are released here and opened again by initCamera in onResume.
        cameraUtils.releaseCamera()
        barcodeUtils?.close()
        super.onPause()
    }

    private fun onPreviewFrame(byteArray: ByteArray) {
        // Frames that arrive while a detection runs are dropped, not queued.
        if (isProcessing) return
        isProcessing = true

        GlobalScope.launch {
            val qrCodes = barcodeUtils?.detectBarcodes(
                byteArray,
                // Null once the user has left the screen: the frame is dropped.
                activity ?: return@launch,
                cameraUtils.getBackCameraId(context ?: return@launch),
                cameraUtils.getPicturePreviewSize(),
            )

            // Only the first detected code's raw value is used; a first code without a raw value
            // counts as no result.
            val qrCodeValue = qrCodes?.firstOrNull()?.rawValue
            if (qrCodeValue != null) {
                cardViewModel.setQRCodeScanned(qrCodeValue)

                withContext(Dispatchers.Main) {
                    // The user may have left the screen meanwhile.
                    (activity as? CardsActivity)?.setToolbarVisible()
                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
            } else {
                // Reopening the gate lets the next preview frame be tried.
                isProcessing = false
            }
        }
    }

    companion object {
        const val PERMISSIONS_REQUEST_CODE = 123
    }
}
