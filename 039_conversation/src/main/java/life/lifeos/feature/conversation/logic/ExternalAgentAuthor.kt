package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.MessageAddressee
import life.lifeos.core.contracts.MessageAddresseeIntegration
import life.lifeos.core.contracts.RoomMessageAuthor
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.strings.Localizer

/**
 * Bylines and addressee names for external agents. A display name that ends with its integration
 * suffix is split into the bare name and the integration label (IntegrationKinds#label).
 */
internal object ExternalAgentAuthor {
    /**
     * Both conditions are required: integrations must be shown and the author must be an external
     * agent.
     */
    fun shown(author: RoomMessageAuthor, integrations: Boolean): Boolean =
        integrations && author.kind == RoomMessageAuthorKind.ExternalAgent

    /** The author's byline; an external agent's integration is split off only when integrations are shown. */
    fun caption(author: RoomMessageAuthor, integrations: Boolean, localizer: Localizer): AuthorCaption =
        if (shown(author, integrations)) split(author.displayName, author.integration, localizer)
        else AuthorCaption(author.displayName)

    /** The addressee's name without its integration suffix. */
    fun addresseeName(addressee: MessageAddressee, localizer: Localizer): String =
        split(addressee.displayName, addressee.integration, localizer).name

    private fun split(
        displayName: String,
        integration: MessageAddresseeIntegration?,
        localizer: Localizer,
    ): AuthorCaption {
        if (integration == null) return AuthorCaption(displayName)
        val provider = localizer.text(IntegrationKinds.name(integration.kind))
        // The name is split only when the exact " · provider integration" suffix is present. For
        // example, "Helper · Provider Team" becomes "Helper". A missing suffix, or a bare name
        // that would be blank, keeps the whole display name with no label.
        val name = displayName.removeSuffix(" · $provider ${integration.name}")
            .takeIf { it != displayName && it.isNotBlank() }
            ?: return AuthorCaption(displayName)
        return AuthorCaption(name, IntegrationKinds.label(integration.kind, integration.name, localizer))
    }
}
