package life.lifeos.core.artifacts

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

/** state-bearing controller for publishing an artifact as a site */
@Stable
class SiteControls(
    internal val origin: ArtifactViewing,
    internal val sites: SitePublishing,
    private val effects: SiteEffects,
) {
    /** the prompt on the screen, if any */
    var question by mutableStateOf<SiteQuestion?>(null)
        private set

    /** a publish was actually sent since the last question was raised */
    internal var sent by mutableStateOf(false)
        private set

    /** one command surface: taps route here against the view they were rendered from.
     *  `when` is exhaustive, so adding a SiteAction means answering it here. */
    fun perform(
        action: SiteAction,
        view: SiteView,
    ) {
        when (action) {
            SiteAction.Reload -> {
                sites.load(origin.roomId, true)
            }

            SiteAction.Publish -> {
                // Reset so that sent only reflects publishes made after this question was raised.
                sent = false
                question = SiteQuestion.Publish(sites.choice(origin.roomId, origin.artifact))
            }

            SiteAction.Withdraw -> {
                // the site kept in the question is the one confirming withdraws
                question = (view.phase as? SitePhase.Published)?.site?.let { SiteQuestion.Withdraw(site = it) }
            }

            SiteAction.Retry -> {
                // Only Unconfirmed, or Refused carrying a resend, is sent again; any other command
                // makes Retry a no-op.
                when (val command = view.command) {
                    is SiteCommand.Unconfirmed -> sites.send(origin.roomId, origin.artifact, command.resend)
                    is SiteCommand.Refused -> command.resend?.let { sites.send(origin.roomId, origin.artifact, it) }
                    else -> Unit
                }
            }

            // This does nothing unless the view is Published with a link URL.
            SiteAction.CopyLink -> {
                (view.phase as? SitePhase.Published)?.link?.url?.let(effects::copy)
            }

            SiteAction.ShareLink -> {
                (view.phase as? SitePhase.Published)?.link?.url?.let(effects.presenter::shareLink)
            }
        }
    }

    /** raises a question and clears the sent flag */
    internal fun ask(asked: SiteQuestion) {
        sent = false
        question = asked
    }

    /** withdraws the site held by a pending withdrawal question, then closes the question */
    fun confirm() {
        (question as? SiteQuestion.Withdraw)?.let { sites.withdraw(origin.roomId, origin.id, it.site) }
        // The question is closed even when it was not a withdrawal, so confirming a publish
        // question just dismisses it.
        question = null
    }

    /** sends the chosen publish */
    internal fun publish(choice: SiteChoice) {
        // The flag is set before the publish is handed off, so it is already true however that
        // call turns out.
        sent = true
        sites.publish(origin.roomId, origin.artifact, choice)
    }

    /** sends again what the current command carries, if it carries anything */
    internal fun retry(view: SiteView) {
        when (val command = view.command) {
            is SiteCommand.Unconfirmed -> sites.send(origin.roomId, origin.artifact, command.resend)
            is SiteCommand.Refused -> command.resend?.let { sites.send(origin.roomId, origin.artifact, it) }
            else -> Unit
        }
    }

    internal fun reload() {
        // The refusal for this artifact is cleared first, so the reload starts without the old
        // refused command.
        sites.clearRefusal(origin.id)
        sites.load(origin.roomId, true)
    }

    /** clears the question and the sent flag */
    fun dismiss() {
        question = null
        sent = false
    }
}
