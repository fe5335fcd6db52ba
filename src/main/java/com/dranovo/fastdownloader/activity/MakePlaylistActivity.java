/*
 * Collects a playlist name and hands it back to the starting activity as a result: OK checks the
 * text and returns it, while Cancel closes without setting a result.
 */
package com.dranovo.fastdownloader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dranovo.fastdownloader.R;

/**
 * Asks a playlist name and returns it in "EXTRA_ALBUM_TITLE"; an empty name is refused.
 */
public class MakePlaylistActivity extends Activity implements View.OnClickListener {
    private EditText mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_playlist);
        mName = (EditText) findViewById(R.id.titleEdit);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Trimming first means a name made only of spaces counts as empty, and the trimmed
                // text is what the caller receives.
                String name = mName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(this, R.string.empty_field, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_ALBUM_TITLE", name));
                finish();
                break;
            case R.id.cancel:
                // Finishing without setResult leaves the result at RESULT_CANCELED, which is
                // Android's default.
                finish();
                break;
        }
    }
}
