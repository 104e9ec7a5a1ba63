/*
 * A plain AlertDialog built through its own Builder. The builder collects a title, a message and
 * up to two labelled buttons, and create makes the dialog and copies them onto it. A button is
 * added only if its label was set. Button listeners receive the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE. create does not show the dialog; the caller does.
 */
package com.garveto.jinyong.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert: a title, a message and up to two buttons; the positive one answers
 * DialogInterface.BUTTON_POSITIVE.
 */
public class AlertView extends AlertDialog {

    /**
     * Protected, so dialogs come from the Builder or from a subclass.
     */
    protected AlertView(Context context) {
        super(context);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String message;
        private CharSequence positive;
        private CharSequence negative;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Takes a string resource id and resolves it with the builder's context before storing the
         * text.
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        /**
         * Calling again replaces the earlier label and listener. A null listener still adds the
         * button, and the dialog closes when it is tapped.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positive = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negative = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call makes a new dialog from the builder's current state, so one builder can make
         * several dialogs.
         */
        public AlertView create() {
            AlertView view = new AlertView(context);
            view.setTitle(title);
            view.setMessage(message);
            // A null label means the button was never set, so no button of that kind appears.
            if (positive != null) view.setButton(BUTTON_POSITIVE, positive, positiveListener);
            if (negative != null) view.setButton(BUTTON_NEGATIVE, negative, negativeListener);
            return view;
        }
    }
}
