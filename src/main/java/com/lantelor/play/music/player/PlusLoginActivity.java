package com.lantelor.play.music.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the +1 screen. The Google+ sign-in service behind it is not rebuilt here, so the
 * button only says that sign-in is not available.
 */
public class PlusLoginActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plus_login);
        findViewById(R.id.btn_plus_one).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(PlusLoginActivity.this, R.string.plus_one_unavailable, Toast.LENGTH_LONG).show();
            }
        });
    }
}
