/*
 * Lets the user choose between Chinese and English using two switches. onCreate reads the stored
 * language, checks the matching switch and makes it unclickable. Turning on the other switch calls
 * showLanguageDialog with 1 for Chinese or 2 for English. Confirming swaps which switch is locked
 * and passes "zh" or "en" to LocaleUtil.switchLocaleAndRestart. Cancelling unchecks the switch
 * that was just turned on. The two switch fields are shared by onCreate and the dialog's click
 * handlers, so onCreate must assign them before any dialog can open.
 */
package com.solnefen.xinglian;

import androidx.appcompat.app.AlertDialog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.bracelet.AppPrefs;
import app.bracelet.LocaleUtil;

public class LanguageActivity extends AppCompatActivity {

  public static final String TAG = LanguageActivity.class.getSimpleName();
  public Switch chineseSwitch;
  public Switch englishSwitch;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_language);
    chineseSwitch = findViewById(R.id.chinese_switch);
    //轉成下來要用到的實體
    englishSwitch = findViewById(R.id.english_switch);
    //轉成下來要用到的實體
    if (AppPrefs.getLanguage(this).equals("zh")) {
      // The starting states are set before the listeners below are attached, so these setChecked
      // calls never open the dialog. Locking the active switch stops the user from turning off the
      // current language. A stored value other than zh or en leaves both switches as the layout
      // defines them.
      chineseSwitch.setChecked(true);
      chineseSwitch.setClickable(false);
      englishSwitch.setChecked(false);
    } else if (  AppPrefs.getLanguage(this ).equals("en")) {
      englishSwitch.setChecked(true);
      englishSwitch.setClickable(false);
      chineseSwitch.setChecked(  false);
    }
     /*語言切換的按鈕的按鍵事件*/
    chineseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        // Only a change to checked opens the dialog. When the cancel or confirm handlers uncheck a
        // switch from code, this listener fires with false and does nothing.
        if (b) {
          showLanguageDialog(1);
        }
      }
    });
    englishSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        if (b) {
          showLanguageDialog(2);
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "onDestroy");
  }

  /**
   * option 1 asks to switch to Chinese and option 2 to English. Any other value leaves the message
   * empty, and then neither button changes a switch, though confirm still dismisses.
   */
  public final void showLanguageDialog(int option) {
    String message = "";
    if (option == 1) {
      message = "Would you like to change the SensLink App language to Chinese";
    } else if (option == 2) {
      message = "您要将SensLink App语言更改为英文吗？";
    }
    // Declared final so the button handlers below can dismiss it.
    final AlertDialog dialog = new AlertDialog.Builder(LanguageActivity.this, R.style.AlertDialog).create();
    View view = View.inflate(LanguageActivity.this, R.layout.dialog_info, null);
    TextView tvAlertDialogTitle = view.findViewById(R.id.tv_alert_dialog_title);
    TextView tvAlertDialogInfo = view.findViewById(R.id.tv_alert_dialog_info);
    TextView tvDialogCancel = view.findViewById(R.id.tv_dialog_cancel);
    TextView tvDialogConfirm = view.findViewById(R.id.tv_dialog_confirm);
    tvAlertDialogTitle.setText(getString(R.string.xing_english_chinese));
    tvAlertDialogInfo.setText(message);
    tvDialogCancel.setText(getString(R.string.xing_lian_function_ok));
    tvDialogConfirm.setText(getString(R.string.xing_lian_switch_device_confirm));
    // Adds 50 pixels of spacing on the left and right of the custom view, and none on the top or
    // bottom.
    dialog.setView(view, 50, 0, 50, 0);
    tvDialogCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
        // Unchecks the switch the user just turned on, which restores the earlier state. Its
        // listener sees false, so no second dialog opens.
        if (option == 1) {
          chineseSwitch.setChecked(false);
        } else if (option == 2) {
          englishSwitch.setChecked(false);
        }

        dialog.dismiss();
      }
    });
    tvDialogConfirm.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (option == 1) {
          // Locks the newly chosen switch and unlocks the other one so the user can switch back
          // later. Unchecking the other switch fires its listener with false, which is ignored.
          chineseSwitch.setClickable(false);
          englishSwitch.setChecked(false);
          englishSwitch.setClickable(  true);
          LocaleUtil.switchLocaleAndRestart(LanguageActivity.this, "zh");
        } else if (option == 2) {
          englishSwitch.setClickable(false);

          chineseSwitch.setChecked(false);
          chineseSwitch.setClickable(  true);
          LocaleUtil.switchLocaleAndRestart(LanguageActivity.this, "en");
        }
        dialog.dismiss();
      }
    });
    dialog.show();
  }
}
