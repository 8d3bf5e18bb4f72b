/*
 * Installs one process-wide uncaught exception handler that builds a text crash report and passes
 * it to CrashActivity.launch, then ends the process. start keeps the previous default handler,
 * which is only called when handleException returns false. The report lists app version, Android
 * release and model, the exception message and its stack frames.
 */
package com.prinero.auvilink.mainapp;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.prinero.auvilink.activity.CrashActivity;

import java.lang.Thread.UncaughtExceptionHandler;

public class CrashHandler implements UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Application application;
	private UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static void start(Application application) {
		UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

		// A repeated start returns here, so the handler is never stored as its own default and
		// never chains to itself.
		if (handler == instance) {
			return;
		}

		instance.application = application;
		instance.defaultHandler = handler;
		Thread.setDefaultUncaughtExceptionHandler(instance);
		Thread.currentThread().setUncaughtExceptionHandler(instance);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// handleException returns false only for a null throwable, so the earlier handler runs
		// only in that case.
		if(!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
		// Exits with status 1 whether or not a report was shown.
		System.exit(1);
	}

	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return false;
		}

		showCrashReport(application, getCrashReport(application, ex));
		return true;
	}

	private String getCrashReport(Context context, Throwable ex) {
		PackageInfo packageInfo = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			// If the lookup fails, packageInfo stays null and the version and device lines are
			// left out of the report.
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignore) {
		}

		StringBuffer exceptionStr = new StringBuffer();
		if (packageInfo != null) {
			exceptionStr.append("Version: " + packageInfo.versionName + "(" + packageInfo.versionCode + ")" + "\n");
			exceptionStr.append("Android: " + Build.VERSION.RELEASE + "(" + Build.MODEL + ")" + "\n");
		}
		exceptionStr.append("Exception: " + "\n" + ex.getMessage() + "\n");
		// Only the top-level throwable's frames are listed, and causes are not included.
		StackTraceElement[] elements = ex.getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			exceptionStr.append(elements[i].toString() + "\n");
		}
		return exceptionStr.toString();
	}
	
	public void showCrashReport(Context context, String crashReport) {
		CrashActivity.launch(context, crashReport);
	}
}
