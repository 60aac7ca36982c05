/*
 * Shows a caption with the download percentage of a media stream. The stream key and current media
 * revision are turned into a stream id, and that id is looked up in the downloads progress map; if
 * any step yields null, or the map has no entry, nothing is drawn.
 */
package life.lifeos.feature.telegramchat.media

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun DownloadShare(
    media: TelegramMedia,
    tint: Color,
) {
    val stream = media.stream ?: return
    val key = stream.key ?: return
    val downloads = LocalFileDownloads.current ?: return
    val chatMedia = LocalChatMedia.current
    val id = chatMedia?.streamId(key, LocalMediaRevision.current) ?: return
    val progress by downloads.progress.collectAsStateWithLifecycle()
    val amount = progress[id] ?: return
    // Scales the amount to a whole percent, truncating: 0.374 gives 37, and results past 100 clamp
    // to 100.
    val percent = (amount * PERCENT).toInt().coerceIn(0, PERCENT)
    LifeOSText(
        text = text(
            StringKeys.telegramTransferDownloading,
            mapOf("percent" to percent.toString()),
        ),
        style = TextStyle.Caption,
        modifier = Modifier.testTag("telegram-media-download-progress"),
        color = tint,
    )
}

private const val PERCENT = 100
