/*
 * Carries an IOException into a Runnable that, when run, shows a long toast with a fixed prefix
 * followed by the exception's localized message.
 */
package com.mobile.msb.camera;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;

class SaveExceptionToast
        implements Runnable
{
    final MSBSavingService service;

    final IOException exception;

    SaveExceptionToast(MSBSavingService savingService,
            IOException ioException)
    {
        service = savingService;
        exception = ioException;
    }

    public void run()
    {
        Context context = AppContext.getMainContext();
        // The message is read at run time; a null localized message appears as the text "null".
        String message = "Error ocurred:" + exception.getLocalizedMessage();
        // Run this on a thread with a Looper.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
