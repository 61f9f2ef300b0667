/*
 * Shows the user agreement or the privacy text as rendered Markdown in a full-screen PopupWindow.
 * The constructor assembles a renderer from the commonmark Parser builder and a list of entries of
 * type i. Each entry gets a turn at every builder before anything is built. The constructor then
 * starts two threads that download the two texts. Until a download ends, protocolText and
 * privacyText hold the loading string, and after a failure they hold the load-fail string.
 * showProtocol renders whichever text is current when it is called and does not refresh when a
 * download finishes later.
 */
package app.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltatix.car.MainView;
import com.jaltatix.pttcar.R;

import d.a.a.h;
import d.a.a.i;
import d.a.a.k;
import d.a.a.m;
import d.a.a.o;
import d.a.a.q;
import d.a.a.u.p;

import org.commonmark.parser.Parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ProtocolPopup {

    public MainView mainView;
    public TextView titleText;
    public TextView contentText;
    public View popupView;
    public PopupWindow popupWindow;

    /**
     * Written by the download threads and read on the UI thread by showProtocol.
     */
    public String protocolText;
    public String privacyText;

    /**
     * Built once in the constructor and reused for every showProtocol call.
     */
    public d.a.a.e_2 renderer;

    public ProtocolPopup(MainView mainView) {
        this.mainView = mainView;
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        LayoutInflater inflater = mainView.getLayoutInflater();
        this.popupView = inflater.inflate(R.layout.popup_protocol, null);
        this.titleText = this.popupView.findViewById(R.id.TextView_ProtocolTitle);
        this.contentText = this.popupView.findViewById(R.id.TextView_Protocol);
        this.popupWindow = new PopupWindow(this.popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        this.popupWindow.setBackgroundDrawable(dw);
        this.popupWindow.setOutsideTouchable(true);

        // set up the renderer for the downloaded .md texts
        List<i> plugins = new ArrayList<>(3);
        // Handed to the final renderer constructor at the end of setup.
        TextView.BufferType type = TextView.BufferType.SPANNABLE;
        plugins.add(new p());
        plugins.add(new p());
        // With two entries added just above, the else branch is the one taken here.
        if (plugins.isEmpty()) {
            throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
        } else {
            q registry = new q(plugins);
            Iterator<i> iterator = registry.a.iterator();

            // Each entry is handled once: one already in registry.b is skipped, and one met again
            // while still in registry.c means a cycle and throws.
            while(iterator.hasNext()) {
                i plugin = iterator.next();
                if (!registry.b.contains(plugin)) {
                    if (registry.c.contains(plugin)) {
                        throw new IllegalStateException("Cyclic dependency chain found: " + registry.c);
                    }

                    registry.c.add(plugin);
                    plugin.a(registry);
                    registry.c.remove(plugin);
                    if (!registry.b.contains(plugin)) {
                        // Entries whose class is p or a subclass go to the front of registry.b;
                        // all others are appended in processing order.
                        if (p.class.isAssignableFrom(plugin.getClass())) {
                            registry.b.add(0, plugin);
                        } else {
                            registry.b.add(plugin);
                        }
                    }
                }
            }

            // From here on, the ordered list produced by the loop replaces the input list.
            plugins = registry.b;
            Parser.Builder parserBuilder = Parser.builder();
            float density = mainView.getResources().getDisplayMetrics().density;
            d.a.a.u.q.a_2 themeBuilder = new d.a.a.u.q.a_2();
            // Sizes are dp values turned into pixels with rounding. At density 2.0, 8 dp gives
            // (int)(16 + 0.5) = 16 px. At density 1.5, 1 dp gives (int)(1.5 + 0.5) = 2 px.
            themeBuilder.e = (int) ((density * 8.0F) + 0.5F);
            themeBuilder.b = (int) ((density * 24.0F) + 0.5F);
            themeBuilder.c = (int) ((density * 4.0F) + 0.5F);
            themeBuilder.d = themeBuilder.f = (int) ((density * 1.0F) + 0.5F);
            // g reuses the 4 dp pixel value computed for c.
            themeBuilder.g = themeBuilder.c;
            d.a.a.f_2.b_2 configuration = new d.a.a.f_2.b_2();
            o.a_2 visitorBuilder = new o.a_2();
            k.a_2 spansBuilder = new k.a_2();

            i plugin;
            // Every entry sees each builder before anything is built, in the order fixed above;
            // the spans builder step runs last for each entry.
            for(Iterator<i> pluginIterator = plugins.iterator(); pluginIterator.hasNext(); plugin.f(spansBuilder)) {
                plugin = pluginIterator.next();
                plugin.h(parserBuilder);
                plugin.j(themeBuilder);
                plugin.i(configuration);
                plugin.e(visitorBuilder);
            }

            // Built only after every entry has had its turn, so whatever the entries put into
            // themeBuilder and spansBuilder is included.
            d.a.a.u.q theme = new d.a.a.u.q(themeBuilder);
            // The spans get an unmodifiable view of spansBuilder.a, so they cannot change the map
            // through it.
            k spans = new k(Collections.unmodifiableMap(spansBuilder.a));
            configuration.a = theme;
            configuration.g = spans;
            // Each of the five slots b to f keeps whatever an entry set during the loop and gets a
            // default only when it is still null.
            if (configuration.b == null) {
                configuration.b = new d.a.a.v.a_2();
            }

            if (configuration.c == null) {
                configuration.c = new d.a.a.w.a_2();
            }

            if (configuration.d == null) {
                configuration.d = new d.a.a.d_2();
            }

            if (configuration.e == null) {
                configuration.e = new d.a.a.v.d.a_2.b_2(null);
            }

            if (configuration.f == null) {
                configuration.f = new d.a.a.v.c_2();
            }

            d.a.a.f_2 builtConfiguration = new d.a.a.f_2(configuration, null);
            m visitorFactory = new m(visitorBuilder, builtConfiguration);
            // The parser is built only here, after every entry has worked on parserBuilder.
            this.renderer = new h(type, null, parserBuilder.build(), visitorFactory, builtConfiguration, Collections.unmodifiableList(plugins), true);
        }
        // Placeholders that are shown if showProtocol runs before the matching download ends.
        this.protocolText = mainView.getString(R.string.loading);
        this.privacyText = mainView.getString(R.string.loading);

        // Mode 1 fills protocolText and mode 2 fills privacyText. Both threads run at once, and
        // neither is joined.
        DownloadThread protocolThread = new DownloadThread(1);
        DownloadThread privacyThread = new DownloadThread(2);
        protocolThread.start();
        privacyThread.start();
    }

    /**
     * Fetches one text off the UI thread, since fetchText blocks on the network, and stores it in
     * the outer field chosen by mode. A mode other than 1 or 2 does nothing.
     */
    public class DownloadThread extends Thread {
        public int mode;
        public DownloadThread(int mode) {
            this.mode = mode;
        }

        @Override
        public void run() {
            if(mode == 1) {
                String text = fetchText("https://www.vendor.example/DownloadServer/download/protocol/protocol_pttcar_user.md");
                if(text != null) {
                    protocolText = text;
                } else {
                    // A failed fetch leaves a visible message in place of the loading text.
                    protocolText = mainView.getString(R.string.load_fail);
                }
            } else if(mode == 2) {
                String text = fetchText("https://www.vendor.example/DownloadServer/download/protocol/protocol_pttcar_privacy.md");
                if(text != null) {
                    privacyText = text;
                } else {
                    privacyText = mainView.getString(R.string.load_fail);
                }
            }
        }
    }

    /**
     * Type 1 renders protocolText and type 2 renders privacyText. Any other value changes only the
     * title and leaves the previous content.
     */
    public void showProtocol(String title, int type) {
        titleText.setText(title);
        if(type == 1) {
            renderer.a(contentText, protocolText);
        } else if(type == 2) {
            renderer.a(contentText, privacyText);
        }
    }

    /**
     * Returns the body decoded as UTF-8 only for HTTP 200. Any other status, a malformed URL or an
     * I/O error gives null, which the threads turn into the load-fail text.
     */
    public String fetchText(String urlStr) {
        String resultString = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.connect();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                // Reads in 4096-byte chunks and writes only the hasRead bytes each read returned,
                // so a short last chunk adds no stale bytes.
                byte[] chunk = new byte[4096];
                int hasRead;
                while ((hasRead = inputStream.read(chunk)) != -1) {
                    dataStream.write(chunk, 0, hasRead);
                }
                inputStream.close();
                resultString = dataStream.toString("UTF-8");
            }
            // Reached after a non-200 status too, but skipped when an exception is thrown.
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultString;
    }

}
