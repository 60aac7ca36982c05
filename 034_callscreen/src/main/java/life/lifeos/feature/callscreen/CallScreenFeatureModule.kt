package life.lifeos.feature.callscreen

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.OverlayAnchor
import life.lifeos.feature.callscreen.group.GroupCallOverlay
import life.lifeos.feature.callscreen.telegram.TelegramCallOverlay

/**
 * The call-screen module: registers the overlay slots that paint active and incoming calls.
 */
object CallScreenFeatureModule : FeatureModule {
    /**
     * Prefix of every slot key below; changing it renames all five slots.
     */
    override val name = "CallScreen"

    override fun register(registrar: FeatureRegistrar) {
        // Captured once: every overlay below paints from the same services.
        val services = registrar.services
        // Slots given no anchor take overlay()'s default; only the column and incoming slots set
        // one.
        registrar.overlay(name) { CallOverlay(services) }
        registrar.overlay("$name.column", anchor = OverlayAnchor.Content) { CallColumnOverlay(services) }
        // Incoming-call card, anchored at the top end.
        registrar.overlay("$name.incoming", anchor = OverlayAnchor.TopEnd) {
            IncomingCallCardOverlay(services)
        }
        // Group-call surface, bound under a separate slot.
        registrar.overlay("$name.group") { GroupCallOverlay(services) }
        // Telegram calls, own slot for the same reason.
        registrar.overlay("$name.telegram") { TelegramCallOverlay(services) }
    }
}
