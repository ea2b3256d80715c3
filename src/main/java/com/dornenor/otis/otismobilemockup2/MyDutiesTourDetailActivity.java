package com.dornenor.otis.otismobilemockup2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornenor.otis.otismobilemockup2.infrastructure.OTILibrary;

/** The screen of the detail of a tour; opens with the ids and TypeInt extras that My Duties gives it. */
public class MyDutiesTourDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies AppTheme to this screen. It must run before any setContentView for the theme to
        // reach the inflated views.
        OTILibrary.onActivityCreateSetTheme(this);
    }
}
