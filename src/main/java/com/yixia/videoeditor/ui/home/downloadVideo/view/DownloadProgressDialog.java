/*
 * Builds a dialog with a round progress bar and a close button, and the Back key does not dismiss
 * it. The builder collects a close listener, and create() inflates dialog_download_progress into a
 * new dialog. setProgress then forwards values to the bar found in that layout. The builder keeps
 * only the views from its latest create(), so setProgress affects only the dialog it built most
 * recently.
 */
package com.yixia.videoeditor.ui.home.downloadVideo.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yixia.videoeditor.R;

// custom dialog
public class DownloadProgressDialog extends Dialog {

    public DownloadProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class DownloadProgressDialogBuilder {
        private Context context;
        /**
         * Read only inside create(), so setting it afterwards does not wire the button of a dialog
         * that is already built.
         */
        private OnClickListener onCloseListener;
        RoundProgressBar progressBar;
        ImageView closeButton;
        private int theme;

        /**
         * Requires create() first, because progressBar stays null until create() runs.
         */
        public void setProgress(int progress) {
            this.progressBar.setProgress(progress);
        }

        public void setOnCloseListener(OnClickListener listener) {
            this.onCloseListener = listener;
        }

        public DownloadProgressDialogBuilder(Context context) {
            this.context = context;
            this.theme = 0;
        }

        public DownloadProgressDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            DownloadProgressDialog dialog = null;
            // The constructor sets theme to 0, which selects the DialogViewUnoutside style.
            if (theme == 0) {
                dialog = new DownloadProgressDialog(context,
                        R.style.DialogViewUnoutside);
            } else {
                dialog = new DownloadProgressDialog(context, theme);
            }
            View layout = inflater.inflate(R.layout.dialog_download_progress,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            progressBar = (RoundProgressBar) layout
                    .findViewById(R.id.progressBar);
            closeButton = (ImageView) layout.findViewById(R.id.close);
            // The button gets a handler only if the layout contains it and a close listener was
            // set beforehand; otherwise clicking it does nothing here.
            if (closeButton != null && onCloseListener != null) {
                final DownloadProgressDialog dialogRef = dialog;
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the dialog and -1, the value of DialogInterface.BUTTON_POSITIVE,
                        // as the clicked button.
                        onCloseListener.onClick(dialogRef, -1);
                    }
                });
            }

            dialog.setContentView(layout);


            dialog.setOnKeyListener(keyListener);
            return dialog;


        }

        /**
         * Back key events with a repeat count of 0 are consumed, so Back does not close the
         * dialog; all other keys get default handling.
         */
        OnKeyListener keyListener = new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }

            }

        };


    }
}
