package com.evdavo.android.core.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.evdavo.android.core.R;

/**
 * Static helpers that build dialogs with the TSLAlertDialog style. Every method shows the dialog
 * and returns it.
 */
public class AlertDialogUtil {

    private AlertDialogUtil() {

    }

    /**
     * Show the default could not connect message dialog, then finish the activity
     *
     * @param activity
     * @return the AlertDialog that is being displayed
     */
    public static AlertDialog showDefaultConnectionErrorAndFinish(final Activity activity) {
        // The activity is finished whenever the dialog is cancelled, and pressing OK counts as a
        // cancel.
        return showDefaultConnectionError(activity, activity::finish);
    }

    public static AlertDialog showDefaultConnectionError(final Activity activity, final Runnable cancelRunnable) {
        return showDialog(activity, activity.getResources().getString(R.string.error_could_not_connect_to_server), activity.getResources().getString(R.string.msg_ttl_connection_error), cancelRunnable);
    }


    /**
     * Show the default could not connect message dialog, then finish the activity
     *
     * @param activity the activity the dialog will be shown
     * @param finish   true - finish the activity, false - do nothing
     * @return the AlertDialog that is being displayed
     */
    public static AlertDialog showDefaultConnectionErrorAndFinish(final Activity activity, final boolean finish) {
        // Same dialog, but whether the activity finishes depends on the flag. With false, closing
        // the dialog only closes it.
        return showDialog(activity, activity.getResources().getString(R.string.error_could_not_connect_to_server), activity.getResources().getString(R.string.msg_ttl_connection_error),
                () -> {
                    if (finish) {
                        activity.finish();
                    }
                });
    }

    /**
     * Shows a message dialog with {@link AlertDialog.Builder}. The error title will be msg_ttl_error
     *
     * @param activity the activity the dialog will be displayed
     * @param message  the message
     * @return the AlertDialog that is being displayed
     */
    public static AlertDialog showErrorDialog(final Activity activity, final String message) {
        // No cancel action is given, so closing the dialog runs nothing.
        return showErrorDialog(activity, message, null);
    }

    /**
     * Shows a message dialog with {@link AlertDialog.Builder}. The error title will be msg_ttl_error
     *
     * @param activity the activity the dialog will be displayed
     * @param message  the message
     * @return the AlertDialog that is being displayed
     */
    public static AlertDialog showErrorDialog(final Activity activity, final String message, final Runnable cancelRunnable) {
        return showDialog(activity, message, StringResourceUtil.getString(activity, R.string.msg_ttl_error), cancelRunnable);
    }

    public static AlertDialog showPromptDialog(final Activity activity, final String message, final String title,
                                               final String buttonYes, final String buttonNo, final Runnable yesRunnable,
                                               final Runnable noRunnable) {
        // No dismiss callback is passed.
        return showPromptDialog(activity, message, title, buttonYes, buttonNo, yesRunnable, noRunnable, null);
    }

    /**
     * Shows a generic error dialog
     *
     * @param activity
     * @return the AlertDialog that is being displayed
     */
    public static AlertDialog showGenericErrorDialog(final Activity activity) {
        // Nothing runs when this dialog is cancelled.
        return showDialog(activity, activity.getResources().getString(R.string.error_unexpected), activity.getResources().getString(R.string.msg_ttl_error));
    }

    /**
     * Shows a general dialog with an ok button
     *
     * @param activity
     * @param title
     * @param message
     * @return the AlertDialog that is being displayed
     */
    public static AlertDialog showDialog(final Activity activity, final String message, final String title) {
        return showDialog(activity, message, title, null);
    }

