/*
 * Adds a password field to the payment detail dialog. It swaps the layout, lets the parent inflate
 * it and wire closing, then passes the stored InputCallBack to the PayPwdView.
 */
package com.icbc.ndf.jft.sanbox;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.icbc.ndf.jft.R;

/**
 * 带六位支付密码输入的支付详情
 */
public class PayDetailepayFragment extends PayDetailFragment {

    private PayPwdView.InputCallBack inputCallBack;

    /**
     * Must be called before the view is created, because the callback is copied into PayPwdView
     * only in onCreateView.
     */
    public void setInputCallBack(PayPwdView.InputCallBack inputCallBack) {
        this.inputCallBack = inputCallBack;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jft_fragment_pay_detail_epay;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        PayPwdView payPwdView = view.findViewById(R.id.jft_pay_pwd);
        payPwdView.setInputCallBack(inputCallBack);
        return view;
    }
}
