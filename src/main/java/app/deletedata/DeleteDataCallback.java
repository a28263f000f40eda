/*
 * Callbacks reporting the start, success or error message of a delete request.
 */
package app.deletedata;

public interface DeleteDataCallback {
    void onSuccess();

    void error(String error);

    void onStart();
}
