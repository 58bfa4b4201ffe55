/*
 * Starts ACRA crash reporting when the application process is created, so errors can be reported
 * from every screen that follows.
 */
package com.mobile.msb;

import android.app.Application;

import com.mobile.msb.constant.ScanConstants;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts ACRA, whose error reporter the screens use in their catch blocks.
 */
@ReportsCrashes(formKey = "", mailTo = ScanConstants.REPORT_EMAIL)
public class MSBApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}
}
