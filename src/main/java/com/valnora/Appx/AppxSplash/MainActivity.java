/*
 * Start screen whose layout comes through BaseActivity; a click on its start button makes sure the
 * shared static sound player exists and then launches the Piano screen.
 */
package com.valnora.Appx.AppxSplash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valnora.bestpianokeyboard.Common.PlaySound;
import com.valnora.bestpianokeyboard.Piano;
import com.valnora.bestpianokeyboard.R;

/**
 * Start screen: its one button opens the Piano, once the key sounds are ready.
 */
public class MainActivity extends BaseActivity {

    @Override
    public int getContentViewID() {
        return R.layout.activity_main;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.button_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Piano.snd is static, so one player is created on the first click and reused by
                // every later click.
                if (Piano.snd == null)
                    Piano.snd = new PlaySound();
                startActivity(new Intent(MainActivity.this, Piano.class));
            }
        });
    }
}
