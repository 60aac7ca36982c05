/*
 * Registers the Telegram chat feature's four screens with the app, each keyed by its route type
 * and shown at medium modal width, plus one deep link.
 */
package life.lifeos.feature.telegramchat

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.SavedAttachmentPickerRoute
import life.lifeos.core.navigation.TelegramChatLink
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.navigation.TelegramForwardRoute
import life.lifeos.core.navigation.TelegramToLifeosRoute
import life.lifeos.feature.telegramchat.forward.ForwardScreen
import life.lifeos.feature.telegramchat.savedpicker.SavedPickerScreen
import life.lifeos.feature.telegramchat.tolifeos.ToLifeosScreen

object TelegramChatFeatureModule : FeatureModule {
 /**
  * Passed as the first argument of every registration below.
  */
 override val name: String = "TelegramChat"
 override fun register(registrar: FeatureRegistrar) {
 registrar.route<TelegramChatRoute>(
 name, ModalWidth.M) { route -> TelegramChatScreen(route) }
 // Each incoming link is turned into a route by TelegramChatLink::route.
 registrar.deepLink(name, TelegramChatLink::route)
 // Each remaining screen follows the same pattern, and its lambda builds the screen from the typed
 // route instance.
 registrar.route<TelegramForwardRoute>(
 name, ModalWidth.M) { route -> ForwardScreen(route) }
 registrar.route<TelegramToLifeosRoute>(
 name, ModalWidth.M) { route -> ToLifeosScreen(route) }
 registrar.route<SavedAttachmentPickerRoute>(
 name, ModalWidth.M) { route -> SavedPickerScreen(route) }
 }
}
