/*
 * Scans a check-in QR code from the camera preview and checks in with the result. onCreate
 * registers for surface callbacks, and surfaceCreated opens the camera and sends every preview
 * frame to onPreviewFrame, which tries to decode it. The first frame that decodes sets decoded,
 * stops further frames and starts CheckinTask. That task sends the code with the stored session
 * and opens ScanQRcodeActivity with the outcome, then finishes. surfaceDestroyed releases the
 * camera whenever the surface goes away.
 */
package com.soldato.qrcode.scanqrcode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldato.R;
import com.soldato.util.SoldatoHttpClient;
import com.soldato.util.SoldatoHttpResponse;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描签到二维码：预览帧逐帧解码，解出后向服务器签到，并把结果交给ScanQRcodeActivity展示。
 */
public class QRCaptureActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {
    private Camera camera;
    /**
     * Stays true after the first successful decode, so frames already queued before the callback
     * is cleared are ignored and only one check-in is sent.
     */
    private boolean decoded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_capture);
        SurfaceView svQrCapture = (SurfaceView) findViewById(R.id.svQrCapture);
        svQrCapture.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Rotates only what is shown on screen. The frame bytes handed to onPreviewFrame keep
            // the camera's own orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            // Without a camera the screen has nothing to do, so it closes.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is removed before the camera is released, so no frame arrives for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (decoded) {
            return;
        }
        // NV21 starts with the full-size luminance plane.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The crop covers the whole frame, starting at offset 0,0 and without horizontal reversal.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            decoded = true;
            // Stops frame delivery at once, because decoding keeps running on every frame until
            // then.
            camera.setPreviewCallback(null);
            new CheckinTask().execute(text);
        } catch (ReaderException e) {
            // No code in this frame; try the next one.
        }
    }

    /**
     * Adds the "return_info" text of the check-in reply to the common envelope.
     */
    static class CheckinResponse extends SoldatoHttpResponse {
        @SerializedName("return_info")
        String returnInfo;
    }

    private class CheckinTask extends AsyncTask<String, Void, CheckinResponse> {
        @Override
        protected CheckinResponse doInBackground(String... params) {
            List<NameValuePair> query = new ArrayList<NameValuePair>();
            query.add(new BasicNameValuePair("code", params[0]));
            SoldatoHttpClient client = new SoldatoHttpClient(getString(R.string.WebServerHost)
                    + "/api/v1/act/checkin", query);
            // A GET carrying the scanned text as the "code" query value and the stored session as
            // its Cookie header.
            return client.get(true, CheckinResponse.class);
        }

        @Override
        protected void onPostExecute(CheckinResponse response) {
            Intent intent = new Intent(QRCaptureActivity.this, ScanQRcodeActivity.class);
            // An error of 0 becomes "0", and any other value becomes "1".
            intent.putExtra("error", response.getError() == 0 ? "0" : "1");
            intent.putExtra("return_info", response.returnInfo);
            startActivity(intent);
            finish();
        }
    }
}
