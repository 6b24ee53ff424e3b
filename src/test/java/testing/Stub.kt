/*
 * Gives the Robolectric tests a local catalog server, a fresh app state and a way to wait on
 * asynchronous work. url starts stubs/server.py as a child process once for each distinct data
 * text and caches its base URL. setUp then empties the in-memory catalog, pauses frames, fixes
 * media length and writes the panel address, and optionally an account, into Prefs. waitFor drives
 * the main looper until a condition holds, and listed and chooser read what a tab's list and
 * category spinner show, so the tab's view must already exist.
 */
package testing

import android.content.Context
import android.os.Looper
import com.draralia.magicstv.data.CatalogStore
import com.draralia.magicstv.data.Prefs
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.io.File

/** The stub server (stubs/server.py) for the tests, and waiting on the app's background work. */
object Stub {

    /**
     * Base URLs are cached by data text, so repeated calls with the same data reuse one server for
     * the whole run.
     */
    private val urls = mutableMapOf<String, String>()

    /** The base URL of a stub server serving [data] (JSON text), or stubs/catalog.json; started once each. */
    fun url(data: String? = null): String = urls.getOrPut(data ?: "") {
        // Custom data goes to a temp file passed with --data, and the file is deleted when the JVM
        // exits.
        val file = data?.let { File.createTempFile("catalog", ".json").apply { writeText(it); deleteOnExit() }.path }
        // Port 0 lets the server choose a free port. Its first output line, "port N", is read to
        // build the URL, and the call blocks until the server prints it.
        val process = ProcessBuilder(listOf("python3", "stubs/server.py", "--port", "0") +
            (file?.let { listOf("--data", it) } ?: emptyList())).start()
        // The hook stops each server when the test JVM exits, since nothing else here stops it.
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        "http://127.0.0.1:" + process.inputStream.bufferedReader().readLine().removePrefix("port ")
    }

    /** A fresh start: the app pointed at the stub's panel, with the stub's account saved when [signedIn]. */
    fun setUp(ctx: Context, base: String = url(), signedIn: Boolean = true) {
        // The catalog lists are shared static state, so emptying them keeps one test's data out of
        // the next.
        CatalogStore.live = emptyList(); CatalogStore.liveCategories = emptyList()
        CatalogStore.vod = emptyList(); CatalogStore.vodCategories = emptyList()
        CatalogStore.series = emptyList(); CatalogStore.seriesCategories = emptyList()
        // Frames run only as the clock advances, so the sign-in logo's endless animation can't hold
        // the looper. Robolectric's media player plays any address as two minutes of media.
        ShadowChoreographer.setPaused(true)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120_000, 0) }
        // panel_url always points at the stub's /panel/ path. The DNS entry and demo account are
        // written only when signedIn is true.
        val edit = Prefs.get(ctx).edit().putString("panel_url", "$base/panel/")
        if (signedIn) edit.putString("dns_url", base).putInt("dns_id", 1)
            .putString("xtream_username", "demo").putString("xtream_password", "demo1234")
        // commit writes synchronously, so the values are stored before the test goes on.
        edit.commit()
    }

    /** Runs the main looper until [done] holds, for 15 s at most. */
    fun waitFor(done: () -> Boolean) {
        // The deadline uses wall-clock time, since idleFor advances only Robolectric's clock.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Each pass advances the main looper by one 16 ms frame, which lets paused frames and
            // posted tasks run. The short real sleep gives background work time to post its
            // results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }
}

/** The names a tab lists now. */
fun listed(tab: androidx.fragment.app.Fragment?): List<String> =
    (tab!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(com.draralia.magicstv.R.id.itemList)
        .adapter as app.home.RowAdapter<*>).items.map { it!!.javaClass.getMethod("getName").invoke(it) as String }

/** The categories a tab's chooser offers now. */
fun chooser(tab: androidx.fragment.app.Fragment?): List<String> {
    // The spinner adapter's items are read by position, and each becomes text through toString.
    val adapter = tab!!.requireView().findViewById<android.widget.Spinner>(com.draralia.magicstv.R.id.categorySpinner).adapter
    return (0 until adapter.count).map { adapter.getItem(it).toString() }
}
