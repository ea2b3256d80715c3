package com.dornenor.otis.otismobilemockup2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornenor.otis.otismobilemockup2.infrastructure.OTILibrary;

/**
 * The screen of the paxes of a plan; opens with the ids, typeId, planId, hotelId and
 * isCheckBoxEditable extras that My Duties gives it.
 */
public class MyDutiesPaxesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies AppTheme to this screen. It must run before any layout is inflated for the theme
        // to reach those views.
        OTILibrary.onActivityCreateSetTheme(this);
    }
}
