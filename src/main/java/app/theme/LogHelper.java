/*
 * Forwards a tag and a message to Logger2.log, casting the message to Object.
 */
package app.theme;

import com.ixsalia.util.log.Logger2;

public class LogHelper {
    public static void log(String tagName, String message) {
        Logger2.log(tagName, (Object) message);
    }
}
