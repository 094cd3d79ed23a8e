package com.soldato.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.center.manage.ManageCreateActivity;
import com.soldato.detail.SoldatoDetailActivity;
import com.soldato.qrcode.displayqrcode.QRmapDisplay;
import com.soldato.qrcode.scanqrcode.QRCaptureActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.alarm_collection.SoldatoCollectionProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
    @Test
    public void rowDialogsOpenDetailExitShowQrManageScanAndUncollect() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.login("alice", "alice123");
        final Centre c = Centre.open();
        Centre.collect(c.home, "13", "已撤下的活动");   // withdrawn on the server
        Centre.collect(c.home, "9", "旧书义卖");
        TestSupport.idleUntil(() -> c.names().equals(Arrays.asList("人工智能入门讲座", "秋季校园马拉松", "编程马拉松")));

        shadowOf(c.menu(2)).clickOnItem(0);
        Intent detail = TestSupport.nextStarted(c.home);
        assertEquals(SoldatoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));

        shadowOf(c.menu(2)).clickOnItem(1);
        AlertDialog confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.home.getString(R.string.center_dialog_exit_confirm), shadowOf(confirm).getTitle());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> "已退出活动".equals(ShadowToast.getTextOfLatestToast())
                && c.names().equals(Arrays.asList("秋季校园马拉松", "编程马拉松")));
        assertEquals(1, StubServer.members("1").size());

        shadowOf(c.menu(2)).clickOnItem(3);
        Intent qr = TestSupport.nextStarted(c.home);
        assertEquals("CK3-3-5402", qr.getStringExtra("QRsource"));
        QRmapDisplay display = Robolectric.buildActivity(QRmapDisplay.class, qr).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) display.findViewById(R.id.imageViewQRcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals("CK3-3-5402", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        c.list.findViewById(R.id.textViewCreate).performClick();
        TestSupport.idleUntil(() -> c.names().equals(Arrays.asList("摄影社外拍活动", "桌游之夜")));
        shadowOf(c.menu(2)).clickOnItem(1);
        Intent manage = TestSupport.nextStarted(c.home);
        assertEquals(ManageCreateActivity.class.getName(), manage.getComponent().getClassName());
        assertEquals("5", manage.getStringExtra("actId"));
        assertEquals("0", manage.getStringExtra("team_id"));
        assertEquals("摄影社外拍活动", manage.getStringExtra("act_name"));
        assertEquals(StubServer.act("5").get("start_time"), manage.getStringExtra("start_time"));
        assertEquals(StubServer.act("5").get("location"), manage.getStringExtra("location"));
        shadowOf(c.menu(3)).clickOnItem(3);
        assertEquals(QRCaptureActivity.class.getName(), TestSupport.nextStarted(c.home).getComponent().getClassName());

        c.list.findViewById(R.id.textViewCollect).performClick();
        TestSupport.idleUntil(() -> c.names().equals(Arrays.asList("旧书义卖", "已撤下的活动")));
        shadowOf(c.menu(3)).clickOnItem(0);   // the exists check refuses the withdrawn act
        shadowOf(c.menu(2)).clickOnItem(0);
        assertEquals("9", TestSupport.nextStarted(c.home).getStringExtra("id"));
        shadowOf(c.menu(3)).clickOnItem(1);
        TestSupport.idleUntil(() -> c.names().equals(Collections.singletonList("旧书义卖")));
        assertEquals(c.home.getString(R.string.collect_success_delete), ShadowToast.getTextOfLatestToast());
        assertNull(new SoldatoCollectionProvider(c.home).find("13"));
        assertNull(shadowOf(c.home).getNextStartedActivity());
    }
}
