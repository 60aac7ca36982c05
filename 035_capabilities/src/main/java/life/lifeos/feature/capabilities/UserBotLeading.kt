package life.lifeos.feature.capabilities

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.icons.IconName

/**
 * Leading mark of a capability row: the bot glyph in the secondary ink at the standard icon size.
 */
internal val userBotLeading: @Composable () -> Unit = {
    LifeOSIcon(
        name = IconName.USER_BOT,
        tint = Palette.inkSecondary,
        size = Metrics.iconSize,
    )
}
