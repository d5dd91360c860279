/*
 * Checks that JFTPayAppProxy.onCreate sets up handling that reads a WXEntryActivity's intent
 * extras only when the intent carries the expected token and command 19: two reads over a full
 * launch, none for another token, command or activity.
 */
package com.velrotor.jftpay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velrotor.jftpay.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.PandoraEntry;

@RunWith(RobolectricTestRunner.class)
public class JFTPayAppProxyTest {

    /** How often the hook read the intent's extras to build WeChat's mini-program answer. */
    private static int answersRead(Class<? extends Activity> type, String token, int command) {
        int[] reads = {0};
        // Counts getExtras calls; the counter is a one-element array because the anonymous class
        // may only capture effectively final locals.
        Intent intent = new Intent() {
            @Override
            public Bundle getExtras() {
                reads[0]++;
                return super.getExtras();
            }
        };
        intent.putExtra("wx_token_key", token).putExtra("_wxapi_command_type", command);
        Robolectric.buildActivity(type, intent).setup();
        return reads[0];
    }

    @Test
    public void handlesWeChatEntryIntentOnCreateAndResumeOnly() {
        // Runs before any activity is built, so the handling is in place for every launch below.
        new JFTPayAppProxy().onCreate(RuntimeEnvironment.getApplication());
        assertEquals(2, answersRead(WXEntryActivity.class, "com.tencent.mm.openapi.token", 19));
        assertEquals(0, answersRead(WXEntryActivity.class, "other", 19));
        assertEquals(0, answersRead(WXEntryActivity.class, "com.tencent.mm.openapi.token", 5));
        assertEquals(0, answersRead(PandoraEntry.class, "com.tencent.mm.openapi.token", 19));
    }
}
