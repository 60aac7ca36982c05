package life.lifeos.feature.telegram.search

import life.lifeos.core.contracts.TelegramPeerHit

/** Tapping a found-people row opens its peer. */
internal class PeerHitOpen(private val actions: SearchActions, private val hit: TelegramPeerHit) : () -> Unit {
    override fun invoke() {
        // Opens through openFound, not openChat, since the peer comes from a search hit.
        actions.openFound(hit.peer)
    }
}
