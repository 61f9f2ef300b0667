package com.jaltatix.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.db.LocalDatabase;
import app.location.GpsLocationListener;
import app.location.NetworkLocationListener;
import app.monitor.CrashHandler;
import app.popup.ComplainPopup;
import app.popup.LoadingDialog;
import app.popup.ProtocolPopup;
import app.popup.PttFloatView;
import app.popup.VersionDialog;
import app.popup.WaitOrderPopup;
import app.task.ServiceContext;
import app.update.ApkDownloader;
import app.update.CancelClickListener;
import app.update.StringResultCallback;
import app.util.AppHelper;

import com.jaltatix.entity.Group;
import com.jaltatix.entity.Note;
import com.jaltatix.entity.User;
import com.jaltatix.entity.VoiceBO;
import com.jaltatix.pttcar.R;

/**
 * The main screen: status, info line, login panel, groups and users, the note in turn and the
 * buttons for the popups. It binds PocService and shows what the service reports through handler().
 */
public class MainView extends Activity {

    public PocService pocService;
    public TextView statusText;
    public TextView infoText;
    public TextView noteText;
    public LinearLayout loginLayout;
    public EditText accountEdit;
    public EditText passwordEdit;
    public CheckBox receiveOrderCheck;
    public Button waitButton;
    public ArrayAdapter<String> groupAdapter;
    public ArrayAdapter<String> userAdapter;
    public CrashHandler crashHandler;
    public NoteTurner noteTurner;
    public WaitOrderPopup waitOrderPopup;
    public ComplainPopup complainPopup;
    public ProtocolPopup protocolPopup;
    public LoadingDialog loadingDialog;
    public VersionDialog versionDialog;
    public ApkDownloader apkDownloader;
    public PttFloatView pttFloatView;
    public GpsLocationListener gpsLocationListener;
    public NetworkLocationListener networkLocationListener;
    public Typeface typeface;

