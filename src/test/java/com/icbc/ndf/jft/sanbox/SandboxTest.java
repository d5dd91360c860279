/*
 * Robolectric tests for the payment screens. sheet() runs the main looper until it is idle, so the
 * bottom sheet each activity shows is attached, then finds it by its fragment tag. The first test
 * checks that five digits show no toast, that a wrong six-digit password shows the failure toast
 * and keeps the screen, and that "111111" opens the success screen and finishes. The second checks
 * that the close button finishes the activity.
 */
package com.icbc.ndf.jft.sanbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.icbc.ndf.jft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SandboxTest {

    private static DialogFragment sheet(AppCompatActivity activity) {
        // Fragment transactions commit on the main looper, so the tag lookup would return null
        // before this idle.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("payDetailFragment");
    }

    @Test
    public void payAliPaysWith111111AndToastsOtherPasswords() {
        PayAliActivity activity = Robolectric.buildActivity(PayAliActivity.class).setup().get();
        PayPwdView pwd = sheet(activity).requireView().findViewById(R.id.jft_pay_pwd);
        // Five digits are one short of a full password and must not trigger a check.
        pwd.setText("12345");
        assertEquals(0, ShadowToast.shownToastCount());
        pwd.setText("123456");
        assertEquals("支付失败，请重新输入密码", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        pwd.setText("111111");
        assertEquals(SucessepayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payEClosesWhenItsSheetCloses() {
        PayEActivity activity = Robolectric.buildActivity(PayEActivity.class).setup().get();
        sheet(activity).requireView().findViewById(R.id.jft_pay_close).performClick();
        // The click's dismissal and finish are queued, so the looper must run before isFinishing
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
