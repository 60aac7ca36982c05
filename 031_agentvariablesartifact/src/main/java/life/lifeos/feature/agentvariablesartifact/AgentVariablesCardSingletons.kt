package life.lifeos.feature.agentvariablesartifact

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * Loading status shown inside the agent-variables card surface.
 */
internal val agentVariablesCardLoadingLambda: @Composable ColumnScope.() -> Unit = {
    InlineStatus(text = text(StringKeys.settingsAgentVariablesLoading), tone = InlineStatusTone.Loading)
}
