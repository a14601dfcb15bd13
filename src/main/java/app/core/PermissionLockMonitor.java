/*
 * Polls on a background thread, every 200 ms by default, whether usage-stats access is available,
 * and tells registered listeners once when it is. start launches a MonitorThread, guarded by the
 * static running flag. The thread loops over checkAndNotify and a sleep until stop clears the
 * flag, then releases fileLock if one is held. The notified flag makes the notification fire at
 * most once per instance, even though polling continues afterwards.
 */
package app.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * 检测是否开启了使用统计权限的监控锁
 */
public class PermissionLockMonitor {
    /**
     * The only state value this class sends; every listener receives it.
     */
    private static final int NOTIFY_OPEN_PROMOT_STATE = 1;

    /**
     * 文件锁的路径
     */
    public static final String LOCK_FILE_PATH = Environment
            .getExternalStorageDirectory()
            + "/"
            + ".permissionlock";
    /**
     * 默认的锁判断的间隔时间,单位:毫秒
     */
    private static int DEFAULT_CHECK_INTERVAL = 200;


    private Context appContext;

    /**
     * 监控状态是否在运行中
     */
    private static volatile boolean running;
    /**
     * 唯一的实例
     */
    private static PermissionLockMonitor instance;
    /**
     * 是否已发出通知
     */
    private boolean notified;
    /**
     * 文件锁
     */
    private FileLock fileLock;
    /**
     * 判断锁的间隔时间,单位:毫秒
     */
    private int checkInterval = DEFAULT_CHECK_INTERVAL;

    /**
     * Copy-on-write, so the monitor thread can iterate it while other threads add or remove
     * listeners.
     */
    private List<LockStateListener> listeners;

    /**
     * 获取 PermissionLockMonitor 实例
     */
    public static synchronized PermissionLockMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionLockMonitor(context);
        }
        return instance;
    }

    private PermissionLockMonitor(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
            this.listeners = new CopyOnWriteArrayList<LockStateListener>();
        }
    }

    /**
     * Synchronized, so two concurrent calls cannot both see running false and start two threads.
     */
    public synchronized void start() {
        if (!running) {
            running = true;
            new MonitorThread().start();
        }
    }

    /**
     * Takes effect only after the current sleep and check finish, up to one interval later.
     */
    public void stop() {
        running = false;
    }

    /**
     * 通知锁的状态变化
     */
    private void checkAndNotify() {


        // Below Lollipop nothing is checked, so listeners are never notified.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            if (MediaUtils.isUsageAccessIntentResolvable() && MediaUtils.hasUsageStats()) {
                if (!notified) {
                    notified = true;
                    // This runs on the monitor thread. The list is copy-on-write, so adding or
                    // removing listeners meanwhile is safe.
                    for (LockStateListener listener : listeners) {
                        listener.onLocked(NOTIFY_OPEN_PROMOT_STATE);
                    }
                }
            }
        }


        return;
    }

    /**
     * 状态监听接口
     */
    public interface LockStateListener {
        /**
         * 锁
         *
         * @param state 通知的锁状态
         */
        public void onLocked(int state);
    }

    /**
     * 添加监听者
     */
    public void addListener(LockStateListener listener) {
        if (listener != null && listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * 移除监听器
     */
    public void removeListener(LockStateListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * 线程
     */
    class MonitorThread extends Thread {

        private MonitorThread() {
        }

        /**
         * An interrupt only cuts the sleep short; the loop goes on while running stays true.
         */
        private void waitInterval() {
            try {
                sleep(checkInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (running) {
                checkAndNotify();
                waitInterval();
            }
            // Runs once the loop ends after stop, releasing the lock only when one is held.
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
