/*
 * Listens on a UDP reply port for a device's configuration result and delivers it to a callback on
 * the main thread. startReceive binds the socket and then starts a timer thread (startBlock) and a
 * listener thread (receive), which share a ReentrantLock. The timer waits on condition for up to
 * the timeout, and the listener signals it when a recognised reply arrives, when it fails, or when
 * it exits. On waking, the timer reports success if a DSN was stored, and otherwise the recorded
 * error or a timeout. It then calls stop, which releases the multicast lock, closes the socket and
 * shuts down the pool. condition2 gives the timer up to 200 ms to raise isWork before the listener
 * loop tests it.
 */
package com.dravitra.larkairkiss;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dravitra.larkairkiss.LarkConfigDefines.LarkResutCode;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 接收设备回传的配网结果
 */

public class LarkReceiveData {
    private static final String TAG = "LarkReceiveData";
    private static final int PORT = 10000;
    private WifiManager.MulticastLock multicastLock;
    private DatagramSocket receiveSocket;
    private LarkConfigCallback callback;
    private volatile boolean isWork;
    /**
     * Written by the listener and read by notifyResult on the timer thread, hence volatile; it
     * stays null until a reply is matched.
     */
    private volatile String token;
    private volatile String dsn;
    /**
     * Error from socket creation or from the listener; when no DSN was received, it makes the
     * timer report an unknown error instead of a timeout.
     */
    private Throwable mThrowable;
    private Handler mHandler;
    private ExecutorService executorService;
    /**
     * Set to 1 for a reply tagged with the AirKiss random and 2 for one tagged with the Easy
     * random; passed to configSuccess.
     */
    private int configtype;
    private long timeout = 1000 * 60;// 配置超时时间 默认60s
    private ReentrantLock lock;
    private Condition condition;
    private Condition condition2;

    /**
     * @param context  
     * @param timeout  超时时间  单位 ms
     * @param callback 回调 回到主线程
     */
    public LarkReceiveData(Context context, long timeout, LarkConfigCallback callback) {
        this.timeout = timeout;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // 组播锁，必须，加锁
        multicastLock = wifiManager.createMulticastLock("test wifi");
        this.callback = callback;
        executorService = Executors.newCachedThreadPool();
        mHandler = new Handler(Looper.getMainLooper());
        lock = new ReentrantLock();
        condition = lock.newCondition();// 管理多线程
        condition2 = lock.newCondition();
    }

    public void startReceive(final char AIRKISS, final char EASY) {
        try {
            // 回包端口可由 lark.airkiss.port 设置
            receiveSocket = new DatagramSocket(LarkConfigUtils.getReplyPort(PORT));
        } catch (SocketException e) {
            e.printStackTrace();
            mThrowable = e;
            notifyResult(LarkResutCode.LarkResutCodeCreatScocketFail, e.getMessage());
            // notifyResult has already captured the callback, so the failure still arrives after
            // stop clears it.
            stop();
            return;
        }
        // 先开start 线程，防止receive线程提前执行而造成lock信号丢失
        startBlock();
        // 开始监听端口
        receive(AIRKISS, EASY);
    }

