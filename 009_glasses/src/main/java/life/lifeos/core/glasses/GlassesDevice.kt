package life.lifeos.core.glasses

/**
 * A known glasses device; [battery] stays null unless a level is supplied.
 */
data class GlassesDevice(
    val id: String,
    val name: String,
    val linked: Boolean,
    val battery: Int? = null,
    val folded: Boolean = false,
    // Whether the device carries an in-lens display at all.
    val hasDisplay: Boolean = false,
)
