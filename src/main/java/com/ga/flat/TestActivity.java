package com.ga.flat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sf.flat.MainActivity;

/**
 * Debug launcher: starts the game, optionally at a URL typed into the field.
 */
public class TestActivity extends Activity
{
  private EditText urlField;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    urlField = new EditText(this);
    urlField.setHint("http://");
    layout.addView(urlField);
    Button start = new Button(this);
    start.setText("启动");
    start.setOnClickListener(v -> startGame());
    layout.addView(start);
    setContentView(layout);
  }

  private void startGame()
  {
    Intent intent = new Intent(this, MainActivity.class);
    // Trimmed, so a field holding only spaces starts the game without forceUrl.
    String url = urlField.getText().toString().trim();
    if (!TextUtils.isEmpty(url))
    {
      intent.putExtra("forceUrl", url);
    }
    startActivity(intent);
    // Finished, so going back from the game does not return to this launcher.
    finish();
  }
}
