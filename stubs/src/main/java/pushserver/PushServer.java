/*
 * Stand-in for the obretor push server, which can't be had: a small TCP server on 127.0.0.1 that
 * speaks the SDK's wire format from its own code. A 36-byte little-endian header (type, version,
 * sequence, 16-byte token, magic, flags, body length), then the body: JSON text, gzipped, then
 * AES-encrypted with the MD5 of "com.obretor.push.plugin" as key. It answers register with a fresh
 * token and every other request with code 0 (a heartbeat with no body), records each packet it
 * receives as "tag json", and pushes the PushData bodies its caller hands it.
 */
package pushserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PushServer {

    private static final int PUSH_MESSAGE = 3;
    private static final int HEARTBEAT = 4;

    private final ServerSocket server;
    private final List<String> received = new ArrayList<String>();
    private final List<Socket> clients = new ArrayList<Socket>();
    private final SecretKeySpec key;
    private long nextToken = System.currentTimeMillis();
    private int sequence = 1;

    public PushServer() throws Exception {
        this(0);
    }

    public PushServer(int port) throws Exception {
        key = new SecretKeySpec(MessageDigest.getInstance("MD5")
                .digest("com.obretor.push.plugin".getBytes(StandardCharsets.UTF_8)), "AES");
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::accept, "push-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /**
     * Every packet received so far, oldest first, each "tag json" ("tag " when it had no body).
     */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    /**
     * Sends a push message (tag 3) with this PushData JSON to the client that connected last.
     */
    public void push(String pushDataJson) throws Exception {
        Socket client;
        synchronized (this) {
            if (clients.isEmpty())
                throw new IOException("no client connected");
            client = clients.get(clients.size() - 1);
        }
        send(client, PUSH_MESSAGE, pushDataJson);
    }

    /**
     * Stops listening and drops every connection.
     */
    public synchronized void close() throws IOException {
        server.close();
        for (Socket client : clients)
            client.close();
    }

    private void accept() {
        try {
            while (true) {
                final Socket client = server.accept();
                synchronized (this) {
                    clients.add(client);
                }
                Thread reader = new Thread(() -> serve(client), "push-server-client");
                reader.setDaemon(true);
                reader.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                byte[] header = new byte[36];
                in.readFully(header);
                ByteBuffer buf = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                int tag = buf.getShort(0);
                byte[] body = new byte[buf.getInt(32)];
                in.readFully(body);
                String json = body.length == 0 ? "" : new String(gunzip(cipher(Cipher.DECRYPT_MODE, body)), StandardCharsets.UTF_8);
                if (tag == 1)
                    send(client, tag, "{\"code\":0,\"token\":" + newToken() + "}");
                else if (tag == HEARTBEAT)
                    send(client, tag, null);
                else if (tag != PUSH_MESSAGE)
                    send(client, tag, "{\"code\":0}");
                // recorded once answered, so a reader that sees it can push without racing the reply
                synchronized (this) {
                    received.add(tag + " " + json);
                }
            }
        } catch (Exception e) {
            // the client went away or the server closed
        } finally {
            try {
                client.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private synchronized long newToken() {
        return nextToken++;
    }

    private void send(Socket client, int tag, String json) throws Exception {
        byte[] body = json == null ? new byte[0] : cipher(Cipher.ENCRYPT_MODE, gzip(json.getBytes(StandardCharsets.UTF_8)));
        ByteBuffer out = ByteBuffer.allocate(36 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        out.putShort((short) tag).putShort((short) 1);
        synchronized (this) {
            out.putInt(sequence++);
        }
        out.put(new byte[16]).putInt(-76508268).putInt(0x8005).putInt(body.length).put(body);
        synchronized (client) {
            OutputStream stream = client.getOutputStream();
            stream.write(out.array());
            stream.flush();
        }
    }

    private byte[] cipher(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream zip = new GZIPOutputStream(bytes)) {
            zip.write(data);
        }
        return bytes.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream zip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return zip.readAllBytes();
        }
    }
}
