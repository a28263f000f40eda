/*
 * Empty response type; its static initializer creates one unused instance when the class loads.
 */
package app.holder;

import com.ixsalia.db.cursor.UseCase;

public final class Registry implements UseCase.Response {
    static {
        new Registry();
    }
}
