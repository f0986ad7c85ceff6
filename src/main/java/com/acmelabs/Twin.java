package com.acmelabs;

import android.support.v7.app.AppCompatActivity;

/** The screen that opens once the account is activated. */
public class Twin extends AppCompatActivity {
}
