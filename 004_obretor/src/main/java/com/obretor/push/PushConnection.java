/*
 * Runs the whole server session on its own thread. run connects to the address in the
 * OBRETOR_SERVER metadata, registers when the stored token is 0, and logs in. It then loops until
 * close, either sending a queued request or waiting briefly for a pushed message. Every send and
 * read goes through ConnectionStateMachine.dispatch, which calls back onSend, onReceive,
 * onRegistered and onRequestDone, and the reply field is the state shared between those callbacks
 * and exchange. Any exception ends the thread. Unless close was called, a retry alarm is set for
 * one minute later.
 */
package com.obretor.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obretor.notify.PushHelper;
import com.obretor.push.model.AdIdList;
import com.obretor.push.model.BaseResponse;
import com.obretor.push.model.ConnectionListener;
import com.obretor.push.model.ConnectionState;
import com.obretor.push.model.ConnectionStateMachine;
import com.obretor.push.model.LogStatisticsRequestBody;
import com.obretor.push.model.LoginRequestBody;
import com.obretor.push.model.Packet;
import com.obretor.push.model.PacketType;
import com.obretor.push.model.PushData;
import com.obretor.push.model.RegisterResponseBody;
import com.obretor.push.model.StateEvent;
import com.obretor.util.CommonUtils;
import com.obretor.util.PacketCipher;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The worker thread that owns the socket to the push server and the state machine: it registers
 * when there is no token, logs in, then sends the queued requests in turn and handles the
 * messages the server pushes.
 */
final class PushConnection extends Thread implements ConnectionListener {

    /**
     * How long the idle worker waits for the server before it looks at the queue again.
     */
    private static final int POLL_MILLIS = 200;

    /**
     * Serves as both the connect timeout and the read timeout while waiting for a reply; incoming
     * lowers it only for its short wait.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    /**
     * 5 × 60 × 1000 = 300000 ms, the repeat interval of the heartbeat alarm set after login.
     */
    private static final long HEARTBEAT_INTERVAL = 5 * 60 * 1000;

    /**
     * 60 × 1000 = 60000 ms, the one-shot delay before a failed connection is tried again.
     */
    private static final long RETRY_DELAY = 60 * 1000;

    private final Context context;

    /**
     * Created unconnected. Closing it from another thread makes a blocking connect or read in run
     * throw, which ends the loop.
     */
    private final Socket socket = new Socket();

    /**
     * Unbounded and thread-safe, so send can be called from any thread while the worker polls the
     * queue.
     */
    private final LinkedBlockingQueue<Packet> requests = new LinkedBlockingQueue<Packet>();

    /**
     * Keyed on the plugin md5, the same key PayloadBuilder.parse decrypts with.
     */
    private final PacketCipher cipher = new PacketCipher(PushHelper.getPluginMd5());

    /**
     * Buffered so that incoming can mark and reset one byte without losing it.
     */
    private BufferedInputStream input;

    /**
     * Writes and parses every packet; it wraps this socket's input and output.
     */
    private CommonUtils stream;

    private ConnectionStateMachine machine;

    /**
     * The last packet read.
     */
    private Packet reply;

    /**
     * volatile so that the worker's loop sees a close made from another thread.
     */
    private volatile boolean closed;

    PushConnection(Context context) {
        super("obretor-push");
        this.context = context;
    }

    /**
     * Queues the request; the worker sends it once logged in. A null request (one that could not
     * be built) is dropped.
     */
    void send(Packet request) {
        if (request != null)
            requests.add(request);
    }

