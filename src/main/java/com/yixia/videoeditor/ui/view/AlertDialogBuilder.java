package com.yixia.videoeditor.ui.view;

import android.content.Context;

/**
 * The builder of the app's confirmation dialog ({@link AlertDialog2}) under the name that the
 * sign-in, relation and private-message code imports: title, message, a negative and a positive
 * button, then {@code create().show()}.
 */
public class AlertDialogBuilder extends AlertDialog2.AlertDialogBuilder {

    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
