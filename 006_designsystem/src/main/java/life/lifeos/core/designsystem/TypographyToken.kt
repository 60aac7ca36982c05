package life.lifeos.core.designsystem

/**
 * Snapshot of everything Compose needs to draw a token (base geometry + family).
 */
data class TypographyToken(
    /** Font size in sp. */
    val size: Float,
    /** Line height in sp. */
    val lineHeight: Float,
    val weight: Int,
    /** Letter-spacing in **sp** (Compose TextStyle convention). */
    val letterSpacing: Float,
    val uppercase: Boolean,
    /** Which LifeOS family to resolve. */
    val family: TypeFamily,
    /** Optional optical-size (opsz) axis value. */
    val opsz: Float?,
)
