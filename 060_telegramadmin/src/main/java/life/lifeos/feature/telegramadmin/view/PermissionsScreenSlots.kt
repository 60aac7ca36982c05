/*
 * Holds the permissions screen's header as a composable slot showing the default rights title.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.strings.StringKeys

// Static header of the permissions screen.
object PermissionsScreenSlots {
    /**
     * Created once with the object, so every caller shares this lambda.
     */
    internal val header: @Composable () -> Unit = {
        ScreenHeader(text(StringKeys.telegramRightsDefaultTitle))
    }
}
