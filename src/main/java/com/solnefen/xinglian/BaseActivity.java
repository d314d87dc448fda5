/*
 * Applies the stored language before each screen's creation continues.
 */
package com.solnefen.xinglian;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.bracelet.AppPrefs;
import app.bracelet.LocaleUtil;

/**
 * Base of the screens that follow the language chosen in LanguageActivity.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        String language = AppPrefs.getLanguage(this);
        // An empty stored language means none was picked, so the locale is refreshed rather than
        // set.
        if (language.equals("")) {
            LocaleUtil.refreshLocale(this);
        } else {
            LocaleUtil.setLocale(this, language);
        }
        // The locale is set before super.onCreate, so subclasses inflate their layouts with it
        // already in place.
        super.onCreate(savedInstanceState);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
