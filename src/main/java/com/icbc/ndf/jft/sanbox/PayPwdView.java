/*
 * EditText that checks its own text after every change and passes it to the InputCallBack whenever
 * exactly six characters are present.
 */
package com.icbc.ndf.jft.sanbox;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 六位支付密码输入框，输满六位时回调 InputCallBack
 */
public class PayPwdView extends EditText {

    private InputCallBack inputCallBack;

    /**
     * Only the inflation constructor exists, so this view is built from a layout.
     */
    public PayPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is on exact length, so it fires again each time an edit brings the
                // text back to six characters.
                if (s.length() == 6 && inputCallBack != null) {
                    inputCallBack.onInputFinish(s.toString());
                }
            }
        });
    }

    /**
     * Can be set or replaced at any time; null turns reporting off.
     */
    public void setInputCallBack(InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }

    public interface InputCallBack {
        void onInputFinish(String result);
    }
}
