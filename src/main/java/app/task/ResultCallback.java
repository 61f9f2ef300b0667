/*
 * Receives an async task's result: the data, or an error message.
 */
package app.task;

public interface ResultCallback<T> {
    void onSuccess(T data);
    void onFailure(String error);
}
