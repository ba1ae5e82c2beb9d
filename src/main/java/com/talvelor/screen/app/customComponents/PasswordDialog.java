package com.talvelor.screen.app.customComponents;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talvelor.screen.app.LockOptionActivity;
import com.talvelor.screen.app.R;

/**
 * Asks for a 4-digit PIN. OK with 4 digits saves it under PIN_PREF_KEY in the preferences file
 * named after the package, sets LockOptionActivity.CURRENT_PASSWORD and OK_CLICKED, and closes;
 * any other entry shows a short message and the dialog stays open. A cancel leaves OK_CLICKED
 * false.
 */
public class PasswordDialog extends Dialog implements View.OnClickListener {
    public static boolean OK_CLICKED = false;
    private final EditText passwordEdit;

    public PasswordDialog(Context context, Typeface typeface) {
        super(context);
        OK_CLICKED = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        passwordEdit = findViewById(R.id.password_edit);
        Button okBtn = findViewById(R.id.password_ok_btn);
        Button cancelBtn = findViewById(R.id.password_cancel_btn);
        ((TextView) findViewById(R.id.password_title)).setTypeface(typeface);
        okBtn.setTypeface(typeface);
        cancelBtn.setTypeface(typeface);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.password_cancel_btn) {
            cancel();
            return;
        }
        String pin = passwordEdit.getText().toString();
        if (!pin.matches("[0-9]{4}")) {
            Toast.makeText(getContext(), R.string.pin_must_be_4_digits, Toast.LENGTH_SHORT).show();
            return;
        }
        Context context = getContext();
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.PIN_PREF_KEY), pin).apply();
        LockOptionActivity.CURRENT_PASSWORD = pin;
        OK_CLICKED = true;
        dismiss();
    }
}
