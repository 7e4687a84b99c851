/*
 * Shows the live preview of an already opened legacy Camera on this SurfaceView and passes every
 * preview frame to an optional callback. The view registers itself as its holder's callback when
 * it is built. When the surface is created it sets the camera's display orientation and starts the
 * preview. On every surface change it stops the preview, installs the frame callback again and
 * restarts it. The display rotation and camera id are read once, at construction.
 */
package com.obrador.conekt.modules.utils.camera

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Camera
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager
import timber.log.Timber
import java.io.IOException

/**
 * A basic Camera preview class
 */
@SuppressLint("ViewConstructor")
class CameraPreview(context: Context, private val mCamera: Camera) : SurfaceView(context), SurfaceHolder.Callback {
    /**
     * Captured once here and used only when the surface is created.
     */
    private val rotation = (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
    /**
     * The camera2 id of the back camera is parsed to an int, because the legacy
     * Camera.getCameraInfo needs a numeric id.
     */
    private val cameraId = Integer.parseInt(CameraUtils().getBackCameraId(context))
    private val mHolder: SurfaceHolder = holder.apply {
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        addCallback(this@CameraPreview)
        setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    /**
     * Read on each frame, not when the preview starts, so the owner can set or clear it at any
     * time; while it is null, frames are dropped.
     */
    var previewCallback : ((ByteArray, Camera) -> Unit)? = null

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            setCameraDisplayOrientation(cameraId, mCamera)
            mCamera.setPreviewDisplay(holder)
            mCamera.startPreview()
        } catch (e: IOException) {
            Timber.d("Error setting camera preview: ${e.message}")
        }
    }

    private fun setCameraDisplayOrientation(
        cameraId: Int,
        camera: Camera
    ) {
        val info = Camera.CameraInfo()
        Camera.getCameraInfo(cameraId, info)
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }

        // The front camera gets its angle mirrored. Example: front sensor 270 at ROTATION_0 gives
        // (360 - 270) % 360 = 90. Back sensor 90 at ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        camera.setDisplayOrientation(
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                (360 - (info.orientation + degrees) % 360) % 360
            } else { // back-facing
                (info.orientation - degrees + 360) % 360
            }
        )
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        // No surface means there is nothing to draw on, so the camera is left untouched.
        if (mHolder.surface == null) {
            // preview surface does not exist
            return
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview()
        } catch (e: Exception) {
            Timber.e(e)
        }

        // The lambda looks up previewCallback on each frame, which forwards frames to whatever
        // handler is current.
        mCamera.setPreviewCallback { bs, camera ->
            previewCallback?.invoke(bs, camera)
        }

        try {
            mCamera.setPreviewDisplay(mHolder)
            mCamera.startPreview()
        } catch (e: Exception) {
            Timber.d("Error starting camera preview: ${e.message}")
        }
    }
}
