package life.lifeos.feature.studio.model

import life.lifeos.core.strings.StringKey

/**
 * A localisable string reference: a key plus the scalar args it interpolates. Model and view
 * models emit these rather than finished text, so the View resolves them against a locale.
 */
class Words(
    val key: StringKey,
    val args: Map<String, String> = emptyMap(),
)
