package com.solnefen.xinglian;

import android.os.Bundle;

import com.solnefen.xinglian.fragment.CountDownView;

/**
 * ECG measurement: a countdown ring runs for the measurement's length, then the screen closes.
 */
public class EcgActivity extends BaseActivity {

    public static final int MEASURE_MILLIS = 30000;

    public CountDownView countDownView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecg);
        countDownView = findViewById(R.id.count_down_view);
        countDownView.start(MEASURE_MILLIS, this::finish);
    }
}