    /**
     * Shows a general dialog with an ok button
     *
     * @param activity
     * @param title
     * @param message
     * @return the AlertDialog that is being displayed
     */
    public static AlertDialog showDialog(final Activity activity, final String message, final String title, final Runnable cancelRunnable) {
        //create the alert dialog builder
        final AlertDialog.Builder alertDialogBuilder = getDefaultAlertDialogBuilder(activity);

        //set the message & title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

        //set the buttons
        alertDialogBuilder.setNeutralButton(R.string.btn_ok, (dialog, which) -> dialog.cancel());

        //on cancel run the cancel Runnable
        alertDialogBuilder.setOnCancelListener(dialog -> {
            // OK calls cancel rather than dismiss, so this runs for OK, the back button and
            // outside taps alike.
            if (cancelRunnable != null) {
                cancelRunnable.run();
            }
        });

        //create and return the dialog
        return alertDialogBuilder.show();
    }

    /**
     * OK runs okCallback. Cancel, the back button and outside taps run cancelCallback.
     */
    public static AlertDialog showOKCancelDialog(
            final Activity activity,
            final String message,
            final String title,
            final Runnable okCallback,
            final Runnable cancelCallback) {
        //create the alert dialog builder
        final AlertDialog.Builder alertDialogBuilder = getDefaultAlertDialogBuilder(activity);

        //set the message & title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

        //set the button callbacks
        alertDialogBuilder.setPositiveButton(R.string.btn_ok, (dialog, id) -> {
            //dismiss the dialog
            dialog.dismiss();

            //if a callback was given, call it on yes response
            if (okCallback != null) {
                okCallback.run();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.btn_cancel, (dialog, id) -> dialog.cancel());

        //on cancel run the cancel Runnable
        alertDialogBuilder.setOnCancelListener(dialog -> {
            if (cancelCallback != null) {
                cancelCallback.run();
            }
        });

        //create and return the dialog
        return alertDialogBuilder.show();
    }

    /**
     * Shows a general dialog either yes or no button
     *
     * @param activity
     * @param title
     * @param message
     * @return the AlertDialog that is being displayed
     */
    public static AlertDialog showPromptDialog(
            final Activity activity,
            final String message,
            final String title,
            final String buttonYesText,
            final String buttonNoText,
            final Runnable yesCallback,
            final Runnable noCallback,
            final Runnable dismissCallback) {

        //create the alert dialog builder
        final AlertDialog.Builder alertDialogBuilder = AlertDialogUtil.getDefaultAlertDialogBuilder(activity);

        //set the message & title
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_info);

        //set the button callbacks
        if (buttonYesText != null) {
            // Yes dismisses without cancelling, so only yesCallback and dismissCallback run.
            alertDialogBuilder.setPositiveButton(buttonYesText, (dialog, id) -> {
                //dismiss the dialog
                dialog.dismiss();

                //if a callback was given, call it on yes response
                if (yesCallback != null) {
                    yesCallback.run();
                }
            });
        }

        // A null text leaves that button out. The back button still cancels and runs noCallback.
        if (buttonNoText != null) {
            // No cancels the dialog, so both noCallback and dismissCallback run.
            alertDialogBuilder.setNegativeButton(buttonNoText, (dialog, id) -> {
                //dismiss the dialog
                dialog.cancel();
            });
        }

        //on cancel run the no Runnable
        alertDialogBuilder.setOnCancelListener(dialog -> {
            //if the callback was given, call it on no response
            if (noCallback != null) {
                noCallback.run();
            }
        });

        //on the dialog was dismissed by either by a positive or negative button
        alertDialogBuilder.setOnDismissListener(dialog -> {
            //call the dismiss callback
            if (dismissCallback != null) {
                // dismissCallback runs on every close, whether by yes, no or cancel.
                dismissCallback.run();
            }
        });

        //create and return the dialog
        return alertDialogBuilder.show();
    }

    public static AlertDialog.Builder getDefaultAlertDialogBuilder(final Activity activity) {
        // All dialogs here are built through this method, so they share the TSLAlertDialog theme.
        return new AlertDialog.Builder(activity, R.style.TSLAlertDialog);
    }

}
