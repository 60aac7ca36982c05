package life.lifeos.feature.telegram.connect

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlin.time.Duration.Companion.seconds
import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.TelegramLoginStep
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.telegram.TelegramRefusal
import life.lifeos.core.telegram.TelegramWrite

/**
 * The phone-entry sheet's state and actions.
 *
 * It requests a code, confirms it, signs in with a password when the engine
 * asks for one, and renders the sign-in step the engine reports.
 */
class PhoneSheetModel(
    private val port: LoginPort,
    private val logger: Logger,
) {
    private val mutable = MutableStateFlow(value = PhoneSheetState())

    private val attempts = LoginAttempts(port, logger)

    private val events = Channel<SheetConnected>(capacity = Channel.BUFFERED)

    val state: StateFlow<PhoneSheetState> = mutable.asStateFlow()

    /** A connection the sheet made itself. See [SheetConnected]. */
    val connected: Flow<SheetConnected> = events.receiveAsFlow()

    fun open(): Unit = mutable.update { it.copy(shown = true) }

    fun typePhone(value: String): Unit = mutable.update { it.copy(phone = value, failure = null) }

    /** Ask the engine for a code for the trimmed phone number. */
    suspend fun requestCode() {
        val phone = mutable.value.phone.trim()
        if (!mutable.value.canRequestCode) return
        send { port.start(phone) }
    }

    /** Replace a code that has not arrived: close what is open and start again. */
    suspend fun resend() {
        if (!mutable.value.canResend) return
        restart()
    }

    fun typeCode(value: String): Unit = mutable.update { state ->
        val digits = value.filter(Char::isDigit)
        // Only digits are kept, so "12 34" becomes "1234". Input is ignored while busy, and an
        // unchanged value keeps the shown failure.
        if (digits == state.code || state.busy) state else state.copy(code = digits, failure = null)
    }

    /** A code that arrives complete is sent as-is: nothing is left to confirm. */
    suspend fun enterCode(value: String) {
        typeCode(value)
        confirm()
    }

    suspend fun confirm() {
        val state = mutable.value
        val login = state.login ?: return
        if (!state.canConfirm) return
        send { port.code(login.id, state.code) }
    }

    fun typePassword(value: String): Unit = mutable.update {
        if (value == it.password) it else it.copy(password = value, failure = null)
    }

    suspend fun signIn() {
        val state = mutable.value
        val login = state.login ?: return
        if (!state.canSignIn) return
        send { port.password(login.id, state.password) }
    }

    /**
     * Step back one screen.
     *
     * Going back from the code screen opens no new attempt: the open one is
     * dropped and closed. Going back from the password screen starts over.
     */
    suspend fun back() {
        val state = mutable.value
        // While a password is being sent, back does nothing.
        if (state.busy && state.step == SheetStep.Password) return
        when (state.step) {
            SheetStep.Phone -> Unit
            SheetStep.Password -> restart()
            SheetStep.Code -> {
                attempts.drop()
                // The login is kept from the snapshot above, since the phone screen may not carry
                // it.
                mutable.update { it.toPhone(failure = null) }
                state.login?.let { attempts.close(it) }
            }
        }
    }

    /**
     * A dismissal of any kind ends the attempt with the sheet.
     *
     * Only the phone typed so far is kept for a later visit.
     */
    suspend fun dismiss() {
        attempts.drop()
        val login = mutable.value.login
        // The login is read first because this fresh state keeps only the phone, and closing needs
        // the attempt being discarded.
        mutable.update { PhoneSheetState(phone = it.phone) }
        login?.let { attempts.close(it) }
    }

    /** Apply a changed version of the current login reported by the engine. */
    suspend fun observed(login: TelegramLogin?) {
        val current = mutable.value.login ?: return
        // Reports for another login, a null report or one equal to the current value are ignored,
        // so repeated reports never redraw the screen.
        if (login != null && login.id == current.id && login != current) entered(login)
    }

    /** Tick the resend countdown down once a second until it reaches zero. */
    suspend fun countDown(sleeper: Sleeper) {
        // A null countdown counts as zero and ends the loop, as does one cleared by a restart.
        while ((mutable.value.resendIn ?: 0) > 0) {
            sleeper.sleep(1.seconds)
            // Clamped so the countdown never goes below zero. A null value stays null.
            mutable.update { it.copy(resendIn = it.resendIn?.let { left -> (left - 1).coerceAtLeast(0) }) }
        }
    }

    /** Start over: close the open attempt, then begin a new one. */
    private suspend fun restart() {
        val state = mutable.value
        // The snapshot taken before this update still holds the old login and phone, which the
        // close and the new start below rely on.
        mutable.update { it.copy(step = SheetStep.Code, login = null, code = "", password = "", resendIn = null) }

        val phone = state.phone.trim()
        send {
            // Closing inside the write keeps the sheet marked busy until both the close and the
            // new start have finished.
            state.login?.let { attempts.close(it) }
            port.start(phone)
        }
    }

    /**
     * One engine write, with the sheet marked busy around it.
     *
     * The answer is applied only if the attempt returned one.
     */
    private suspend fun send(request: suspend () -> TelegramWrite<TelegramLogin>) {
        mutable.update { it.copy(busy = true, failure = null, reason = null) }

        val write = attempts.send(request)
        if (write != null) answered(write)
    }

    private fun answered(write: TelegramWrite<TelegramLogin>): Unit = when (write) {
        is TelegramWrite.Accepted -> entered(write.value)

        is TelegramWrite.Refused -> refused(
            SheetFailure.of(write.refusal),
            refusal = write.refusal,
            reason = write.refusal.code,
        )

        is TelegramWrite.Unanswered -> {
            val failure = SheetFailure.of(write)
            // Without an error reason, the log records "unanswered".
            refused(failure, refusal = null, reason = (write.error?.logReason ?: "unanswered"))
        }
    }

    /** The next screen is whatever the engine says it is. */
    private fun entered(login: TelegramLogin) {
        val ended = TelegramRefusal.login(login)
        val input = TelegramRefusal.loginInput(login)
        when {
            login.step == TelegramLoginStep.Connected -> connect(login)

            login.step == TelegramLoginStep.Cancelled ->
                mutable.update { it.toPhone(failure = null) }

            ended != null -> show(SheetFailure.of(ended), reason = ended.code) {
                it.toPhone(failure = SheetFailure.of(ended))
            }

            else -> show(input?.let(SheetFailure::of), reason = input?.code) { state ->
                state.at(login, input)
            }
        }
    }

    private fun connect(login: TelegramLogin) {
        attempts.drop()

        val phone = mutable.value.phone.trim()
        // The whole sheet resets before the event is sent. trySend is used because this function
        // does not suspend.
        mutable.value = PhoneSheetState()
        events.trySend(SheetConnected(login.accountId, phone))
    }

    private fun refused(failure: SheetFailure, refusal: TelegramRefusal?, reason: String?) = show(failure, reason) {
        // With no login yet, the failure goes back to the phone screen. Otherwise the current
        // screen stays and only busy is cleared.
        if (it.login == null) it.toPhone(failure)
        else it.copy(busy = false, failure = failure, reason = refusal)
    }

    /**
     * Nothing is logged when there is no failure. The state update still applies.
     */
    private fun show(failure: SheetFailure?, reason: String?, next: (PhoneSheetState) -> PhoneSheetState) {
        // The failure and the engine's reason, never the digits or the
        // password.
        if (failure != null) logger.warning(
            "telegram_sheet_refused",
            mapOf(
                "failure" to failure.name,
                "reason" to (reason ?: ""),
            ),
        )
        mutable.update(next)
    }
}
