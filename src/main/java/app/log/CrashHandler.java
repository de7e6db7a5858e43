/*
 * Installs a process-wide uncaught-exception handler that decides from a stored percentage whether
 * to report a crash. It marks the crash as related when any stack frame belongs to the SDK or
 * job-scheduler packages, and dispatches a LogEntry through LogManager. One shared instance holds
 * the default handler that was installed before it. Every crash is handed on to that handler after
 * SentryClient.awaitSent returns, so the normal crash behaviour still follows.
 */
package app.log;

import app.storage.KeyValueStore;

import android.content.Context;
import android.util.Log;

import com.seldanix.sdk.Constants;

import java.util.Date;
import java.util.Random;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static volatile CrashHandler instance;
    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context;
    }

    /**
     * Captures the existing default handler only once, and never a CrashHandler, so the chain
     * cannot loop back into itself. It then registers the singleton unless a CrashHandler is
     * already the default, which makes repeated calls harmless.
     */
    public static void install(Context context) {
        if (getInstance(context).defaultHandler == null) {
            getInstance(context).setNextHandler(Thread.getDefaultUncaughtExceptionHandler());
        }
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(getInstance(context));
        }
    }

    /**
     * Double-checked lazy creation on the volatile field. Only the first caller's context is used,
     * and it is reduced to the application context so that no Activity is kept alive.
     */
    public static CrashHandler getInstance(Context context) {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Writes to the singleton's field rather than to this object's field, and ignores arguments
     * that are themselves a CrashHandler.
     */
    public void setNextHandler(Thread.UncaughtExceptionHandler chainHandler) {
        if (!(chainHandler instanceof CrashHandler))
            instance.defaultHandler = chainHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean report = false;
        // The rate is a percentage read under a key from Constants.a, and it defaults to 100 when
        // unset.
        int reportRate = KeyValueStore.getInstance(context).preferences.getInt(Constants.a(""), 100);
        // Partial rates are sampled: a draw from 0 to 99 reports when it is at most the rate. With
        // a rate of 30, a draw of 30 reports and a draw of 31 does not. Zero, negative values and
        // values above 100 never report.
        if (reportRate > 0 && reportRate != 100) {
            if (new Random(System.currentTimeMillis()).nextInt(100) <= reportRate) {
                report = true;
            }
        } else if (reportRate == 100) {
            report = true;
        }
        if (!report) {
            String message = "Report rate is set to " + reportRate + " . This error log will not send to server.";
            LogManager.getInstance().debug(message);
        }


        boolean related = false;
        final StackTraceElement[] stackTrace = ex.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            final String className = element.getClassName();
            if (className.startsWith("com.seldanix.sdk.") ||
                    className.startsWith("com.evernote.android.job.")) {
                related = true;
                break;
            }
        }
        if (related) {
            if (report) reportCrash(ex, true);
            LogManager.getInstance().debug("exception is related to seldanix, sending it with seldanix tag");
        } else {
            if (report) reportCrash(ex, false);
            LogManager.getInstance().debug("exception is NOT related to seldanix.");
        }
        // the previous handler may end the process, so the report is sent first
        SentryClient.awaitSent();
        defaultHandler.uncaughtException(thread, ex);
    }

    /**
     * Builds the entry from the throwable. The tag starts from the throwable's simple class name.
     * The message comes from getMessage, or from the full class name when getMessage is null, and
     * both are extended with details of a chosen frame.
     */
    public void reportCrash(Throwable throwable, boolean related) {
        Log.d("SeldaNix", "Exception caught " + LogManager.getInstance().handlers.keySet().size());
        Log.wtf("SeldaNix", "Exception caught ", throwable);
        LogManager.init(context);
        String tag = throwable.getClass().getSimpleName();

        // first frame outside framework and logging classes, else the topmost frame
        StackTraceElement topElement = null;
        String throwableClass = null;
        final StackTraceElement[] stackTrace = throwable.getStackTrace();
        for (StackTraceElement element : stackTrace) {
            throwableClass = element.getClassName();
            if (throwableClass.startsWith("android.")
                    || throwableClass.startsWith("java.")
                    || throwableClass.startsWith("dalvik.")
                    || throwableClass.startsWith("com.android.")
                    || throwableClass.startsWith("com.seldanix.sdk.internal.log."))
                continue;
            topElement = element;
            break;
        }
        // Every frame was skipped, so this falls back to the first frame; an empty trace leaves it
        // null and the frame details are left out.
        if (topElement == null && stackTrace.length > 0) {
            topElement = stackTrace[0];
        }
        if (throwable.getStackTrace().length > 0) {
            tag = tag + String.format(
                    "", topElement
                            .getFileName(),
                    topElement
                            .getLineNumber()
            );
        }
        final String message = throwable.getMessage();
        String msg;
        if (message != null) {
            msg = throwable.getMessage();
            if (topElement != null) {
                msg = msg + "\n" + String.format("", topElement.getClassName(),
                        topElement.getMethodName(),
                        topElement.getLineNumber());
            }
        } else {
            msg = throwable.getClass().getName();
            if (topElement != null) {
                msg = msg + "\n" + String.format("", topElement.getClassName(),
                        topElement.getMethodName());
            }
        }
        LogEntry log = new LogEntry();
        log.timestamp = new Date().getTime();
        log.throwable = throwable;
        // Setting cachedLine makes getFormattedLine return this tag instead of building its own
        // line.
        log.cachedLine = tag;
        log.message = msg + "\n -- SeldaNix ExceptionCatcher -- ";
        log.related = related;
        LogManager.getInstance().dispatch(log);
    }

}
