// The start (test scope): boots the app under Robolectric, its host here, and runs a session read from standard
// input (see StartSession for the format). What the app does is printed on standard output; the app's own logs
// and Robolectric's go to standard error.
package standin.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public final class AppStart {
    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = new JUnitCore().run(StartSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Robolectric and the app leave threads running: end the JVM here.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
