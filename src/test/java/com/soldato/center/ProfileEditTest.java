package com.soldato.center;

import static com.soldato.center.Centre.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {
    @Test
    public void profileIsSavedAndPasswordChangedAfterTheChecks() throws Exception {
        Centre.start("alice");
        Centre c = Centre.open();
        TestSupport.idleUntil(() -> text(c.list, R.id.textViewUserName).equals("alice"));
        c.list.performItemClick(null, 0, 0);
        Intent edit = TestSupport.nextStarted(c.home);
        Activity first = Robolectric.buildActivity(SoldatoInfoEditActivity.class, edit).setup().get();
        TestSupport.idleUntil(() -> field(first, R.id.editTextRealName).getText().toString().equals("李晓华"));
        field(first, R.id.editTextName).setText("alice2");
        field(first, R.id.editTextRealName).setText("李小华");
        field(first, R.id.editTextStudentNumber).setText("5130309999");
        first.findViewById(R.id.buttonSavePersonalInfo).performClick();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(first.isFinishing());
        assertEquals("李小华", StubServer.user("alice2").get("realname"));
        shadowOf(c.home).receiveResult(edit, Activity.RESULT_OK, null);
        TestSupport.idleUntil(() -> text(c.list, R.id.textViewUserName).equals("alice2"));
        assertEquals("学号：5130309999", text(c.list, R.id.textViewUserNum));

        Activity screen = Robolectric.buildActivity(SoldatoInfoEditActivity.class, edit).setup().get();
        assertEquals("密码不能为空", changePassword(screen, "", "abcdef1", "abcdef1"));
        assertEquals("密码不一致", changePassword(screen, "alice123", "abcdef1", "abcdef2"));
        assertEquals("密码长度错误", changePassword(screen, "alice123", "abc12", "abc12"));
        assertEquals("密码不能为纯数字", changePassword(screen, "alice123", "123456", "123456"));
        assertEquals("原密码错误", changePassword(screen, "wrong1", "abcdef1", "abcdef1"));
        assertEquals("密码修改成功", changePassword(screen, "alice123", "abcdef1", "abcdef1"));
        assertNotNull(TestSupport.login("alice2", "abcdef1"));
    }

    static EditText field(Activity screen, int id) {
        return (EditText) screen.findViewById(id);
    }

    static String changePassword(Activity screen, String old, String fresh, String confirm) {
        field(screen, R.id.editTextOldPassword).setText(old);
        field(screen, R.id.editTextNewPassword).setText(fresh);
        field(screen, R.id.editTextConfirmPassword).setText(confirm);
        screen.findViewById(R.id.buttonSavePassword).performClick();
        return ShadowToast.getTextOfLatestToast();
    }
}
