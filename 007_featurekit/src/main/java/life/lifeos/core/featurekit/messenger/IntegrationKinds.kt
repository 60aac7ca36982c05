package life.lifeos.core.featurekit.messenger

import life.lifeos.core.contracts.HermesIntegrationKind
import life.lifeos.core.contracts.RoomInfoExternalAgent
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/** Kind‑aware naming and scope tags for the external‑agent integration model. The
 *  per‑kind keys live here and the per‑kind `when` is exhaustive. View‑free. */
public object IntegrationKinds {
    /** The key of the bare per‑kind name. Unknown kinds share the A2A name. */
    public fun name(kind: HermesIntegrationKind): StringKey = when (kind) {
        // Each known kind maps to its own key, and the `when` has no else branch, so adding a kind
        // forces a decision here.
        HermesIntegrationKind.Hermes -> StringKeys.nativeAgentIntegrationsKindHermes
        HermesIntegrationKind.Openclaw -> StringKeys.nativeAgentIntegrationsKindOpenclaw
        // Unknown kinds carry a payload and match by type; they borrow the A2A name rather than
        // showing nothing.
        HermesIntegrationKind.A2a, is HermesIntegrationKind.Unknown -> StringKeys.nativeAgentIntegrationsKindA2a
    }

    /** The translated "kind · integration" label, built from the localized kind name and
     *  the integration's own name. */
    public fun label(kind: HermesIntegrationKind, integration: String, localizer: Localizer): String =
        localizer.text(
            StringKeys.nativeAgentIntegrationsLabel,
            mapOf("kind" to localizer.text(name(kind)), "integration" to integration),
        )

    /** The tag a room's external agent carries: the bare kind name for the default
     *  integration or when no integration is named, otherwise the kind plus the
     *  integration's name. Null when the room has no external agent. */
    public fun roomTag(live: RoomInfoExternalAgent?, localizer: Localizer): String? {
        // No external agent means no tag at all, not an empty string.
        live ?: return null
        val named = live.integrationName
        // A named, non-default integration gets the "kind · integration" label; everything else
        // shows only the kind name.
        return if (live.isDefault || named == null) localizer.text(name(live.kind)) else label(live.kind, named, localizer)
    }
}
