/*
 * Presents a connected service's granted rights as read-only toggles plus a disconnect action on a
 * settings surface shown with a mail icon. The read method asks the connector view for the
 * service, maps the granted scope set to three boolean flags, and returns them keyed by right. The
 * lines method turns whichever flags are present into toggles and always appends a disconnect
 * action. The perform method runs that disconnect and shows a toast when the grant survives. Every
 * method takes the service id from the card's target and holds no state beyond the injected
 * services.
 */
package life.lifeos.feature.connectorartifact.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorState
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.contracts.ConnectorViewClient
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingConfirm
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.connectorartifact.ConnectorPresentation
import life.lifeos.feature.connectorartifact.ConnectorServices

/**
 * A connected service's access rights as a settings surface. Reads go through
 * `services.connectors.view`; the rights cannot be written here, only the disconnect action is
 * offered. The card is derived from the service the setting names.
 */
class ConnectorAccessSurface(
    private val services: ConnectorServices,
) : SettingSurfaceOwner {
    override val surface: String = "connector-access"

    override val applier: SettingApplier = SettingApplier.Server

    // This surface takes no writes.
    override val writable: Boolean = false

    override fun head(card: SettingCard): SettingHeadText {
        val service = serviceIdOf(card)
        val title = card.localizer.text(
            StringKeys.nativeArtifactsSettingConnectorTitle,
            mapOf("service" to serviceName(card.localizer, service)),
        )
        val place = card.localizer.settingPlace(
            StringKeys.nativeArtifactsSettingSectionCapabilities,
            card.localizer.text(StringKeys.nativeArtifactsSettingPlaceServices),
        )
        return SettingHeadText(IconName.MAIL, title, place)
    }

    /**
     * Build the rendered value from the granted scope set. An unknown scope set reads as no rights.
     */
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val view = services.connectors.view(serviceIdOf(card))
        // Another client, or no scope sets at all, yields an empty map, so the lines method
        // produces no toggles and the disconnect dialog has no message.
        if (view.client != ConnectorViewClient.Lifeos || view.scopeSets.isEmpty()) return emptyMap()
        // Null here means not connected or an unrecognised scope set, and it turns all three flags
        // false.
        val scopes = granted(view)
        // For example, ReadSend gives read=true, drafts=false, send=true; ReadSendManage gives all
        // three true; null gives all three false.
        return settingValues(
            READ to (scopes != null),
            DRAFTS to (scopes == ConnectorScopeSet.ReadSendManage),
            SEND to (scopes != null && scopes in SENDING),
        )
    }

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val localizer = card.localizer
        // Keys absent from values are dropped rather than shown as off, and the toggles keep the
        // order of RIGHTS.
        val rights = RIGHTS.mapNotNull { (key, copy) ->
            val on = values.flag(key) ?: return@mapNotNull null
            SettingLineSpec.Toggle(key, SettingLineText(localizer.text(copy)), on)
        }
        // The flag passed on tests whether any toggle line exists, not whether a right is on. A
        // Lifeos view that is not connected still yields three false flags, so its dialog shows
        // the all-agents message.
        return rights + disconnect(localizer, serviceIdOf(card), rights.isNotEmpty())
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>): Unit =
        throw UnsupportedOperationException("setting_write_unsupported:${surface}")

    override suspend fun perform(card: SettingCard, action: String) {
        // Only the disconnect action is accepted; any other action name throws with the surface
        // and action in the message.
        if (action != DISCONNECT) throw UnsupportedOperationException("setting_action_unknown:${surface}:$action")
        val outcome = services.connectors.disconnect(serviceIdOf(card))
        // A disconnect that leaves the grant in place is not an error here; the user is only told
        // by a toast, worded through the services' localizer rather than the card's.
        if (!outcome.revoked) {
            services.toasts.show(services.localizer.text(StringKeys.conversationArtifactsConnectorGrantKept))
        }
    }

    override fun route(card: SettingCard): Route = ConnectorRoute(serviceIdOf(card))

    private fun granted(view: ConnectorView): ConnectorScopeSet? {
        if (view.state != ConnectorState.Connected) return null
        val scopes = view.scopeSet
        // The raw value is logged before being discarded, because the caller only sees null and
        // cannot tell an unknown set from a disconnected service.
        if (scopes is ConnectorScopeSet.Unknown) {
            services.logger.warning("connector_scope_unknown", mapOf("service" to view.serviceId, "scope" to scopes.raw))
        }
        return scopes.takeUnless { it is ConnectorScopeSet.Unknown }
    }

    private fun disconnect(localizer: Localizer, service: String, mailRights: Boolean): SettingLineSpec.Action {
        val title = localizer.text(
            StringKeys.nativeArtifactsSettingConnectorDisconnect,
            mapOf("service" to serviceName(localizer, service)),
        )
        // The same localized title labels both the action line and the confirmation dialog.
        val confirm = SettingConfirm(
            text = DialogText(
                title = title,
                message = if
 (mailRights) localizer.text(StringKeys.conversationArtifactsConnectorDisconnectAllAgents) else null,
            ),
            confirm = localizer.text(StringKeys.conversationArtifactsConnectorDisconnect),
            cancel = localizer.text(StringKeys.commonCancel),
        )
        // The action key must equal the value that perform checks, or the button would throw when
        // pressed.
        return SettingLineSpec.Action(DISCONNECT, title, SettingButtonKind.Danger, confirm = confirm)
    }

    private fun serviceName(localizer: Localizer, service: String): String {
        val key = ConnectorPresentation.serviceTextKey(service, "name")
        // A service with no localized name falls back to its raw id in titles.
        return if (localizer.contains(key)) localizer.text(key) else service
    }

    /**
     * A card whose target names no service id is treated as the default service.
     */
    private fun serviceIdOf(card: SettingCard): String = card.target.word(SERVICE_ID) ?: DEFAULT_SERVICE

    private companion object {
        const val SERVICE_ID = "serviceId"
        const val DEFAULT_SERVICE = "gmail"

        const val READ = "read"
        const val DRAFTS = "drafts"
        const val SEND = "send"

        // Scope sets that include sending.
        val SENDING = setOf(ConnectorScopeSet.ReadSend, ConnectorScopeSet.ReadSendManage)
        const val DISCONNECT = "disconnect"

        /**
         * This order fixes the order of the toggle lines, and each key must match a key written by
         * read.
         */
        val RIGHTS = listOf(
            READ to StringKeys.nativeArtifactsSettingConnectorRead,
            DRAFTS to StringKeys.nativeArtifactsSettingConnectorDrafts,
            SEND to StringKeys.nativeArtifactsSettingConnectorSend,
        )
    }
}
