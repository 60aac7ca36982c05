package life.lifeos.feature.telegramchat.view

import androidx.compose.runtime.Composable
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.designsystem.text
import life.lifeos.feature.telegramchat.logic.MediaLabel

/**
 * The one-line excerpt for a reference plate: the visible text when there is any,
 * otherwise the media label, otherwise nothing.
 */
@Composable
internal fun excerptOf(
    text: String?,
    media: TelegramMediaKind?,
): String = text?.takeIf { it.isNotBlank() }
    ?: media?.let { text(MediaLabel.key(it)) }
    ?: ""
