/*
 * A Runnable that, when run, shows a long generic save-failure toast with AppContext's main
 * context; no failure details are included.
 */
package com.mobile.msb.camera;

import android.widget.Toast;

class SaveErrorToast implements Runnable
{
    final MSBSavingService service;

    SaveErrorToast(MSBSavingService savingService)
    {
        service = savingService;
    }

    public void run()
    {
        // Run this on a Looper thread.
        Toast.makeText(AppContext.getMainContext(),
                "Error ocurred while saving", Toast.LENGTH_LONG).show();
    }
}
