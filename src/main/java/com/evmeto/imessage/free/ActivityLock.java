/*
 * Asks for a passcode of exactly four characters and either saves it or compares it with the saved
 * one. The caller learns the outcome only through the result code. onCreate reads the mode once
 * from the launching intent, and each button tap re-reads the input and the shared preferences
 * object.
 */
package com.evmeto.imessage.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evmeto.imessage.free.data.preferences.FontSizeSettings;

/**
 * The passcode screen: with "key_login" false it stores a new 4-digit passcode,
 * with "key_login" true it checks the stored one. A good entry returns RESULT_OK.
 */
public class ActivityLock extends Activity implements View.OnClickListener
{
    private boolean login;
    private EditText codeInput;
    private TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        // Defaults to false, so a launch without the extra stores whatever passcode is entered.
        login = getIntent().getBooleanExtra("key_login", false);

        TextView title = (TextView) findViewById(R.id.tvLockTitle);
        title.setText(login ? "Enter passcode" : "Enter a new passcode");

        codeInput = (EditText) findViewById(R.id.edtLockCode);
        errorView = (TextView) findViewById(R.id.tvLockError);
        findViewById(R.id.btnLockOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        String code = codeInput.getText().toString();
        FontSizeSettings preferences = FontSizeSettings.getInstance(this);

        // Only the length is checked here. An entry of 3 or 5 characters keeps the screen open
        // with the hint, and no result is set.
        if (code.length() != 4)
        {
            errorView.setText("Enter 4 digits");
            return;
        }

        if (!login)
        {
            preferences.setPasscode(code);
        }
        else if (!code.equals(preferences.getPasscode()))
        {
            // A mismatch clears the field for another try. Leaving with back instead reports the
            // default RESULT_CANCELED.
            errorView.setText("Wrong passcode");
            codeInput.setText("");
            return;
        }

        // Reached only after a new code is saved or an entry matches.
        setResult(RESULT_OK);
        finish();
    }
}
