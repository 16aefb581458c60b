// Stand-in for the crash-reporting service (Crashlytics-style reporting of handled exceptions),
// which no registry serves here: each report goes to the log with its stack trace.
package reporting;

import android.util.Log;

public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable error) {
        Log.e("ErrorReporter", "handled exception reported", error);
    }
}
