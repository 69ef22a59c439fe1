/*
 * Finds and caches the device's local IP address, and also holds a shared instance and several
 * resource attribute arrays. getLocalIpAddress asks a UDP socket which local address it would use.
 * refreshLocalIp stores that address in localIp and reports whether it changed. The ViewListener
 * and ItemWriter methods are empty or return fixed values.
 */
package app.net;

import android.view.View;

import com.rmdigital.max624.R;

import listeners.ViewListener;
import strings.StringDecoder;
import writers.ItemWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class IpHelper implements ViewListener, ItemWriter {
    public static final IpHelper INSTANCE = new IpHelper();

    /**
     * Starts empty; only refreshLocalIp writes it.
     */
    public static String localIp = "";

    public static final int[] PROGRESS_VIEW_ATTRS = {R.attr.background_color, R.attr.draw_progress_text, R.attr.line_count,
            R.attr.line_width, R.attr.progress_background_color, R.attr.progress_end_color, R.attr.progress_shader,
            R.attr.progress_start_color, R.attr.progress_stroke_cap, R.attr.progress_stroke_width,
            R.attr.progress_text_color, R.attr.progress_text_format_pattern, R.attr.progress_text_size, R.attr.style};

    public static final int[] COORDINATOR_LAYOUT_ATTRS = {R.attr.keylines, R.attr.statusBarBackground};

    public static final int[] COORDINATOR_LAYOUT_CHILD_ATTRS = {android.R.attr.layout_gravity, R.attr.layout_anchor,
            R.attr.layout_anchorGravity, R.attr.layout_behavior, R.attr.layout_dodgeInsetEdges, R.attr.layout_insetEdge,
            R.attr.layout_keyline};

    public IpHelper() {}

    public IpHelper(int flags, float first, float second) {}

    // Connecting a UDP socket picks the local interface without sending anything.
    public static String getLocalIpAddress() {
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            datagramSocket.connect(InetAddress.getByName(StringDecoder.decode("")), 53);
            InetAddress inetAddress = datagramSocket.getLocalAddress();
            return inetAddress.getHostAddress();
        } catch (IOException exception) {
            exception.printStackTrace();
            // On failure the empty string is returned, and refreshLocalIp compares and stores it
            // like any other address.
            return "";
        }
    }

    /**
     * Synchronized so concurrent callers compare and replace localIp one at a time. Returns true
     * only when the new address differs from the cached one. For example, the first successful
     * lookup returns true, the same address next time returns false, and a failed lookup before
     * any success also returns false.
     */
    public static synchronized boolean refreshLocalIp() {
        String address = getLocalIpAddress();
        if (address.equals(localIp))
            return false;
        localIp = address;
        return true;
    }

    @Override
    public boolean write(Object data, OutputStream stream) {
        return false;
    }

    @Override
    public void onStart(View view) {}

    @Override
    public void onEnd(View view) {}

    @Override
    public String getId() {
        return "";
    }
}
