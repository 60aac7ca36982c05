/*
 * Wires the Telegram calls feature from app services. It builds a call center whose factory
 * creates one session per account from the media adapter, that account's calls API, a shared
 * journal, and random and id sources. It then builds a TelegramCalls facade over that center.
 * Afterwards it starts a media probe on the IO dispatcher, follows camera visibility in the main
 * scope and registers a sign-out hook that clears call state.
 */
package life.lifeos.core.featurekit.telegram

import java.security.SecureRandom
import java.time.Clock
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.sync.KeyValueStore
import life.lifeos.core.telegram.TelegramAccounts
import life.lifeos.core.telegramcalls.ApiTelegramCallGateway
import life.lifeos.core.telegramcalls.TelegramCallCenter
import life.lifeos.core.telegramcalls.TelegramCallMediaFactory
import life.lifeos.core.telegramcalls.TelegramCallParts
import life.lifeos.core.telegramcalls.TelegramCallSession
import life.lifeos.core.telegramcalls.RandomSource
import life.lifeos.core.telegramcalls.RequestIds

/**
 * Собирает звонки Telegram из уже собранных частей приложения.
 */
fun AppServices.assembleTelegramCalls(
    media: TelegramCallMediaFactory,
    store: KeyValueStore,
): TelegramCalls {
    val callsLogger = logger.child("telegram-calls")
    // One SecureRandom feeds every session; each request fills a new array of the requested size.
    val random = SecureRandom()
    // The same journal is shared by sessions, the server adapter and the sign-out hook, so
    // clearing it affects all of them.
    val journal = StoreTelegramCallJournal(store)

    // Declared before the center because the session factory reads calls.videoOffered; creating a
    // session before the assignment below would throw.
    lateinit var calls: TelegramCalls
    val center = TelegramCallCenter(
        createSession = { accountId ->
            val voice = media.create(video = calls.videoOffered)
            TelegramCallSession(
                TelegramCallParts(
                    gateway = ApiTelegramCallGateway(telegram.accountOf(accountId).calls),
                    media = voice,
                    protocol = media.protocol,
                    clock = Clock.systemUTC(),
                    random = RandomSource { size -> ByteArray(size).also(random::nextBytes) },
                    ids = RequestIds { UUID.randomUUID().toString() },
                    journal = journal,
                    logger = callsLogger,
                    scope = mainScope,
                ),
                accountId = accountId,
            )
        },
        logger = callsLogger,
        scope = mainScope,
    )

    calls = TelegramCalls(
        center = center,
        preferences = preferences,
        media = TelegramCallsMediaProbe({ media.available }, media.supportsVideo),
        server = AppTelegramCallsServer(this, journal, callsLogger),
        logger = callsLogger,
    )

    // Probe media availability off the main thread.
    mainScope.launch(Dispatchers.IO) { calls.mediaInBuild }

    // Collecting runs for as long as mainScope lives.
    mainScope.launch { calls.cameraVisibility.follow() }

    // Drop the call journal and the learned server state before signing out.
    beforeSignOut {
        journal.clear()
        calls.forgetServer()
    }
    return calls
}

/** Серверные переключатели звонков; `null`, пока список аккаунтов не прочитан без сбоя. */
fun serverSwitches(accounts: TelegramAccounts): TelegramCallsSwitches? =
    accounts.list?.takeIf { accounts.failure == null }?.let {
        // Absent flags count as off: a null callsEnabled gives false.
        TelegramCallsSwitches(it.callsEnabled == true, it.videoCallsEnabled == true)
    }
