/*
 * Renders the sheet for a live site: the head shows the site name, plus a subtitle joining the
 * revision text and the link's domain, and the body stacks up to three full-width buttons. Whether
 * the first button appears depends on the pinned link from SiteLink.of, which also sets the second
 * button's kind. Opening links goes through the platform URI handler, while dismissing and copying
 * are handed to SiteControls.
 */
package life.lifeos.core.artifacts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * SitePublishedSheet — the sheet of a site that's live. The heading says where
 * the page is and what revision it shows; the actions say what's next.
 * "Open published version" only appears when the active version has a url
 * (SiteLink.of).
 */
@Composable
fun SitePublishedSheet(
    controls: SiteControls,
    published: SitePhase.Published,
    name: String,
) {
    val uriHandler = LocalUriHandler.current
    val revision = published.site.revision
    // With no active version, the safe call passes null to SiteLink.of; a null result hides the
    // open-version button and makes open-site the primary action.
    val pinned = SiteLink.of(published.site.active?.url)

    // The result is the localized revision text, then " · ", then published.link.domain, so a
    // domain of example.com ends the subtitle with " · example.com".
    val subtitle = text(
        StringKeys.conversationSiteDialogPublishedRevision,
        mapOf("revision" to revision),
    ) + " · " + published.link.domain

    // Keyed on controls, this keeps the same bound reference across recompositions until controls
    // changes.
    val onDismiss = remember(controls) { controls::dismiss }

    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(
            title = text(StringKeys.conversationSiteDialogTitle, mapOf("name" to name)),
            subtitle = subtitle,
        ),
    ) {
        // Falls back to SheetKind.Sheet when the composition provides no kind, so a gutter is
        // always available for the padding.
        val kind = LocalSheetKind.current ?: SheetKind.Sheet
        val gutter = kind.gutter

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = gutter, end = gutter, top = Spacing.step3),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // Only offered when the active version has its own url.
            if (pinned != null) {
                LifeOSButton(
                    title = text(StringKeys.conversationSiteDialogOpenPublished),
                    onClick = remember(uriHandler, pinned) { { uriHandler.openUri(pinned.url) } },
                    modifier = Modifier.fillMaxWidth(),
                    testId = "site-published-open-version",
                )
            }

            // Kind flips with pinned: Primary when the open-version button is absent, Secondary
            // when it sits above.
            LifeOSButton(
                title = text(StringKeys.conversationSiteDialogOpenSite),
                onClick = remember(uriHandler, published) { { uriHandler.openUri(published.link.url) } },
                modifier = Modifier.fillMaxWidth(),
                kind = if (pinned == null) ButtonKind.Primary else ButtonKind.Secondary,
                testId = "site-published-open-site",
            )

            LifeOSButton(
                title = text(StringKeys.conversationSiteDialogCopyPublicLink),
                onClick = remember(controls, published) {
                    {
                        // Copying is delegated to controls; the view wraps the published phase
                        // with null as its second value.
                        controls.perform(SiteAction.CopyLink, SiteView(published, null))
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                kind = ButtonKind.Secondary,
                testId = "site-published-copy-link",
            )
        }
    }
}
