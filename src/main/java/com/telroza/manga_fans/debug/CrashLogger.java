/*
 * Records crashes and caught exceptions to a text file in the app's external "debug" files
 * directory, and lets the user email that file. init installs one instance as the default
 * uncaught-exception handler and keeps the earlier handler so crashes are still passed on. It also
 * resets the file with a device header when the stored log version is below 1012. logError and
 * logException format stack traces and send them to writeLog, which appends under a lock.
 * showBugReportDialog is static and rebuilds the same file path, so it does not need the instance.
 */
package com.telroza.manga_fans.debug;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.telroza.manga_fans.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * A debug utility which logs any app crash and provides a method for
 * submitting logs by email for further debugging
 */
public class CrashLogger implements Thread.UncaughtExceptionHandler {
    /**
     * Set only by init. getInstance returns null until init runs. A second init replaces it, and
     * the first instance becomes the new one's previous handler.
     */
    private static CrashLogger instance;

    private final File logFile;
    /**
     * The default handler before init. If it is null, a crash is logged and goes no further.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashLogger getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new CrashLogger(context);
        // Captured before the swap so that uncaughtException can forward to it.
        instance.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(instance);


        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, so a fresh install takes the branch. Example: stored 0 → 1012
        // is saved and the log is reset with a header. Later launches read 1012 and keep appending
        // to the existing file.
        int appVersion = pref.getInt("_log_version", 0);

        if (appVersion < 1012) {

            pref.edit().putInt("_log_version", 1012).apply();
            instance.writeHeader();
        }
    }

    private CrashLogger(Context context) {
        logFile = getLogFile(context);
    }

    /**
     * Starts a fresh log. Deleting first means the append-mode stream writes the header at offset
     * zero. Any exception is ignored, leaving the file empty or absent.
     */
    private void writeHeader() {

        FileOutputStream out = null;

        try {
            logFile.delete();
            out = new FileOutputStream(logFile, true);

            String logRecord = "Init logger: " + TimeUtil.format(System.currentTimeMillis());
            String messageBuilder = "\nApp version: 1012 (1.10)" +
                    "\n\nDevice info:" +
                    "\n" + Build.FINGERPRINT +
                    "\nAndroid: " + Build.VERSION.RELEASE +
                    " (API v" + Build.VERSION.SDK_INT + ")" +
                    "\n\n";

            out.write((logRecord + messageBuilder).getBytes());
            out.flush();

        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void showBugReportDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setTitle(R.string.bug_report)
                .setMessage(R.string.bug_report_message)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Path comes from the context, not the instance, so the dialog works even
                        // if init never ran.
                        File file = getLogFile(context);

                        // Nothing logged yet: a short toast is shown and no email is started.
                        if (!file.exists()) {
                            Toast.makeText(context, R.string.log_not_found,
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"bug-report@support.example"});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Error report for Manga Fans App");
                        emailIntent.putExtra(Intent.EXTRA_STREAM,
                                Uri.parse("file://" + file.getAbsolutePath()));

                        context.startActivity(Intent.createChooser(emailIntent, context
                                .getString(R.string.bug_report)));

                    }
                })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Synchronized on this instance, so records from different threads, including the crash
     * handler, don't interleave. Each call writes the text, a separator line, then the current
     * time.
     */
    public synchronized void writeLog(String log) {
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(logFile, true);

            String logRecord = log + "\n **************** \n";
            Format f = new SimpleDateFormat("yyyy年MM-dd HH mm ss");
            String s = f.format(System.currentTimeMillis());
            logRecord += s;
            out.write(logRecord.getBytes());
            out.flush();
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * With a null exception, only "Null exception" is written and message is dropped. Otherwise
     * the record is message, the exception message, then the printed stack trace.
     */
    public void logError(String message, @Nullable Exception e) {
        if (e == null) {
            writeLog("Null exception");
            return;
        }

        StringWriter string = new StringWriter();
        e.printStackTrace(new PrintWriter(string));
        Format f = new SimpleDateFormat("yyyy年MM-dd HH mm ss");
        String s = f.format(System.currentTimeMillis());
        String logMessage = message + "\n" + e.getMessage() + "\n"
                + "\tStack trace:\n" + string.toString() + "\n";


        writeLog(logMessage);

    }

    /**
     * e must not be null, since getMessage is called on it directly.
     */
    public void logException(Exception e) {
        StringWriter string = new StringWriter();
        e.printStackTrace(new PrintWriter(string));
        String logMessage = e.getMessage() + "\n"
                + "\tStack trace:\n" + string.toString();

        writeLog(logMessage);
    }

    /**
     * Logs only the message and the cause, not the stack trace, then forwards to the earlier
     * handler so the usual crash handling still runs.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        writeLog("!CRASH\n" + e.getMessage() + "\n\n" + e.getCause() + "\n");

        if (previousHandler != null)
            previousHandler.uncaughtException(t, e);
    }

    private static File getLogFile(Context context) {
        File dir = context.getExternalFilesDir("debug");
        return new File(dir, "log.txt");
    }
}
