/*
 * Covers the sign-up form screen: the not-logged-in dialog, prefilled profile answers, validation
 * of required and multi-choice items, and submission followed by the detail screen's refresh.
 * Other tests cover a second tap after logging in, a failed session check and an empty optional
 * answer. Each test resets the server and then edits its seeded act data in place, before any
 * screen fetches it. The helpers find views in the form's row container by child index, so the row
 * order given by the form info is part of what is checked.
 */
package com.soldato.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldato.R;
import com.soldato.TestSupport;
import com.soldato.detail.entryform.EntryFormActivity;
import com.soldato.stub.StubServer;
import com.soldato.util.DataUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Test
    public void formValidatesThenSignsUp() throws Exception {
        TestSupport.startServer();
        StubServer.reset();
        // The seed's multi-choice item, made required with at least 2 choices (max 2).
        Map<String, Object> multi = (Map<String, Object>) ((List<?>) ((Map<?, ?>) StubServer.act("1")
                .get("form")).get("info")).get(2);
        // With required set and min 2, while the max stays 2, choosing exactly two options is the
        // only valid selection.
        multi.put("required", true);
        multi.put("min", 2);
        Intent formIntent = new Intent().putExtra("activityId", "1");

        // With the login info cleared, building the form on its own shows the login dialog.
        DataUtil.clearLoginInfo();
        Robolectric.buildActivity(EntryFormActivity.class, formIntent).setup();
        assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        TestSupport.loginWithProfile("carol", "carol123");
        SoldatoDetailActivity detail = ActDetailTest.open("1");
        // For a logged-in user, the status button starts the form for a result, so the form intent
        // is taken from the for-result queue.
        detail.findViewById(R.id.btDetailActStatus).performClick();
        formIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(EntryFormActivity.class.getName(), formIntent.getComponent().getClassName());
        final EntryFormActivity form = Robolectric.buildActivity(EntryFormActivity.class, formIntent).setup().get();
        final LinearLayout rows = (LinearLayout) form.findViewById(R.id.ll_entry_form);
        // Six rows are expected once the form arrives: four text rows, one radio row and one
        // multi-choice row.
        TestSupport.idleUntil(() -> rows.getChildCount() == 6);
        assertEquals("请如实填写报名信息。", ((TextView) ((ViewGroup) form.findViewById(R.id.entryFormDesc))
                .getChildAt(0)).getText().toString().trim());
        assertEquals("姓名 * ", label(rows, 0, R.id.tv_entry_edit_item_desc));
        // The first three text rows are prefilled from the logged-in profile; row 3 starts empty,
        // which makes the first submit fail.
        assertEquals("carol", editor(rows, 0).getText().toString());
        assertEquals("13800000003", editor(rows, 1).getText().toString());
        assertEquals("5120309003", editor(rows, 2).getText().toString());
        assertEquals("T恤尺码 * ", label(rows, 4, R.id.tv_entry_radio_item_desc));
        ViewGroup boxes = (ViewGroup) rows.getChildAt(5).findViewById(R.id.myg_entry_multi_item_multi_choice);
        assertEquals(3, boxes.getChildCount());

        // Each submit call must leave the form open and show the given toast for that click.
        submit(form, "请填写所有必填项");
        editor(rows, 3).setText("计算机系");
        // One choice is below the min of 2, so the next submit fails on the choice count instead.
        check(boxes, 0);
        submit(form, "选择的选项太少");
        check(boxes, 1);
        // A third choice would go over the max of 2. It is refused with a toast and its box stays
        // unchecked, which leaves exactly two checked.
        check(boxes, 2);
        assertEquals("最多只能选择 2 项", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) boxes.getChildAt(2).findViewById(R.id.cb_entry_form_multi)).isChecked());
        form.findViewById(R.id.btn_entry_form_submit).performClick();
        TestSupport.idleUntil(() -> form.isFinishing());
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The new member is the third of act 1. Its answers follow row order, with the two
        // multi-choice answers joined by a comma and no space.
        Map<String, Object> member = StubServer.members("1").get(2);
        assertEquals("3", member.get("uid"));
        assertEquals("[carol, 13800000003, 5120309003, 计算机系, S, 讲座,问答]", member.get("answers").toString());

        // Returning RESULT_OK to the detail screen is expected to refresh it, so the status turns
        // to signed-up and the count to 3/100.
        shadowOf(detail).receiveResult(formIntent, Activity.RESULT_OK, null);
        final TextView status = (TextView) detail.findViewById(R.id.btDetailActStatus);
        TestSupport.idleUntil(() -> status.getText().toString().equals("已报名，点击退出"));
        assertEquals("3/100", ActDetailTest.text(detail, R.id.tvDetailMemberNumber));
    }

    @Test
    public void signTappedAgainAfterLoggingInOpensTheForm() {
        TestSupport.startServer();
        StubServer.reset();
        DataUtil.clearLoginInfo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoldatoDetailActivity.class)
                .putExtra(SoldatoDetailActivity.EXTRA_ID, "1");
        ActivityController<SoldatoDetailActivity> controller = Robolectric.buildActivity(SoldatoDetailActivity.class, intent).setup();
        final SoldatoDetailActivity detail = controller.get();
        final Button status = (Button) detail.findViewById(R.id.btDetailActStatus);
        // Waits until the button has text and the private isLoginChecking flag, read by
        // reflection, is false, so the tap is handled after the login check ends.
        TestSupport.idleUntil(() -> status.length() > 0 && !(Boolean) ReflectionHelpers.getField(detail, "isLoginChecking"));
        status.performClick();
        assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Logged in on the login screen, the user comes back and taps again.
        TestSupport.loginWithProfile("carol", "carol123");
        // Taking the existing activity from pause through to resume mimics coming back from
        // another screen; the next wait covers any login check that starts on resume.
        controller.pause().stop().restart().start().resume();
        TestSupport.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(detail, "isLoginChecking"));
        status.performClick();
        assertEquals(EntryFormActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void failedSessionCheckShowsAMessage() {
        TestSupport.startServer();
        StubServer.reset();
        TestSupport.loginWithProfile("carol", "carol123");
        // The stand-in answers every call with a server error.
        StubServer.db().put("sessions", null);
        Robolectric.buildActivity(EntryFormActivity.class, new Intent().putExtra("activityId", "1")).setup();
        TestSupport.idleUntil(() -> "error code 500".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void optionalPhoneLeftEmptyIsSent() {
        TestSupport.startServer();
        StubServer.reset();
        // Act 11 gets act 3's form, made into a name and an optional phone.
        Map<String, Object> form = (Map<String, Object>) StubServer.act("3").get("form");
        // auto_info lists the profile fields to prefill; with one entry plus one info item, the
        // form shows two rows.
        form.put("auto_info", Arrays.asList("name"));
        Map<String, Object> phone = (Map<String, Object>) ((List<?>) form.get("info")).get(0);
        phone.put("desc", "phone");
        phone.put("required", false);
        StubServer.act("11").put("form", form);
        TestSupport.loginWithProfile("carol", "carol123");
        final EntryFormActivity entry = Robolectric.buildActivity(EntryFormActivity.class,
                new Intent().putExtra("activityId", "11")).setup().get();
        final LinearLayout rows = (LinearLayout) entry.findViewById(R.id.ll_entry_form);
        TestSupport.idleUntil(() -> rows.getChildCount() == 2);
        assertEquals("手机", label(rows, 1, R.id.tv_entry_edit_item_desc));
        // Clearing the prefilled text leaves the optional answer empty, and it must still be sent
        // as an empty second element.
        editor(rows, 1).setText("");
        entry.findViewById(R.id.btn_entry_form_submit).performClick();
        TestSupport.idleUntil(() -> entry.isFinishing());
        assertEquals("[carol, ]", StubServer.members("11").get(0).get("answers").toString());
    }

    /**
     * Finds the row by child index, then the view by id inside that row, so an id only needs to be
     * unique within its row.
     */
    private static String label(LinearLayout rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static EditText editor(LinearLayout rows, int row) {
        return (EditText) rows.getChildAt(row).findViewById(R.id.et_entry_edit_item_editor);
    }

    private static void check(ViewGroup boxes, int index) {
        boxes.getChildAt(index).findViewById(R.id.cb_entry_form_multi).performClick();
    }

    /**
     * Clears earlier toasts so a missing toast reads as null instead of matching an old message,
     * then checks that the form stays open after the click.
     */
    private static void submit(Activity form, String toast) {
        ShadowToast.reset();
        form.findViewById(R.id.btn_entry_form_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
    }
}
