package life.lifeos.core.designsystem

/**
 * The three row decorations, bundled as one parameter.
 *
 * @property leading leading visual (avatar, icon, …).
 * @property trailing trailing metadata.
 * @property tone semantic row tint.
 */
data class RowMarks(
    val leading: RowLeading,
    val trailing: RowTrailing,
    val tone: RowTone,
)
