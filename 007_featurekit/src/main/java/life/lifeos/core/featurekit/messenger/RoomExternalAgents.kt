package life.lifeos.core.featurekit.messenger

import life.lifeos.core.contracts.RoomExternalAgentSectionIntegration
import life.lifeos.core.strings.Localizer

// Presentation helpers for a room's external agent: the display name without its
// integration suffix, and the integration's scope label.
public object RoomExternalAgents {
    /** Strip a trailing " · kind integration" or " · kind" suffix from [displayName] so
     *  the integration tag is not shown twice. Trims the suffix only, never mid‑string;
     *  falls back to [displayName] when nothing would be left. */
    public fun name(displayName: String, integration: RoomExternalAgentSectionIntegration, localizer: Localizer): String {
        val kindName = localizer.text(IntegrationKinds.name(integration.kind))
        // The full " · kind name" suffix is tried first, so the longer form is cut whole. If the
        // kind reads "Hermes" and the integration is "Work", "Ada · Hermes Work" becomes "Ada".
        val candidates = listOf(
            " · ${kindName} ${integration.name}",
            " · ${kindName}",
        )
        val suffix = candidates.firstOrNull { displayName.endsWith(it) } ?: return displayName
        // A display name that is only the suffix trims to empty, so the original is kept instead.
        return displayName.dropLast(suffix.length).trim().ifEmpty { displayName }
    }

    /** The integration's "kind · name" scope label. */
    public fun label(integration: RoomExternalAgentSectionIntegration, localizer: Localizer): String =
        IntegrationKinds.label(integration.kind, integration.name, localizer)
}
