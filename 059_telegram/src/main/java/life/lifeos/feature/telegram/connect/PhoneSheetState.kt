package life.lifeos.feature.telegram.connect

import life.lifeos.core.contracts.TelegramLogin
import life.lifeos.core.contracts.TelegramLoginStep
import life.lifeos.core.telegram.TelegramRefusal

/**
 * Everything the sheet can show, as one value so the screen is a pure function
 * of it.
 *
 * `code` and `password` are the user's typed answers. They stay visible in the
 * state so they can be fixed, but [toString] leaves them (and the phone) out.
 */
data class PhoneSheetState(
    val shown: Boolean = false,
    val step: SheetStep = SheetStep.Phone,
    val login: TelegramLogin? = null,
    val phone: String = "",
    val code: String = "",
    val password: String = "",
    val busy: Boolean = false,
    val failure: SheetFailure? = null,

    /** Seconds until the code may be sent again; 0 once it may. */
    val resendIn: Int? = null,

    /**
     * The typed value behind [failure], so the message can say more than it
     * knows. Null when there is no refusal to explain.
     */
    val reason: TelegramRefusal? = null,
) {
    /**
     * The phone step checks it is worth asking before asking. A blank number is
     * never sent; a plausible-looking one is sent even when it is wrong.
     */
    val canRequestCode: Boolean get() = step == SheetStep.Phone && phone.isNotBlank() && !busy

    /**
     * The code is complete at the length the login announced, or 5 when it
     * announces none.
     */
    val canConfirm: Boolean
        get() = step == SheetStep.Code && !busy &&
            failure != SheetFailure.CodeInvalid && codeComplete

    /**
     * With an announced length of 6, a five-digit code is not complete; with no login, five digits
     * are.
     */
    private val codeComplete: Boolean
        get() = code.length.toLong() == (login?.code?.length ?: 5).toLong()

    val canSignIn: Boolean
        get() = step == SheetStep.Password && !busy &&
            failure != SheetFailure.PasswordInvalid && password.isNotEmpty()

    /**
     * A null countdown never allows a resend; only reaching exactly 0 does.
     */
    val canResend: Boolean get() = step == SheetStep.Code && !busy && resendIn == 0

    /**
     * The reason is left out as well, and the login shows only its id.
     */
    override fun toString(): String =
        "PhoneSheetState(shown=$shown, step=$step, login=${login?.id}, busy=$busy, failure=$failure, resendIn=$resendIn)"
}

/** How long a code is to be waited for before it may be sent again. */
const val RESEND_SECONDS = 60

/**
 * The login has reached the next step.
 *
 * Carrying the failure over here is how a code Telegram refused becomes the
 * sheet's failure. Everything typed before stays as it was.
 */
internal fun PhoneSheetState.at(login: TelegramLogin, input: TelegramRefusal?): PhoneSheetState {
    val refused = input?.let(SheetFailure::of)
    // Any other login step leaves the sheet on the step it already shows.
    val step = when (login.step) {
        TelegramLoginStep.Code -> SheetStep.Code
        TelegramLoginStep.Password -> SheetStep.Password
        else -> this.step
    }
    // A failure and its reason survive only while the step stays the same. Entering the code step
    // starts the countdown at RESEND_SECONDS only if none is running, so a repeated Code update
    // keeps it. Busy holds only while the login is Starting.
    return copy(
        login = login,
        step = step,
        busy = login.step == TelegramLoginStep.Starting,
        failure = refused ?: this.failure.takeIf { this.step == step },
        reason = if (refused != null) input else this.reason.takeIf { this.step == step },
        resendIn = if (step == SheetStep.Code) (resendIn ?: RESEND_SECONDS) else resendIn,
    )
}

/**
 * Back to the phone step, dropping the login, the code and the password. The
 * phone and the failure are kept, except that a rejected code or password
 * becomes a plain [SheetFailure.Failed].
 */
internal fun PhoneSheetState.toPhone(failure: SheetFailure?): PhoneSheetState =
    PhoneSheetState(
        shown = shown,
        phone = phone,
        failure = if (failure != SheetFailure.CodeInvalid && failure != SheetFailure.PasswordInvalid) {
            failure
        } else {
            SheetFailure.Failed
        },
    )
