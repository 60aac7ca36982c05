package life.lifeos.core.artifacts

import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.flow.MutableStateFlow

/** What a session is handed when it starts. */
internal class SessionSetup(
    val id: String,
    val input: MediaInput,
    val options: SessionOptions,
    val frames: MutableStateFlow<ImageBitmap?>,
    val host: DesktopPlaybackHost,
)
