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
        // Duration 1 is Toast.LENGTH_LONG; run this on a Looper thread.
        Toast.makeText(AppContext.getMainContext(),
                "Error ocurred while saving", 1).show();
    }
}
