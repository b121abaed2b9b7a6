/*
 * Wraps a themed Dialog around a fixed layout and reports the user's choice through one callback.
 */
package com.evmeto.imessage.free.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evmeto.imessage.free.R;

/**
 * A title, a question and two buttons: Delete answers onConfirm(true), Cancel onConfirm(false).
 * Either button closes the dialog before the listener runs.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private final ConfirmListener listener;

    public interface ConfirmListener {
        /**
         * Called once per button click. The listener is invoked without a null check, so it must
         * be non-null.
         */
        void onConfirm(boolean confirm);
    }

    public ConfirmDialog(Context context, int themeResId, String title, String text, ConfirmListener listener) {
        // themeResId is passed straight to Dialog to style the window.
        super(context, themeResId);
        this.listener = listener;
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.tvConfirmTitle)).setText(title);
        ((TextView) findViewById(R.id.tvConfirmText)).setText(text);
        findViewById(R.id.btnConfirmCancel).setOnClickListener(this);
        findViewById(R.id.btnConfirmOk).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Any click that is not the OK button, which here means Cancel, reports false.
        listener.onConfirm(v.getId() == R.id.btnConfirmOk);
    }
}
