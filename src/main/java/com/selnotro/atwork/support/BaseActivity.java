package com.selnotro.atwork.support;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of every screen of the app.
 */
public class BaseActivity extends AppCompatActivity {
}
