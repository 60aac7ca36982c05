package life.lifeos.feature.conversation.message

import androidx.compose.ui.platform.UriHandler
import life.lifeos.core.artifacts.SiteLink

/**
 * The opener behind answer links: only URLs that [SiteLink.of] accepts are handed
 * to the platform.
 */
object AnswerLinks {
    /** True when the link was opened; false when it was refused. */
    fun open(url: String, links: UriHandler): Boolean {
        // Refused URLs never reach the platform, and the handler gets site.url rather than the raw
        // input.
        val site = SiteLink.of(url) ?: return false
        links.openUri(site.url)
        return true
    }
}
