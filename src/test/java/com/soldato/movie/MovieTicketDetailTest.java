/*
 * Checks the ticket detail screen and the standalone QR code screen against stub tickets. After
 * logging in, the test blanks the token of the second stub ticket. It opens ticket 101 and checks
 * its fields, the link to the movie detail and the QR dialog, whose image is decoded back to text.
 * It then expects ticket 102 to show a failure toast and no dialog, and the QR screen for 101 to
 * decode to the same text. The helpers open an activity with a tid extra, read a TextView and
 * decode an ImageView's bitmap with ZXing.
 */
package com.soldato.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.movie.ticket.MovieTicketDetailActivity;
import com.soldato.movie.ticket.MovieTicketQrcode;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MovieTicketDetailTest {

    @Test
    public void ticketDetailOpensMovieAndShowsQrCode() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.login("alice", "alice123");
        // The stub's ticket maps are changed in place, so the blank token is what the app fetches
        // for that ticket.
        List<?> tickets = (List<?>) StubServer.db().get("tickets");
        ((Map<String, Object>) tickets.get(1)).put("token", "");

        // Ticket 101 is the first stub ticket; its show date is compared below straight from the
        // stub map.
        Activity detail = open(MovieTicketDetailActivity.class, "101");
        // The fields fill in only after the fetch, so a non-empty name marks the load as done.
        TestSupport.idleUntil(() -> text(detail, R.id.tvMovieTicketName).length() > 0);
        assertEquals("星海远航", text(detail, R.id.tvMovieTicketName));
        assertEquals("一号厅", text(detail, R.id.tvMovieTicketPlace));
        assertEquals("15.00", text(detail, R.id.tvMovieTicketPrice));
        // The expected date comes from the stub's nested show map, so the screen must show it
        // exactly as stored.
        assertEquals(((Map<?, ?>) ((Map<?, ?>) tickets.get(0)).get("show")).get("date"), text(detail, R.id.tvMovieTicketDate));

        // The link starts the movie detail for the ticket's film, which carries movie id 1.
        detail.findViewById(R.id.tvToMovieDetail).performClick();
        Intent next = TestSupport.nextStarted(detail);
        assertEquals(MovieDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra(MovieDetailActivity.MOVIE_ID, 0));

        detail.findViewById(R.id.tvShowTicketQrcode).performClick();
        // The dialog fragment is added under the tag qrcode, and the wait runs pending work until
        // it exists.
        TestSupport.idleUntil(() -> detail.getFragmentManager().findFragmentByTag("qrcode") != null);
        DialogFragment dialog = (DialogFragment) detail.getFragmentManager().findFragmentByTag("qrcode");
        ImageView qr = (ImageView) dialog.getDialog().findViewById(R.id.ivTicketQrcode);
        // The QR image arrives after the dialog itself, so the wait is for a drawable.
        TestSupport.idleUntil(() -> qr.getDrawable() != null);
        // Decoding the pixels shows that the image encodes the ticket's token.
        assertEquals("TK101-8f3a2c", decode(qr));

        // A ticket without a token has no QR code.
        Activity noToken = open(MovieTicketDetailActivity.class, "102");
        TestSupport.idleUntil(() -> text(noToken, R.id.tvMovieTicketName).length() > 0);
        noToken.findViewById(R.id.tvShowTicketQrcode).performClick();
        // For the ticket with the blank token, the get_qrcode_fail toast takes the place of the
        // dialog, and no fragment is added.
        assertEquals(noToken.getString(R.string.get_qrcode_fail), ShadowToast.getTextOfLatestToast());
        assertNull(noToken.getFragmentManager().findFragmentByTag("qrcode"));

        // The QR code screen shows the same image.
        Activity qrScreen = open(MovieTicketQrcode.class, "101");
        ImageView image = (ImageView) qrScreen.findViewById(R.id.ivQrcode);
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        assertEquals("TK101-8f3a2c", decode(image));
    }

    private static Activity open(Class<? extends Activity> screen, String tid) {
        // Both screens read the ticket id from a string extra named tid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("tid", tid);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String decode(ImageView view) throws Exception {
        // A ClassCastException is thrown if the drawable is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // The ARGB pixels are copied row by row with a stride equal to the width, e.g. 400 x 400
        // fills 160000 ints.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The pixels are wrapped as a luminance source and binarized with HybridBinarizer before
        // the QR reader runs; the reader throws if it finds no code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }
}
