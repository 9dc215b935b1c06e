/*
 * Shows the help screen by inflating its layout; it holds no state and handles no input.
 */
package com.rallenex.loveeverydaylite;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);
    }
}
