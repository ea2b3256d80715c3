package com.dornenor.otis.otismobilemockup2;

import androidx.appcompat.app.AppCompatActivity;

/** The tour sale search screen of the wider app; here only the bearer that the screens share. */
public class TourSaleSearchActivity extends AppCompatActivity {

    /**
     * It is static, so a single value is shared by every screen for the life of the process. It
     * stays empty until something assigns it.
     */
    public static String mybearer = "";
}
