package life.lifeos.feature.callscreen.telegram

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.network.ApiError
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegramcalls.TelegramCallSession

/**
 * The other side of a Telegram call, named from its dialog instead of an opaque peer key.
 *
 * Null both while the name loads and when no name is known.
 */
@Composable
fun rememberPeerTitle(session: TelegramCallSession, services: AppServices): String? =
    produceTitle(session, services).value

/**
 * Keyed on the peer key, so a new peer key cancels the running lookup and starts another.
 */
@Composable
private fun produceTitle(session: TelegramCallSession, services: AppServices): State<String?> =
    produceState<String?>(null, session.peerKey) {
        // Only account peers have a dialog to name them; a missing peer key or any other parse
        // result leaves the title null.
        val peer = session.peerKey?.let { TelegramPeer.parse(it) } as? TelegramPeer.Account ?: return@produceState
        value = try {
            services.telegram.accountOf(session.accountId).dialogs.dialog(peer).title
        } catch (e: ApiError) {
            // The title stays unknown; the failure is only logged.
            services.logger.warning("telegram_call_peer_unnamed", mapOf("reason" to e.logReason))
            null
        }
    }
