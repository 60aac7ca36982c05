/*
 * Resolves a Telegram group route to one control screen. GroupScreen remembers a GroupModel for
 * the route, starts its profile load and watches the profile state. Only a Loaded.Ready state
 * reaches GroupPart, which picks the members, admins, invites, edit or permissions screen from the
 * route's screen id. Every other state goes to Unloaded, which shows the screen title with an
 * offline notice, an error banner or a loading indicator. titleOf supplies that title for each
 * screen id.
 */
package life.lifeos.feature.telegramadmin.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramMemberFilter
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.telegram.TelegramGroupAccess
import life.lifeos.core.navigation.TelegramGroupRoute
import life.lifeos.core.navigation.TelegramGroupScreen
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.telegramadmin.model.GroupModel
import life.lifeos.feature.telegramadmin.model.GroupProfile
import life.lifeos.feature.telegramadmin.model.Loaded

/**
 * One group-control screen, chosen from the [route]'s screen id and backed
 * by the [GroupModel] remembered for the group route.
 *
 * The chat profile is loaded through the model, so every screen has the
 * same loading and unavailable behaviour.
 */
@Composable
fun GroupScreen(route: TelegramGroupRoute) {
    val services = LocalAppServices.current
    // The model is keyed by the route and the "telegram-group" tag. GroupModel::close is handed
    // over with a factory that builds a live model from the route and the app services.
    val model = rememberRouteModel(route, "telegram-group", GroupModel::close) { GroupModel.live(route, services) }
    val profile = model.profile
    if (profile == null) {
        // Without a profile there is nothing to load or retry.
        Unloaded(route.screen, Loaded.Failed(text(StringKeys.errorUnknown), false)) {}
        return
    }
    // Keying the effect on the profile object starts a load when a different profile appears, not
    // on every recomposition.
    LaunchedEffect(profile) { profile.load() }
    // The state is collected with lifecycle awareness. Loading and failed states pass
    // profile::load as the retry action.
    when (val current = profile.state.collectAsStateWithLifecycle().value) {
        is Loaded.Ready -> GroupPart(model, route.screen, current.value)
        else -> Unloaded(route.screen, current, profile::load)
    }
}

@Composable
private fun GroupPart(model: GroupModel, screen: TelegramGroupScreen, profile: TelegramChatProfile) {
    // Members and Admins share MembersScreen and differ only in the member filter, and only those
    // two receive the access object built from the loaded profile.
    val access = TelegramGroupAccess(profile)
    when (screen) {
        TelegramGroupScreen.Members -> MembersScreen(model, access, TelegramMemberFilter.All)
        TelegramGroupScreen.Admins -> MembersScreen(model, access, TelegramMemberFilter.Admins)
        TelegramGroupScreen.Invites -> InvitesScreen(model)
        TelegramGroupScreen.Edit -> ChatEditScreen(model, profile)
        TelegramGroupScreen.Permissions -> PermissionsScreen(model, profile)
    }
}

@Composable
private fun Unloaded(screen: TelegramGroupScreen, state: Loaded<*>, retry: () -> Unit) {
    Column(Modifier.fillMaxSize().background(Palette.canvas)) {
        ScreenHeader(text(titleOf(screen)))
        when (state) {
            is Loaded.Failed -> if (state.offline) {
                OfflineNotice("telegram-group-offline", retry, Modifier.padding(Spacing.step4))
            } else {
                Banner(
                    text = state.text,
                    testId = "telegram-group-error",
                    modifier = Modifier.padding(Spacing.step4),
                    tone = BannerTone.Error,
                    action = BannerAction(text(StringKeys.commonRetry), "telegram-group-retry", onClick = retry).takeIf { state.mayRetry },
                )
            }

            else -> LoadingState(text(StringKeys.commonLoading))
        }
    }
}

/**
 * The when has no else branch, so adding a screen id fails to compile until it is given a title
 * here.
 */
fun titleOf(screen: TelegramGroupScreen): StringKey = when (screen) {
    TelegramGroupScreen.Members -> StringKeys.telegramMembersTitle
    TelegramGroupScreen.Admins -> StringKeys.telegramManageAdmins
    TelegramGroupScreen.Invites -> StringKeys.telegramInvitesTitle
    TelegramGroupScreen.Edit -> StringKeys.telegramChatEditTitle
    TelegramGroupScreen.Permissions -> StringKeys.telegramRightsDefaultTitle
}
