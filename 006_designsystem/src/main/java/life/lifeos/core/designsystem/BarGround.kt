package life.lifeos.core.designsystem

/**
 * How a bar's ground is drawn: whether it is [raised], whether it draws a
 * [divider], and whether it is [filled].
 */
data class BarGround(
    val raised: Boolean,
    val divider: Boolean,
    val filled: Boolean = true,
)
