package life.lifeos.core.artifacts

/**
 * Texts shown on a structured artifact card while its facts load or when they are unavailable.
 */
data class StructuredCardTexts(val loading: String, val unavailable: String)
