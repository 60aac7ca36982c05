/*
 * Supplies the skills hub heading as a single shared composable, a ScreenHeader showing the
 * localized hub title, for skills screens to place wherever the hub heading belongs.
 */
package life.lifeos.feature.skills

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.strings.StringKeys

/**
 * Holds one shared instance of the hub header content, so every use reuses the same lambda.
 */
object SkillInstallSheetSlots {
    internal val hubHeader = composableLambdaInstance(
        -96912526,
        false,
        @Composable {
            ScreenHeader(text(StringKeys.messengerSkillsHubTitle))
        }
    )
}
