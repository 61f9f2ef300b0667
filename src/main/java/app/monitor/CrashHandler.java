/*
 * Installs itself in the constructor as the process-wide default uncaught-exception handler and
 * keeps the previous one. On a crash it logs the stack trace, launches PatchDialogActivity in a
 * new task with the trace as the ErrorContent extra, then exits the app through AppHelper.
 */
package app.monitor;

import android.content.Context;
import android.content.Intent;

import app.util.AppHelper;
import app.util.MiscUtil;

import b.b.k.q;

import com.jaltatix.car.PatchDialogActivity;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public Context context;
    public Thread.UncaughtExceptionHandler defaultHandler;
    public boolean handlingException = false;

    public CrashHandler(Context context) {

        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();// 获取系统默认的UncaughtException处理器

        Thread.setDefaultUncaughtExceptionHandler(this);// 设置该CrashHandler为程序的默认处理器
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        // handlingException stops a second crash raised during handling from re-entering. It is
        // never reset.
        if (handlingException) {
            return;
        }
        handlingException = true;

        boolean handled = false;
        if (ex != null) {
            String stackTrace = MiscUtil.getStackTraceString(ex);
            q.u("handleException", stackTrace);

            Intent intent = new Intent(context, PatchDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ErrorContent", stackTrace);
            context.startActivity(intent);
            handled = true;

            AppHelper.exitApp();// 退出程序
        }
        // handled is true whenever ex is non-null, so the saved handler is only given a null
        // throwable.
        if (!handled && defaultHandler != null) {
            // 如果没有被handle并且用户没有自己处理, 交给系统处理
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
