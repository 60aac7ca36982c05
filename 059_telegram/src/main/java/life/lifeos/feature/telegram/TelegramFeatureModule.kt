package life.lifeos.feature.telegram

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Send
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.OnboardingStep
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.TelegramColor
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.OnboardingStepCard
import life.lifeos.core.featurekit.SettingsBlock
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.TelegramAccountRoute
import life.lifeos.core.navigation.TelegramAddAccountRoute
import life.lifeos.core.navigation.TelegramFolderCreateRoute
import life.lifeos.core.navigation.TelegramNewChatRoute
import life.lifeos.core.navigation.TelegramTopicsRoute
import life.lifeos.feature.telegram.source.TelegramSource

/**
 * Telegram feature: registers the Telegram chat source, its routes, the
 * Messengers settings block and the Connect onboarding card.
 */
object TelegramFeatureModule : FeatureModule {
    /**
     * Also passed as the owner name of every route, settings block and onboarding card below.
     */
    override val name: String = "Telegram"

    override fun register(registrar: FeatureRegistrar) {
        // The chat source receives the registrar's services directly, outside any composition.
        registrar.chatSource(TelegramSource(registrar.services))
        registrar.route<TelegramNewChatRoute>(name, ModalWidth.M) { TelegramNewChatScreen() }
        registrar.route<TelegramAccountRoute>(name, ModalWidth.M) { TelegramAccountScreen(it.auth) }
        registrar.route<TelegramAddAccountRoute>(name, ModalWidth.M) {
            val services = LocalAppServices.current
            // This scope follows the route's composition, so work launched from it is cancelled
            // when the route leaves composition.
            val scope = rememberCoroutineScope()
            // Fails with IllegalStateException when no LifeOS scheme is provided to this
            // composition.
            AddAccountCard(
                services = services,
                relaySetupRoute = RelaySetupRoute(),
                components = checkNotNull(LocalLifeOsScheme.current) { "AddAccountCard needs the LifeOS scheme in composition" },
                openDirectTelegram = null,
                pairWithOwner = { remote ->
                    scope.launch {
                        // The remote's peer label and pairing code are passed through unchanged.
                        services.routes.openTelegramConnect(peerLabel = remote.peerLabel, initialCode = remote.code)
                    }
                },
                contentPadding = emptyContentPadding,
            )
        }
        registrar.route<TelegramFolderCreateRoute>(name, ModalWidth.M) {
            // The scope is handed to the card, so its launched work stops when this route leaves
            // composition.
            val scope = rememberCoroutineScope()
            CreateChatFolderCard(
                account = TelegramAccount(it.account),
                mutator = LocalTelegramMutator.current,
                scope = scope,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Topic directory for a forum chat.
        registrar.route<TelegramTopicsRoute>(name, ModalWidth.M) { route ->
            val remoteAccount = TelegramAccount(route.account)
            // One remembered topics value feeds both the route and the forum detail, keeping them
            // in step.
            val topics = rememberTopics(remoteAccount, route.chatId)
            TopicsScreen(
                route = TopicsRoute(route.account, route.chatId, topics),
                forum = ForumDetail(
                    account = remoteAccount,
                    chatId = route.chatId,
                    topics = topics,
                    sourceColor = TelegramColor,
                    source = "Telegram",
                ),
                contentPadding = emptyContentPadding,
            )
        }
        registrar.settingsBlock(
            SettingsBlock(name, SettingsSection.Messengers, 1) {
                SettingsRow(
                    icon = Icons.Rounded.Send,
                    color = life.lifeos.core.designsystem.TelegramColor,
                    title = "Telegram",
                    body = "Forward a chat on amber → it becomes a conversation",
                )
            },
        )
        // Placed on the Connect onboarding step under this feature's name.
        registrar.onboardingCard(
            OnboardingStepCard(OnboardingStep.Connect, name, 0) {
                TelegramConnect()
            },
        )
    }
}
