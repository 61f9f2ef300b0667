package app.update;

import app.task.ResultCallback;

/**
 * 具体到String类型的ResultCallback
 */
public class StringResultCallback implements ResultCallback<String> {
}
