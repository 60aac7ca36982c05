package life.lifeos.core.artifacts

// The desktop has no platform relative-date phrase, so this returns null and callers use their own wording.
internal fun relativeWords(span: UiRelativeSpan, languageTag: String): String? = null
