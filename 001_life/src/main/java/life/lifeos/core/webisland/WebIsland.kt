package life.lifeos.core.webisland

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.StateFlow

/**
 * The web island contract consumer screens code against, so they drive any host through this
 * interface and never touch a `WebView` directly.
 */
interface WebIsland {
    /** The host's load/error state machine. */
    val state: StateFlow<WebIslandState>

    /**
     * Register [owner]'s frame handler, keyed by owner identity.
     */
    fun listen(
        owner: Any,
        handler: (WebIslandFrame) -> Unit,
    )

    /** Remove [owner]'s handler. */
    fun stopListening(owner: Any)

    /** Load the document at [path]. */
    suspend fun load(path: String)

    /** Reload the document. */
    suspend fun reload()

    /**
     * Go one back-stack step if the document can; returns whether the back press was consumed.
     */
    fun goBack(): Boolean

    /** Repaint the island's chrome for [dark]. */
    fun applyDarkTheme(dark: Boolean)

    /** Acknowledge that [notice] was handled by the native app. */
    fun consumeNotice(notice: WebIslandNotice)

    /**
     * Swap to the empty document and detach [listen]'s handlers, so nothing in the island can be
     * reached after.
     */
    suspend fun reset()

    /**
     * The island's own rendering. [path] is the entry the host shows.
     */
    @Composable
    fun View(
        modifier: Modifier,
        path: String?,
    )
}

/** Renders [island], optionally at [path]. */
@Composable
fun WebIslandView(island: WebIsland, modifier: Modifier = Modifier, path: String? = null) {
    // A null path is passed through unchanged to View.
    island.View(modifier, path)
}
