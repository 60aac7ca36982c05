/*
 * Registers the Telegram group screen and the invite-join screen with the feature registrar, each
 * as a medium-width modal under this module's name, so either route opens its own screen.
 */
package life.lifeos.feature.telegramadmin

import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.navigation.TelegramGroupRoute
import life.lifeos.core.navigation.TelegramInviteJoinRoute
import life.lifeos.feature.telegramadmin.view.GroupScreen
import life.lifeos.feature.telegramadmin.view.JoinScreen

object TelegramAdminFeatureModule : FeatureModule {

  override val name: String = "TelegramAdmin"

  override fun register(registrar: FeatureRegistrar) {
    with(registrar) {
      route<TelegramGroupRoute>(name, ModalWidth.M) { GroupScreen(it) }
      route<TelegramInviteJoinRoute>(name, ModalWidth.M) { JoinScreen(it) }
    }
  }
}
