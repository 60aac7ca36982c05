/*
 * Draws weather artifacts as cards by passing the shared structured-card composable the
 * WeatherSnapshot serializer, localized loading and unavailable texts, and a content lambda that
 * shows WeatherSnapshotView with the card context's origin.
 */
package life.lifeos.feature.weatherartifact

import androidx.compose.runtime.Composable
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.contracts.WeatherSnapshot
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** Renderer for [type]. */
object WeatherRenderer : ArtifactRenderer {
    override val type: String = "weather"
    /**
     * Also handed to the structured card as the highest schema version this renderer declares it
     * can read.
     */
    override val maxSchemaVersion: Int = 1

    @Composable
    override fun Card(context: ArtifactCardContext) {
        StructuredArtifactCard(
            context = context,
            serializer = WeatherSnapshot.serializer(),
            maxSchemaVersion = maxSchemaVersion,
            texts = StructuredCardTexts(
                loading = text(StringKeys.conversationWeatherArtifactLoading),
                unavailable = text(StringKeys.conversationWeatherArtifactUnavailable),
            ),
            content = { snapshot -> WeatherSnapshotView(snapshot = snapshot, origin = context.origin) },
        )
    }
}
