// Stand-in for Anko (org.jetbrains.anko, not served by any registry): doAsync on a thread pool, uiThread and
// runOnUiThread through a Handler on the main looper.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

internal object BackgroundExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool()
    val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    fun onMain(f: () -> Unit) {
        if (Looper.myLooper() === Looper.getMainLooper()) f() else mainHandler.post { f() }
    }
}

/**
 * With no handler the throwable is rethrown and stays in the returned Future, unlike Anko, whose
 * default handler logs it.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            if (exceptionHandler == null) throw thr
            exceptionHandler(thr)
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    BackgroundExecutor.onMain { f(ref) }
    return true
}

fun Context.runOnUiThread(f: Context.() -> Unit) {
    BackgroundExecutor.onMain { f() }
}
