package life.lifeos.core.shell.session

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.Notices
import life.lifeos.core.observability.Logger
import life.lifeos.core.session.SignedOutState

/**
 * The shell's session mechanics: every job, observer, and service touch that begins
 * or ends a session lives here, each as a named step run in isolation so that one
 * failing step does not stop the rest.
 */
class AppSessionSteps(
  internal val services: AppServices,
  private val resources: SessionResources,
  internal val push: ShellPush,
  private val scopes: ShellScopes,
) : SessionSteps {

  private val logger = services.logger.child("session")

  // Jobs the session owns, cancelled wholesale on end.
  private var connectionJob: Job? = null
  private var revocationJob: Job? = null
  private var realtimeJobs: List<Job> = emptyList()

  override fun bindStorage(account: String) {
    // This call runs outside runIsolated, so any exception reaches the caller.
    services.sync.cache.bind(account)
  }

  override suspend fun restoreSnapshots() {
    val failed = runIsolated(
      listOf(
        // Stored room summaries for the selector.
        SessionStep("rooms") { services.rooms.restore() },
        // The list's sectioned first frame.
        SessionStep("list_sections") { services.sync.firstFrame.restore() },
        // The Telegram account list is a local snapshot too.
        SessionStep("telegram_accounts") { services.telegram.restore() },
      ),
      logger,
    )
    if (failed > 0) {
      logger.warning("session_snapshots_restored_with_failures", mapOf("failed" to failed.toString()))
    }
  }

  override suspend fun begin(account: String) {
    // Steps run in list order, so account defaults are set before any later step reads them. Steps
    // that only launch a coroutine finish once it is launched; the launched work is not awaited
    // here.
    val failed = runIsolated(
      listOf(
        // The default-device cache learns the freshly signed-in account before any
        // default-dependent work runs.
        SessionStep("account_defaults") { services.accountDefaults.begin(account) },
        // Keep an anonymous startup acceptance through the first account sign-in.
        SessionStep("legal_acceptance") { services.legalAcceptance.remember() },
        SessionStep("ai_consent") { beginAiConsent() },
        SessionStep("watch_revocation") { watchRevocation() },
        SessionStep("watch_credential_persistence") { watchCredentialPersistence() },
        SessionStep("watch_realtime") { watchRealtime() },
        SessionStep("connection") { connect() },
        SessionStep("presence") {
          // Presence starts here only when the app is in the foreground at sign-in; otherwise this
          // step does nothing.
          if (resources.visibility.isForeground) services.presencePulse.start()
        },
        // Drive the account-preferences stream from the background scope, restarted
        // on every sign-in.
        SessionStep("account_preferences") { services.accountPreferences.start(scopes.background) },
        SessionStep("push") { scopes.background.launch { beginPush(push, logger) } },
        SessionStep("account_identity") { scopes.background.launch { beginAccountIdentity(logger) } },
        // The onboarding gate runs on the Main scope.
        SessionStep("onboarding") { scopes.main.launch { beginOnboarding() } },
        SessionStep("account_timezone") { scopes.background.launch { beginAccountTimezone(logger) } },
        SessionStep("shelf_sweep") { scopes.background.launch { beginShelfSweep(logger) } },
      ),
      logger,
    )
    if (failed > 0) {
      logger.warning("session_started_with_failures", mapOf("failed" to failed.toString()))
    }
  }

  override suspend fun end() {
    // The order matters: jobs are cancelled before realtime stops, and timelines are released
    // before rooms reset. The outbox and storage are then cleared between the rooms reset and the
    // drafts reset.
    val failed = runIsolated(
      listOf(
        // Sign the push registration out first.
        SessionStep("push_signed_out") { push.didSignOut() },
        SessionStep("end_session") { withContext(scopes.mainDispatcher) { endSessionOnMain() } },
        SessionStep("cancel_jobs") { cancelJobs() },
        SessionStep("realtime") { services.realtime.stop() },
        // Park the pulse.
        SessionStep("presence_pulse") { services.presencePulse.stop(false) },
        // Drop the ended account's heartbeat state.
        SessionStep("presence") { services.presence.reset() },
        // Drop the captured identity with the session.
        SessionStep("account_identity") { services.account.reset() },
        // Drop the ended account's zone choice.
        SessionStep("account_timezone") { services.accountTimeZone.reset() },
        // Drop the ended account's synced UI prefs.
        SessionStep("account_preferences") { services.accountPreferences.reset() },
        // Drop the ended account's AI-consent snapshot on Main.
        SessionStep("ai_consent") { withContext(scopes.mainDispatcher) { services.aiConsent.end() } },
        // Close the ended account's timelines before the rooms are reset.
        SessionStep("timelines") { services.timelines.releaseAll() },
        SessionStep("rooms") { services.rooms.reset() },
      ) + discarding() + listOf(
        // Discard the ended account's parked message drafts.
        SessionStep("drafts") { services.drafts.reset() },
        // Drop the per-account default-picker cache.
        SessionStep("account_defaults") { services.accountDefaults.end() },
        SessionStep("web_island") { services.webIsland.reset() },
        // Return navigation to its signed-out baseline on Main.
        SessionStep("navigation") { withContext(scopes.mainDispatcher) { services.navigation.end() } },
      ),
      logger,
    )
    // The info entry is logged only when every step succeeded; otherwise the failure count is
    // logged as a warning.
    if (failed == 0) {
      logger.info("session_cleared")
    } else {
      logger.warning("session_cleared_with_failures", mapOf("failed" to failed.toString()))
    }
  }

  override fun signedOutState(): SignedOutState = services.session.signedOutState()

  override suspend fun discardLeftovers() {
    // This reuses the same outbox and storage steps that end runs, so leftovers are cleared the
    // same way without a running session.
    val failed = runIsolated(discarding(), logger)
    if (failed > 0) {
      logger.warning("session_leftovers_discard_failed", mapOf("failed" to failed.toString()))
    }
  }

  /** Discards queued sends and the account's stored data. */
  private fun discarding(): List<SessionStep> = listOf(
    SessionStep("outbox") { services.sync.outbox.reset() },
    SessionStep("storage") { resources.storage.clear() },
  )

  /**
   * Begins AI consent from the launch session on Main, then refreshes it from the
   * server on the Main scope.
   */
  private suspend fun beginAiConsent() {
    val existing = services.launchSession.takeExisting()
    withContext(scopes.mainDispatcher) { services.aiConsent.begin(existing) }
    // This runs only after begin has returned on Main. The launched refresh is untracked and is
    // not cancelled when the session ends.
    scopes.main.launch { services.aiConsent.refresh() }
  }

  /**
   * Refreshes the server features, then follows the client config with the read
   * window and starts the realtime layer.
   */
  private fun connect() {
    // This launch is not held in connectionJob, so cancelJobs never cancels it.
    scopes.background.launch { services.features.refresh() }
    connectionJob = scopes.background.launch {
      val window = services.sync.window
      // Realtime starts only after the window has followed the refreshed client config. If that
      // refresh throws, realtime is not started for this session.
      window.follow(services.refreshClientConfig())
      services.realtime.start()
    }
  }

  /**
   * Watches session revocation pushes from the realtime layer on the background
   * scope, replacing any earlier watcher.
   */
  private fun watchRevocation() {
    // Cancelling first means a repeated begin leaves only one revocation watcher.
    revocationJob?.cancel()
    // The stream is taken before the launch, on the calling thread, not inside the coroutine.
    val revocations = services.realtime.sessionRevoked.stream()
    revocationJob = scopes.background.launch {
      watchRevocations(revocations)
    }
  }

  /**
   * Attaches the credential-persistence signal to the running session and surfaces it
   * through the session notices.
   */
  private fun watchCredentialPersistence() {
    persistenceJob?.cancel()
    val notices = Notices.of(services, "session")
    val notice = CredentialPersistenceNotice(services.session.credentialPersistence, AppSessionStepsWatchCredentialNoticeConfirm(notices))
    persistenceJob = scopes.main.launch { AppSessionStepsWatchCredentialPersistence(notice)() }
  }

  /**
   * Declared below its first use; it is already null when construction ends, before any step can
   * run.
   */
  private var persistenceJob: Job? = null

  /**
   * Subscribes the running session to the realtime layer: call signals, Telegram call
   * events, the broker's Telegram call listing, and connectivity status.
   */
  private fun watchRealtime() {
    // Earlier observers are cancelled first, so a repeated begin does not duplicate signal or
    // status handling.
    realtimeJobs.forEach { it.cancel() }
    val signals = services.realtime.callSignals.stream()
    val statuses = services.realtime.status.stream()
    val telegramCalls = services.realtime.telegramCalls.stream()
    realtimeJobs = listOf(
      scopes.main.launch { AppSessionStepsWatchRealtimeSignals(signals, this@AppSessionSteps)() },
      // Server-pushed Telegram call events.
      scopes.main.launch { watchTelegramCalls(telegramCalls) },
      // Reconcile this device's Telegram calls against the broker listing.
      scopes.main.launch { services.telegramCalls.followServer() },
      scopes.main.launch { watchConnectionStatuses(statuses) },
    )
  }

  /** Cancels the long-lived jobs the session owns. */
  private fun cancelJobs() {
    // Resetting each job to null after cancelling leaves cancelJobs safe to repeat, since
    // cancelling a null job is skipped.
    connectionJob?.cancel()
    connectionJob = null
    revocationJob?.cancel()
    revocationJob = null
    persistenceJob?.cancel()
    persistenceJob = null
    realtimeJobs.forEach { it.cancel() }
    realtimeJobs = emptyList()
  }

  /**
   * The begin steps that only launch their work: each runs isolated in its own coroutine, so a
   * failure is logged under the step's name instead of being lost with the launch.
   */
  private suspend fun beginPush(push: ShellPush, logger: Logger) =
    runIsolated(listOf(SessionStep("push") { AppSessionStepsBeginPush(this)() }), logger)

  private suspend fun beginAccountIdentity(logger: Logger) =
    runIsolated(listOf(SessionStep("account_identity") { AppSessionStepsBeginAccountIdentity(this)() }), logger)

  private suspend fun beginOnboarding() =
    runIsolated(listOf(SessionStep("onboarding") { AppSessionStepsBeginOnboarding(this)() }), logger)

  private suspend fun beginAccountTimezone(logger: Logger) =
    runIsolated(listOf(SessionStep("account_timezone") { AppSessionStepsBeginAccountTimezone(this)() }), logger)

  private suspend fun beginShelfSweep(logger: Logger) =
    runIsolated(listOf(SessionStep("shelf_sweep") { AppSessionStepsBeginShelfSweep(this)() }), logger)

  /** Ends the services' session; the end step runs it on Main. */
  private suspend fun endSessionOnMain() = AppSessionStepsEndSession(this)()
}
