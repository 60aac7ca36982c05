/*
 * Registers the setting card for "setting" artifacts up to schema version 1. Card remembers one
 * model per room and artifact id across recompositions, takes it from the shared SettingCards and
 * hands it to SettingCardView.
 */
package life.lifeos.feature.settingartifact

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.artifacts.ArtifactCardContext
import life.lifeos.core.artifacts.ArtifactRenderer

/** Renders `setting` artifacts: the card reads and decides through the one shared [SettingCards]. */
class SettingRenderer(private val cards: SettingCards) : ArtifactRenderer {
    override val type = "setting"

    override val maxSchemaVersion = 1

    @Composable
    override fun Card(context: ArtifactCardContext) {
        val model = remember(context.roomId, context.artifact.id) { cards.model(context.roomId, context.artifact.id) }
        SettingCardView(model, context)
    }
}
