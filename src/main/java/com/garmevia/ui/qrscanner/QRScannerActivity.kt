package com.garmevia.ui.qrscanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.garmevia.garmevia.R
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

/**
 * Scans one QR code with the camera and returns its text as "qr_result"; closed without a code,
 * it returns no extra.
 */
class QRScannerActivity : AppCompatActivity(), BarcodeCallback {

    private val scanner by lazy { findViewById<DecoratedBarcodeView>(R.id.scanner) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.garmevia_qr_scanner)
        // Only QR codes are decoded; other barcodes are ignored.
        scanner.barcodeView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        scanner.setStatusText(getString(R.string.garmevia_qr_hint))
        // The callback fires once; decoding then stops.
        scanner.decodeSingle(this)
        findViewById<View>(R.id.close_btn).setOnClickListener { finish() }
        if (!hasCamera()) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST)
        }
    }

    override fun onResume() {
        super.onResume()
        // After a grant, onResume follows the permission answer and starts the camera.
        if (hasCamera()) scanner.resume()
    }

    override fun onPause() {
        super.onPause()
        // Pausing releases the camera while the screen is hidden.
        scanner.pause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without the camera there is nothing to scan: closing reports no code.
        if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) finish()
    }

    override fun barcodeResult(result: BarcodeResult) {
        // RESULT_OK with "qr_result" is set only here; closing or a denied camera leaves
        // RESULT_CANCELED.
        setResult(Activity.RESULT_OK, Intent().putExtra("qr_result", result.text))
        finish()
    }

    private fun hasCamera() =
        ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    private companion object {
        /**
         * Only this screen's own permission request uses it.
         */
        const val CAMERA_REQUEST = 2002
    }
}
