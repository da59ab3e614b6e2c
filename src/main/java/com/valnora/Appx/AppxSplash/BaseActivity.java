package com.valnora.Appx.AppxSplash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: sets the layout that the screen names as its content.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public abstract int getContentViewID();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewID());
    }
}
