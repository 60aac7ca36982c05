package life.lifeos.core.designsystem

/**
 * A single design-system colour expressed in both palettes, as raw `Long` values.
 */
data class ColorToken(
    val light: Long,
    val dark: Long,
)
