/*
 * Shows location artifacts as conversation cards: StructuredArtifactCard gets the
 * LocationPayload.pins serializer, this renderer's schema ceiling and localized loading and
 * unavailable texts, and draws LocationCardView for the decoded pin.
 */
package life.lifeos.feature.locationartifact

import androidx.compose.runtime.Composable
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer
import life.lifeos.core.artifacts.LocationPayload
import life.lifeos.core.artifacts.StructuredArtifactCard
import life.lifeos.core.artifacts.StructuredCardTexts
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

object LocationRenderer : ArtifactRenderer {
    override val type: String = "location"

    /**
     * The card in Card is given this same value, so raising it changes the schema limit that
     * StructuredArtifactCard receives.
     */
    override val maxSchemaVersion: Int = 2

    /**
     * The loading and unavailable texts are looked up through StringKeys, so changing the wording
     * means editing those string entries.
     */
    @Composable
    override fun Card(context: ArtifactCardContext) {
        // LocationCardView receives only the pin decoded by LocationPayload.pins, never the raw
        // payload.
        StructuredArtifactCard(
            context = context,
            serializer = LocationPayload.pins,
            maxSchemaVersion = maxSchemaVersion,
            texts = StructuredCardTexts(
                loading = text(StringKeys.conversationArtifactsLocationLoading),
                unavailable = text(StringKeys.conversationArtifactsLocationUnavailable),
            ),
            content = { pin -> LocationCardView(pin) },
        )
    }
}
