package life.lifeos.feature.telegram

import life.lifeos.core.contracts.OnboardingStep
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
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
        // Each screen is one of the module's composable singletons, which call the screens with the
        // route they open for.
        registrar.route<TelegramNewChatRoute>(name, ModalWidth.M, TelegramModuleContents.newChatScreen)
        registrar.route<TelegramAccountRoute>(name, ModalWidth.M, TelegramModuleContents.accountScreen)
        registrar.route<TelegramAddAccountRoute>(name, ModalWidth.M, TelegramModuleContents.addAccountScreen)
        registrar.route<TelegramFolderCreateRoute>(name, ModalWidth.M, TelegramModuleContents.folderCreateScreen)
        // Topic directory for a forum chat.
        registrar.route<TelegramTopicsRoute>(name, ModalWidth.M, TelegramModuleContents.topicsScreen)
        registrar.settingsBlock(
            SettingsBlock(name, SettingsSection.Messengers, 1, TelegramModuleContents.settingsBlock),
        )
        // Placed on the Connect onboarding step under this feature's name.
        registrar.onboardingCard(
            OnboardingStepCard(OnboardingStep.Connect, name, 0, TelegramModuleContents.connectCard),
        )
    }
}
