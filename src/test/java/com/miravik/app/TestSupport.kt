/*
 * Shared test helpers. A single MockWebServer records every request and answers it from a table
 * keyed by path, and its address is published as a system property when Server is first touched.
 * Small builders make reply JSON and stored prefs. Further helpers launch activities, pump the
 * main looper until a condition holds, flatten view trees into text, and bind list rows for
 * reading.
 */
package com.miravik.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

/** One local server for the whole run, since RetrofitClient reads its address once. */
object Server {
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    private val replies = mutableMapOf<String, String>()
    private val web = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // The query and surrounding slashes are dropped, so "/login?x=1" looks up "login".
                val reply = replies[request.path!!.substringBefore('?').trim('/')]
                // A path with no reply gets a 404, and a known path gets its body with the default
                // 200.
                return if (reply == null) MockResponse().setResponseCode(404) else MockResponse().setBody(reply)
            }
        }
        start()
        // Set inside the object's initialiser, so the property exists only after some code has
        // first touched Server.
        System.setProperty("api.base.url", url("/").toString())
    }

    /** Answers each named call with its JSON, and forgets earlier requests. */
    fun reply(vararg routes: Pair<String, String>) {
        // Each call replaces the whole table, so routes from an earlier call do not carry over.
        replies.clear()
        replies.putAll(routes)
        requests.clear()
    }

    fun url(path: String) = web.url(path).toString()

    /**
     * Matches by path prefix and returns the newest match, or null if there is none.
     */
    fun request(call: String) = requests.lastOrNull { it.path!!.startsWith("/$call") }
}

/**
 * Wraps data in the success envelope that the tests' replies share.
 */
fun ok(data: String) = """{"success":true,"message":"OK","data":$data}"""

fun market(id: Int, name: String, open: Boolean, close: Boolean, holiday: Boolean = false) =
    """{"id":$id,"name":"$name","open_time":"09:00","close_time":"10:00","is_open_session_active":$open,"is_close_session_active":$close,"is_holiday":$holiday}"""

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)

fun logIn(betStatus: String = "active") =
    prefs().edit().putInt("USER_ID", 7).putString("USER_NAME", "Asha").putString("USER_MOBILE", "98765")
        .putString("BET_STATUS", betStatus).commit()

fun pref(key: String) = prefs().getString(key, null)

/**
 * setup drives the activity through create, start and resume, so its views exist on return.
 */
inline fun <reified T : Activity> launch(intent: Intent? = null): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun Activity.started() = shadowOf(this).nextStartedActivity

/** The class name of the screen this one opened last (the newest first). */
fun Activity.opened() = started().component!!.className.substringAfterLast('.')

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun waitFor(condition: () -> Boolean) {
    // Gives up after ten seconds.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs queued main-looper tasks so that results posted back from network threads land
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Throws IllegalStateException("timed out") once the deadline passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** What a view shows, hints of empty fields included. */
fun texts(view: View): String = when {
    // Hidden views, and everything inside them, add nothing.
    view.visibility != View.VISIBLE -> ""
    view is TextView -> view.text.ifEmpty { view.hint ?: "" }.toString()
    // Empty children are dropped, so a row holding "Jodi" and "10 ka 950" becomes "Jodi | 10 ka
    // 950" with no blank segments.
    view is ViewGroup -> (0 until view.childCount).map { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() }.joinToString(" | ")
    else -> ""
}

/** The rows of a list once it has loaded. */
@Suppress("UNCHECKED_CAST")
fun Activity.rows(id: Int, count: Int): List<View> {
    val list = findViewById<RecyclerView>(id)
    waitFor { list.adapter?.itemCount == count }
    val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    // Builds and binds a fresh holder of view type 0 for each position instead of reading laid-out
    // children, so rows off screen are included.
    return (0 until count).map { adapter.createViewHolder(list, 0).also { holder -> adapter.bindViewHolder(holder, it) }.itemView }
}
