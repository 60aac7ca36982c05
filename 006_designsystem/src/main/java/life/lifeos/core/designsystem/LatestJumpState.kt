package life.lifeos.core.designsystem

/**
 * Состояние кнопки-якоря «к новому»: видна ли она, сколько непросмотренного
 * и её testId.
 */
data class LatestJumpState(
    val visible: Boolean,
    val unseen: Int,
    val testId: String,
)
