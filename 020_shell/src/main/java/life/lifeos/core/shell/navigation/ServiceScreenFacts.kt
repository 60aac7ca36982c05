package life.lifeos.core.shell.navigation

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.withTimeoutOrNull
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.MenuEntry
import life.lifeos.core.featurekit.sources.SourceAvailability
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.SettingsSection
import life.lifeos.core.navigation.SettingsSectionRoute
import life.lifeos.core.navigation.TelegramChatRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramPeer

/** Answers voice-screen facts (source availability, titles, confirmations) from the app's services. */
internal class ServiceScreenFacts(private val services: AppServices, private val menu: List<MenuEntry>) :
    VoiceScreenFacts {
    /**
     * An unknown source, or one with no state yet, counts as unavailable.
     */
    override fun sourceAvailable(source: String): Boolean =
        services.contributions.chatSource(source)?.state?.value?.availability == SourceAvailability.Available

    /**
     * An unknown source shows its raw id.
     */
    override fun sourceTitle(source: String): String =
        services.contributions.chatSource(source)?.let { services.localizer.text(it.titleKey) } ?: source

    /**
     * Null means no locally known title. This happens only for rooms not in the list and for
     * unknown or non-account Telegram chats. Every other route always gets a string.
     */
    override fun title(route: Route): String? =
        when (route) {
            // A room's title comes from the local room list.
            is ConversationRoute -> services.rooms.room(route.roomId)?.title
            // The known profile of the Telegram peer, if any.
            is TelegramChatRoute -> peerOf(route)?.let { services.telegram.accountOf(route.accountId).knownProfile(it)?.title }
            // A settings page uses its own title, falling back to the generic settings title.
            is SettingsSectionRoute -> services.localizer.text(sectionTitles[route.section] ?: StringKeys.settingsTitle)
            // Connector pages: WhatsApp has a localized name, others show their service id.
            is ConnectorRoute ->
                if (route.serviceId == "whatsapp") services.localizer.text(StringKeys.nativeCapabilitiesServiceWhatsappName) else route.serviceId
            else -> services.localizer.text(menu.firstOrNull { it.route == route }?.titleKey ?: StringKeys.settingsTitle)
        }

    override fun menuTitle(tools: Boolean): String =
        services.localizer.text(if (tools) StringKeys.navigationGroupTools else StringKeys.navigationMenu)

    // Rooms and Telegram chats whose titles aren't known locally are loaded, bounded by a timeout.
    override suspend fun confirm(route: Route): String? = when (route) {
        is ConversationRoute ->
            title(route) ?: asked { services.messenger.room(route.roomId).room.title }
        is TelegramChatRoute -> peerOf(route)?.let { asked { services.telegram.accountOf(route.accountId).dialogs.dialog(it).title } }
        else -> title(route)
    }

    /**
     * Only account peers qualify. Any other parse result gives null, so such chats get neither a
     * local title nor a load.
     */
    private fun peerOf(route: TelegramChatRoute): TelegramPeer.Account? = TelegramPeer.parse(route.peer) as? TelegramPeer.Account

    /** Loads a title within [CONFIRM_MILLIS]. A refused request ([ApiError.Failure]) yields null; a
     *  timeout or any other [ApiError] throws [VoiceScreenUnconfirmed]. */
    private suspend fun asked(title: suspend () -> String?): String? =
        try {
            // withTimeoutOrNull also yields null when title() itself returns null, so a loaded
            // null title throws just as a timeout does.
            withTimeoutOrNull(CONFIRM_MILLIS) { title() } ?: throw VoiceScreenUnconfirmed(TIMEOUT)
        } catch (refused: ApiError.Failure) {
            // This handler comes before the general ApiError one, so a refusal gives no title
            // rather than VoiceScreenUnconfirmed.
            null // the request was refused: no title
        } catch (unverified: ApiError) {
            // The error's logReason becomes the unconfirmed reason, as TIMEOUT does for timeouts.
            throw VoiceScreenUnconfirmed(unverified.logReason)
        }

    /**
     * Sections missing from sectionTitles fall back to the generic settings title in title().
     */
    private companion object {
        /** Upper bound for loading a title. */
        const val CONFIRM_MILLIS = 2_000L
        /**
         * This is the reason given to VoiceScreenUnconfirmed when loading a title times out.
         */
        const val TIMEOUT = "confirm_timeout"

        // Title keys for the settings sections.
        val sectionTitles: Map<SettingsSection, StringKey> =
            mapOf(
                SettingsSection.Notifications to StringKeys.settingsNotificationsTitle,
                SettingsSection.VoiceMode to StringKeys.voiceModeSettingsTitle,
                SettingsSection.Sessions to StringKeys.nativeSettingsSessionsTitle,
                SettingsSection.MutedRooms to StringKeys.settingsMutedRoomsTitle,
                SettingsSection.Privacy to StringKeys.settingsPersonalSectionPrivacy,
                SettingsSection.Delivery to StringKeys.settingsDeliveryTitle,
                SettingsSection.Hermes to StringKeys.settingsHermesTitle,
                SettingsSection.Secrets to StringKeys.settingsSecretsTitle,
                SettingsSection.Timezone to StringKeys.settingsTimezoneTitle,
                SettingsSection.Password to StringKeys.settingsPersonalPasswordTitle,
                SettingsSection.Deletion to StringKeys.settingsPersonalDangerTitle,
                SettingsSection.Appearance to StringKeys.settingsAppearanceTitle,
                SettingsSection.Language to StringKeys.settingsLanguageTitle,
                SettingsSection.Storage to StringKeys.nativeSettingsStorageTitle,
                SettingsSection.Messengers to StringKeys.settingsMessengersTitle,
                SettingsSection.Invitations to StringKeys.settingsInvitationsTitle,
            )
    }
}
