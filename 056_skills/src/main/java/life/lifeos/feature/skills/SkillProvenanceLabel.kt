package life.lifeos.feature.skills

import life.lifeos.core.strings.StringKey

/**
 * A provenance string key together with its interpolation arguments.
 */
data class SkillProvenanceLabel(
    val key: StringKey,
    val arguments: Map<String, Any> = emptyMap(),
)
