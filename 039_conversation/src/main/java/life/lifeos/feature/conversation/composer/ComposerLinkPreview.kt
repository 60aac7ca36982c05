/*
 * Shows a removable preview chip for the address that LinkPreviewAddress.domain finds in the
 * draft, and hides it while the composer status says the preview was declined or a message is
 * being edited.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.ChatAction
import life.lifeos.core.designsystem.ReplyPreview
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.LinkPreviewAddress

@Composable
internal fun ComposerLinkPreview(composer: ComposerModel, draft: String) {
    val status by composer.status.collectAsStateWithLifecycle()
    // Keyed on the draft, so the address is parsed again only when the text changes.
    val url = remember(draft) { LinkPreviewAddress.domain(draft) }
    // Keyed on whether an address exists, so restoreLinkPreview runs on a first composition
    // without one and each time the draft loses its address, not on every keystroke.
    LaunchedEffect(url == null) { if (url == null) composer.restoreLinkPreview() }
    if (url == null || status.previewDeclined || status.editing != null) return
    ReplyPreview(
        text(StringKeys.chatComposerLinkPreview),
        url,
        ChatAction(
            text(StringKeys.chatComposerLinkPreviewRemove),
            "composer-link-preview-remove",
            composer::declineLinkPreview,
        ),
        Modifier.testTag("composer-link-preview"),
        IconName.SITE,
    )
}
