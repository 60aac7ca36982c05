package life.lifeos.feature.conversation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.webisland.SystemLinks

/**
 * Opens a link outside the app through [SystemLinks]. `null` means it was
 * opened; otherwise the returned string is the refusal reason.
 */
@Composable
internal fun rememberSystemLinks(): SystemLinkOpener =
    remember { SystemLinkOpener { uri -> if (SystemLinks.open(uri)) null else "system_link_unavailable" } }
