package life.lifeos.core.webisland

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.strings.StringKeys

/**
 * Question asking whether a link tapped inside an HTML frame should be opened.
 * Shown via [ConfirmDialog]. "Open" hands the link's URL to the platform
 * [androidx.compose.ui.platform.UriHandler] and then calls [onDone]; "Cancel"
 * only calls [onDone].
 */
@Composable
fun ExternalLinkQuestion(link: ExternalLink, onDone: () -> Unit) {
    // Composition locals can only be read during composition, so the handler is captured here for
    // use in the click callback.
    val uriHandler = LocalUriHandler.current
    val localizer = LocalLocalizer.current
    // The body shows the full URL, with the host emphasised in it.
    val body = localizer.text(
        StringKeys.conversationHtmlFrameExternalLinkBody,
        mapOf("url" to link.url),
    )
    // Confirm opens the link before calling onDone, so if openUri throws, onDone never runs.
    ConfirmDialog(
        text = DialogText(
            title = localizer.text(StringKeys.conversationHtmlFrameExternalLinkTitle),
            message = body,
            emphasis = link.host,
        ),
        confirm = DialogAction(
            title = localizer.text(StringKeys.conversationHtmlFrameExternalLinkOpen),
            testId = "html-frame-link-open",
            onClick = {
                uriHandler.openUri(link.url)
                onDone()
            },
        ),
        cancel = DialogAction(
            title = localizer.text(StringKeys.commonCancel),
            testId = "html-frame-link-cancel",
            onClick = onDone,
        ),
    )
}
