/*
 * Drives the home screen opened on tab 2, first without a session and then as alice. Without a
 * session, a dialog must offer login. Logged in, three badges show unread counts loaded from
 * StubServer. Tapping the system and comment rows starts their list screens, and returning a
 * result from each must clear its badge at once and then show a fresh count.
 */
package com.soldato.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.login.LoginActivity;
import com.soldato.message.CmtMessage.CmtMessageActivity;
import com.soldato.message.SysMessage.SysmsgActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.activity.SoldatoHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    /**
     * Builds a new home screen with extra current_tab set to 2. Each call gives a separate
     * instance, so the guest and logged-in screens share no view state.
     */
    private static SoldatoHomeActivity messageTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoldatoHomeActivity.class);
        return Robolectric.buildActivity(SoldatoHomeActivity.class, intent.putExtra("current_tab", 2)).setup().get();
    }

    @Test
    public void badgesCountUnreadNoticesAndLoginDialogWithoutSession() {
        TestSupport.startServer();
        StubServer.reset();
        final SoldatoHomeActivity guest = messageTab();
        // Idles until the login dialog has been shown, since setup() can return before it is.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog gets a window token only from an activity's window manager.
        assertNotNull(dialog.getWindow().getAttributes().token);
        assertEquals(guest.getString(R.string.login_status_has_not_login), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(guest).getComponent().getClassName());

        TestSupport.loginWithProfile("alice", "alice123");
        final SoldatoHomeActivity home = messageTab();
        // Counts arrive in the background; the system badge going non-zero is taken as the sign
        // that the counts are filled.
        TestSupport.idleUntil(() -> MsgSupport.badge(home, R.id.bvSysmsgCount) > 0);
        assertEquals(2, MsgSupport.badge(home, R.id.bvCmtCount));
        assertEquals(1, MsgSupport.badge(home, R.id.bvSixinCount));
        assertEquals(2, MsgSupport.badge(home, R.id.bvSysmsgCount));

        home.findViewById(R.id.llSystemMessage).performClick();
        assertEquals(SysmsgActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.llCmtMessage).performClick();
        // Robolectric returns started intents most recent first, so this call gets the comment
        // list's intent and the next call the system list's; the earlier peek left the system
        // intent in place.
        Intent cmt = shadowOf(home).getNextStartedActivity();
        Intent sys = shadowOf(home).getNextStartedActivity();
        assertEquals(CmtMessageActivity.class.getName(), cmt.getComponent().getClassName());

        // One comment notice is read meanwhile; back from the list the badge clears, then the recount shows the other.
        MsgSupport.notice("1", "1").put("status", "2");
        shadowOf(home).receiveResult(cmt, Activity.RESULT_CANCELED, null);
        // The badge is cleared as soon as the result arrives, before any recount; the recount then
        // finds 1 of the 2 comment notices still unread.
        assertEquals(0, MsgSupport.badge(home, R.id.bvCmtCount));
        TestSupport.idleUntil(() -> MsgSupport.badge(home, R.id.bvCmtCount) == 1);
        // No system notice changed, so after clearing, the recount brings this badge back to 2.
        shadowOf(home).receiveResult(sys, Activity.RESULT_CANCELED, null);
        assertEquals(0, MsgSupport.badge(home, R.id.bvSysmsgCount));
        TestSupport.idleUntil(() -> MsgSupport.badge(home, R.id.bvSysmsgCount) == 2);
    }
}
