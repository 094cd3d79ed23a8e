/*
 * Checks the update prompt against the stub's version record. With version 18 and a changelog set,
 * the welcome screen shows a dialog containing the changelog. Its positive button starts
 * AutoUpdateActivity, and nothing else is started after it. That screen hands a downloaded package
 * file to an installer intent and finishes. From the More tab, the same check passes the install
 * URL as an extra, and after the stub version is set to 17 a manual check toasts that the app is
 * current.
 */
package com.soldato.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.login.LoginActivity;
import com.soldato.stub.StubServer;
import com.soldato.update.AutoUpdateActivity;
import com.soldato.util.activity.SoldatoHomeActivity;
import com.soldato.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * DIALOG is true once any alert dialog has been recorded, so a reset must come before each
     * wait that relies on it.
     */
    private static final Callable<Boolean> DIALOG = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        }
    };

    @Test
    public void newerVersionOffersDownloadAndInstall() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        ShadowAlertDialog.reset();
        // A version of 18 in the stub makes the app see an update.
        StubServer.fir().put("version", "18");
        StubServer.fir().put("changelog", "新增签到功能");

        // At start: the dialog shows the change log; "update" opens AutoUpdateActivity alone.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestSupport.idleUntil(DIALOG);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增签到功能"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent update = TestSupport.nextStarted(welcome);
        assertEquals(AutoUpdateActivity.class.getName(), update.getComponent().getClassName());
        // The sleep and an idle with an always-true condition give any delayed start from the
        // welcome screen time to run; none may appear.
        Thread.sleep(500);
        TestSupport.idleUntil(() -> true);
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        // The download goes to the system installer.
        AutoUpdateActivity auto = Robolectric.buildActivity(AutoUpdateActivity.class, update).setup().get();
        // AutoUpdateActivity starts the installer intent during setup.
        Intent install = TestSupport.nextStarted(auto);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI points to a local file whose bytes are the stub's package body.
        assertEquals("PK-stub-install-package",
                new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
        assertTrue(auto.isFinishing());

        // From the More tab: the same dialog; then, at the same version, "up to date".
        TestSupport.login("alice", "alice123");
        SoldatoHomeActivity home = Robolectric.buildActivity(SoldatoHomeActivity.class,
                new Intent().putExtra("current_tab", 3)).setup().get();
        // The reset means the wait below sees only the dialog from this check.
        ShadowAlertDialog.reset();
        home.findViewById(R.id.layout_check_update).performClick();
        TestSupport.idleUntil(DIALOG);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增签到功能"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The home screen passes the install URL to the next activity in the install_url extra.
        assertEquals("https://api.fir.im/apps/campus/install",
                TestSupport.nextStarted(home).getStringExtra("install_url"));

        // With version 17, the check finds nothing newer and shows a toast instead of a dialog.
        StubServer.fir().put("version", "17");
        home.findViewById(R.id.layout_check_update).performClick();
        TestSupport.idleUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