    // 阻塞线程，用于计时
    public void startBlock() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // isWork is raised on the timer thread; the listener's 200 ms wait on
                    // condition2 lets it observe the change.
                    isWork = true;
                    Log.d(TAG, "startBlock ,before wait");
                    lock.lock();
                    condition2.signal();
                    // await releases the lock while waiting, which lets the listener take it to
                    // signal. It returns early on a signal, or else after timeout ms (60000 by
                    // default).
                    condition.await(timeout, TimeUnit.MILLISECONDS); // 阻塞，等待数据
                    isWork = false;
                    Log.d(TAG, "startBlock ,after wait");
                    // notifyResult reports success whenever a DSN is stored, so this branch also
                    // delivers a received result despite the timeout wording.
                    if (mThrowable != null) {
                        //有问题，停止
                        Log.e(TAG, "配网失败: ", mThrowable);
                        notifyResult(LarkResutCode.LarkResultCodeSmartConfigUnKnowError, mThrowable.getMessage());
                    } else {// time out
                        notifyResult(LarkResutCode.LarkResutCodeSmartConfigTimeOut, "time out");
                    }
                } catch (Exception e) {
                    // Reached when stop's shutdownNow interrupts the await; the callback is
                    // already null by then, so nothing is reported.
                    isWork = false;
                    Log.e(TAG, "配网失败: ", e);
                    notifyResult(LarkResutCode.LarkResultCodeSmartConfigUnKnowError, e.getMessage());
                } finally {
                    if (lock.isHeldByCurrentThread()) {
                        lock.unlock();
                    }
                    Log.d(TAG, "block线程退出");
                }
                // stop runs after every outcome, releasing the multicast lock and the socket.
                stop();
            }
        });
    }

    public void receive(final char AIRKISS, final char EASY) {
        // Held from here until stop releases it.
        multicastLock.acquire();// 加锁 必须
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //保证block线程先执行
                    lock.lock();
                    try {
                        // If the timer signalled before this wait began, the wait simply runs out
                        // after 200 ms, so start-up never blocks longer than that.
                        condition2.await(200, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lock.unlock();

                    // 监听程序正常运行
                    byte[] buf = new byte[512];
                    // One 512-byte buffer and one packet object are reused for every datagram.
                    DatagramPacket datagramPacket = new DatagramPacket(buf, buf.length);
                    while (isWork) {
                        try {
                            receiveSocket.receive(datagramPacket);
                            byte[] data = datagramPacket.getData();
                            // A reply that arrives after the timer has cleared isWork is ignored
                            // and ends the loop.
                            if (isWork) {
                                if (LarkConfigUtils.isDsnReceived(data, AIRKISS)) {
                                    configtype = 1;
                                    dsn = LarkConfigUtils.getDsn(data);
                                    token = LarkConfigUtils.getToken(data);
                                } else if (LarkConfigUtils.isEncryptionDsnReceived(data, AIRKISS, EASY)) {
                                    // The first byte is compared with each sender's random: with
                                    // AIRKISS 42 and EASY 17, a reply starting with 17 sets type
                                    // 2.
                                    if (data[0] == AIRKISS) {
                                        configtype = 1;
                                    } else if (data[0] == EASY) {
                                        configtype = 2;
                                    }
                                    dsn = LarkConfigUtils.getEncryptionDsn(data);
                                    token = LarkConfigUtils.getEncryptionToken(data);
                                } else {
                                    // Unrecognised datagrams are skipped and the loop waits for
                                    // the next one.
                                    continue;
                                }
                                //释放线程
                                lock.lock();
                                // Wakes the timer thread early so it reports the stored DSN at
                                // once.
                                condition.signal();
                                lock.unlock();
                                break;
                            } else break;
                        } catch (Exception e) {
                            // Closing the socket on an error ends the listener; the exception is
                            // rethrown to the outer handler.
                            receiveSocket.close();
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    // Errors that occur after isWork drops, such as the socket being closed by
                    // stop, are not recorded and so are not reported as failures.
                    if (isWork)
                        mThrowable = e;
                } finally {
                    try {
                        // Signalling on every exit lets the timer report a listener failure right
                        // away instead of waiting out the timeout.
                        lock.lock();
                        condition.signal();
                        lock.unlock();
                    } catch (Exception e) {
                    }
                }
            }
        });


    }

    public void stop() {
        // The callback is cleared first, so later notifyResult calls from either thread report
        // nothing.
        callback = null;
        mThrowable = null;
        isWork = false;
        token = null;
        dsn = null;
        if (multicastLock != null) {
            try {
                multicastLock.release();
            } catch (Exception e) {
                Log.e(TAG, "stop: multicastLock.release error", e);
            } finally {
                multicastLock = null;
            }
        }
        if (receiveSocket != null) {
            receiveSocket.close();
        }
        if (executorService != null) {
            executorService.shutdownNow();
            executorService = null;
        }
        // With the lock and conditions dropped, an instance cannot be started again after stop;
        // the manager builds a new one for each start.
        lock = null;
        condition2 = null;
        condition = null;
        mHandler = null;
    }

    private void notifyResult(final LarkResutCode code, final String message) {
        if (this.callback == null) return;
        // dsn and token are copied now because stop clears them right afterwards, before the
        // posted runnable runs.
        final String fdsn = dsn;
        final String ftoken = token;
        final LarkConfigCallback callback = this.callback;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty DSN means failure with the given code; otherwise the result is
                // success with the stored type and token.
                if (fdsn == null || "".equals(fdsn)) {
                    callback.configFailed(code, message);
                } else {
                    callback.configSuccess(configtype, fdsn, ftoken);
                }
            }
        });
    }

    private void runOnUiThread(Runnable runnable) {
        // Once stop has cleared the handler, results are dropped.
        if (mHandler == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }
}
