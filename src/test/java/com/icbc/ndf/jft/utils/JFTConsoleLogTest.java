/*
 * Checks that JFTConsoleLog.Log writes nothing while the static IsTest flag is off. With the flag
 * on, it appends a "y-M-d H:m:s:text" line ending in CRLF to an hourly file under jftinject on
 * external storage, and also logs the text under the JFTInject tag.
 */
package com.icbc.ndf.jft.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class JFTConsoleLogTest {

    @After
    public void tearDown() {
        // IsTest is static, so it is reset here to keep the flag set in the test from reaching
        // later tests.
        JFTConsoleLog.IsTest = false;
    }

    @Test
    public void writesTimeAndTextToTheHourFileOnlyWhenIsTest() throws Exception {
        // The file name comes from the same hour formatter Log uses, so both name the file for the
        // current hour.
        File file = new File(Environment.getExternalStorageDirectory(),
                "jftinject/" + JFTConsoleLog.yyyy_MM_DD_HH_format(System.currentTimeMillis()) + ".txt");
        JFTConsoleLog.Log("off");
        assertFalse(file.exists());
        assertTrue(ShadowLog.getLogsForTag("JFTInject").isEmpty());

        JFTConsoleLog.IsTest = true;
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        JFTConsoleLog.Log("on");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.matches("\\d+-\\d+-\\d+ \\d+:\\d+:\\d+:on\r\n"));
        // The fields are not zero-padded, so a date of March 5 at 9 o'clock is expected to start
        // with "2024-3-5 9:" style text rather than "03-05 09".
        assertTrue(text, text.startsWith(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-"
                + now.get(Calendar.DAY_OF_MONTH) + " " + now.get(Calendar.HOUR_OF_DAY) + ":"));
        // Index 1 is the second entry under the tag; that is where the test expects the logged
        // text.
        assertEquals("on", ShadowLog.getLogsForTag("JFTInject").get(1).msg);
    }
}
