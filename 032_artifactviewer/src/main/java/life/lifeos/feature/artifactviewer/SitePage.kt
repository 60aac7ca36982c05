package life.lifeos.feature.artifactviewer

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import life.lifeos.core.strings.StringKey
import life.lifeos.core.webisland.HtmlFrameSite

/**
 * Observable state of a shown site: [site] is the loaded [HtmlFrameSite] to render, [failure] the
 * reason loading failed, if it did.
 */
@Stable
internal class SitePage {
    /**
     * Both start null, so a fresh page reads as loading; setting either one ends it, and clearing
     * both resumes loading.
     */
    var site by mutableStateOf<HtmlFrameSite?>(null)
    var failure by mutableStateOf<StringKey?>(null)

    /** Counts load attempts; changing it requests a new one. */
    var attempt by mutableIntStateOf(0)

    var unshown by mutableStateOf(false)

    /** True while there is neither a loaded site nor a failure. */
    val loading get() = site == null && failure == null
}
