/*
 * Checks that the share button on act 3's detail screen starts a chooser that wraps a send intent.
 * The intent's subject is the act title, and its text is the title, five spaces, then the act's
 * detail page link. No login is done before sharing.
 */
package com.soldato.detail;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Test
    public void shareStartsTheChooserWithTitleAndLink() {
        TestSupport.startServer();
        StubServer.reset();
        SoldatoDetailActivity detail = ActDetailTest.open("3");
        detail.findViewById(R.id.btDetailShare).performClick();
        Intent chooser = TestSupport.nextStarted(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("秋季校园马拉松", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("秋季校园马拉松     http://campus-events.example/index.php/act/detail/view/3",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
