/*
 * Holds the slot that fills the secret-request artifact surface while loading: an inline status
 * with the loading string in the loading tone.
 */
package life.lifeos.feature.secretrequestartifact

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** The loading line shown inside the artifact surface while the request loads. */
internal object SecretRequestCardSlots {
    /**
     * A single val, so every use shares one lambda instance.
     */
    val loadingLine: @Composable ColumnScope.() -> Unit = {
        InlineStatus(
            text(StringKeys.conversationArtifactsSecretRequestStateLoading),
            tone = InlineStatusTone.Loading,
        )
    }
}
