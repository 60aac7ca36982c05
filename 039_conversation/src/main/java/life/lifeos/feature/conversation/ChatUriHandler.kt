package life.lifeos.feature.conversation

import androidx.compose.ui.platform.UriHandler
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.model.LinkOpener

/** Opens chat links — see [rememberChatUriHandler]. */
internal class ChatUriHandler(
    private val links: LinkOpener,
    private val system: SystemLinkOpener,
    private val services: AppServices,
) : UriHandler {
    /**
     * A refusal never throws: the user gets a generic error toast and the reason goes only to the
     * log.
     */
    override fun openUri(uri: String) {
        // Only links the app hands on to the system are opened here.
        if (links.open(uri) != LinkOpener.Outcome.System) return
        // `null` is success; anything else is the reason it was refused.
        val refusal = system.open(uri) ?: return
        // The toast shows no refusal reason.
        services.toasts.show(services.localizer.text(StringKeys.errorUnknown), ToastCenter.Kind.Error)
        // Keeps the refusal reason for diagnosis.
        services.logger.warning("link_open_failed", mapOf("reason" to refusal))
    }
}
