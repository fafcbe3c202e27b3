/*
 * Runs one AirKiss send session at a time. start checks the state, stores the settings, opens a
 * broadcast UDP socket and calls startSend. startSend encodes the lengths once on a single-thread
 * executor and sends a zero-filled packet of each length until stop or the timeout. isWork,
 * clientSocket, callback and mHandler are shared by the caller, the sender thread and stop; start
 * and stop hold this object's lock, and failures reach the callback on the main thread through
 * notifyResult.
 */
package com.dravitra.larkairkiss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravitra.larkairkiss.LarkConfigDefines.LarkResutCode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AirKiss配网：把{@link LarkAirKissEncoder}编出的包长依次以UDP广播发出，直到超时或stop。
 * 设备收到后用随机数回包，由{@link LarkReceiveData}接收。
 */
public class LarkAirKissConfig implements LarkConfigInterface {
    private static final String TAG = "LarkAirKissConfig";
    private static final String HOST = "255.255.255.255";
    private static final int PORT = 10001;
    private static final int SLEEP_TIME = 5;// 每包间隔 ms
    /**
     * Drawn in start from 0 to 126; it travels inside the encoded data and is handed out by
     * getRandom.
     */
    private char random;
    /**
     * Replaced by start's timeout argument, in milliseconds, counted from when the sender thread
     * begins.
     */
    private long timeout = 1000 * 60;// 默认时间 60s
    private DatagramSocket clientSocket;
    private String ssid, pwd;
    private Handler mHandler;
    private LarkConfigCallback callback;
    /**
     * Volatile because the sender thread polls it while stop and the timeout check clear it from
     * other threads.
     */
    private volatile boolean isWork;
    private ExecutorService executorService;

    @Override
    public synchronized LarkResutCode start(Context context, String ssid, String pwd, int timeout, LarkConfigCallback callback) {
        // isWork is set inside startSend before start returns, and both run under this object's
        // lock, so a second start sees the running session.
        if (isWork) {
            return LarkResutCode.LarkResutCodeAlReadyStart;
        }
        if (ssid == null || "".equals(ssid))
            return LarkResutCode.LarkResutCodeSsidNULL;

        this.callback = callback;
        this.ssid = ssid;
        this.pwd = pwd;
        this.timeout = timeout;
        mHandler = new Handler(Looper.getMainLooper());
        random = (char) new Random().nextInt(0x7F);
        executorService = Executors.newSingleThreadExecutor();
        try {
            clientSocket = new DatagramSocket();
            clientSocket.setBroadcast(true);
        } catch (Exception e) {
            Log.d(TAG, "start: 失败" + e.getMessage());
            // Notified before stop, because stop clears callback and mHandler and notifyResult
            // would then do nothing.
            notifyResult(LarkResutCode.LarkResutCodeCreatScocketFail, e.getMessage());
            stop();
            return LarkResutCode.LarkResutCodeCreatScocketFail;
        }
        startSend(context);
        return LarkResutCode.LarkResutCodeSuccess;
    }

    @Override
    public void startSend(Context context) {
        isWork = true;
        // Kept so the finally block can tell whether stop and a newer start have since replaced
        // the socket.
        final DatagramSocket socket = clientSocket;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long beginTime = System.currentTimeMillis();
                    InetAddress destAddr = InetAddress.getByName(LarkConfigUtils.getDestHost(HOST));
                    LarkAirKissEncoder encoder = new LarkAirKissEncoder(ssid, pwd, random);
                    // Only each packet's length carries data; the largest length the encoder makes
                    // is 0x100|0xFF = 511, which fits this 512-byte zero buffer.
                    byte[] buffer = new byte[0x200];
                    while (isWork) {
                        for (Short length : encoder.getLengths()) {
                            // Checked before every packet, so stop takes effect within one send
                            // instead of after a whole pass.
                            if (!isWork) {
                                return;
                            }
                            socket.send(new DatagramPacket(buffer, length, destAddr, PORT));
                            Thread.sleep(SLEEP_TIME);
                        }
                        // Tested only after a whole pass, so a session can run past the timeout by
                        // up to one pass.
                        if (System.currentTimeMillis() - beginTime > timeout) {
                            isWork = false;
                            throw new OneShotException(104);
                        }
                    }
                } catch (Exception e) {
                    // When stop closes the socket or interrupts the sleep, isWork is already false
                    // and nothing is reported; the timeout also clears isWork, so OneShotException
                    // is let through explicitly and reports "smart config error 104".
                    if (isWork || e instanceof OneShotException) {
                        notifyResult(LarkResutCode.LarkResutCodeSmartConfigFailure, e.getMessage());
                    }
                } finally {
                    synchronized (LarkAirKissConfig.this) {
                        // Stops only the session this thread belongs to; if a newer start already
                        // owns clientSocket, that session keeps running.
                        if (socket == clientSocket) {
                            stop();
                        }
                    }
                }
            }
        });
    }

    @Override
    public char getRandom() {
        return random;
    }

    private void notifyResult(final LarkResutCode code, final String message) {
        // Copied to locals so the posted runnable still reaches the callback after stop has nulled
        // the fields.
        final LarkConfigCallback callback = this.callback;
        final Handler handler = mHandler;
        if (callback == null || handler == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.configFailed(code, message);
            }
        });
    }

    @Override
    public synchronized void stop() {
        isWork = false;
        callback = null;
        if (clientSocket != null) {
            clientSocket.close();
            clientSocket = null;
        }
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        mHandler = null;
    }
}
