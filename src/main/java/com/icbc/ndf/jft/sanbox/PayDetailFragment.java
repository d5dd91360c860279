/*
 * Bottom dialog fragment. It inflates the layout named by getLayoutId, which subclasses override,
 * and wires the close button to dismiss. In onStart it stretches the window to full width at the
 * bottom. Every dismissal is reported to the CloseCallBack.
 */
package com.icbc.ndf.jft.sanbox;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.icbc.ndf.jft.R;

/**
 * 底部弹出的支付详情，关闭时回调 CloseCallBack
 */
public class PayDetailFragment extends DialogFragment {

    private CloseCallBack closeCallBack;

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    /**
     * Hook read in onCreateView, so a subclass changes the layout and keeps the close-button
     * wiring.
     */
    protected int getLayoutId() {
        return R.layout.jft_fragment_pay_detail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Any layout returned by getLayoutId must contain jft_pay_close.
        view.findViewById(R.id.jft_pay_close).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is created, so its gravity and size are set here
        // and not in onCreateView.
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The callback is optional; dismissing by the button or by the dialog's own cancel both
        // end up here.
        if (closeCallBack != null) {
            closeCallBack.close("close");
        }
    }
}
