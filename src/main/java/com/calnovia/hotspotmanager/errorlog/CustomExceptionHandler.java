package com.calnovia.hotspotmanager.errorlog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * Writes the stack trace to external storage, opens an email chooser with it, then ends the
 * process.
 */
public class CustomExceptionHandler implements Thread.UncaughtExceptionHandler {

	Context activity;
	String stacktrace;
	private Thread.UncaughtExceptionHandler defaultUEH;

	private String url;
	String method;

	String ip;

	String mstringuploaduri;

	public CustomExceptionHandler(Context activity, String method) {
		this.activity = activity;
		// Captures whatever handler was installed before this one, so install this one after any
		// handler it should follow.
		defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		this.method = method;
	}

	public void uncaughtException(Thread t, Throwable e) {
		// A thread without a message loop, such as a timer's, needs one before it can make a Toast.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		final StringWriter result = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(result);
		e.printStackTrace(printWriter);
		String stacktrace = result.toString();
		printWriter.close();
		Log.e("Hi", "url != null");

		try {
			// create a File object for the parent directory
			File reportDirectory = new File(Environment
					.getExternalStorageDirectory(), ".hotspot");
			// have the object build the directory structure, if needed.
			if (!reportDirectory.exists()) {
				reportDirectory.mkdirs();
			}

			// In the file name, the hour uses 12-hour "hh" with no AM/PM, so a morning and evening
			// crash at the same time differ only in the random part.
			Calendar now = Calendar.getInstance();
			SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
			final SimpleDateFormat monthFormatter = new SimpleDateFormat("MM");
			final SimpleDateFormat hourFormatter = new SimpleDateFormat("hh");
			final SimpleDateFormat minuteFormatter = new SimpleDateFormat("mm");

			String day = dayFormatter.format(now.getTime());
			String hour = hourFormatter.format(now.getTime());

			String month = monthFormatter.format(now.getTime());
			String minute = minuteFormatter.format(now.getTime());

			Random r = new Random();
			int randomnum = r.nextInt(100);

			// Example: random 7, on the 5th of March at 2:09 gives error_7_05030209.txt (day,
			// month, hour, minute).
			String filename = ("error_")
					+ randomnum
					+ "_"
					+ day
					+ (month
							+ hour + minute) + ".txt";

			// create a new file, specifying the path, and the filename
			// which we want to save the file as.
			File logfile = new File(reportDirectory, filename);

			// If a file with this name already exists, it is overwritten, because the output
			// stream truncates it.
			logfile.createNewFile();

			// create a new file output stream
			FileOutputStream fileOutput = new FileOutputStream(logfile);
			OutputStreamWriter writer = new OutputStreamWriter(fileOutput);

			writer.append(stacktrace);

			writer.close();
			fileOutput.close();

			Toast toast = Toast.makeText(activity,
					"Done writing SD 'mysdfile.txt'",
					Toast.LENGTH_SHORT);
			toast.show();

		} catch (Exception ex) {

			Toast toast = Toast.makeText(activity, ex.getMessage(),
					Toast.LENGTH_SHORT);
			toast.show();
		}

		// The stack trace goes into the mail body, so the report can be sent without the file.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		// Add data to the intent, the receiving app will decide
		// what to do with it.
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "error-reports@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "error report");
		intent.putExtra(Intent.EXTRA_TEXT, "" + stacktrace);
		intent.setData(Uri.parse("mailto:"));
		activity.startActivity(Intent.createChooser(intent,
				"Please Email Error Report:"));

		Toast.makeText(activity, "Send Error Report to online using email.",
				Toast.LENGTH_SHORT).show();

		// The process ends here, so the report building below and the chained default handler
		// never run.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);

		StackTraceElement[] arr = e.getStackTrace();

		String report = e.toString() + "\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < arr.length; i++) {
			report += "    " + arr[i].toString() + "\n";
		}
		report += "-------------------------------\n\n";

		// If the exception was thrown in a background thread inside
		// AsyncTask, then the actual exception can be found with getCause
		report += "--------- Cause ---------\n\n";
		Throwable cause = e.getCause();
		if (cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				report += "    " + arr[i].toString() + "\n";
			}
		}
		report += "-------------------------------\n\n";

		defaultUEH.uncaughtException(t, e);
	}

}
