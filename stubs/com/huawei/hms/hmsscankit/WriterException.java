/* Stand-in for Huawei Scan Kit's WriterException (the kit is not served by any registry). */
package com.huawei.hms.hmsscankit;

/** A code that cannot be built: an unknown type, or content the type cannot hold. */
public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }
}
