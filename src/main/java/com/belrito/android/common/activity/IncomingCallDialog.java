package com.belrito.android.common.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/** A dialog without a title for an incoming or waiting call. */
public class IncomingCallDialog extends Dialog {

    public IncomingCallDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {

        private final IncomingCallDialog dialog;

        public Builder(Context context) {
            dialog = new IncomingCallDialog(context);
        }

        /** What the content view is set on. */
        public Dialog contentLayout() {
            return dialog;
        }

        public IncomingCallDialog create() {
            return dialog;
        }
    }
}
