/*
 * Declares no methods, so implementing it needs no code.
 */
package com.icbc.ndf.jft.utils;

public interface SignResultCallBack {
}
