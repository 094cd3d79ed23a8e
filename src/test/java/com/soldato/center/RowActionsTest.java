/*
 * Tries the row menus on the centre's attended, created and collected lists against StubServer. On
 * the attended list it opens the detail, exits the act (first while the server fails with 500,
 * then with success) and shows the QR code, which ZXing decodes. On the created list it opens
 * management and starts the scanner. On the collected list the withdrawn act does not open, the
 * other act does, and removing the collection drops its row. Started intents are taken one at a
 * time with nextStarted, and the last assert shows none is left over.
 */
package com.soldato.center;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldato.*;
import com.soldato.center.manage.ManageCreateActivity;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.qrcode.displayqrcode.QRmapDisplay;
import com.soldato.qrcode.scanqrcode.QRCaptureActivity;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    @Test
    public void rowDialogsOpenDetailExitShowQrManageScanAndUncollect() throws Exception {
        Centre.start("alice");
        Centre c = Centre.open();
        // Two acts are collected before the list loads; they appear on the collected tab later.
        Centre.collect(c.home, "13", "已撤下的活动");   // withdrawn on the server
        Centre.collect(c.home, "9", "旧书义卖");
        TestSupport.idleUntil(() -> c.names().equals(Centre.ALICE_ATTENDS));
        shadowOf(c.menu(2)).clickOnItem(0);
        Intent detail = TestSupport.nextStarted(c.home);
        assertEquals(SoldatoDetailActivity.class.getName() + " 1", detail.getComponent().getClassName() + " " + detail.getStringExtra("id"));

        // The removed sessions entry is kept so it can be put back once the failure has been seen.
        Object sessions = StubServer.db().remove("sessions");   // the stand-in's session store fails: it answers 500
        shadowOf(c.menu(2)).clickOnItem(1);
        // The exit needs the confirm dialog's positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "error code 500".equals(ShadowToast.getTextOfLatestToast()));
        StubServer.db().put("sessions", sessions);
        shadowOf(c.menu(2)).clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "已退出活动".equals(ShadowToast.getTextOfLatestToast())
                && c.names().equals(Arrays.asList("秋季校园马拉松", "编程马拉松")));
        // After alice leaves, act 1 has one member left on the server.
        assertEquals(1, StubServer.members("1").size());

        shadowOf(c.menu(2)).clickOnItem(3);
        Intent qr = TestSupport.nextStarted(c.home);
        QRmapDisplay display = Robolectric.buildActivity(QRmapDisplay.class, qr).setup().get();
        Bitmap qrCode = ((BitmapDrawable) ((ImageView) display.findViewById(R.id.imageViewQRcode)).getDrawable()).getBitmap();
        // The pixels are read over exactly 400×400, so the QR image must be at least that size for
        // getPixels to succeed.
        int[] px = new int[400 * 400];
        qrCode.getPixels(px, 0, 400, 0, 0, 400, 400);
        // The decoded text is the code the QR screen encoded for the row.
        assertEquals("CK3-3-5402", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, px)))).getText());

        // This switches to the created list.
        c.list.findViewById(R.id.textViewCreate).performClick();
        TestSupport.idleUntil(() -> c.names().equals(Arrays.asList("摄影社外拍活动", "桌游之夜")));
        shadowOf(c.menu(2)).clickOnItem(1);
        Intent manage = TestSupport.nextStarted(c.home);
        // The manage intent carries act id 5, team id "0" and the act name.
        assertEquals(ManageCreateActivity.class.getName() + " 5 0 摄影社外拍活动", manage.getComponent().getClassName()
                + " " + manage.getStringExtra("actId") + " " + manage.getStringExtra("team_id") + " " + manage.getStringExtra("act_name"));
        shadowOf(c.menu(3)).clickOnItem(3);
        // Item 3 of this row's menu starts the scanner.
        assertEquals(QRCaptureActivity.class.getName(), TestSupport.nextStarted(c.home).getComponent().getClassName());

        c.list.findViewById(R.id.textViewCollect).performClick();
        // On the collected list the withdrawn act comes second.
        TestSupport.idleUntil(() -> c.names().equals(Arrays.asList("旧书义卖", "已撤下的活动")));
        // Nothing is started here, which the null check at the end confirms.
        shadowOf(c.menu(3)).clickOnItem(0);   // the exists check refuses the withdrawn act
        shadowOf(c.menu(2)).clickOnItem(0);
        // The other collected act, 9, opens its detail.
        assertEquals("9", TestSupport.nextStarted(c.home).getStringExtra("id"));
        shadowOf(c.menu(3)).clickOnItem(1);
        // Removing the withdrawn act's collection leaves one row.
        TestSupport.idleUntil(() -> c.names().equals(Collections.singletonList("旧书义卖")));
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c.home).getNextStartedActivity());
    }
}
