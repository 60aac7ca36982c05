package life.lifeos.feature.conversation.message

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Whether call records are rendered for a group room. Defaults to false.
 */
val LocalGroupCallRecords: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * The agent id for the voice session, or null when none is provided.
 */
val LocalVoiceSessionAgent: ProvidableCompositionLocal<String?> = staticCompositionLocalOf { null }
