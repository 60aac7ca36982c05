/*
 * Gates Telegram one-to-one calls on three inputs: the user preference, the device's media support
 * and a server flag. Call starts, catch-up and realtime events reach the TelegramCallCenter only
 * when that gate passes. The gate is refusal(), computed by TelegramCallsOffer; the flows
 * recompute the same answer reactively, while the getters read current values. Server support is
 * read through TelegramCallsServerFlag before catch-up and event handling. Catch-up asks the
 * server account by account and hands each reported call to the center.
 */
package life.lifeos.core.featurekit.telegram

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

import life.lifeos.core.contracts.TelegramCall
import life.lifeos.core.featurekit.AppPreferences
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.realtime.TelegramCallEvent
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.telegram.TelegramPeer
import life.lifeos.core.telegramcalls.TelegramCallCenter
import life.lifeos.core.telegramcalls.TelegramCallSession
import life.lifeos.core.telegramcalls.TelegramCallStart

/**
 * Telegram 1:1 calls: whether they are offered, and routing of starts, catch-up and realtime events
 * to the call center.
 */
class TelegramCalls(
    val center: TelegramCallCenter,
    private val preferences: AppPreferences,
    private val media: TelegramCallsMediaProbe,
    private val server: TelegramCallsServer,
    private val logger: Logger,
) {
    /**
     * media.voice is invoked once, on first read, and its result is kept for the life of this
     * object.
     */
    private val mediaAvailable: Boolean by lazy(media.voice)
    private val serverFlag = TelegramCallsServerFlag(server, preferences, logger)

    private suspend fun learnServer() {
        // The server is consulted only when the device can call and the user has the preference
        // on.
        if (mediaAvailable && preferences.telegramCalls.value) serverFlag.readIfUnknown()
    }

    suspend fun followServer() {
        serverFlag.follow()
    }

    fun forgetServer() {
        serverFlag.forget()
    }
    val cards = TelegramCallCards(center, server, logger)

    val cameraVisibility: TelegramCallCameraVisibility<TelegramCallSession> =
        TelegramCallCameraVisibility(media.video, center.session) { session, visible ->
            if (visible) session.camera.resume() else session.camera.pause()
        }

    /**
     * The nullable server state is passed unchanged to TelegramCallsOffer, which decides how an
     * unset value counts.
     */
    val serverEnabled: StateFlow<Boolean?> = serverFlag.state

    /** Whether the feature is on. Prefs, the device's media support, and the learned server support it. */
    val offeredChanges: Flow<Boolean> =
        combine(preferences.telegramCalls, serverEnabled) { enabled, server ->
            TelegramCallsOffer.refusal(mediaAvailable, server, enabled) == null
        }.distinctUntilChanged()

    /** Whether the device's media support and the server support it, regardless of the preference. */
    val availableChanges: Flow<Boolean> =
        serverEnabled
            .map { TelegramCallsOffer.available(mediaAvailable, it) }
            .distinctUntilChanged()

    /**
     * offered and offeredChanges feed the same three inputs into TelegramCallsOffer.refusal, so
     * they agree whenever the inputs agree.
     */
    val offered: Boolean get() = refusal() == null

    val available: Boolean get() = TelegramCallsOffer.available(mediaAvailable, serverEnabled.value)

    val mediaInBuild: Boolean get() = mediaAvailable

    val videoOfferedChanges: Flow<Boolean> =
        combine(preferences.telegramCalls, serverEnabled, serverFlag.videoState) { enabled, server, video ->
            TelegramCallsOffer.videoOffered(
                TelegramCallsOffer.refusal(mediaAvailable, server, enabled),
                media.video,
                video,
            )
        }.distinctUntilChanged()

    /**
     * The base refusal is passed in, so video depends on the feature being offered as well as on
     * device video support and the server's video flag.
     */
    val videoOffered: Boolean
        get() = TelegramCallsOffer.videoOffered(
            refusal(),
            media.video,
            serverFlag.videoState.value,
        )

    private fun refusal(): String? =
        TelegramCallsOffer.refusal(mediaAvailable, serverEnabled.value, preferences.telegramCalls.value)

    /**
     * Checks run in order: the general refusal, returned with its own reason, then video, then the
     * center. The center may still answer Busy.
     */
    suspend fun start(accountId: String?, peer: TelegramPeer.Account, video: Boolean = false): TelegramCallStart {
        refusal()?.let { return TelegramCallStart.Unavailable(it) }
        if (video && !videoOffered) {
            logger.warning("telegram_call_refused", mapOf("reason" to "video_not_offered"))
            return TelegramCallStart.Unavailable("video_not_offered")
        }
        return center.start(accountId, peer, video)
    }

    /**
     * A null key means there is nothing to show to the user.
     */
    fun refusalKey(start: TelegramCallStart): StringKey? = when (start) {
        TelegramCallStart.Started -> null
        TelegramCallStart.Busy -> StringKeys.nativeTelegramCallFailureOtherCall
        is TelegramCallStart.Unavailable -> StringKeys.nativeTelegramCallFailureUnavailable
    }

    /**
     * NotOffered reuses the same unavailable message that refused starts show.
     */
    fun refusalKey(catchUp: TelegramCatchUp): StringKey? = when (catchUp) {
        TelegramCatchUp.Found -> null
        TelegramCatchUp.Gone -> StringKeys.nativeTelegramCallCatchUpGone
        TelegramCatchUp.NotOffered -> StringKeys.nativeTelegramCallFailureUnavailable
        TelegramCatchUp.Failed -> StringKeys.nativeTelegramCallCatchUpFailed
    }

    /**
     * Asks the server for the call in flight on each account and hands it to the center.
     */
    suspend fun catchUp(accountId: String?): TelegramCatchUp {
        // Server support is read before the gate, so the gate below can use what this call
        // learned.
        learnServer()
        refusal()?.let {
            logger.warning("telegram_call_catch_up_ignored", mapOf("reason" to it))
            return TelegramCatchUp.NotOffered
        }
        // Found outranks Failed. One account throwing ApiError and another yielding an adopted
        // call gives Found. One throwing and the other returning null gives Failed. Only null
        // answers give Gone.
        var found = false
        var failed = false
        for (account in accountsToAsk(accountId)) {
            val call = try {
                server.current(account)
            } catch (error: ApiError) {
                logger.warning("telegram_call_catch_up_failed", mapOf("reason" to error.logReason))
                failed = true
                continue
            }
            if (call == null) {
                // When the account is null (the server listed none), an empty answer is not
                // reported to the center.
                account?.let { center.onNoCall(it) }
                continue
            }
            if (adopt(account, call)) found = true
        }
        return when {
            found -> TelegramCatchUp.Found
            failed -> TelegramCatchUp.Failed
            else -> TelegramCatchUp.Gone
        }
    }

    suspend fun catchUpOnConnect() {
        // This uses the same precondition as learnServer; a null account makes catch-up ask every
        // account the server lists.
        if (mediaAvailable && preferences.telegramCalls.value) catchUp(accountId = null)
    }

    /**
     * Routes one decoded realtime event to the call center.
     */
    suspend fun receive(event: TelegramCallEvent) {
        // Server support is read first, so the gate can use it for this event.
        learnServer()
        refusal()?.let {
            logger.warning("telegram_call_event_ignored", mapOf("reason" to it))
            return
        }
        when (event) {
            is TelegramCallEvent.State -> center.post(event.update)
            is TelegramCallEvent.Signal -> center.onSignal(event.event)
        }
    }

    /**
     * Hands one call the server reports to the center and returns whether the center now holds it.
     */
    private suspend fun adopt(accountId: String?, call: TelegramCall): Boolean {
        // A call the center already knows or will adopt goes straight to onCall. Any other call is
        // offered to closeOwnOrphan. If that closes it, the result is false. If not, the call is
        // still handed to the center, and the result is whether the center holds it afterwards.
        if (!center.knows(call) && !center.adopts(call)) {
            // An unknown call the center won't adopt is closed on the server if it is our own orphan.
            return if (server.closeOwnOrphan(accountId, call)) false else {
                center.onCall(call, accountId)
                center.knows(call) || center.adopts(call)
            }
        }
        center.onCall(call, accountId)
        return center.knows(call) || center.adopts(call)
    }

    private suspend fun accountsToAsk(accountId: String?): List<String?> {
        // An explicit account is asked alone, and the server's account list is skipped.
        if (accountId != null) return listOf(accountId)
        val accounts = try {
            server.accountIds()
        } catch (error: ApiError) {
            // A failed account lookup is logged and treated as no accounts, which leads to one
            // request without an account.
            logger.warning("telegram_call_catch_up_accounts_failed", mapOf("reason" to error.logReason))
            emptyList()
        }
        // With no known accounts, ask once without one.
        return accounts.ifEmpty { listOf(null) }
    }
}