    void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            PushHelper.logException(e);
        }
    }

    @Override
    public void run() {
        Exception error = null;
        try {
            String address = CommonUtils.getMetaData(context, "OBRETOR_SERVER");
            if (address == null)
                throw new IOException("no server address");
            // Splits at the last colon, so "host:5222" gives "host" and port 5222. An address
            // without a colon throws here, which ends the run like any other failure.
            int colon = address.lastIndexOf(':');
            socket.connect(new InetSocketAddress(address.substring(0, colon),
                    Integer.parseInt(address.substring(colon + 1))), TIMEOUT_MILLIS);
            socket.setSoTimeout(TIMEOUT_MILLIS);
            input = new BufferedInputStream(socket.getInputStream());
            stream = new CommonUtils(input, socket.getOutputStream());

            long token = BadgeManager.getToken();
            machine = new ConnectionStateMachine(this,
                    token == 0 ? ConnectionState.UNREGISTERED : ConnectionState.REGISTERED);
            // Registering first lets onRegistered store the token, which the login below reads
            // back from BadgeManager rather than using the 0 read above.
            if (token == 0)
                exchange(Packet.create(PacketType.RegisterRequest, null));
            LoginRequestBody login = new LoginRequestBody();
            login.token = BadgeManager.getToken();
            login.deviceId = CommonUtils.getDeviceId(context);
            exchange(Packet.create(PacketType.LoginRequest, login));

            // Queued requests go first. Only with an empty queue does the worker wait POLL_MILLIS
            // for the server, so a request queued during that wait is picked up on the next pass.
            while (!closed) {
                Packet request = requests.poll();
                if (request != null)
                    exchange(request);
                else if (incoming())
                    receivePush();
            }
        } catch (Exception e) {
            error = e;
        }
        // Read before close, which sets closed. This separates a failure from a close that was
        // asked for.
        boolean failed = !closed;
        close();
        PushService.finished(this);
        if (failed) {
            PushHelper.logFatalError("push connection failed: " + error);
            // An interval of 0 makes this a single alarm rather than a repeating one.
            setAlarm(context, "RETRY_CONNECT_ALARM", RETRY_DELAY, 0);
        }
    }

    /**
     * Sends the request and reads its reply; a message pushed meanwhile is handled and acked.
     */
    private void exchange(Packet request) {
        // SEND, RECEIVE, REQUEST_DONE is the order the state machine steps through. RECEIVE passes
        // the request so that onReceive parses a reply of its type.
        machine.dispatch(StateEvent.SEND, request);
        machine.dispatch(StateEvent.RECEIVE, request);
        // A pushed message that arrives before the reply is stored, shown and acked, and then the
        // read repeats for the same request. For example, push, push, reply sends two acks before
        // REQUEST_DONE.
        while (reply.getType() == PacketType.PushMessage) {
            machine.dispatch(StateEvent.SEND, handlePush());
            machine.dispatch(StateEvent.RECEIVE, request);
        }
        machine.dispatch(StateEvent.REQUEST_DONE, request);
    }

    private void receivePush() {
        // The read comes first, since incoming only saw that a byte was waiting. The null request
        // means only a pushed message is accepted.
        machine.dispatch(StateEvent.RECEIVE, null);
        Packet ack = handlePush();
        machine.dispatch(StateEvent.SEND, ack);
        machine.dispatch(StateEvent.REQUEST_DONE, ack);
    }

    /**
     * Stores and shows the pushed message just read; the ack to send for it.
     */
    private Packet handlePush() {
        // The cast relies on both callers: exchange checks the type first, and receivePush reads
        // with no request, which accepts only a pushed message.
        PushData data = (PushData) reply.getBody();
        // Stored before it is shown and before the ack, so a message is in the database by the
        // time the server hears it arrived.
        MessageStore.getInstance().saveMessage(data);
        PushHelper.prepareNotification(data, context);
        AdIdList ack = new AdIdList();
        ack.adIds = new ArrayList<Integer>();
        ack.adIds.add(data.getId());
        return Packet.create(PacketType.PushMessageAck, ack);
    }

    /**
     * Waits a moment for the server to send; false when nothing came.
     */
    private boolean incoming() throws IOException {
        // Lowers the timeout so that this blocking read returns within 200 ms; finally restores
        // 30000 ms for the exchange that follows.
        socket.setSoTimeout(POLL_MILLIS);
        try {
            // mark(1) followed by reset puts the byte back, so Packet.parse later reads the whole
            // packet from its first byte. A read below 0 means the server closed the stream.
            input.mark(1);
            if (input.read() < 0)
                throw new EOFException("connection dropped");
            input.reset();
            return true;
        } catch (SocketTimeoutException e) {
            return false;
        } finally {
            socket.setSoTimeout(TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onSend(Object request) {
        // Throwing here ends run through its catch, just as a failed read does.
        if (request == null || !((Packet) request).writeTo(stream, cipher))
            throw new IllegalStateException("cannot send " + request);
    }

    /**
     * Reads the reply to the request; with no request, only a pushed message.
     */
    @Override
    public void onReceive(Object request) {
        PacketType type = request == null ? null : ((Packet) request).getType();
        reply = Packet.parse(stream, type, cipher);
        if (reply == null)
            throw new IllegalStateException("no valid reply to " + type);
    }

    @Override
    public void onRegistered() {
        RegisterResponseBody body = (RegisterResponseBody) reply.getBody();
        // Both a code of 0 and a nonzero token are required. A refused register ends the run, and
        // because the stored token stays 0, the retry registers again.
        if (body.code != 0 || body.token == 0)
            throw new IllegalStateException("register refused, code " + body.code);
        // The token is stored both here and through PushHelper before every host package is sent a
        // register command carrying it.
        BadgeManager.setToken(body.token);
        PushHelper.setToken(context, body.token);
        for (String app : BadgeManager.getAppList())
            PushHelper.sendRegisterCommand(app, body.token);
    }

    @Override
    public void onRequestDone(Object request) {
        Packet packet = (Packet) request;
        // A reply whose body is not a BaseResponse counts as code 0, that is, success.
        int code = reply.getBody() instanceof BaseResponse ? ((BaseResponse) reply.getBody()).code : 0;
        PushHelper.log("obretor_service", packet.getType() + " done, code " + code);
        if (packet.getType() == PacketType.LoginRequest) {
            if (code != 0)
                throw new IllegalStateException("login refused, code " + code);
            // Alarms start only after a successful login. Because FLAG_UPDATE_CURRENT is used with
            // the same action, a later login replaces the earlier alarm instead of adding a second
            // heartbeat.
            setAlarm(context, "WAKEUP_ALARM", HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);
            setAlarm(context, "STAT_ALARM", AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY);
        } else if (packet.getType() == PacketType.LogStatisticsRequest && code == 0) {
            // Logs are deleted only after a code-0 reply, so a refused upload keeps them for the
            // next attempt.
            statisticsUploaded((LogStatisticsRequestBody) packet.getBody());
        }
    }

    /**
     * Deletes the logs that were sent and stores their upload time.
     */
    private void statisticsUploaded(LogStatisticsRequestBody body) {
        long now = System.currentTimeMillis();
        // Each log is deleted only if its part was in the sent body. One upload time covers both
        // fatal-error and crash logs.
        if (body.dailyStat != null) {
            PushHelper.deleteHeadDailyAppStat(context);
            PushHelper.setStatLastUploadTime(context, now);
        }
        if (body.fatalError != null)
            PushHelper.deleteFatalErrorLog();
        if (body.crash != null)
            PushHelper.deleteCrashLog();
        if (body.fatalError != null || body.crash != null)
            PushHelper.setFatalErrorLastUploadTime(context, now);
    }

    /**
     * Sets the alarm that broadcasts com.obretor.action.NAME to this package after delay, then
     * every interval when it is not 0.
     */
    private static void setAlarm(Context context, String name, long delay, long interval) {
        // For example, name WAKEUP_ALARM gives the action com.obretor.action.WAKEUP_ALARM.
        Intent intent = new Intent("com.obretor.action." + name);
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device. For example, a delay of 60000
        // fires one minute from now.
        long at = System.currentTimeMillis() + delay;
        if (interval > 0)
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, at, interval, operation);
        else
            alarms.set(AlarmManager.RTC_WAKEUP, at, operation);
    }
}
