package com.solnefen.xinglian.fragment;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The capture screen GroupInfoActivity's scanner opens to read a group's QR code.
 */
public class ScanActivity extends CaptureActivity {
}
