/*
 * PayDetailFragment calls close with "close" whenever its dialog is dismissed.
 */
package com.icbc.ndf.jft.sanbox;

public interface CloseCallBack {
    void close(String type);
}
