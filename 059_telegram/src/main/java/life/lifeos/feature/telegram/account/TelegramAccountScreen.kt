/*
 * Shows one Telegram account's settings as a screen of its own. It draws a header with the
 * settings title over the canvas background, then the route's account block in a scrolling, padded
 * column. The block gets its account from the route's accountId and a null label.
 */
package life.lifeos.feature.telegram.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.navigation.TelegramAccountRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegram.settings.AccountBlock

/**
 * The account route: the settings block of the route's account (push, agent access,
 * disconnect), as the settings home shows it for that account.
 */
@Composable
fun TelegramAccountScreen(route: TelegramAccountRoute) {
    val services = LocalAppServices.current
    Column(modifier = Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(text(StringKeys.telegramSettingsTitle))
        // Scroll is applied before padding, so the padding scrolls with the content instead of
        // staying fixed around it.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(Spacing.step4)) {
            AccountBlock(services, route.accountId, label = null)
        }
    }
}
