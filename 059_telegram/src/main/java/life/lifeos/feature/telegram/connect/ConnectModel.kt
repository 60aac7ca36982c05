/*
 * Drives a Telegram login through the stages of one ConnectState held in a StateFlow. Each submit
 * checks that no request or countdown is running and that the stage fits, marks the state busy,
 * then sends the request through LoginAttempts. The TelegramWrite that comes back goes to apply,
 * which maps the login step to a stage or resets the state, or to refuse, which shows the failure
 * text. For retry-after refusals, refuse also starts a seconds countdown that waitOut runs through
 * tick, and the private waiting field keeps the refusal so its text can be shown again with the
 * seconds left.
 */
package life.lifeos.feature.telegram.connect

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlin.time.Duration.Companion.seconds
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.TelegramLoginStep
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.FailureDetail
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.TelegramWrite
import life.lifeos.core.telegram.telegramText

/**
 * Drives the Telegram account login: by phone, code and password, or by QR.
 */
class ConnectModel(
    private val port: LoginPort,
    private val localizer: Localizer,
    private val logger: Logger,
    private val onConnected: suspend () -> Unit,
) {
    private val mutable = MutableStateFlow(ConnectState())
    /**
     * Every send and QR read goes through this helper with the same port and logger; whenever it
     * returns null, the result is skipped and the state is not touched.
     */
    private val attempts = LoginAttempts(port, logger)

    val state: StateFlow<ConnectState> = mutable.asStateFlow()

    /** The user types their number. */
    fun choosePhone() {
        mutable.update { it.copy(stage = ConnectStage.Phone, failure = null) }
    }

    fun typePhone(value: String) {
        mutable.update { it.copy(phone = value, failure = null) }
    }

    suspend fun submitPhone() {
        // The phone is trimmed before the checks, so a number of only spaces counts as empty and
        // nothing is sent.
        val phone = mutable.value.phone
            .trim()
        if (phone.isEmpty() ||
            mutable.value.busy ||
            mutable.value.wait != null ||
            mutable.value.stage != ConnectStage.Phone
        ) {
            return
        }
        // Clearing byQr means a later refusal or back from Starting returns to the phone form, not
        // the intro.
        mutable.update { it.copy(byQr = false) }
        begin()
        write { port.start(phone) }
    }

    /** Starts a login attempt by QR. */
    suspend fun startQr() {
        // A QR login may begin only from the intro or phone screen, and not while a request or
        // countdown is running.
        if (mutable.value.busy || mutable.value.wait != null) return
        if (mutable.value.stage !in
            setOf(
                ConnectStage.Intro,
                ConnectStage.Phone
            )
        ) {
            return
        }
        mutable.update {
            it.copy(stage = ConnectStage.Starting, busy = true, failure = null, byQr = true)
        }
        // Passing no phone asks the server for a QR login.
        write { port.start(null) }
    }

    /** Re-reads the login while its QR is shown. */
    suspend fun refreshQr() {
        val login = mutable.value.login ?: return
        if (mutable.value.stage != ConnectStage.Qr) return
        // This read does not check busy, because it polls the same login while the QR stays on
        // screen.
        val result = attempts.latest { port.read(login.id) } ?: return
        applyWrite(result)
    }

    suspend fun submitCode(code: String) {
        val login = mutable.value.login ?: return
        // A code is accepted only on the Code stage, with a login present and nothing pending.
        if (mutable.value.busy || mutable.value.wait != null || mutable.value.stage != ConnectStage.Code) {
            return
        }
        begin()
        write { port.code(login.id, code) }
    }

    suspend fun submitPassword(password: String) {
        val login = mutable.value.login ?: return
        if (mutable.value.busy ||
            mutable.value.wait != null ||
            mutable.value.stage != ConnectStage.Password
        ) {
            return
        }
        begin()
        write { port.password(login.id, password) }
    }

    /**
     * One step back the way it came: phone, QR or a QR start back to the
     * intro, anything else back to the phone form. Closes the open login.
     */
    suspend fun back() {
        attempts.drop()
        // The login is read before the update clears it, so it can still be closed on the server
        // afterwards.
        val login = mutable.value.login
        mutable.update {
            // For example, Starting with byQr false, Code or Password all lead to Phone, while
            // Starting with byQr true leads to Intro.
            val stage = when {
                it.stage == ConnectStage.Phone ||
                    it.stage == ConnectStage.Qr ||
                    (it.stage == ConnectStage.Starting && it.byQr) ->
                    ConnectStage.Intro
                else -> ConnectStage.Phone
            }
            it.copy(stage = stage, login = null, busy = false, failure = null, wait = null)
        }
        // Clearing the refusal and the wait together makes waitOut's loop end on its next check.
        waiting = null
        if (login != null) attempts.close(login)
    }

    /**
     * Resets to the first screen, keeping the typed phone, and closes the
     * server login.
     */
    suspend fun leave() {
        attempts.drop()
        val login = mutable.value.login
        // Every field except the phone returns to its default, including busy, wait and the stage.
        mutable.value = ConnectState(phone = mutable.value.phone)
        if (login != null) attempts.close(login)
    }

    /** Applies a login the server reported, if it is the current one and has changed. */
    suspend fun observed(login: TelegramLogin?) {
        val current = mutable.value.login ?: return
        // A null login, a login with another id or an unchanged login is ignored, so repeated
        // reports cause no updates.
        if (login != null && login.id == current.id && login != current) apply(login)
    }

    /**
     * Only the phone form moves to Starting; the Code and Password forms keep their stage, so a
     * failure stays on the form that caused it.
     */
    private fun begin() {
        mutable.update {
            it.copy(
                stage = if (it.stage == ConnectStage.Phone) ConnectStage.Starting else it.stage,
                busy = true,
                failure = null
            )
        }
    }

    private suspend fun write(request: suspend () -> TelegramWrite<TelegramLogin>) {
        val result = attempts.send(request) ?: return
        applyWrite(result)
    }

    private suspend fun applyWrite(write: TelegramWrite<TelegramLogin>) {
        when (write) {
            is TelegramWrite.Accepted -> apply(write.value)
            is TelegramWrite.Refused -> refuse(write.refusal)
            is TelegramWrite.Unanswered -> {
                val refusal = write.refusal ?: TelegramRefusal.unanswered()
                refuse(refusal, write.error?.logReason)
            }
        }
    }

    private suspend fun apply(login: TelegramLogin) {
        // When the login has ended with a refusal, the state resets to the start and keeps only
        // the typed phone and the failure text.
        TelegramRefusal.login(login)?.let { refusal ->
            logger.warning(
                "telegram_login_ended",
                mapOf("step" to login.step.raw, "reason" to refusal.code),
            )
            mutable.update {
                ConnectState(phone = it.phone, failure = telegramText(localizer, refusal))
            }
            return
        }
        when (login.step) {
            TelegramLoginStep.Connected -> {
                // On success the whole state resets, phone included, before the callback runs.
                mutable.value = ConnectState()
                onConnected()
            }
            TelegramLoginStep.Cancelled -> {
                // Cancelled is not a failure: back to the start, keeping the phone.
                mutable.update { ConnectState(phone = it.phone) }
            }
            else -> {
                val inputFailure = TelegramRefusal.loginInput(login)
                if (inputFailure != null) {
                    logger.warning(
                        "telegram_login_input_refused",
                        mapOf("step" to login.step.raw, "reason" to inputFailure.code),
                    )
                }
                // For example, a Code failure stays shown if the server answers Code again with no
                // new input failure, and it is dropped once the step moves to Password.
                mutable.update {
                    val stage = stageOf(login)
                    // An earlier failure stays only while the stage stays the same.
                    val failure = inputFailure?.let { f -> telegramText(localizer, f) }
                        ?: if (it.stage == stage) it.failure else null
                    it.copy(
                        stage = stage,
                        login = login,
                        busy = false,
                        failure = failure,
                    )
                }
            }
        }
    }

    /**
     * Any other step, such as one not yet waiting for input, is shown as Starting.
     */
    private fun stageOf(login: TelegramLogin): ConnectStage = when (login.step) {
        TelegramLoginStep.Code -> ConnectStage.Code
        TelegramLoginStep.Password -> ConnectStage.Password
        TelegramLoginStep.Qr -> ConnectStage.Qr
        else -> ConnectStage.Starting
    }

    private fun refuse(refusal: TelegramRefusal, reason: String? = null) {
        logger.warning(
            "telegram_login_refused",
            mapOf("code" to refusal.code, "reason" to (reason ?: "server")),
        )
        // A positive seconds value starts a countdown; then the refusal is kept in waiting for
        // tick to show it again.
        val seconds = waitSeconds(refusal)
        waiting = refusal.takeIf { seconds != null }
        mutable.update {
            // A refusal that comes before any login exists sends a pending start back to where it
            // began: Intro for QR, Phone otherwise.
            val stage = if (it.stage == ConnectStage.Starting && it.login == null) {
                if (it.byQr) ConnectStage.Intro else ConnectStage.Phone
            } else {
                it.stage
            }
            // Retry is offered only when the refusal allows it and there is no countdown to wait
            // out.
            it.copy(
                stage = stage,
                busy = false,
                failure = telegramText(localizer, refusal),
                mayRetry = refusal.mayOfferRetry && seconds == null,
                wait = seconds,
            )
        }
    }

    /**
     * Counts the wait down, one second a tick, until it ends.
     */
    suspend fun waitOut(sleeper: Sleeper) {
        // The loop stops once tick or back sets wait to null; with no wait at the start, it
        // returns at once.
        while (mutable.value.wait != null) {
            sleeper.sleep(1.seconds)
            mutable.update { tick(it) }
        }
    }

    private var waiting: TelegramRefusal? = null

    /**
     * For example, wait 3 becomes 2 and the failure shows 2 seconds; wait 1 gives left 0, so the
     * failure and the wait are cleared. A missing refusal also clears them.
     */
    private fun tick(state: ConnectState): ConnectState {
        val wait = state.wait ?: return state
        val left = wait - 1
        val refusal = waiting
        return when {
            left <= 0 || refusal == null -> {
                waiting = null
                state.copy(failure = null, wait = null)
            }
            else -> {
                val shown = refusal.copy(
                    details = refusal.details + ("seconds" to FailureDetail.Number(left.toDouble())),
                )
                state.copy(
                    failure = telegramText(localizer, shown),
                    wait = left,
                )
            }
        }
    }

    /**
     * Only After refusals with a positive seconds detail count; 2.7 truncates to 2, while 0.5
     * truncates to 0 and gives null.
     */
    private fun waitSeconds(refusal: TelegramRefusal): Int? {
        if (refusal.retry != FailureRetry.After) return null
        val number = refusal.details["seconds"] as? FailureDetail.Number ?: return null
        val integer = number.value.toInt()
        return integer.takeIf { it > 0 }
    }
}
