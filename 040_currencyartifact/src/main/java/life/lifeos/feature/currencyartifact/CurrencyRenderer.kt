/*
 * Renders currency artifacts as native cards by delegating to StructuredArtifactCard, which gets
 * the CurrencySnapshot serializer, the schema ceiling and localized loading and unavailable texts,
 * then hands the decoded snapshot to CurrencySnapshotView along with the card's origin.
 */
package life.lifeos.feature.currencyartifact

import androidx.compose.runtime.Composable
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.contracts.CurrencySnapshot
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

internal object CurrencyRenderer : ArtifactRenderer {
    override val type: String = "currency"
    /**
     * The highest schema version this renderer declares; the same value is forwarded to
     * StructuredArtifactCard.
     */
    override val maxSchemaVersion: Int = 1

    @Composable
    override fun Card(context: ArtifactCardContext) {
        StructuredArtifactCard(
            context = context,
            serializer = CurrencySnapshot.serializer(),
            maxSchemaVersion = maxSchemaVersion,
            texts = StructuredCardTexts(
                loading = text(StringKeys.nativeArtifactsCurrencyLoading),
                unavailable = text(StringKeys.nativeArtifactsCurrencyUnavailable),
            ),
        ) { snapshot ->
            CurrencySnapshotView(snapshot = snapshot, origin = context.origin)
        }
    }
}
