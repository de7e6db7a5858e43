/*
 * Holds the process-wide logging singleton. init(Context) creates it, sets up crash reporting,
 * then loads listeners from a raw JSON resource and gives each listener its own level. log() drops
 * entries whose level ordinal is below minLevel, builds a LogEntry and passes it to dispatch().
 * dispatch() then hands the entry to each listener whose level ordinal is at most the entry's. The
 * warn/error/fatal overloads that take a LogEntry overwrite its level and go straight to dispatch,
 * skipping the minLevel filter. Nothing is logged until enabled is set, and only initHandlers sets
 * it.
 */
package app.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.storage.KeyValueStore;

public class LogManager {
    /**
     * Created lazily. If only getInstance() has run, this instance stays disabled until init
     * receives a non-null Context.
     */
    public static LogManager instance;
    public boolean enabled;
    public boolean initialized = false;
    /**
     * Maps each listener to the lowest level it accepts. Because this is a HashMap, the order in
     * which listeners are called is not defined.
     */
    public Map<LogListener, LogLevel> handlers = new HashMap<>();
    /**
     * Starts at ERROR and only moves to smaller ordinals as listeners register. It therefore
     * tracks the smallest level any listener accepts, and lets log() reject entries that no
     * listener would take.
     */
    public LogLevel minLevel = LogLevel.ERROR;

