package com.dravitra.standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device side of AirKiss on this machine: listens on loopback at the AirKiss port
 * (10001), reads the home Wi-Fi from the lengths of the phone's packets (password length from the
 * prefix codes, then password, random and SSID from the sequence), joins it through the stand-in
 * cloud ({@code POST /ayla/setup-device/smart_config.json}) with a setup token of its own, and
 * answers on the reply port as a device does: random, 1, length, "dsn,token".
 * {@link #start()} points the app's sender at it (system properties {@code lark.airkiss.host}
 * and {@code lark.airkiss.port}).
 */
public final class AirKissDevice {

    private static final int AIRKISS_PORT = 10001;
    private static DatagramSocket socket;

    private AirKissDevice() {
    }

    /** Starts listening once; sets the sender's host and a free reply port. */
    public static synchronized void start() throws Exception {
        if (socket != null || System.getProperty("lark.airkiss.port") != null) {
            return; // already listening (also when this class was loaded again in this process)
        }
        socket = new DatagramSocket(AIRKISS_PORT, InetAddress.getLoopbackAddress());
        DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty("lark.airkiss.port", String.valueOf(free.getLocalPort()));
        free.close();
        System.setProperty("lark.airkiss.host", "127.0.0.1");
        Thread t = new Thread(AirKissDevice::listen, "airkiss-device");
        t.setDaemon(true);
        t.start();
    }

    private static void listen() {
        List<Integer> lengths = new ArrayList<>();
        byte[] buf = new byte[0x200];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                lengths.add(p.getLength());
                String[] heard = decode(lengths);
                if (heard != null) {
                    lengths.clear();
                    answer(heard[0], heard[1].charAt(0));
                }
            } catch (Exception e) {
                lengths.clear();
            }
        }
    }

    /** Password, random and SSID once a whole sequence round has been heard after the prefix; null before. */
    private static String[] decode(List<Integer> l) {
        int pwdLength = -1;
        int start = -1;
        for (int i = 0; i + 1 < l.size(); i++) {
            if ((l.get(i) & 0xF0) == 0x40 && (l.get(i + 1) & 0xF0) == 0x50 && l.get(i) < 0x80) {
                pwdLength = (l.get(i) & 0xF) << 4 | (l.get(i + 1) & 0xF);
                start = i + 4;
                break;
            }
        }
        if (start < 0) {
            return null;
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int expected = 0;
        for (int i = start; i + 1 < l.size(); ) {
            int crc = l.get(i);
            int index = l.get(i + 1);
            if (crc < 0x80 || crc > 0xFF || index < 0x80 || index > 0xFF) {
                // the next prefix: the round is complete
                return expected == 0 ? null : split(data.toByteArray(), pwdLength);
            }
            if ((index & 0x7F) != expected) {
                return null;
            }
            int j = i + 2;
            while (j < l.size() && l.get(j) >= 0x100) {
                data.write(l.get(j) & 0xFF);
                j++;
            }
            if (j >= l.size()) {
                return null;
            }
            expected++;
            i = j;
        }
        return null;
    }

    private static String[] split(byte[] data, int pwdLength) {
        if (data.length <= pwdLength) {
            return null;
        }
        String ssid = new String(data, pwdLength + 1, data.length - pwdLength - 1, StandardCharsets.UTF_8);
        return new String[]{ssid, String.valueOf((char) (data[pwdLength] & 0xFF))};
    }

    /** Joins the Wi-Fi at the stand-in cloud and sends the reply that LarkReceiveData reads. */
    private static void answer(String ssid, char random) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        URL url = new URL(System.getProperty("lark.server") + "/ayla/setup-device/smart_config.json?ssid="
                + URLEncoder.encode(ssid, "UTF-8") + "&setup_token=" + token);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        if (c.getResponseCode() != 200) {
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[512];
            for (int n; (n = in.read(b)) > 0; ) {
                body.write(b, 0, n);
            }
        }
        Matcher m = Pattern.compile("\"dsn\"\\s*:\\s*\"([^\"]+)\"").matcher(body.toString("UTF-8"));
        if (!m.find()) {
            return;
        }
        byte[] content = (m.group(1) + "," + token).getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[3 + content.length];
        reply[0] = (byte) random;
        reply[1] = 1;
        reply[2] = (byte) content.length;
        System.arraycopy(content, 0, reply, 3, content.length);
        int port = Integer.parseInt(System.getProperty("lark.airkiss.port"));
        socket.send(new DatagramPacket(reply, reply.length, InetAddress.getLoopbackAddress(), port));
    }
}
