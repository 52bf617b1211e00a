/*
 * Builds the same three kinds of Context-backed dialog delegates as ClsViewDialogHelper, but here
 * the confirmation takes only an OK handler and its Cancel button just closes the dialog. Each
 * delegate asks contextFactory for a Context when it runs. The progress runner shows an
 * indeterminate dialog on the UI thread, runs a Func on an AsyncTask worker, and passes the
 * outcome back through AsyncTaskResult.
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

public class DialogHelper {

    /**
     * getError is null only when the work finished without throwing and did not return an
     * Exception.
     */
    public static class AsyncTaskResult<T> {
        private Exception error;
        private T result;

        public Exception getError() {
            return error;
        }

        /**
         * An Exception returned as a normal value is treated as an error too, so the success
         * callback skips it.
         */
        private AsyncTaskResult(T result) {
            if (result instanceof Exception) {
                this.error = (Exception) result;
            }
            this.result = result;
        }

        private AsyncTaskResult(Exception error) {
            this.error = error;
        }
    }

    /**
     * The delegate takes the message and the OK handler; Cancel runs no code and only dismisses
     * the dialog.
     */
    public static Action2<String, Action<Void>> getConfirmActionRequest(final Func<Void, Context> contextFactory) {
        return new Action2<String, Action<Void>>() {
            @Override
            public void execute(String message, final Action<Void> onConfirmedHandler) {
                // The context is requested from the factory on every call rather than captured
                // when the delegate is built.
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
                // Not cancelable: the back key and outside touches do nothing, so the close
                // button, which runs the handler, is the only way out.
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
     * The delegate's arguments are the string resource id for the message, the background work,
     * and the success callback; it returns at once.
     */
    public static Action3<Integer, Func<Void, Object>, Action<Object>> getExecuteActionAsProgressDialogHandler(final Func<Void, Context> contextFactory) {
        return new Action3<Integer, Func<Void, Object>, Action<Object>>() {
            @Override
            public void execute(final Integer parameter1, final Func<Void, Object> parameter2, final Action<Object> parameter3) {
                new AsyncTask<Void, Void, AsyncTaskResult<Object>>() {
                    ProgressDialog dialog;
                     @Override
                    protected void onPreExecute() {
                        // With no context, no dialog is shown and dialog stays null, but the work
                        // still runs.
                        Context context = contextFactory.execute(null);
                        if(context != null) {
                            dialog = new ProgressDialog(context);
                            dialog.setMessage(context.getString(parameter1));
                            dialog.setTitle("CLS View");
                            dialog.setIcon(R.drawable.ic_launcher);
                            dialog.setIndeterminate(true);
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        super.onPreExecute();
                    }

                    @Override
                    protected AsyncTaskResult<Object> doInBackground(Void... voids) {
                        try {
                            // Runs on a worker thread; a thrown exception becomes the result's
                            // error.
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
                        // Only a result without an error reaches the callback; a failure just
                        // prints its stack trace.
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