    /**
     * Sets enabled first, so logging turns on even if the resource is missing or malformed. Each
     * JSON entry names a class, which is built by reflection through its public (Context)
     * constructor and then registered. The first exception stops the loop, and listeners already
     * registered before it remain.
     */
    public final synchronized void initHandlers(Context ctx) {
        enabled = true;
        Exception exception = null;
        StringBuilder fileContent = new StringBuilder();
        String errorMessage = "IOException in readAndInitHandlers() ";
        try {
            // getIdentifier returns 0 when the resource is absent, and openRawResource(0) then
            // throws Resources.NotFoundException, which lands in the catch below.
            int resId = ctx.getResources().getIdentifier("log_handlers", "raw", ctx.getPackageName());
            InputStream is = ctx.getResources().openRawResource(resId);
            // The reader's buffer holds only 8 characters, so the resource is read in small
            // chunks.
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

            String line;
            while ((line = bufferReader.readLine()) != null) {
                fileContent.append(line).append('\n');
            }
            bufferReader.close();

            String stringJson = fileContent.toString();
            // An empty resource registers no listeners, but logging stays enabled.
            if (!stringJson.isEmpty()) {
                JSONObject jsonObject = new JSONObject(stringJson);

                JSONArray logHandlers = jsonObject.getJSONArray("logHandlers");
                if (logHandlers != null && logHandlers.length() > 0) {
                    for (int i = 0; i < logHandlers.length(); i++) {
                        JSONObject item = logHandlers.getJSONObject(i);
                        String logHandlerClass = item.getString("logHandlerClass");
                        String logLevelName = item.getString("logLevel");

                        Class<?> cls = Class.forName(logHandlerClass);
                        Constructor<?> ctor = cls.getConstructor(Context.class);
                        Object object = ctor.newInstance(ctx);
                        // A class that is not a LogListener is reported and skipped, and the loop
                        // goes on to the next entry.
                        if (object instanceof LogListener) {
                            setHandlerLevelByName((LogListener) object, logLevelName);
                        } else {
                            Log.e("SeldaNix", logHandlerClass + ", used in log_handlers.json as a handler, is not a subClass of LogHandler");
                        }
                    }
                }
            }
        } catch (FileNotFoundException | Resources.NotFoundException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (UnsupportedEncodingException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (JSONException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (ClassNotFoundException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (InstantiationException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (IllegalAccessException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (ClassCastException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (NoSuchMethodException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (InvocationTargetException e) {
            exception = e;
            errorMessage = "Exception in readAndInitHandlers() ";
        } catch (IOException e) {
            exception = e;
            errorMessage = "IOException in readAndInitHandlers() ";
        }
        // Each caught exception is reported once. The message differs only for a plain
        // IOException.
        if (exception != null) {
            Log.e("SeldaNix", errorMessage, exception);
        }
    }

    /**
     * Chains the existing default uncaught-exception handler behind CrashHandler before installing
     * it. It then looks for a DSN in this order: user preference, cached manifest value, manifest
     * metadata. The client is created only for a DSN that starts with http, while CrashHandler is
     * installed in every case.
     */
    public final void initCrashReporting(Context ctx) {
        try {
            CrashHandler.getInstance(ctx).setNextHandler(Thread.getDefaultUncaughtExceptionHandler());
            // first, try getting user's sentry setting if available. Then, try default sentry setting defined in manifest file
            String dsn = KeyValueStore.getInstance(ctx).preferences.getString("user_sentry_report_dsn", null);
            if (dsn == null || dsn.isEmpty()) {
                dsn = KeyValueStore.getInstance(ctx).preferences.getString("user_sentry_report_manifest_dsn", null);
                if (dsn == null || dsn.isEmpty()) {
                    dsn = loadDsnFromManifest(ctx);
                }
            }
            // For example, a cached empty string or a decoded value without an http prefix creates
            // no client.
            if (dsn != null && !dsn.startsWith("http")) {
                dsn = null;
            }

            if (dsn != null) {
                SentryClient.initClient(ctx, dsn);
            }
            CrashHandler.install(ctx);
        } catch (Exception e) {
            Log.e("SeldaNix", "Error occurred while initializing SeldaNix", e);
        }
    }

    /**
     * Overwrites whatever level the entry carried, then dispatches without the minLevel check.
     */
    public void warn(LogEntry entry) {
        entry.level = LogLevel.WARN;
        dispatch(entry);
    }

    public void error(LogEntry entry) {
        entry.level = LogLevel.ERROR;
        dispatch(entry);
    }

    /**
     * Reads Base64-encoded application metadata and decodes it. The result is cached under the
     * preference key that initCrashReporting checks second, so later starts do not need the
     * manifest.
     */
    public final String loadDsnFromManifest(Context ctx) {
        String encoded = null, dsn = null;
        try {
            PackageManager pm = ctx.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // If the manifest has no meta-data bundle, the resulting NullPointerException is
            // caught and null is returned.
            encoded = ai.metaData.getString("com.seldanix.sdk.cr");
        } catch (Exception e) {
            Log.e("SeldaNix", "Initializing Crash-Reporter failed.", e);
        }

        if (encoded != null && !encoded.isEmpty()) {
            byte[] bytes = new byte[0];
            try {
                bytes = Base64.decode(encoded.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (Exception ignored) {
            }
            // If decoding failed, bytes is still empty, so an empty string is cached and returned.
            // initCrashReporting then rejects it. The platform default charset is used.
            dsn = new String(bytes);
            KeyValueStore.getInstance(ctx).preferences.edit().putString("user_sentry_report_manifest_dsn", dsn).apply();
        }
        return dsn;
    }

    public final void log(LogLevel level, LogExtras extras, String message, Object... args) {
        if (!enabled) {
            return;
        }

        // A null level is not filtered here and is passed on to dispatch.
        if (level != null && level.ordinal() < this.minLevel.ordinal()) {
            return;
        }

        LogEntry logEntry = new LogEntry();
        logEntry.level = level;
        logEntry.message = message;
        logEntry.args = args;
        logEntry.extras = extras;
        logEntry.timestamp = new Date().getTime();

        // If several arguments are Throwables, the last one becomes the entry's throwable.
        for (Object arg : args) {
            if (arg instanceof Throwable) {
                logEntry.throwable = (Throwable) arg;
            }
        }
        dispatch(logEntry);
    }

    public void fatal(LogEntry entry) {
        entry.level = LogLevel.FATAL;
        dispatch(entry);
    }

    /**
     * init(null) only creates the instance, so the result is disabled until init runs with a
     * Context.
     */
    public static LogManager getInstance() {
        if (instance == null) {
            LogManager.init(null);
        }

        return instance;
    }

    /**
     * Synchronized so that concurrent first calls create just one instance. A later call with a
     * Context after a successful setup does nothing.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new LogManager();
        }
        if (!instance.initialized && context != null) {
            instance.initCrashReporting(context);
            instance.initHandlers(context);
            // Set even when setup failed, because both init steps catch their own exceptions, so a
            // failed setup is not retried.
            instance.initialized = true;
        }
    }

    public static void warn2(LogEntry entry) {
        LogManager.getInstance().warn(entry);
    }

    public static void warn2(String message, Object... args) {
        LogManager.getInstance().warn(message, args);
    }

    /**
     * A null level is treated as ERROR. Registering the same listener again replaces its level,
     * but minLevel never returns to a larger ordinal.
     */
    public synchronized void setHandlerLevel(LogListener handler, LogLevel level) {
        if (level == null) {
            level = LogLevel.ERROR;
        }
        if (level.ordinal() < this.minLevel.ordinal()) {
            this.minLevel = level;
        }
        this.handlers.put(handler, level);
    }

    public synchronized void setHandlerLevelByName(LogListener handler, String logLevelString) {
        // Matching ignores case and surrounding spaces, so " Error " maps to ERROR. Any
        // unrecognised name, including "warn", falls to DEBUG.
        logLevelString = logLevelString.toLowerCase().trim();
        LogLevel logLevel;
        switch (logLevelString) {
            case "debug":
                logLevel = LogLevel.DEBUG;
                break;
            case "warning":
                logLevel = LogLevel.WARN;
                break;
            case "error":
                logLevel = LogLevel.ERROR;
                break;
            case "fatal":
                logLevel = LogLevel.FATAL;
                break;
            case "info":
                logLevel = LogLevel.INFO;
                break;
            default:
                logLevel = LogLevel.DEBUG;

        }
        setHandlerLevel(handler, logLevel);
    }

    /**
     * Passes no varargs, so the entry gets an empty args array and no throwable.
     */
    public void debug(String message, LogExtras extras) {
        log(LogLevel.DEBUG, extras, message);
    }

    public void debug(String message, Object... args) {
        this.log(LogLevel.DEBUG, null, message, args);
    }

    public void error(String message, LogExtras extras) {
        log(LogLevel.ERROR, extras, message);
    }

    public void error(String message, Object... args) {
        this.log(LogLevel.ERROR, null, message, args);
    }

    public void info(String message, LogExtras extras) {
        log(LogLevel.INFO, extras, message);
    }

    public void info(String message, Object... args) {
        this.log(LogLevel.INFO, null, message, args);
    }

    /**
     * Synchronized with setHandlerLevel, so another thread cannot register a listener while this
     * loop iterates over the map. For example, a listener registered at ERROR receives ERROR
     * entries and entries of any level with a larger ordinal.
     */
    public final synchronized void dispatch(LogEntry logEntry) {
        if (!enabled) {
            return;
        }
        Iterator<LogListener> iter = handlers.keySet().iterator();
        while (iter.hasNext()) {
            LogListener handler = iter.next();

            LogLevel level = handlers.get(handler);
            if (level != null && level.ordinal() <= logEntry.getLevel().ordinal()) {
                handler.onLog(logEntry);
            }
        }
    }

    public void warn(String s, LogExtras extras) {
        log(LogLevel.WARN, extras, s);
    }

    public void warn(String message, Object... args) {
        this.log(LogLevel.WARN, null, message, args);
    }
}
