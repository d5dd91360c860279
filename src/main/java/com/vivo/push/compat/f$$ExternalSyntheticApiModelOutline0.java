/*
 * Static one-line helpers that each forward to a single platform call or constructor: setting a
 * notification small icon, registering a broadcast receiver with flags, and building java.nio.file
 * exceptions. The overloads differ only by parameter list, and four no-argument methods have empty
 * bodies.
 */
package com.vivo.push.compat;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.xiaomi.push.fq;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.NoSuchFileException;

public final class f$$ExternalSyntheticApiModelOutline0 {
    /**
     * Returns whatever setSmallIcon returns on the given builder, typed as Notification.Builder.
     */
    public static Notification.Builder m(fq builder, Icon icon) {
        return builder.setSmallIcon(icon);
    }

    /**
     * flags goes straight to the registerReceiver overload that takes flags, and the result is
     * that call's sticky intent, or null when there is none.
     */
    public static Intent m(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, flags);
    }

    /**
     * Same as above, but also passes a required broadcast permission and a Handler on which the
     * receiver is run.
     */
    public static Intent m(AppCompatActivity appCompatActivity, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, String broadcastPermission, Handler handler, int flags) {
        return appCompatActivity.registerReceiver(broadcastReceiver, intentFilter, broadcastPermission, handler, flags);
    }

    public static void m() {
    }

    public static FileSystemException m(String file) {
        return new FileSystemException(file);
    }

    /**
     * file, other and reason are passed in that order to the three-argument constructor.
     */
    public static FileSystemException m(String file, String other, String reason) {
        return new FileSystemException(file, other, reason);
    }

    /**
     * Only the file path is given to this exception.
     */
    public static FileSystemLoopException m_3(String file) {
        return new FileSystemLoopException(file);
    }

    public static void m$1() {
    }

    public static NoSuchFileException m_5(String file, String other, String reason) {
        return new NoSuchFileException(file, other, reason);
    }

    public static void m$2() {
    }

    public static void m$3() {
    }
}
