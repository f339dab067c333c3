/*
 * Runs a task on a Handler's thread and lets the caller block until it finishes, then read its
 * result. runSync runs the task at once when the caller is already on that looper; otherwise it
 * posts a NotifyRunnable. SyncFuture.get waits on the notifier's lock until done is set, then
 * returns the value the task stored in ResultRunnable.result.
 */
package app.webview

import android.os.Handler
import android.os.Looper

object SyncRunner {

    /**
     * 在handler所在线程执行任务
     *
     * @param r 可以接收返回值的线程
     * @param <T> 返回值类型
     * @return SyncFuture
     */
    fun <T> runSync(handler: Handler, r: ResultRunnable<T>): SyncFuture<T> {
        val notifier = NotifyRunnable(r)
        val future = SyncFuture(r, notifier)
        if (handler.looper == Looper.myLooper()) {
            r.run()
            // Setting done here lets get() return at once, without waiting.
            notifier.done = true
        } else {
            handler.post(notifier)
        }
        return future
    }

    /**
     * 获取返回值的类
     */
    class SyncFuture<T>(val runnable: ResultRunnable<T>, val notifier: NotifyRunnable) {
        /**
         * 阻塞直到动作执行完成
         *
         * @return 执行结果
         */
        fun get(): T? {
            synchronized(notifier.lock) {
                // The loop re-checks done after each wakeup. Interrupts are swallowed and the wait
                // goes on.
                while (!notifier.done) {
                    try {
                        notifier.await()
                    } catch (ignored: InterruptedException) {
                    }

                }
            }
            return runnable.result
        }
    }

    /**
     * 接收返回值的Runnable
     *
     * @param <T> 返回值类型
     */
    abstract class ResultRunnable<T> : Runnable {
        var result: T? = null
    }

    /**
     * 执行完成通知锁的Runnable
     */
    class NotifyRunnable(private val runnable: Runnable) : Runnable {
        val lock = Object()
        var done = false

        override fun run() {
            synchronized(lock) {
                runnable.run()
                // done is set inside the lock before notifyAll, so a waiter that checks done under
                // the same lock cannot miss the signal.
                done = true
                lock.notifyAll()
            }
        }

        @Throws(InterruptedException::class)
        fun await() {
            lock.wait()
        }
    }
}
