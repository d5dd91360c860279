/*
 * Hides the action bar, makes the status and navigation bars translucent, and shows a
 * PayDetailFragment dialog whose close callback ends the activity.
 */
package com.icbc.ndf.jft.sanbox;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.icbc.ndf.jft.R;

public class PayEActivity extends AppCompatActivity implements CloseCallBack {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pay);

        getSupportActionBar().hide();
        // Go transparent
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);


        PayDetailFragment payDetailFragment = new PayDetailFragment();

        payDetailFragment.setCloseCallBack(this);

        payDetailFragment.show(getSupportFragmentManager(), "payDetailFragment");
    }

    /**
     * Ignores type, so any close request from the fragment finishes the activity.
     */
    @Override
    public void close(String type) {
        finish();
    }
}
