package com.dravitra.larkairkiss;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dravitra.larkairkiss.LarkConfigDefines.ConfigProperty;
import com.dravitra.larkairkiss.LarkConfigDefines.LarkResutCode;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LarkEasyConfig implements LarkConfigInterface {
    private static final String TAG = "LarkEasyConfig";
    private static final int SSID_MAX_LENGTH = 32;
    private static final int PWD_MAX_LENGTH = 64;
    /**
     * In each round the guide pack is sent this many times before any data pack, and the whole
     * data list is then repeated SLEEP_SEND_TIMES times.
     */
    private static final int GUIDE_SEND_TIMES = 100;
    private static final int SLEEP_SEND_TIMES = 3;
    /**
     * Pause in milliseconds after every datagram, so a pack of n lengths takes at least 8n ms to
     * send.
     */
    private static final int SLEEP_TIME = 8;// 睡眠
    private static final int TIME_TO_LIVE = 16;// 最大通信距离
    /**
     * Drawn once per start; it is fed to the encoder and exposed through getRandom so the manager
     * can pass it to the reply receiver.
     */
    private byte random;
    private long timeout = 1000 * 60;// 默认时间 60s
    private Context context = null;
    private MulticastSocket clientSocket = null;
    private ConfigProperty property = null;
    private String ssid, pwd;
    private Handler mHandler;
    private LarkConfigCallback callback;
    /**
     * Set true by the worker thread and cleared by stop or the timeout; volatile so the send loops
     * on the worker see a stop made from another thread.
     */
    private volatile boolean isWork;
    private ExecutorService executorService;
    /**
     * 已发送包的计数，用于生成组播地址的最后一段
     */
    private static int packageCount = 0;

    @Override
    public LarkResutCode start(Context context, String ssid, String pwd,
                               int timeout, LarkConfigCallback callback) {
        // Rejects a second start while the send loop is running, before any field of the current
        // run is replaced.
        if (isWork) {
            return LarkResutCode.LarkResutCodeAlReadyStart;
        }
        if (ssid == null || "".equals(ssid))
            return LarkResutCode.LarkResutCodeSsidNULL;
        // The limits apply to the byte length from LarkConfigUtils.getBytes, not to the character
        // count.
        if (LarkConfigUtils.getBytes(ssid).length > SSID_MAX_LENGTH)
            return LarkResutCode.LarkResutCodeEasySsidGreaterThan32;
        // A null or empty password skips the length check and is passed to the encoder as is.
        if (!TextUtils.isEmpty(pwd))
            if (LarkConfigUtils.getBytes(pwd).length > PWD_MAX_LENGTH)
                return LarkResutCode.LarkResutCodeEasyPwdGreaterThan64;

        this.callback = callback;
        this.context = context;
        this.ssid = ssid;
        this.pwd = pwd;
        property = new ConfigProperty();
        mHandler = new Handler(Looper.getMainLooper());
        this.timeout = timeout;
        // nextInt(100) gives 0 to 99, which fits a byte without a sign change, so getRandom
        // returns the same value as a char.
        random = (byte) new Random().nextInt(100);
        executorService = Executors.newCachedThreadPool();
        try {
            // 创建套接字
            clientSocket = new MulticastSocket();
            clientSocket.setBroadcast(true);// 设置可以发送广播数据
            clientSocket.setTimeToLive(TIME_TO_LIVE);// 设置最大通信距离
        } catch (Exception e) {
            Log.d(TAG, "start: 失败" + e.getMessage());
            notifyResult(LarkResutCode.LarkResutCodeCreatScocketFail, e.getMessage());
            // notifyResult copies the callback before stop clears it, so this failure still
            // reaches the caller.
            stop();
            return LarkResutCode.LarkResutCodeCreatScocketFail;
        }
        startSend(context);
        return LarkResutCode.LarkResutCodeSuccess;
    }

    @Override
    public void startSend(Context context) throws OneShotException {

        // Runs on the pool thread so start returns at once; isWork is raised here, not in start.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long beginTime = System.currentTimeMillis();
                    isWork = true;
                    while (isWork) {
                        sendGuidAndData(null, random);

                        // The timeout is checked only after a full round, so a run can overshoot
                        // it by one round's send time; with 60000 ms it ends on the first round
                        // that finishes after 60 s.
                        if (System.currentTimeMillis() - beginTime > timeout) {
                            isWork = false;
                            // The catch below reports this as SmartConfigFailure with the
                            // exception's message, and finally then calls stop.
                            throw new OneShotException(104);
                        }
                    }
                } catch (Exception e) {
                    notifyResult(LarkResutCode.LarkResutCodeSmartConfigFailure, e.getMessage());
                } finally {
                    // Teardown runs however the loop ended: by timeout, by a send error, or by an
                    // outside stop.
                    stop();
                }
            }
        });
    }


    @Override
    public char getRandom() {
        return (char) random;
    }

    private boolean sendGuidAndData(String bssid, byte random)
            throws OneShotException {
        try {
            // Cleared each round, so the guard in sendData only trips on this round's checks or on
            // a later stop.
            property.errorId = 0;
            if (context == null) {
                return false;
            }
            WifiManager wifi_service = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            if (wifi_service == null) {
                return false;
            }
            // Ends the run when neither station Wi-Fi nor a hotspot is on; the OneShotException is
            // rethrown below and stops the worker loop.
            if (!wifi_service.isWifiEnabled()
                    && !LarkConfigUtils.isWifiApEnabled(wifi_service)) {
                property.errorId = 101;
                throw new OneShotException(property.errorId);
            }
            // 如果wifi可用
            if (wifi_service.isWifiEnabled()) {
                WifiInfo wifiinfo = wifi_service.getConnectionInfo();

                if (wifiinfo == null) {
                    property.errorId = 102;
                    throw new OneShotException(property.errorId);
                }
                String currentSSID = wifiinfo.getSSID();

                // SSID可能会有双引号的问题
                if (LarkConfigUtils.getAndroidSDKVersion() > 16
                        && currentSSID.startsWith("\"")
                        && currentSSID.endsWith("\"")) {
                    // Strips the surrounding quotes that getSSID adds on newer platforms; for
                    // example "Home" in quotes becomes Home.
                    currentSSID = currentSSID.substring(1,
                            currentSSID.length() - 1);
                }
                // Falls back to the connected network's name when no SSID is set.
                if (this.ssid == null) {
                    this.ssid = currentSSID;
                }
                // The worker always passes a null bssid, so the connected BSSID is read on every
                // round, and a missing or empty one aborts the run.
                if (bssid == null || this.ssid == currentSSID) {
                    bssid = wifiinfo.getBSSID();
                    if (bssid == null || "".equals(bssid)) {
                        property.errorId = 102;
                        throw new OneShotException(property.errorId);
                    }
                }
            } else if (LarkConfigUtils.isWifiApEnabled(wifi_service)) {// 热点是否开启
                WifiConfiguration config = LarkConfigUtils
                        .getWifiApConfiguration(wifi_service);
                if (config != null) {
                    // In hotspot mode, the SSID that is sent is replaced by the hotspot's own
                    // SSID.
                    this.ssid = config.SSID;
                    if (bssid == null) {
                        bssid = config.BSSID;

                    }
                }
            }
            // 准备好要发送的数据
            LarkEasyEncoder larkEasyEncoder = new LarkEasyEncoder();
            // The encoding is rebuilt every round, using the SSID as it may have been replaced
            // above.
            List<LarkDataCode> dataCodes = larkEasyEncoder.preparePack(this.ssid,
                    this.pwd, bssid, random);

            // send guidecode
            LarkGuideData guideData = new LarkGuideData();
            // Checking isWork on every iteration lets stop end a round between two packs.
            for (int i = 0; isWork && i < GUIDE_SEND_TIMES; i++) {
                sendPack(guideData);
            }

            // send dataCodes

            for (int k = 0; isWork && k < SLEEP_SEND_TIMES; k++) {
                for (LarkDataCode dataCode : dataCodes) {
                    sendPack(dataCode);
                }
            }
            return true;
        } catch (OneShotException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * All lengths of one pack go to a single destination, taken once before the loop, so the next
     * pack moves to the next address.
     */
    private void sendPack(IDataCode dataCode) throws Exception {

        String hostName = getDestHostName();

        for (Short aShort : dataCode.getShorts()) {
            if (!sendByte(aShort, hostName)) {
                throw new Exception("user stopped!");
            }
        }

    }

    /**
     * Cycles through 1 to 128: a count of 0 gives 1, 127 gives 128, and 128 wraps back to 1. The
     * counter is static, so every instance shares the same sequence.
     */
    private static int getNextCount() {
        int result = packageCount % 128 + 1;// 1-128
        packageCount++;
        return result;
    }

    private String getDestHostName() {
        // 都是设备端监听；设置了 lark.airkiss.host 时发往它
        String destHostName = LarkConfigUtils.getDestHost("225.99.89." + getNextCount());
        return destHostName;
    }

    private boolean sendByte(final short s, final String hostName)
            throws Exception {
        InetAddress destAddr = InetAddress.getByName(hostName);
        // The payload length equals s, so s = 37 sends a 37-byte datagram of 'A'; the content
        // itself carries nothing.
        byte[] bytes = new byte[s];
        for (int i = 0; i < s; i++)
            // 填充数据，只有包长携带信息
            bytes[i] = 'A';
        // Socket发送信息
        if (!sendData(bytes, destAddr)) {// 中断发送数据
            return false;
        }
        return true;

    }

    private boolean sendData(byte[] bytes, InetAddress destAddr)
            throws Exception {
        // 发送信息
        if (property.errorId > 0) {
            // A positive errorId, such as the one stop sets, turns the next send into a
            // OneShotException, which sendGuidAndData rethrows to end the worker.
            throw new OneShotException(property.errorId);
        }

        try {

            DatagramPacket dataPacket = new DatagramPacket(bytes,
                    bytes.length, destAddr, 9876);
            clientSocket.send(dataPacket);

        } catch (SocketException e) {
            // A SocketException on a single datagram is logged and skipped, so the round goes on.
            e.printStackTrace();
        }
        // 当前线程睡眠若干毫秒
        Thread.sleep(SLEEP_TIME);

        return true;
    }

    private void notifyResult(final LarkResutCode code, final String message) {
        // The callback is copied to a local before posting because stop may clear the field before
        // the runnable runs.
        final LarkConfigCallback callback = this.callback;
        if (callback == null) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.configFailed(code, message);
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {

        // Once stop has cleared the handler, results are dropped.
        if (mHandler == null) {
            return;
        }
        // Posts to the main looper from worker threads and runs inline when already on the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public void stop() {
        isWork = false;
        // The callback is cleared first, so a worker that fails during teardown reports nothing.
        callback = null;
        if (property != null)
            property.errorId = 199;
        if (clientSocket != null) {
            clientSocket.close();
            clientSocket = null;
        }
        if (executorService != null) {
            // shutdownNow interrupts the worker and wakes it from Thread.sleep in sendData.
            executorService.shutdownNow();
            executorService = null;
        }
        if (mHandler != null)
            mHandler = null;
    }
}
