package life.lifeos.feature.mail.compose

import androidx.compose.ui.text.TextRange
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.MailSendResult
import life.lifeos.core.contracts.SendMail
import life.lifeos.core.navigation.MailComposeRoute
import life.lifeos.core.network.ApiError
import life.lifeos.feature.mail.MailServices

/** Owns a compose session's form and its delivery. The services hand it the
 * send client, the intent ledger and the sent-set. `state` is the whole view
 * contract. */
class MailComposeModel(
    private val services: MailServices,
    private val route: MailComposeRoute,
) {

    /** The form the route opens with. */
    private val initial = ComposeForm.of(route)

    private val mutableState = MutableStateFlow(ComposeState(initial))
    val state: StateFlow<ComposeState> = mutableState.asStateFlow()

    /** Takes the edited form (subject and text capped) and returns to editing;
     * ignored while sending. */
    fun edit(form: ComposeForm) {
        // An edit during a send would change the form after its letter was built.
        if (mutableState.value.phase == ComposePhase.Sending) return
        // The subject is cut to 500 characters and the text to 100,000.
        val bounded = form.copy(
            subject = form.subject.take(500),
            text = form.text.take(100_000),
        )
        mutableState.update { it.copy(form = bounded, phase = ComposePhase.Editing) }
    }

    /** Inserts dictated text at the caret through [edit]. Returns the caret to
     * place after the insertion, or null while sending. */
    fun dictate(dictated: String, caret: TextRange?): Int? {
        val current = mutableState.value
        if (current.phase == ComposePhase.Sending) return null
        val next = DictatedText.insert(current.form.text, dictated, caret)
        edit(current.form.copy(text = next.text))
        // edit caps the text at 100,000 characters, so a caret computed on the uncapped text can
        // lie past the end. For example, a caret of 100,010 becomes 100,000.
        return next.caret.coerceAtMost(mutableState.value.form.text.length)
    }

    /** Sends the letter: an unedited route form is keyed by its draft key, any
     * other letter goes through the intent ledger under its fingerprint. */
    suspend fun send() {
        val before = mutableState.value
        if (before.phase == ComposePhase.Sending || before.phase is ComposePhase.Sent) return
        // A draft already marked sent needs no second send.
        val key = route.draftKey
        if (key != null && services.sentLetters.has(key)) {
            // A draft already marked sent has no result of its own, so Sent carries null.
            mutableState.update { it.copy(phase = ComposePhase.Sent(result = null)) }
            return
        }
        if (ComposeProblems.of(before.form).any) {
            // The phase stays unchanged and only the attempt is recorded.
            mutableState.update { it.copy(checked = true) }
            return
        }

        // Sending blocks edit, dictate and another send until an outcome phase is written.
        mutableState.update { it.copy(checked = true, phase = ComposePhase.Sending) }
        // The letter is built from the form as it was when send was called.
        val wire = letter(before.form)
        // Only the unedited route form is keyed by the draft key; the intent
        // ledger identifies any other letter by this fingerprint.
        val draftKey = if (before.form == initial) route.draftKey else null
        // The fields are joined by newlines and the lists by their toString. The same account,
        // recipients, subject, text and thread therefore always give the same fingerprint.
        val fingerprint = buildString {
            append(route.accountId).append('\n')
            append(wire.to).append('\n')
            append(wire.cc).append('\n')
            append(wire.subject).append('\n')
            append(wire.text).append('\n')
            append(wire.replyToThreadId)
        }
        try {
            val sent = if (draftKey != null) {
                services.api.send(route.accountId, wire.copy(clientRequestId = draftKey))
            } else {
                services.intents.submit<MailSendResult>(SCOPE, fingerprint) { key ->
                    services.api.send(route.accountId, wire.copy(clientRequestId = key))
                }
            }
            // The draft is marked sent before the state shows Sent.
            route.draftKey?.let { services.sentLetters.mark(it) }
            mutableState.update { it.copy(phase = ComposePhase.Sent(sent)) }
        } catch (cancelled: CancellationException) {
            // Cancelled mid-send: back to editing, and let the cancellation through.
            mutableState.update { it.copy(phase = ComposePhase.Editing) }
            // Rethrown so the cancellation still reaches the caller's coroutine.
            throw cancelled
        } catch (error: Exception) {
            val failure = services.failed(
                event = "mail_send_failed",
                error = error,
                fields = mapOf("reply" to (route.replyToThreadId != null).toString()),
            )
            // Only a refusal that is never retryable settles a ledger intent.
            if (draftKey == null && (failure as? ApiError.Failure)?.failure?.retry ==
                FailureRetry.Never
            ) {
                // Any other failure leaves the ledger intent unsettled.
                services.intents.settle(SCOPE, fingerprint)
            }
            mutableState.update { it.copy(phase = ComposePhase.Refused(failure)) }
        }
    }

    /** Builds the letter: an unedited form sends the route's own fields, an
     * edited one its parsed recipients; an empty cc is sent as null. */
    private fun letter(form: ComposeForm): SendMail = if (form == initial) {
        // The route's own fields go out as given, without trimming or recipient parsing. The key
        // is filled in by send through copy.
        SendMail(
            cc = route.cc.takeIf { it.isNotEmpty() },
            clientRequestId = "",
            replyToThreadId = route.replyToThreadId,
            subject = route.subject,
            text = route.text,
            to = route.to,
        )
    } else {
        SendMail(
            cc = MailRecipients.read(form.cc).addresses.takeIf { it.isNotEmpty() },
            clientRequestId = "",
            replyToThreadId = route.replyToThreadId,
            subject = form.subject.trim(),
            text = form.text,
            to = MailRecipients.read(form.to).addresses,
        )
    }

    private companion object {
        /** Intent ledger scope for sends. */
        const val SCOPE = "mail-send"
    }
}
