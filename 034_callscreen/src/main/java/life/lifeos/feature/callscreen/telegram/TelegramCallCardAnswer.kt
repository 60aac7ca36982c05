/*
 * Answers an incoming call when a pending answer request for its peer can be taken, restarting the
 * collector whenever the peer key or request source changes.
 */
package life.lifeos.feature.callscreen.telegram

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import life.lifeos.core.featurekit.telegram.TelegramCallAnswerRequests
import life.lifeos.core.telegramcalls.TelegramCallPhase

/** Answers an incoming call whenever a pending answer request for this peer can be taken. */
@Composable
fun AnswerFromCard(
    facts: TelegramCallFacts,
    requests: TelegramCallAnswerRequests,
    answer: () -> Unit,
) {
    // Other phases launch no collector.
    if (facts.phase != TelegramCallPhase.Incoming) return
    // Effect keeps running while callers pass new callbacks, yet invokes the newest.
    val currentAnswer by rememberUpdatedState(answer)
    val peerKey = facts.peerKey
    LaunchedEffect(peerKey, requests) {
        requests.pending.collect {
            // Each emission only triggers answering if take claims this peer.
            if (requests.take(peerKey)) {
                currentAnswer()
            }
        }
    }
}
