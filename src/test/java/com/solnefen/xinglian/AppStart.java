/*
 * Creates the login screen under Robolectric, then prints the server URL and the visible view tree
 * with texts and hints. It then lays the content out at 480x800 on a white bitmap and writes it as
 * a PNG.
 */
package com.solnefen.xinglian;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: the launcher activity from the manifest, its screen printed and
 * drawn to target/login-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // setup() runs the activity through its lifecycle up to visible.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("server: " + MyApplication.getServerUrl());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        View content = activity.findViewById(android.R.id.content);
        // The content is measured and laid out by hand at exactly the bitmap's size, so the
        // drawing fills it.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        // The bitmap is filled white first, so areas the views leave undrawn are not transparent.
        bitmap.eraseColor(0xFFFFFFFF);
        content.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/login-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // TextView subclasses such as EditText and Button also print their text and hint; a
        // missing hint prints as null.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\" hint=\"" + ((TextView) view).getHint() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
