/*
 * Immutable state of an email, code and password setup flow, shared by first-time enrollment and
 * password reset. Transitions return copies: codeRequested moves to Code, verified stores the
 * proof and moves to Password, saved moves to Done and drops the proof, and back steps one toward
 * Email. Derived properties pick string keys and flags for the current step and purpose, so
 * callers render from this one value.
 */
package life.lifeos.feature.login.rules

import life.lifeos.core.contracts.PasswordPurpose
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

data class PasswordSetupProgress(
    val purpose: PasswordPurpose,
    val step: PasswordSetupStep = PasswordSetupStep.Email,
    val proof: String? = null,
    val recovery: Boolean = false,
    val notificationDelivered: Boolean = true,
) {
    /**
     * True only for the Reset purpose; every other purpose takes the signup wording below.
     */
    private val resetting: Boolean get() = purpose == PasswordPurpose.Reset

    // The proof is reported only as present or absent.
    override fun toString(): String =
        "PasswordSetupProgress(purpose=$purpose, step=$step, proofPresent=${proof != null}, " +
            "recovery=$recovery, notificationDelivered=$notificationDelivered)"

    /**
     * Code shows the OTP label whatever the purpose, while Password shows the new-password label
     * only when resetting.
     */
    val titleKey: StringKey get() = when (step) {
        PasswordSetupStep.Email, PasswordSetupStep.Done ->
            if (resetting) StringKeys.authPasswordResetTitle else StringKeys.authSignupStepTitle
        PasswordSetupStep.Code -> StringKeys.authOtpCodeLabel
        PasswordSetupStep.Password ->
            if (resetting) StringKeys.authPasswordNewLabel else StringKeys.authSignupStepTitle
    }

    val barTitleKey: StringKey
        get() = if (resetting) StringKeys.authPasswordResetTitle else StringKeys.authSignupStepTitle

    /**
     * The bar names the email only when not resetting and past the Email step.
     */
    val barNamesEmail: Boolean get() = !resetting && step != PasswordSetupStep.Email

    val namesEmailInBody: Boolean get() = resetting && step == PasswordSetupStep.Code

    val submitKey: StringKey get() = when (step) {
        PasswordSetupStep.Email -> StringKeys.authOtpRequestSubmit
        PasswordSetupStep.Code -> StringKeys.authPasswordConfirmEmailSubmit
        PasswordSetupStep.Password, PasswordSetupStep.Done -> StringKeys.authPasswordSaveSubmit
    }

    val emailHintKey: StringKey
        get() = if (purpose == PasswordPurpose.Enroll) StringKeys.authSignupEmailFirstHint
                else StringKeys.authPasswordConfirmEmailHint

    val offersSkip: Boolean get() = step == PasswordSetupStep.Password && purpose == PasswordPurpose.Enroll

    /**
     * The Password step gets a save-specific message; every other step falls back to a connection
     * error.
     */
    val unconfirmedKey: StringKey
        get() = if (step == PasswordSetupStep.Password) StringKeys.authPasswordSaveUnconfirmed
                else StringKeys.errorConnection

    val leavesOnBack: Boolean get() = step == PasswordSetupStep.Email || step == PasswordSetupStep.Done

    fun codeRequested(): PasswordSetupProgress = copy(step = PasswordSetupStep.Code)

    fun verified(proof: String): PasswordSetupProgress = copy(step = PasswordSetupStep.Password, proof = proof)

    fun saved(notificationDelivered: Boolean): PasswordSetupProgress =
        copy(step = PasswordSetupStep.Done, proof = null, notificationDelivered = notificationDelivered)

    /**
     * Already-set sets recovery, and proof-expired drops the proof and returns to Email. Any other
     * code, or null, returns this unchanged. The flag is applied first, so both effects land on
     * one copy.
     */
    fun refused(code: String?): PasswordSetupProgress {
        val flagged = if (code == ALREADY_SET_CODE) copy(recovery = true) else this
        return if (code == PROOF_EXPIRED_CODE) flagged.copy(step = PasswordSetupStep.Email, proof = null) else flagged
    }

    fun unconfirmed(): PasswordSetupProgress = if (step == PasswordSetupStep.Password) copy(recovery = true) else this

    fun back(): PasswordSetupProgress = when (step) {
        PasswordSetupStep.Email, PasswordSetupStep.Done -> this
        PasswordSetupStep.Code -> copy(step = PasswordSetupStep.Email)
        PasswordSetupStep.Password -> copy(step = PasswordSetupStep.Code)
    }

    /**
     * Clears proof and recovery but keeps purpose and notificationDelivered.
     */
    fun restart(): PasswordSetupProgress = copy(step = PasswordSetupStep.Email, proof = null, recovery = false)

    /**
     * Switches the purpose to Reset before restarting, so a recovery flag set by refused is
     * cleared too.
     */
    fun recover(): PasswordSetupProgress = copy(purpose = PasswordPurpose.Reset).restart()

    companion object {
        const val PROOF_EXPIRED_CODE = "password_proof_invalid"
        const val ALREADY_SET_CODE = "password_already_set"

        fun setback(code: String?): PasswordSetupSetback =
            if (code == PROOF_EXPIRED_CODE) PasswordSetupSetback.ProofExpired else PasswordSetupSetback.None
    }
}
