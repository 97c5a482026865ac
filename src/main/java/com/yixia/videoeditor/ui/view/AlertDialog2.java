/*
 * Builds and shows the app's two-button confirmation dialog. AlertDialogBuilder collects texts and
 * listeners, and create copies them into a new AlertDialog2; onCreate, which runs when the dialog
 * is first shown, binds them to the layout, hiding every empty part and the button divider unless
 * both buttons exist. Each button click calls its listener and then dismisses the dialog if it is
 * still open. confirmDelete is a ready-made "delete?" dialog built the same way.
 */
package com.yixia.videoeditor.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yixia.videoeditor.R;

/**
 * The app's confirmation dialog: an optional title, a message, an optional small tip below it and
 * up to two buttons side by side, the negative (first) one on the left and the positive (second)
 * one on the right. Parts that were not set are hidden. Made with {@link AlertDialogBuilder}.
 * <p>
 * A button click calls its listener with this dialog and DialogInterface.BUTTON_NEGATIVE or
 * BUTTON_POSITIVE, and then dismisses the dialog if it is still showing (a button without a
 * listener just dismisses it).
 */
public class AlertDialog2 extends Dialog {

    /**
     * Filled in by AlertDialogBuilder.create before the dialog is shown and read once in onCreate,
     * so changing them after the first show does not change what is displayed.
     */
    private CharSequence title;
    private CharSequence message;
    private CharSequence tip;
    private CharSequence negativeText;
    private CharSequence positiveText;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener positiveListener;

    /**
     * Private: dialogs are made only through AlertDialogBuilder.create.
     */
    private AlertDialog2(Context context) {
        super(context, R.style.DimEnabledDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog2);

        // Title, message and tip each disappear when null or empty.
        bindText((TextView) findViewById(R.id.alert_title), title);
        bindText((TextView) findViewById(R.id.alert_message), message);
        bindText((TextView) findViewById(R.id.alert_tip), tip);
        // The two results decide whether the divider between the buttons is shown.
        boolean hasNegative = bindButton((TextView) findViewById(R.id.alert_negative),
                negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        boolean hasPositive = bindButton((TextView) findViewById(R.id.alert_positive),
                positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        // The line between the buttons only makes sense when both are there.
        findViewById(R.id.alert_button_divider).setVisibility(hasNegative && hasPositive ? View.VISIBLE : View.GONE);

        // 85% of the screen width, as tall as the content.
        Window window = getWindow();
        if (window != null) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // The width is truncated to whole pixels, e.g. a 1080 px wide screen gives (int) (1080
            // * 0.85f) = 918 px.
            window.setLayout((int) (dm.widthPixels * 0.85f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Shows the "delete?" question (title "hint", cancel and confirm); confirming runs onConfirm. */
    public static void confirmDelete(Context context, final Runnable onConfirm) {
        // The cancel button has a null listener, so clicking it only dismisses the dialog.
        new AlertDialogBuilder(context)
                .setTitle(R.string.hint)
                .setMessage(context.getString(R.string.video_menu_delete) + "?")
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before onConfirm runs, so afterwards
                        // bindButton's isShowing check skips a second dismiss.
                        dialog.dismiss();
                        // onConfirm runs on the UI thread inside the click and must not be null.
                        onConfirm.run();
                    }
                }).create().show();
    }

    private static void bindText(TextView view, CharSequence text) {
        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the button when it has a text; returns whether it is shown. */
    private boolean bindButton(TextView button, CharSequence text, final DialogInterface.OnClickListener listener,
                               final int which) {
        // A button with no text is hidden and never clickable, even if a listener was given.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return false;
        }
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the click only dismisses the dialog.
                if (listener != null) {
                    listener.onClick(AlertDialog2.this, which);
                }
                // The listener may already have dismissed the dialog, as confirmDelete's does, so
                // dismiss is only called while the dialog is still showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        return true;
    }

    /**
     * Collects the texts and listeners of an AlertDialog2. Each setter has a String form and a
     * string-resource form; setContent is the message under another name, setTitleText /
     * setMessageText and setTitleRes / setMessageRes are the same as setTitle / setMessage, and the
     * first and second buttons are the negative (left) and positive (right) ones.
     */
    public static class AlertDialogBuilder {
        /**
         * Mirrors the dialog's fields; nothing reaches a dialog until create copies it.
         */
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence tip;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setTitle(int titleRes) {
            // The resource is resolved at once with the builder's context, and an unknown id
            // throws Resources.NotFoundException.
            return setTitle(context.getString(titleRes));
        }

        public AlertDialogBuilder setTitleText(String title) {
            return setTitle(title);
        }

        public AlertDialogBuilder setTitleRes(int titleRes) {
            return setTitle(titleRes);
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageRes) {
            return setMessage(context.getString(messageRes));
        }

        public AlertDialogBuilder setMessageText(String message) {
            return setMessage(message);
        }

        public AlertDialogBuilder setMessageRes(int messageRes) {
            return setMessage(messageRes);
        }

        /** The body text, shown where the message goes. */
        public AlertDialogBuilder setContent(String content) {
            return setMessage(content);
        }

        /** A smaller note under the body text. */
        public AlertDialogBuilder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            // Resolves the text now and stores it together with the listener; a later call
            // replaces both.
            return setNegativeButton(context.getString(textRes), listener);
        }

        public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        /** The left button (the negative one). */
        public AlertDialogBuilder setFirstButton(String text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(text, listener);
        }

        public AlertDialogBuilder setFirstButtonRes(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(textRes, listener);
        }

        /** The right button (the positive one). */
        public AlertDialogBuilder setSecondButton(String text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        public AlertDialogBuilder setSecondButtonRes(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(textRes, listener);
        }

        /** A new dialog with what was set; it is not shown yet. */
        public AlertDialog2 create() {
            // Every call makes a new dialog, so one builder can produce several dialogs that share
            // the same listener objects.
            AlertDialog2 dialog = new AlertDialog2(context);
            dialog.title = title;
            dialog.message = message;
            dialog.tip = tip;
            dialog.negativeText = negativeText;
            dialog.negativeListener = negativeListener;
            dialog.positiveText = positiveText;
            dialog.positiveListener = positiveListener;
            return dialog;
        }
    }
}