    public ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pocService = ((PocService.PocBinder) service).getService();
            pocService.setMainView(MainView.this);
            waitOrderPopup.service = pocService;
            complainPopup.pocService = pocService;
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            long interval = pocService.GetLocationInterval();
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, gpsLocationListener);
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, 0, networkLocationListener);
            setEditTextValue();
            ShowStatus();
            if (AppHelper.getSetting(MainView.this, "Account", null) == null) {
                pocService.reloadAccountPwd(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    // Everything the service reports arrives here on the main looper, by PocService's message id.
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Note note = msg.obj instanceof Note ? (Note) msg.obj : null;
            Note waitNote = note == null ? null : waitOrderPopup.findNote(note.id);
            switch (msg.what) {
                case PocService.ShowUserListView:
                    loadingDialog.dialog.dismiss();
                    loginLayout.setVisibility(View.GONE);
                    RefreshLists();
                    break;
                case PocService.ShowLogoutView:
                    ShowStatus();
                    break;
                case PocService.ShowLoginView:
                    ConstructLoginView(msg.arg1);
                    SetInfo((String) msg.obj);
                    break;
                case PocService.ShowLoginingView:
                    ConstructLoginingView();
                    break;
                case PocService.UpdateUserList:
                case PocService.UpdateGroup:
                case PocService.UpdateMonitor:
                    RefreshLists();
                    break;
                case PocService.SetInfo:
                    SetInfo((String) msg.obj);
                    break;
                case PocService.UpdateName:
                    setTitle((String) msg.obj);
                    break;
                case PocService.IncomeNote:
                    note.status = pocService.getNoteStatus(note.id, note.time);
                    waitOrderPopup.notes.add(note);
                    RefreshWaitList();
                    break;
                case PocService.NotifyPendingNote:
                    note = waitNote == null ? note : waitNote;
                    noteTurner.AddNote(note);
                    StartNoteTimer(note);
                    break;
                case PocService.HandleReportNote:
                    if (waitNote != null) {
                        waitNote.status = note.code;
                    }
                    if (note.code == Note.Status_Received) {
                        pocService.addReceivedNoteId(note.id);
                        pocService.setReceivedNoteId(note.id);
                    } else if (note.code == Note.Status_Finished) {
                        pocService.addFinishedNoteId(note.id);
                    }
                    RefreshWaitList();
                    break;
                case PocService.HandleNoteDetail:
                    if (waitNote != null) {
                        waitNote.tel = note.tel;
                        RefreshWaitList();
                    }
                    break;
                case PocService.NotifyPlayStatus:
                    pocService.SetPlayStatus(note.code);
                    break;
                case PocService.HandleCalFee:
                    SetInfo(getString(R.string.fee_info, note.fee));
                    break;
                case PocService.HandleNoteVoiceLength:
                    ContentValues values = new ContentValues();
                    values.put("id", note.id);
                    values.put("data", pocService.GetNoteData(pocService.getNotePosition(note.id)));
                    values.put("datalength", note.dataLength);
                    GetNoteDB().database.replace("tab_note", null, values);
                    break;
                case PocService.HandlePassengerPosition:
                    SetInfo(getString(R.string.passenger_position, note.lat, note.lng));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        crashHandler = new CrashHandler(this);
        statusText = findViewById(R.id.TextView_Status);
        infoText = findViewById(R.id.TextView_Info);
        noteText = findViewById(R.id.TextView_Note);
        loginLayout = findViewById(R.id.LinearLayout_Login);
        accountEdit = findViewById(R.id.EditText_Account);
        passwordEdit = findViewById(R.id.EditText_Password);
        receiveOrderCheck = findViewById(R.id.CheckBox_ReceiveOrder);
        waitButton = findViewById(R.id.Button_Wait);
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        userAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView groupList = findViewById(R.id.ListView_Groups);
        groupList.setAdapter(groupAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pocService.EnterGroup(PocService.groupItemlList.get(position).groupId);
            }
        });
        ((ListView) findViewById(R.id.ListView_Users)).setAdapter(userAdapter);

        noteTurner = new NoteTurner(this);
        waitOrderPopup = new WaitOrderPopup(this);
        complainPopup = new ComplainPopup(this);
        protocolPopup = new ProtocolPopup(this);
        loadingDialog = new LoadingDialog(this);
        versionDialog = new VersionDialog(this);
        versionDialog.listener = new VersionDialog.UpdateListener() {
            @Override
            public void OnUpdate() {
                apkDownloader.version.name = "pttcar_" + versionDialog.versionEdit.getText().toString() + ".apk";
                apkDownloader.version.url = "http://www.vendor.example/DownloadServer/download/apk/" + apkDownloader.version.name;
                apkDownloader.progressBar = new ProgressBar(MainView.this, null, android.R.attr.progressBarStyleHorizontal);
                apkDownloader.progressDialog = new AlertDialog.Builder(MainView.this)
                        .setTitle(R.string.download_title)
                        .setView(apkDownloader.progressBar)
                        .setNegativeButton(R.string.cancel, new CancelClickListener(apkDownloader))
                        .show();
                apkDownloader.downloadThread = apkDownloader.new DownloadThread(new StringResultCallback());
                apkDownloader.downloadThread.start();
            }
        };
        apkDownloader = new ApkDownloader(this);
        gpsLocationListener = new GpsLocationListener(this);
        networkLocationListener = new NetworkLocationListener(this);
        RefreshWaitList();

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                AppHelper.getOverlayWindowType(this), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        pttFloatView = new PttFloatView(this, params);
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(pttFloatView, params);

        AppHelper.requestRecordPermission(this);
        AppHelper.requestLocationPermission(this);
        AppHelper.promptEnableGps(this);
        Intent intent = new Intent(this, PocService.class);
        startService(intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(gpsLocationListener);
        manager.removeUpdates(networkLocationListener);
        if (pocService != null) {
            pocService.setMainView(null);
            pocService.mainViewHandler = null;
        }
        unbindService(connection);
        noteTurner.StopNoteTimer();
        loadingDialog.dialog.dismiss();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(pttFloatView);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler.defaultHandler);
        super.onDestroy();
    }

    public Handler handler() {
        return mainHandler;
    }

    public void OnLoginClick(View view) {
        AppHelper.putSetting(this, "Account", accountEdit.getText().toString());
        AppHelper.putSetting(this, "Password", passwordEdit.getText().toString());
        pocService.OnLogin();
    }

    public void OnReloadClick(View view) {
        pocService.reloadAccountPwd(false);
    }

    public void OnReceiveOrderClick(View view) {
        pocService.setReceiveOrder(receiveOrderCheck.isChecked());
    }

    public void OnWaitClick(View view) {
        RefreshWaitList();
        waitOrderPopup.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void OnComplainClick(View view) {
        Note note = (Note) noteText.getTag();
        if (note == null) {
            return;
        }
        complainPopup.orderId = String.valueOf(note.id);
        complainPopup.tel = note.tel;
        complainPopup.userTelView.setText(note.tel);
        complainPopup.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void OnProtocolClick(View view) {
        protocolPopup.showProtocol(getString(R.string.protocol), 1);
        protocolPopup.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void OnPrivacyClick(View view) {
        protocolPopup.showProtocol(getString(R.string.privacy), 2);
        protocolPopup.popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void OnUpdateClick(View view) {
        versionDialog.show();
    }

    // TextView_wait_request in item_wait_order: its tag is the note id
    public void OnRequestNote(View view) {
        pocService.RequestNote((Long) view.getTag());
    }

    public void ShowStatus() {
        int state = pocService.GetCurrentState();
        String status = pocService.getPocStrings()[state];
        if (state == PocService.OnLine && !pocService.isNotInGroup()) {
            status += " " + pocService.GetActiveGroupName();
        }
        statusText.setText(status);
    }

    public void RefreshLists() {
        pocService.updateGroupItemList();
        pocService.updateUserItemlList();
        groupAdapter.clear();
        for (Group group : PocService.groupItemlList) {
            groupAdapter.add(group.groupName);
        }
        userAdapter.clear();
        for (User user : PocService.userItemlList) {
            userAdapter.add(user.name);
        }
        ShowStatus();
    }

    public void RefreshWaitList() {
        waitOrderPopup.adapter.notifyDataSetChanged();
        waitButton.setText(getString(R.string.wait_count, waitOrderPopup.countActive()));
    }

    public void StartNoteTimer(Note note) {
        if (note.type == Note.Type_Text) {
            noteTurner.StartTextNoteTimer();
        } else {
            noteTurner.StartNoteTimer();
        }
    }

    public void SetInfo(String info) {
        infoText.setText(info);
    }

    public void SetTalker(long id, String name, boolean interrupted) {
        SetInfo(id == 0 ? "" : getString(R.string.talking, name));
    }

    public void ConstructLoginingView() {
        loadingDialog.dialog.show();
    }

    public void ConstructLoginView(int reason) {
        loadingDialog.dialog.dismiss();
        loginLayout.setVisibility(View.VISIBLE);
        SetInfo(getString(R.string.login_reason, reason));
    }

    public void setEditTextValue() {
        accountEdit.setText(AppHelper.getSetting(this, "Account", ""));
        passwordEdit.setText(AppHelper.getSetting(this, "Password", ""));
    }

    public void OnStartPtt() {
        pocService.OnStartPtt();
    }

    public void OnEndPtt() {
        pocService.OnEndPtt();
    }

    public void onReceiveLocation(Location location) {
        pocService.SetGps((float) location.getLatitude(), (float) location.getLongitude());
    }

    // Positions come from the framework's LocationManager only: no other location client runs here.
    public void stopBaiduLocation() {
    }

    public void CancelNote(Note note, String des) {
        CancelOverlapNote(note.id);
        SetInfo(des);
    }

    public void CancelOverlapNote(long id) {
        Note note = waitOrderPopup.findNote(id);
        if (note != null) {
            note.status = Note.Status_Invalid;
        }
        noteTurner.RemoveNote(id);
        RefreshWaitList();
    }

    public void NotifyPlayVoice(long id, char code) {
        if (code == PocService.Note_PlayStatus_Finished) {
            pocService.addPlayFinishedNoteId(id);
            RefreshWaitList();
        }
    }

    public void ShowNextNote(Note note) {
        noteTurner.RemoveNote(note.id);
        ShowNote(note);
        pocService.setSelectedNoteId(note.id);
        pocService.PlayNote(note.id);
        if (noteTurner.GetCanPlayNextNote()) {
            StartNoteTimer(noteTurner.GetCurOrder());
        }
    }

    public void ShowFrontNote() {
        for (Note note : waitOrderPopup.notes) {
            if (note.status != Note.Status_Invalid) {
                ShowNote(note);
                return;
            }
        }
        ShowNote(null);
    }

    // TextView_Note keeps the shown note as its tag, for the complaint.
    public void ShowNote(Note note) {
        noteText.setTag(note);
        if (note == null) {
            noteText.setText("");
        } else if (note.type == Note.Type_Text) {
            noteText.setText(note.src + " → " + note.des);
        } else {
            noteText.setText(note.tel == null ? String.valueOf(note.id) : note.tel);
        }
    }

    public AlertDialog ShowAlertDialog(String title, String message, int icon,
            DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setIcon(icon);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton(getString(R.string.ok), positive);
        alert.setNegativeButton(getString(R.string.cancel), negative);
        AlertDialog dialog = alert.create();
        AppHelper.setupDialogWindow(dialog);
        dialog.show();
        AppHelper.styleDialogButtons(dialog);
        AppHelper.setMessageTextSize(dialog);
        return dialog;
    }

    public ServiceContext GetAppAction() {
        if (ServiceContext.instance == null) {
            ServiceContext.instance = new ServiceContext(getApplicationContext());
        }
        return ServiceContext.instance;
    }

    public LocalDatabase GetNoteDB() {
        if (LocalDatabase.instance == null) {
            LocalDatabase.instance = new LocalDatabase(getApplicationContext());
        }
        return LocalDatabase.instance;
    }

    public VoiceBO GetNoteVoiceBO(long id) {
        return GetNoteDB().findVoiceNote(id);
    }

    public Typeface GetTypeFace() {
        if (typeface == null) {
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        }
        return typeface;
    }

    public void exit() {
        stopService(new Intent(this, PocService.class));
        finish();
    }
}
