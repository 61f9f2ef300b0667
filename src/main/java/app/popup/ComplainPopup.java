/*
 * Builds a full-screen complaint popup for an order. It inflates the layout, keeps references to
 * the phone label, the text box and the submit label, and wraps them in a focusable PopupWindow.
 * Tapping the submit label opens a confirmation dialog from MainView that quotes tel. Confirming
 * hands this instance to ComplainSubmitListener, which reads the typed text and the public fields.
 * orderId and tel are not assigned here, so a caller fills them in before the submit label is
 * used.
 */
package app.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.task.ServiceContext;

import com.jaltatix.car.MainView;
import com.jaltatix.car.PocService;
import com.jaltatix.pttcar.R;

//投诉弹框
public class ComplainPopup {

    public MainView mainView;
    public PocService pocService;
    public View popupView;
    public TextView userTelView;
    public EditText complainEdit;
    public TextView complainButton;
    public PopupWindow popupWindow;
    /**
     * Taken from MainView at the end of the constructor and passed to the complaint task when the
     * user confirms.
     */
    public ServiceContext appAction;
    public String orderId;
    public String tel;
    public String content;

    public ComplainPopup(MainView mainView) {
        this.mainView = mainView;
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        LayoutInflater inflater = mainView.getLayoutInflater();
        this.popupView = inflater.inflate(R.layout.popup_complain, null);
        this.userTelView = this.popupView.findViewById(R.id.TextView_UserTel);
        this.complainEdit = this.popupView.findViewById(R.id.EditText_Complain);
        this.complainButton = this.popupView.findViewById(R.id.TextView_ClickComplain);
        this.complainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainView view = ComplainPopup.this.mainView;
                // The listener gets this popup rather than copies of its fields, so it reads the
                // typed text as it is when the dialog button is pressed, not when the dialog
                // opened.
                view.ShowAlertDialog(view.getString(R.string.complain), view.getString(R.string.complain_tip) + "(" + tel + ")?", R.mipmap.question, new ComplainSubmitListener(ComplainPopup.this), null);
            }
        });
        // Focusable so the window takes key input for the edit box.
        this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable together with outside-touchable lets a tap outside the content
        // close the window.
        this.popupWindow.setBackgroundDrawable(dw);
        this.popupWindow.setOutsideTouchable(true);
        appAction = mainView.GetAppAction();
    }

}
