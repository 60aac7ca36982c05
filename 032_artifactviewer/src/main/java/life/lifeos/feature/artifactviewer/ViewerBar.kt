/*
 * Builds the artifact viewer's top bar, where the caller's actions are always followed by a panel
 * close button and the leading slot depends on the screen chrome's navigation mode. leadingButton
 * turns Back and Close into icon buttons that both call chrome.onNavigate, and gives null for None
 * and Panel.
 */
package life.lifeos.feature.artifactviewer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalScreenChrome
import life.lifeos.core.featurekit.PanelCloseButton
import life.lifeos.core.featurekit.ScreenChrome
import life.lifeos.core.featurekit.ScreenNavigation
import life.lifeos.core.strings.StringKeys

/**
 * The viewer's title bar. The leading button follows the screen chrome's navigation.
 */
@Composable
fun ViewerBar(
    title: String,
    subtitle: String?,
    actions: @Composable RowScope.() -> Unit,
) {
    // The chrome comes from a composition local, so it must be read here inside the composable and
    // passed down to the plain helper.
    val chrome = LocalScreenChrome.current
    TopBar(
        title = title,
        subtitle = subtitle,
        navigation = leadingButton(chrome),
        actions = {
            actions()
            PanelCloseButton("artifact-panel-close")
        },
    )
}

/**
 * This is a plain function, so it returns a composable lambda for TopBar to run instead of drawing
 * the button itself.
 */
private fun leadingButton(chrome: ScreenChrome): (@Composable () -> Unit)? =
    when (chrome.navigation) {
        ScreenNavigation.Back -> {
            {
                IconButton(
                    IconName.BACK,
                    text(StringKeys.commonBack),
                    testId = "viewer-back",
                    onClick = chrome.onNavigate,
                )
            }
        }
        ScreenNavigation.Close -> {
            {
                IconButton(
                    IconName.CLOSE,
                    text(StringKeys.commonClose),
                    testId = "viewer-close",
                    onClick = chrome.onNavigate,
                )
            }
        }
        ScreenNavigation.None, ScreenNavigation.Panel -> null
    }
