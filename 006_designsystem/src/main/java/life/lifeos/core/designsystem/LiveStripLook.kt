package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable

/**
 * Everything the strip needs to draw one activity. Without open, the look offers no action.
 */
class LiveStripLook(
    val avatar: AvatarContent,
    val title: String,
    /**
     * Icon, state line, elapsed timer — whatever the activity shows, laid out for
     * the given [LiveStatusFit].
     */
    val status: @Composable (LiveStatusFit) -> Unit,
    /**
     * The action that opens the live surface behind this strip, or null when the
     * look has none.
     */
    val open: ChatAction? = null,
)
