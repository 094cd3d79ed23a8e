/*
 * Exercises the long-press popup of the full-size image screen. Saving inserts the image through
 * the media store. Scanning either opens the web page screen with the decoded text or shows a
 * toast when no code is found. A real QR image is generated with ZXing, written as a PNG to the
 * cache directory and opened by a file URL, while a second screen loads a 32-pixel-wide poster
 * from the server. Each screen is used only once a bitmap of the expected width is showing, so the
 * popup always acts on the loaded image.
 */
package com.soldato.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;
import com.soldato.util.photoview.ImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerTest {
    /**
     * The text encoded in the generated QR image; the scan must pass it on unchanged as the url
     * extra.
     */
    static final String QR_TEXT = "http://campus-events.example/index.php/act/detail/view/1";

    @Test
    public void longPressSavesAndScansTheImage() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        final ImageActivity qr = open("file://" + qrPng().getPath(), 200);
        popupButton(qr, R.id.btn_imageview_popup_save).performClick();
        TestSupport.idleUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Saving is confirmed by the first insert on the content resolver, which must target the
        // external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(qr.getContentResolver())
                .getInsertStatements().get(0).getUri());

        popupButton(qr, R.id.btn_imageview_popup_scan).performClick();
        Intent web = TestSupport.nextStarted(qr);
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(QR_TEXT, web.getStringExtra("url"));

        // A poster from the stand-in has no QR code.
        ImageActivity plain = open("http://campus-events.example/upload/poster/1.jpg", 32);
        popupButton(plain, R.id.btn_imageview_popup_scan).performClick();
        TestSupport.idleUntil(() -> "未发现二维码".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Starts the screen with the URL in the imageUrl extra and waits until the image view holds a
     * bitmap of the given width. The width tells the 200-pixel QR image apart from the 32-pixel
     * poster and shows that loading finished.
     */
    private static ImageActivity open(String url, final int width) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("imageUrl", url);
        final ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> {
            Drawable d = ((ImageView) activity.findViewById(R.id.imageViewBigImage)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
        });
        return activity;
    }

    /** Long-presses the image and returns a button of the popup it opens. */
    private static View popupButton(ImageActivity activity, int id) {
        // The assert fails if the image view does not consume the long click. The popup is taken
        // to be the newest window the shadow window manager holds, so it must be opened just
        // before its button is looked up.
        assertTrue(activity.findViewById(R.id.imageViewBigImage).performLongClick());
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return windows.get(windows.size() - 1).findViewById(id);
    }

    private static File qrPng() throws Exception {
        // Encodes the text into a 200 by 200 matrix. Each set cell is then painted opaque black
        // and each clear cell opaque white, giving a bitmap the scanner can read.
        BitMatrix matrix = new QRCodeWriter().encode(QR_TEXT, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // The file goes into the app cache so it can be opened by a file URL; try-with-resources
        // closes the stream even if compression throws.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
