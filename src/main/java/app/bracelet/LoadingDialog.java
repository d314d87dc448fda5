/*
 * Shows and hides a loading dialog through static helpers. showDialog builds a new dialog each
 * time and overwrites the static reference, so dismissDialog closes only the most recently shown
 * one.
 */
package app.bracelet;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.solnefen.xinglian.R;

public class LoadingDialog extends Dialog {

    public static LoadingDialog dialog;

    public LoadingDialog(Context context) {
        super(context);
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void showDialog(Context context) {
        dialog = new LoadingDialog(context);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_view);
    }
}
