/*
 * Runs QR check-in from the More tab's scan row. scan builds the capture screen and fires its
 * surface callbacks so it opens the camera. It then draws a code into the luma plane of an
 * otherwise grey NV21 preview frame and hands the frame to the camera's preview callback. The
 * capture screen starts the result screen, which scan builds and returns. The test checks that a
 * valid code sets attend_status on the first entry of members("1") and shows the member's name,
 * then rescans an unknown code from the result screen's button and checks the failure texts.
 */
package com.soldato.others;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.qrcode.scanqrcode.QRCaptureActivity;
import com.soldato.qrcode.scanqrcode.ScanQRcodeActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRCheckinTest {
    @Test
    public void scannedCodeChecksTheMemberIn() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.login("carol", "carol123");
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class,
                new Intent().putExtra("current_tab", 3)).setup().get();
        home.findViewById(R.id.layout_scan_qrcode).performClick();
        Intent capture = TestSupport.nextStarted(home);

        ScanQRcodeActivity result = scan(capture, "CK1-1-4821");
        assertEquals("Success", text(result, R.id.state));
        assertEquals("签到成功", text(result, R.id.textViewResult));
        // The info text is a label and the member's name on two lines.
        assertEquals("姓名：\n李晓华", text(result, R.id.textViewInfo));
        // The check-in is recorded in the stub as attend_status 1.
        assertEquals("1", StubServer.members("1").get(0).get("attend_status"));

        // An unknown code: the failure text; the button scans again.
        result.findViewById(R.id.buttonScan).performClick();
        // The scan button starts the capture screen again, and its intent is read from the result
        // screen.
        capture = TestSupport.nextStarted(result);
        result = scan(capture, "CK1-9-0000");
        assertEquals("签到失败：", text(result, R.id.textViewResult));
        assertEquals("=。=\n无效的签到码", text(result, R.id.textViewInfo));
    }

    /** Opens the capture screen, feeds its camera a preview frame of the code, returns the result screen. */
    private static ScanQRcodeActivity scan(Intent intent, String code) throws Exception {
        assertEquals(QRCaptureActivity.class.getName(), intent.getComponent().getClassName());
        QRCaptureActivity capture = Robolectric.buildActivity(QRCaptureActivity.class, intent).setup().get();
        SurfaceView view = (SurfaceView) capture.findViewById(R.id.svQrCapture);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Each registered surface callback is told the surface was created, which makes the screen
        // open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The private field named camera is read by reflection to reach the opened camera and its
        // preview size.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is rendered as a 400x400 bitmap, so the preview must be at least that large for
        // the whole code to fit.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
        // NV21 holds a full luma plane followed by a half-size interleaved chroma plane, width *
        // height * 3 / 2 bytes, e.g. 640x480 gives 460800.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame carries no colour; the luma plane is overwritten
        // below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The code is centred: frame coordinates shift by half the margin, e.g. (640 -
                // 400) / 2 = 120 columns.
                int qx = x - (size.width - 400) / 2;
                int qy = y - (size.height - 400) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 400 && qy < 400 && qr.get(qx, qy);
                // Dark modules get luma 0, and everything else, the margin included, gets 255.
                nv21[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        // Delivering the frame makes the screen decode it and start the result screen.
        shadowOf(camera).invokePreviewCallback(nv21);
        Intent next = TestSupport.nextStarted(capture);
        return Robolectric.buildActivity(ScanQRcodeActivity.class, next).setup().get();
    }

    private static String text(ScanQRcodeActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
