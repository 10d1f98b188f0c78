/*
 * Handles an uncaught exception by building a text report and writing it to the error log under
 * "errorLog". The report has three parts: the stack trace, the device build fields, and the
 * firmware version fields. Nothing is passed on to another handler, and the report goes nowhere
 * besides the log.
 */
package com.seldelio.intercomclient;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Activity myContext;
	private final String LINE_SEPARATOR = "\n";

	public ExceptionHandler(Activity context) {
		myContext = context;
	}


	@Override
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.d("errorLog", "ExceptionHandler uncaughtException");
		StringWriter stackTrace = new StringWriter();
		// Printing into a StringWriter captures the whole trace, including the causes, as a single
		// string.
		exception.printStackTrace(new PrintWriter(stackTrace));
		StringBuilder errorReport = new StringBuilder();
		errorReport.append("************ CAUSE OF ERROR ************\n\n");
		errorReport.append(stackTrace.toString());

		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String model = Build.MODEL;
		String id = Build.ID;
		String product = Build.PRODUCT;

		errorReport.append("\n************ DEVICE INFORMATION ***********\n");
		errorReport.append("Brand: ");
		errorReport.append(brand);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Device: ");
		errorReport.append(device);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Model: ");
		errorReport.append(model);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Id: ");
		errorReport.append(id);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Product: ");
		errorReport.append(product);
		errorReport.append(LINE_SEPARATOR);


		errorReport.append("\n************ FIRMWARE ************\n");
		errorReport.append("SDK: ");
		// SDK is the API level in string form. Release and Incremental come from the same
		// Build.VERSION class.
		errorReport.append(Build.VERSION.SDK);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Release: ");
		errorReport.append(Build.VERSION.RELEASE);
		errorReport.append(LINE_SEPARATOR);
		errorReport.append("Incremental: ");
		errorReport.append(Build.VERSION.INCREMENTAL);
		errorReport.append(LINE_SEPARATOR);
		Log.e("errorLog","crash errorReport: " + errorReport);

	}


}
