package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Renders artifacts of one [type].
 */
interface ArtifactRenderer {
    val type: String

    val maxSchemaVersion: Int

    val templateActions: Set<String>
        get() = emptySet()

    /**
     * Empty by default, matching TrustedField, which draws nothing unless overridden.
     */
    val templateTrusted: Set<String>
        get() = emptySet()

    /**
     * Always required, since both template methods fall back to it when they return null.
     */
    @Composable
    fun Card(context: ArtifactCardContext)

    /**
     * Declarative row template, or null to use [Card].
     */
    @Composable
    fun templateRow(context: ArtifactCardContext): ArtifactTemplateRow? = null

    /**
     * Declarative run template, or null to use [Card].
     */
    @Composable
    fun templateRun(context: ArtifactCardContext): ArtifactTemplateRun? = null

    /** App-owned rendering of a trusted slot; draws nothing by default. */
    @Composable
    fun TrustedField(context: ArtifactCardContext, node: UiTrustedNode, modifier: Modifier) {}
}
