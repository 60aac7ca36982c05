/*
 * Renders the minimized bar for an ongoing Telegram call. TelegramCallMinimizedBar turns the live
 * session's phase and peer title into a TelegramCallFacts and its expand and hangup calls into
 * MinimizedBarActions, then passes both to TelegramCallPill. The pill depends only on those two
 * values. It builds the shared MinimizedBarSpec with fixed ids and fills the status slot with text
 * derived from the phase and a time value.
 */
package life.lifeos.feature.callscreen.telegram

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegramcalls.TelegramCallSession
import life.lifeos.feature.callscreen.MinimizedBar
import life.lifeos.feature.callscreen.MinimizedBarActions
import life.lifeos.feature.callscreen.MinimizedBarIds
import life.lifeos.feature.callscreen.MinimizedBarSpec

/**
 * The live-call mini bar: a shared [MinimizedBar] fed by the live session —
 * tapping it expands the call, the end button hangs up.
 * Collects the phase, resolves the peer title and renders [TelegramCallPill].
 */
@Composable
public fun TelegramCallMinimizedBar(session: TelegramCallSession, services: AppServices) {
    // Collecting with lifecycle awareness means phase changes recompose both this bar and the
    // pill's status text.
    val phase by session.phase.collectAsStateWithLifecycle()
    val rawName = rememberPeerTitle(session, services)

    // A null peer title falls back to the localized settings title, and a null peerKey becomes an
    // empty string.
    val facts = TelegramCallFacts(
        phase,
        false,
        name = rawName ?: text(StringKeys.telegramSettingsTitle),
        peerKey = session.peerKey.orEmpty(),
    )
    // The remember keys keep the same lambda instances across recompositions until the session or
    // services change.
    val actions = MinimizedBarActions(
        expand = remember(session) { session::expand },
        end = remember(services, session) { { services.mainScope.launch { session.hangup() } } },
    )
    TelegramCallPill(facts, actions)
}

/**
 * The Telegram live-call mini bar, assembled from [facts] and [actions];
 * shows the current call status below the name.
 */
@Composable
public fun TelegramCallPill(facts: TelegramCallFacts, actions: MinimizedBarActions) {
    val slots = MinimizedBarIds(
        expand = "telegram-call-expand",
        end = "telegram-call-mini-end",
        root = "telegram-call-mini",
    )
    val spec = MinimizedBarSpec(
        title = facts.name,
        roomId = facts.peerKey,
        endLabel = StringKeys.conversationCallEnd,
        ids = slots,
    )
    val localizer = LocalLocalizer.current
    // The status line reads now as state, so each change to it recomposes only that status text.
    val now by rememberCallNow(facts.phase)

    MinimizedBar(
        spec = spec,
        actions = actions,
        status = {
            LifeOSText(
                text = TelegramCallText.status(facts.phase, localizer, now),
                style = TextStyle.CaptionRegular,
                color = Palette.inkSecondary,
                modifier = Modifier.testTag("telegram-call-mini-status"),
            )
        },
    )
}
