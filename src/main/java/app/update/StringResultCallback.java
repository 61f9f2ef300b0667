/*
 * String-typed ResultCallback whose onSuccess and onFailure do nothing unless overridden.
 */
package app.update;

import app.task.ResultCallback;

/**
 * 具体到String类型的ResultCallback
 */
public class StringResultCallback implements ResultCallback<String> {
    @Override
    public void onSuccess(String data) {
    }

    @Override
    public void onFailure(String error) {
    }
}
