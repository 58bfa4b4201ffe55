/*
 * When run, shows a long generic save-failure toast through AppContext's main context; it must run
 * on a thread with a Looper.
 */
package com.mobile.msb.camera;

import android.widget.Toast;

class SaveErrorToastAlt implements Runnable
{
    final MSBSavingService service;

    SaveErrorToastAlt(MSBSavingService savingService)
    {
        service = savingService;
    }

    public void run()
    {
        Toast.makeText(AppContext.getMainContext(),
                "Error ocurred while saving", Toast.LENGTH_LONG).show();
    }
}
