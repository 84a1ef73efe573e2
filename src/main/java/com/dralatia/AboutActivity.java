/*
 * Shows the about screen in the dark or light layout according to HomeActivity.isDarkMode. It
 * offers two click handlers: one starts a mail composer with a preset subject, and the other opens
 * a linked app or, failing that, its web address.
 */
package com.dralatia;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dralatia.util.UiUtil;

public class AboutActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UiUtil.fullscreen(this);
    if(HomeActivity.isDarkMode){
      setContentView(R.layout.about_dark);
    }else {
      setContentView(R.layout.about);
    }
  }

  public void sendFeedback(View view) {
    Intent intent = new Intent(Intent.ACTION_SENDTO);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_SUBJECT, "Cebuano Bible Feedback");
    intent.setData(Uri.parse("mailto:feedback@app.example"));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      startActivity(intent);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void linkedViewClicked(View view) {
    // The URL route is tried only when openApp returns false.
    if (!UiUtil.openApp(view, this)) {
      UiUtil.openOtherAppUrl(view, this);
    }

  }

}
