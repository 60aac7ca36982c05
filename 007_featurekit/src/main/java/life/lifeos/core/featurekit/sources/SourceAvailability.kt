package life.lifeos.core.featurekit.sources

import life.lifeos.core.strings.StringKey

/**
 * Whether any source exists at all, as decided by the feature.
 *
 * [Unavailable] names the missing prerequisite through [Unavailable.reason];
 * [Hidden] is for cases with no cause the user can act on.
 */
public sealed interface SourceAvailability {
    public data object Available : SourceAvailability

    public data class Unavailable(
        val reason: StringKey,
        val arguments: Map<String, String> = emptyMap(),
    ) : SourceAvailability

    /**
     * Unlike Unavailable, this carries no reason, so the user sees no explanation for the absence.
     */
    public data object Hidden : SourceAvailability
}
