/*
 * Shows a PayDetailepayFragment as a dialog over a translucent window with the action bar hidden,
 * and answers its two callbacks. A close request finishes the activity, and a finished password
 * entry either opens SucessepayActivity or shows a retry toast.
 */
package com.icbc.ndf.jft.sanbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.icbc.ndf.jft.R;

public class PayAliActivity extends AppCompatActivity implements CloseCallBack, PayPwdView.InputCallBack {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_epay);

        getSupportActionBar().setTitle("支付");
        getSupportActionBar().hide();
        // Go transparent
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


        PayDetailepayFragment payDetailFragment = new PayDetailepayFragment();

        payDetailFragment.setCloseCallBack(this);
        payDetailFragment.setInputCallBack(this);

        payDetailFragment.show(getSupportFragmentManager(), "payDetailFragment");

        initView();
    }
    private void initView() {

    }

    /**
     * The type argument is not read, so every close request finishes the activity.
     */
    @Override
    public void close(String type) {
        finish();
    }


    /**
     * Only the exact string 111111 counts as success. Any other input, including null, shows the
     * toast and leaves this activity running.
     */
    @Override
    public void onInputFinish(String result) {
        //处理成功或者失败
        if ("111111".equals(result)) {
            //成功
            startActivity(new Intent(this, SucessepayActivity.class));
            finish();
        } else {
            //失败
            Toast.makeText(this, "支付失败，请重新输入密码", Toast.LENGTH_SHORT).show();
        }
    }
}
