package life.lifeos.feature.settingartifact

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Held once as a val, so every use shares one lambda instance rather than building a new one each
 * time.
 */
internal object SettingCardSlots {
    /** The loading status shown inside the artifact surface while the setting loads. */
    val loadingStatus: @Composable ColumnScope.() -> Unit = {
        InlineStatus(text(StringKeys.nativeArtifactsSettingLoading), tone = InlineStatusTone.Loading)
    }
}
