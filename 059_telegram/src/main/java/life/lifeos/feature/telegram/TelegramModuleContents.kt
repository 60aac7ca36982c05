/*
 * Holds the Telegram module's route screens and its settings and connect-card slots as composable
 * lambdas in one object, so every caller shares a single instance of each. Route lambdas pass
 * their route straight to the matching screen. The slot lambdas capture no services when the
 * object is created and read LocalAppServices each time they compose.
 */
package life.lifeos.feature.telegram

import androidx.compose.runtime.Composable
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.navigation.TelegramAccountRoute
import life.lifeos.core.navigation.TelegramAddAccountRoute
import life.lifeos.core.navigation.TelegramFolderCreateRoute
import life.lifeos.core.navigation.TelegramNewChatRoute
import life.lifeos.core.navigation.TelegramTopicsRoute
import life.lifeos.feature.telegram.account.AddAccountScreen
import life.lifeos.feature.telegram.account.TelegramAccountScreen
import life.lifeos.feature.telegram.folders.TelegramFolderCreateScreen
import life.lifeos.feature.telegram.newchat.NewChatScreen
import life.lifeos.feature.telegram.onboarding.TelegramConnectCard
import life.lifeos.feature.telegram.settings.TelegramSettingsBlock
import life.lifeos.feature.telegram.topics.TelegramTopicsScreen

/**
 * The module's screen and slot content, held once.
 */
internal object TelegramModuleContents {
    /**
     * Each lambda is created once, so callers always get the same instance.
     */
    val newChatScreen: @Composable (TelegramNewChatRoute) -> Unit = { route -> NewChatScreen(route) }

    /**
     * Hands the whole route to the account screen, which reads the account id from it.
     */
    val accountScreen: @Composable (TelegramAccountRoute) -> Unit = { route -> TelegramAccountScreen(route) }

    /**
     * The route carries nothing this screen uses, so it only selects which screen opens.
     */
    val addAccountScreen: @Composable (TelegramAddAccountRoute) -> Unit = { AddAccountScreen() }

    /**
     * Passes the route on unchanged; the folder screen decides what it needs from it.
     */
    val folderCreateScreen: @Composable (TelegramFolderCreateRoute) -> Unit =
        { route -> TelegramFolderCreateScreen(route) }

    val topicsScreen: @Composable (TelegramTopicsRoute) -> Unit = { route -> TelegramTopicsScreen(route) }

    /**
     * LocalAppServices is read each time the block is composed, so it takes the services provided
     * where it is placed, not any captured when this object was created.
     */
    val settingsBlock: @Composable () -> Unit = { TelegramSettingsBlock(LocalAppServices.current) }

    /**
     * The String argument is ignored; the card receives only the services provided where it is
     * composed.
     */
    val connectCard: @Composable (String) -> Unit = { TelegramConnectCard(LocalAppServices.current) }
}
