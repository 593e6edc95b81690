/*
 * A title-less activity that shows a bundled HTML page from the app's assets in a WebView, with
 * JavaScript turned on.
 */
package com.lantelor.play.music.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

public class AboutLicenseDialogActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.licence_layout);
      WebView wv = (WebView) findViewById(R.id.webView1);
      wv.loadUrl("file:///android_asset/app_about.html");
      wv.getSettings().setJavaScriptEnabled(true);
  }
}
