/*
 * Opens bob's profile editor from the centre list and saves a new user name, real name and student
 * number. It then checks the server record, and checks the list after home receives the editor's
 * result. A second editor built from the same intent tries the password form: four checks that
 * answer during the click and two cases that answer after idling. A login with the final password
 * proves the change. changePassword tells the two kinds apart by whether the toast appeared during
 * the click itself.
 */
package com.soldato.center;

import static com.soldato.center.Centre.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.soldato.*;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    @Test
    public void profileIsSavedAndPasswordChangedAfterTheChecks() throws Exception {
        Centre.start("bob");
        Centre c = Centre.open();
        // The first row shows the logged-in user's name once the list has loaded.
        TestSupport.idleUntil(() -> text(c.list, R.id.textViewUserName).equals("bob"));
        // Clicking row 0 starts the editor; its intent is reused below for both editors.
        c.list.performItemClick(null, 0, 0);
        Intent edit = TestSupport.nextStarted(c.home);
        Activity first = Robolectric.buildActivity(SoldatoInfoEditActivity.class, edit).setup().get();
        // The values typed below are set only after the loaded real name shows, so the load cannot
        // overwrite them.
        TestSupport.idleUntil(() -> field(first, R.id.editTextRealName).getText().toString().equals("王明"));
        field(first, R.id.editTextName).setText("bob2");
        field(first, R.id.editTextRealName).setText("王小明");
        field(first, R.id.editTextStudentNumber).setText("5130309999");
        first.findViewById(R.id.buttonSavePersonalInfo).performClick();
        assertFalse(first.isFinishing());   // the save is sent off the main thread
        TestSupport.idleUntil(first::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The server record is now found under the new user name bob2.
        assertEquals("王小明", StubServer.user("bob2").get("realname"));
        // Handing RESULT_OK back to home makes the list show the new name and student number.
        shadowOf(c.home).receiveResult(edit, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> text(c.list, R.id.textViewUserName).equals("bob2"));
        assertEquals("学号：5130309999", text(c.list, R.id.textViewUserNum));

        // A fresh editor is used for the password checks, separate from the one that finished.
        Activity screen = Robolectric.buildActivity(SoldatoInfoEditActivity.class, edit).setup().get();
        // An empty old password is refused first, even though the new password and its
        // confirmation match.
        assertEquals("密码不能为空", changePassword(screen, "", "abcdef1", "abcdef1"));
        assertEquals("密码不一致", changePassword(screen, "bob123", "abcdef1", "abcdef2"));
        assertEquals("密码长度错误", changePassword(screen, "bob123", "abc12", "abc12"));
        // "123456" is long enough and matches its confirmation, but it is all digits.
        assertEquals("密码不能为纯数字", changePassword(screen, "bob123", "123456", "123456"));
        // A wrong old password passes the local checks, so the refusal comes back from the server.
        assertEquals("(sent) 原密码错误", changePassword(screen, "wrong1", "abcdef1", "abcdef1"));
        assertEquals("(sent) 密码修改成功", changePassword(screen, "bob123", "abcdef1", "abcdef1"));
        // Logging in as bob2 with the new password works, so the server stored it.
        assertNotNull(TestSupport.login("bob2", "abcdef1"));
    }

    static EditText field(Activity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    /**
     * Fills the three password fields, clicks save and returns the toast that follows. The text is
     * prefixed "(sent) " when the toast came only after idling.
     */
    static String changePassword(Activity screen, String old, String fresh, String confirm) {
        field(screen, R.id.editTextOldPassword).setText(old);
        field(screen, R.id.editTextNewPassword).setText(fresh);
        field(screen, R.id.editTextConfirmPassword).setText(confirm);
        // Toasts counted before the click form the baseline that both the prefix choice and the
        // wait compare against.
        int shown = ShadowToast.shownToastCount();
        screen.findViewById(R.id.buttonSavePassword).performClick();
        // a toast that comes only once the main thread runs on answers a request sent off it
        String sent = ShadowToast.shownToastCount() > shown ? "" : "(sent) ";
        // If the click already showed a toast, this wait returns at once.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return sent + ShadowToast.getTextOfLatestToast();
    }
}
