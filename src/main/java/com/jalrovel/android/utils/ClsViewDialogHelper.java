/*
 * Builds delegates that show Android dialogs, each taking its Context from contextFactory only
 * when the delegate runs. There is an OK/Cancel confirmation that sends each button to its own
 * handler, and a message box that can't be dismissed and has one close button. A third delegate
 * shows an indeterminate progress dialog while a Func runs on an AsyncTask worker thread, then
 * passes the result to a callback on the UI thread. AsyncTaskResult carries the value or the
 * exception between those threads.
 */
package com.jalrovel.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;

import com.jalrovel.delegates.Action;
import com.jalrovel.delegates.Action2;
import com.jalrovel.delegates.Action3;
import com.jalrovel.delegates.Func;

import fr.mellaren.mobility.myclsdroiddata.R;

public class ClsViewDialogHelper {

    /**
     * Carries the background outcome to onPostExecute. getError is null only when the work neither
     * threw nor returned an Exception.
     */
    public static class AsyncTaskResult<T> {
        private Exception error;
        private T result;

        public Exception getError() {
            return error;
        }

        /**
         * If the returned value is itself an Exception, it is also recorded as the error, so the
         * success callback skips it, though the value is still kept in result.
         */
        private AsyncTaskResult(T result) {
            if (result instanceof Exception) {
                this.error = (Exception) result;
            }
            this.result = result;
        }

        /**
         * Used when the work threw; result stays null.
         */
        private AsyncTaskResult(Exception error) {
            this.error = error;
        }
    }

    /**
     * The returned delegate takes the message, the OK handler and the Cancel handler; each button
     * runs only its own handler, with a null argument.
     */
    public static Action3<String, Action<Void>, Action<Void>> getConfirmActionRequest(final Func<Void, Context> contextFactory) {
        return new Action3<String, Action<Void>, Action<Void>>() {
            @Override
            public void execute(String message, final Action<Void> onConfirmedHandler, final Action<Void> onCancelHandler) {
                // The context is fetched when the dialog is shown, not when the delegate is built,
                // so the dialog uses whatever context the factory returns at that moment.
                AlertDialog.Builder builder = new AlertDialog.Builder(contextFactory.execute(null));
                builder.setTitle("CLS View");
                builder.setIcon(R.drawable.ic_launcher);
                builder.setMessage(message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onConfirmedHandler.execute(null);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onCancelHandler.execute(null);
                            }
                        })
                        .create()
                        .show();
            }
        };
    }

    public static Action2<String, Action<Void>> getMessageDialogRequest(final Func<Void, Context> contextFactory) {
        return new Action2<String, Action<Void>>() {
            @Override
            public void execute(String message, final Action<Void> onConfirmedHandler) {
                AlertDialog.Builder builder = new AlertDialog.Builder(contextFactory.execute(null));
                builder.setTitle("CLS View");
                builder.setIcon(R.drawable.ic_launcher);
                // setCancelable(false) stops back presses and outside touches from dismissing the
                // dialog. The close button, and so the handler, is the only way out.
                builder.setMessage(message)
                        .setPositiveButton(R.string.fermer, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onConfirmedHandler.execute(null);
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        };
    }

    /**
     * The returned delegate takes a string resource id for the progress message, the work to run,
     * and the callback for its result. execute returns at once and the work runs asynchronously.
     */
    public static Action3<Integer, Func<Void, Object>, Action<Object>> getExecuteActionAsProgressDialogHandler(final Func<Void, Context> contextFactory) {
        return new Action3<Integer, Func<Void, Object>, Action<Object>>() {
            @Override
            public void execute(final Integer parameter1, final Func<Void, Object> parameter2, final Action<Object> parameter3) {
                new AsyncTask<Void, Void, AsyncTaskResult<Object>>() {
                    ProgressDialog dialog;
                    @Override
                    protected void onPreExecute() {
                        // Runs on the UI thread before the work starts. If the factory returns no
                        // context, no dialog is shown, but the work still runs.
                        Context context = contextFactory.execute(null);
                        if(context != null) {
                            dialog = new ProgressDialog(context);
                            dialog.setMessage(context.getString(parameter1));
                            dialog.setTitle("CLS View");
                            dialog.setIcon(R.drawable.ic_launcher);
                            dialog.setIndeterminate(true);
                            // Not cancelable, so the dialog stays up until onPostExecute dismisses
                            // it.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        super.onPreExecute();
                    }

                    @Override
                    protected AsyncTaskResult<Object> doInBackground(Void... voids) {
                        try {
                            // Runs off the UI thread; any exception from the work is caught and
                            // carried back in the result instead of escaping the task.
                            return new AsyncTaskResult<Object>(parameter2.execute(null));
                        } catch (Exception e) {
                            return new AsyncTaskResult<>(e);
                        }
                    }
                    @Override
                    protected void onPostExecute(AsyncTaskResult<Object> result) {
                        // A failing dismiss is swallowed, so the result below is still handled.
                        try {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        } catch (Exception ex) {
                            dialog = null;
                        }
                        // On error the success callback does not run; only the stack trace is
                        // printed.
                        if(result.getError() == null) {
                            parameter3.execute(result.result);
                        }else {
                            result.getError().printStackTrace();
                        }
                    }
                }.execute();
            }
        };
    }
}
