/*
 * Caches chat profiles by account peer key in a concurrent map. read stores a profile only from an
 * accepted write whose result is a TelegramChatProfile, of looks one up, and forget clears all.
 */
package life.lifeos.core.telegram

import java.util.concurrent.ConcurrentHashMap

import life.lifeos.core.contracts.TelegramChatProfile
import life.lifeos.core.contracts.TelegramCommandStatus

// Chat profiles read for account peers, keyed by peer key.
class TelegramProfiles {
    private val byPeer = ConcurrentHashMap<String, TelegramChatProfile>()

    fun of(peer: TelegramPeer.Account): TelegramChatProfile? = byPeer[peer.key]

    fun read(peer: TelegramPeer.Account, write: TelegramWrite<TelegramCommandStatus>) {
        val status = (write as? TelegramWrite.Accepted)?.value ?: return
        val profile = status.result as? TelegramChatProfile ?: return
        byPeer[peer.key] = profile
    }

    fun forget() = byPeer.clear()
}
