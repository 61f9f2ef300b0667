/*
 * Shows a list of waiting order notes in a full-screen popup. Each row is either a text order with
 * start, end and time, or a voice note with time and an optional phone. Tapping a row highlights
 * it and plays it through the service, and selectedId keeps the highlight correct as rows are
 * recycled. The notes list is shared with the adapter, so changes to it appear only after
 * notifyDataSetChanged. Closing the popup drops invalid notes, sets play mode 3 on the service and
 * asks MainView to show its front note.
 */
package app.popup;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatix.car.MainView;
import com.jaltatix.car.PocService;
import com.jaltatix.entity.Note;
import com.jaltatix.entity.VoiceBO;
import com.jaltatix.pttcar.R;

import java.util.ArrayList;

public class WaitOrderPopup {
    public MainView mainView;
    public PocService service;
    public View popupView;
    public ListView listView;
    public PopupWindow popupWindow;
    public BaseAdapter adapter;
    /**
     * Id of the highlighted note; 0 means none, and playVoice treats ids of 0 or less as no note.
     */
    public long selectedId = 0;
    /**
     * The row view last painted yellow, kept so the next tap can paint it white again.
     */
    public View selectedView = null;
    public ArrayList<Note> notes = new ArrayList<>();

    public class DismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            removeInvalidNotes();
            service.SetPlayNoteMode(3);
            mainView.ShowFrontNote();
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag is the note id that getView set, so a tap reads the id from the row rather
            // than from the position.
            long noteId = (long) view.getTag();
            Note note = findNote(noteId);
            // A tap on a missing or invalid note changes neither the highlight nor playback.
            if (note == null || note.status == Note.Status_Invalid)
                return;
            if (selectedView != null)
                selectedView.setBackgroundResource(R.color.white);
            view.setBackgroundResource(R.color.yellow);
            selectedView = view;
            selectedId = noteId;
            // Text notes play by id. Every other type goes through playVoice, which prefers a
            // stored VoiceBO.
            if (note.type == Note.Type_Text)
                service.PlayNote(note.id);
            else
                playVoice(view);
        }
    }

    public class WaitOrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notes.size();
        }

        @Override
        public Object getItem(int position) {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the note id travels in the row tag instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Fonts are set only when a row is inflated. A recycled row keeps them, so only the
            // data below is rebound each time.
            if (convertView == null) {
                Typeface typeface = mainView.GetTypeFace();
                convertView = mainView.getLayoutInflater().inflate(R.layout.item_wait_order, null);
                LinearLayout texts = convertView.findViewById(R.id.LinearLayout_order_text);
                LinearLayout voice = convertView.findViewById(R.id.LinearLayout_order_voice);

                TextView voiceFont = voice.findViewById(R.id.TextView_voice_font);
                TextView voiceTimeFont = voice.findViewById(R.id.TextView_time_font);
                TextView voiceTelFont = voice.findViewById(R.id.TextView_tel_font);

                voiceFont.setTypeface(typeface);
                voiceTimeFont.setTypeface(typeface);
                voiceTelFont.setTypeface(typeface);

                TextView startFont = texts.findViewById(R.id.TextView_start_font);
                TextView endFont = texts.findViewById(R.id.TextView_end_font);
                TextView timeFont2 = texts.findViewById(R.id.TextView_time_font2);

                startFont.setTypeface(typeface);
                endFont.setTypeface(typeface);
                timeFont2.setTypeface(typeface);
            }

            Note note = notes.get(position);
            LinearLayout texts = convertView.findViewById(R.id.LinearLayout_order_text);
            LinearLayout voice = convertView.findViewById(R.id.LinearLayout_order_voice);
            TextView requestButton = convertView.findViewById(R.id.TextView_wait_request);

            // Text rows always get state 2. Voice rows get state 2 once the service reports them
            // played, and state 1 otherwise.
            if (note.type == Note.Type_Text) {
                texts.setVisibility(View.VISIBLE);
                voice.setVisibility(View.GONE);
                setRequestState(requestButton, 2);
                TextView start = texts.findViewById(R.id.TextView_start);
                TextView end = texts.findViewById(R.id.TextView_end);
                TextView time2 = texts.findViewById(R.id.TextView_time2);

                start.setText(note.src);
                end.setText(note.des);
                // Each T becomes a space, so a date and a time joined by T read as two parts.
                time2.setText(note.time.replace("T", " "));
                convertView.setTag(note.id);
            } else {
                texts.setVisibility(View.GONE);
                voice.setVisibility(View.VISIBLE);
                TextView time = voice.findViewById(R.id.TextView_time);
                time.setText(note.time.replace("T", " "));
                convertView.setTag(note.id);
                LinearLayout tel = voice.findViewById(R.id.LinearLayout_voice_tel);
                // A null phone hides its line, so a recycled row shows no stale number.
                if (note.tel != null) {
                    tel.setVisibility(View.VISIBLE);
                    TextView telNo = voice.findViewById(R.id.TextView_voice_tel);
                    telNo.setText(note.tel);
                } else
                    tel.setVisibility(View.GONE);
                if (service.noteHasPlay(note.id))
                    setRequestState(requestButton, 2);
                else
                    setRequestState(requestButton, 1);
            }
            requestButton.setTag(note.id);
            // The invalid state overrides the states set above with a gray row and state 3.
            // Otherwise the row is yellow only when its id equals selectedId, which restores the
            // highlight on recycled views.
            if (note.status == Note.Status_Invalid) {
                convertView.setBackgroundResource(R.color.gray);
                setRequestState(requestButton, 3);
            } else {
                convertView.setBackgroundResource(selectedId == note.id ? R.color.yellow : R.color.white);
            }
            return convertView;
        }

        /**
         * State 1 disables the button with the not-played text, state 2 enables it with the
         * request text, and state 3 disables it with the invalid text. Any other number leaves the
         * button as it was.
         */
        public final void setRequestState(TextView button, int state) {
            switch (state) {
                case 1:
                    button.setEnabled(false);
                    button.setBackgroundResource(R.color.wait_no_play);
                    button.setText(mainView.getString(R.string.not_play));
                    break;
                case 2:
                    button.setEnabled(true);
                    button.setBackgroundResource(R.color.wait_can_req);
                    button.setText(mainView.getString(R.string.note_req));
                    break;
                case 3:
                    button.setEnabled(false);
                    button.setBackgroundResource(R.color.wait_invalid);
                    button.setText(mainView.getString(R.string.invalid));
                    break;
            }
        }
    }

    public WaitOrderPopup(MainView mainView) {
        this.mainView = mainView;
        LayoutInflater inflater = mainView.getLayoutInflater();
        popupView = inflater.inflate(R.layout.popup_wait, null);
        listView = popupView.findViewById(R.id.ListView_waitOrderList);
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        adapter = new WaitOrderAdapter();
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setAdapter(adapter);
        // The dismiss hook runs however the window closes, including through a tap outside it.
        popupWindow.setOnDismissListener(new DismissListener());
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    // status 6 marks a note as invalid
    public void removeInvalidNotes() {
        // Walks from the end, so removing index i never shifts an entry still to be checked. The
        // adapter is told only when something was removed.
        boolean refesh = false;
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note note = notes.get(i);
            if (note.status == Note.Status_Invalid) {
                notes.remove(i);
                refesh = true;
            }
        }
        if (refesh)
            adapter.notifyDataSetChanged();
    }

    /**
     * Linear search. With duplicate ids the first match wins, and null means no such note.
     */
    public Note findNote(long id) {
        for (Note note : notes) {
            if (note.id == id)
                return note;
        }
        return null;
    }

    /**
     * Counts notes whose status is not invalid; an empty list gives 0.
     */
    public int countActive() {
        int count = 0;
        for (int i = 0, size = notes.size(); i < size; i++) {
            Note note = notes.get(i);
            if (note.status != Note.Status_Invalid)
                count++;
        }
        return count;
    }

    public void playVoice(View view) {
        // The tag is the boxed id from getView; a view without a tag gives null and is ignored.
        Long id = (Long) view.getTag();
        if (id == null || id <= 0) {
            return;
        }
        VoiceBO voiceBO = mainView.GetNoteVoiceBO(id);
        // A VoiceBO from MainView is preferred; without one, the service plays the note by id.
        if (voiceBO != null) {
            service.PlayNote(voiceBO);
        } else {
            service.PlayNote(id.longValue());
        }
    }
}
