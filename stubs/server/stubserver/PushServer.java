// Stand-in for the tracking platform's push server: the socket protocol of the app's PushService.
// Frames are "*MG20x" + ImeiNo ("168680" + userId padded to 9 digits) + "," + command ... + "#":
// EA(userId,md5(password),date,...) login, EE heartbeat, ED,pushId,... ack, EC cancel.
// A push is "*MG200" + ImeiNo + ",EB," + the UTF-16BE text "pushId$$type$$title$$content" + "#".
package stubserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

final class PushServer {
    private final State s;
    private final ServerSocket server;
    private final Map<String, Socket> online = new ConcurrentHashMap<String, Socket>();
    final List<String> acks = new CopyOnWriteArrayList<String>();
    private int sent;

    PushServer(State s, int port) throws IOException {
        this.s = s;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, "push-accept");
        t.setDaemon(true);
        t.start();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                final Socket c = server.accept();
                Thread t = new Thread(() -> serve(c), "push-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket c) {
        try {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                if (b != '#') {
                    frame.write(b);
                } else {
                    try {
                        handle(c, new String(frame.toByteArray(), StandardCharsets.ISO_8859_1));
                    } catch (RuntimeException e) {
                        // not a frame of this protocol: skipped
                    }
                    frame.reset();
                }
            }
        } catch (IOException e) {
            // the app dropped the connection
        }
        online.values().remove(c);
    }

    private void handle(Socket c, String frame) throws IOException {
        int at = frame.indexOf("*MG");
        if (at < 0 || frame.length() < at + 24) return;
        String imei = frame.substring(at + 6, at + 21), userId = String.valueOf(Long.parseLong(imei.substring(6)));
        String rest = frame.substring(at + 22);
        if (rest.startsWith("EA(")) {
            String[] f = rest.substring(3, rest.indexOf(')')).split(",");
            JsonObject u;
            synchronized (s) {
                u = s.find("accounts", "UserId", f[0]);
            }
            if (u == null || !State.md5(State.str(u, "Password")).equalsIgnoreCase(f[1])) {
                c.close();
                return;
            }
            Socket old = online.put(userId, c);
            if (old != null && old != c) {
                // the app that held this account's socket hears that it logged in elsewhere (the app's push_offline)
                send(old, imei, "0", "", "您的账号已在别处登录");
                old.close();
            }
            // auth reply: 4 bytes, the 16 bytes of md5(userId + date + key), 1 byte
            byte[] md5;
            try {
                md5 = MessageDigest.getInstance("MD5").digest((f[0] + f[2] + "1985932509239828").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IOException(e);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write("*AC,".getBytes(StandardCharsets.US_ASCII));
            reply.write(md5);
            reply.write('#');
            write(c, reply.toByteArray());
        } else if (rest.startsWith("EE")) {
            write(c, ("*MG200" + imei + ",EE&T0001#").getBytes(StandardCharsets.US_ASCII));
        } else if (rest.startsWith("ED,")) {
            acks.add(rest.split(",")[1]);
        } else if (rest.startsWith("EC")) {
            online.remove(userId, c);
            c.close();
        }
    }

    /** Writes a push frame to the user's socket; returns its push id, or null when the user is not connected. */
    String send(String userId, String type, String title, String content) {
        Socket c = online.get(userId);
        return c == null ? null : send(c, "168680" + String.format("%09d", Long.parseLong(userId)), type, title, content);
    }

    private synchronized String send(Socket c, String imei, String type, String title, String content) {
        String pushId = System.currentTimeMillis() + "" + (++sent);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            frame.write(("*MG200" + imei + ",EB,").getBytes(StandardCharsets.US_ASCII));
            frame.write((pushId + "$$" + type + "$$" + title + "$$" + content).getBytes(StandardCharsets.UTF_16BE));
            frame.write('#');
            write(c, frame.toByteArray());
            return pushId;
        } catch (IOException e) {
            online.values().remove(c);
            return null;
        }
    }

    private static void write(Socket c, byte[] bytes) throws IOException {
        synchronized (c) {
            OutputStream out = c.getOutputStream();
            out.write(bytes);
            out.flush();
        }
    }

    void close() {
        try {
            server.close();
            for (Socket c : online.values()) c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
