/*
 * Shows a published site's address as one underlined accent-coloured line that fills the width.
 * Tapping it passes the link's url, not the displayed address, to the handler from
 * rememberSystemLinks. The click label names the site for accessibility, and a test tag lets UI
 * tests find the row.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow

import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The published site URL as a tappable row, opened through the system links handler. The address
 * shown comes from [SiteLink].
 */
@Composable
fun SiteUrlRow(link: SiteLink, name: String) {
    // The handler is only called from onClick, so showing the row never opens anything by itself.
    val openLink = rememberSystemLinks()
    // clickable comes before padding, so the tap area includes the vertical padding, and heightIn
    // keeps it at least Metrics.touchTarget tall. Long addresses are cut to one line with an
    // ellipsis.
    LifeOSText(
        text = link.address,
        style = TextStyle.BodyS,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.touchTarget)
            .clickable(
                onClickLabel = text(StringKeys.conversationArtifactsSiteOpenPublishedLabel, mapOf("name" to name)),
                role = Role.Button,
                onClick = { openLink(link.url) },
            )
            .padding(vertical = Spacing.step2)
            .testTag("artifact-site-url"),
        color = Palette.accent,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        textDecoration = TextDecoration.Underline,
    )
}
