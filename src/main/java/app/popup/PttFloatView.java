/*
 * A draggable push-to-talk button meant to sit in its own window managed by WindowManager.
 * Pressing it starts talking through MainView, dragging moves the window under the finger, and
 * lifting or a cancelled gesture stops talking. The layoutParams passed in are the ones the window
 * was added with. This view changes their x and y and pushes them back with updateViewLayout.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.util.AppHelper;

import com.jaltatix.car.MainView;
import com.jaltatix.pttcar.R;

public class PttFloatView extends LinearLayout {

    /**
     * Touch point inside the view at press time, kept so the view does not jump to put its corner
     * under the finger.
     */
    public float offsetX;
    public float offsetY;
    public float rawX;
    public float rawY;
    public WindowManager.LayoutParams layoutParams;

    public PttFloatView(MainView mainView, WindowManager.LayoutParams layoutParams) {
        super(mainView);
        this.layoutParams = layoutParams;
        LayoutInflater.from(mainView).inflate(R.layout.ptt_speak, this);
        LinearLayout linear_pttSpeak = findViewById(R.id.LinearLayout_pttSpeak);
        // In Android, passing null still marks the view long-clickable. Its own touch handling
        // therefore accepts ACTION_DOWN, so the MOVE and UP events that follow keep reaching the
        // listener below even though it returns false.
        linear_pttSpeak.setOnLongClickListener(null);
        linear_pttSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mainView.OnStartPtt();
                        offsetX = event.getX();
                        offsetY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        PttFloatView.this.rawX = event.getRawX();
                        rawY = event.getRawY();
                        // status bar height is looked up once and cached
                        if (AppHelper.statusBarHeight == 0) {
                            int resourceId = mainView.getResources().getIdentifier("status_bar_height", "dimen", "android");
                            // A lookup that finds no resource leaves the height at zero, so it is
                            // tried again on the next move.
                            if (resourceId > 0) {
                                AppHelper.statusBarHeight = mainView.getResources().getDimensionPixelSize(resourceId);
                            }
                        }
                        // Removes the status bar height from the screen y before placing the
                        // window. Example: rawY 500, status bar 48 and offsetY 20 give y = 500 -
                        // 48 - 20 = 432.
                        rawY -= AppHelper.statusBarHeight;
                        PttFloatView.this.layoutParams.x = (int) (rawX - offsetX);
                        PttFloatView.this.layoutParams.y = (int) (rawY - offsetY);
                        ((WindowManager) mainView.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(PttFloatView.this, PttFloatView.this.layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mainView.OnEndPtt();
                        break;
                }
                // Returning false leaves each event to the view's own handling as well.
                return false;
            }
        });
    }

}
