package life.lifeos.core.artifacts

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * A conversation's published-site card: the site's phase and the latest command sent for it.
 */
data class SiteView(
    val phase: SitePhase,
    val command: SiteCommand?,
) {
    /**
     * @property items the chosen actions, in display order.
     * @property busy the action in flight, if any.
     */
    data class Actions(val items: List<SiteAction>, val busy: SiteAction?)

    /** The sheet's actions: the card's, without Withdraw. */
    fun answerActions(): Actions {
        /**
         * canShare is false, so ShareLink is never among the sheet's actions.
         */
        val actions = actions(canShare = false)
        return actions.copy(items = actions.items - SiteAction.Withdraw)
    }

    /**
     * The card's actions. Retry is offered for an unconfirmed command, or for a refused one that
     * can be resent.
     */
    fun actions(canShare: Boolean): Actions {
        // A refusal without a resend gets no Retry and falls through to the phase's own actions.
        val retry = command is SiteCommand.Unconfirmed ||
            (command is SiteCommand.Refused && command.resend != null)
        return when {
            // A publish in flight outranks Retry and the phase, so the card shows only a busy
            // Publish, even over an earlier refusal.
            command == SiteCommand.Publishing || phase is SitePhase.Pending ->
                Actions(listOf(SiteAction.Publish), SiteAction.Publish)
            retry -> Actions(listOf(SiteAction.Retry), null)
            else -> phaseActions(canShare, if (command == SiteCommand.Withdrawing) SiteAction.Withdraw else null)
        }
    }

    /**
     * Only a published site shows busy; every other phase drops it, so Withdrawing marks nothing
     * elsewhere.
     */
    private fun phaseActions(canShare: Boolean, busy: SiteAction?): Actions = when (phase) {
        // A site still loading offers no action at all.
        SitePhase.Loading -> Actions(emptyList(), null)
        is SitePhase.Unreadable -> Actions(listOf(SiteAction.Reload), null)
        SitePhase.Draft,
        is SitePhase.Withdrawn,
        -> Actions(listOf(SiteAction.Publish), null)
        is SitePhase.Pending -> Actions(listOf(SiteAction.Publish), SiteAction.Publish)
        is SitePhase.Published -> Actions(
            buildList {
                add(SiteAction.CopyLink)
                if (canShare) add(SiteAction.ShareLink)
                // A published site can be pulled back off.
                add(SiteAction.Withdraw)
            },
            busy,
        )
    }

    fun line(fallback: String, localizer: Localizer): String {
        // While publishing, the line reads as checking whatever the phase says.
        if (command == SiteCommand.Publishing) {
            return localizer.text(StringKeys.conversationSiteDialogChecking)
        }
        return when (phase) {
            // Nothing is known yet, so the caller's own text stands in.
            SitePhase.Loading -> fallback
            is SitePhase.Unreadable -> SiteRefusalText.of(phase.error, localizer)
            SitePhase.Draft -> localizer.text(StringKeys.nativeArtifactsSiteDraft)
            is SitePhase.Pending -> localizer.text(StringKeys.conversationSiteDialogChecking)
            is SitePhase.Published -> ArtifactCaption.pair(
                localizer.text(StringKeys.conversationArtifactsKindSite),
                localizer.text(StringKeys.conversationArtifactsSitePublishedStatus),
                localizer,
            )
            is SitePhase.Withdrawn -> localizer.text(StringKeys.nativeArtifactsSiteWithdrawn)
        }
    }

    /**
     * The refusal quoted in plain words, or the pending note when the command's outcome is
     * unknown.
     */
    fun refusal(localizer: Localizer): String? = when (command) {
        is SiteCommand.Refused -> SiteRefusalText.of(command.error, localizer)
        is SiteCommand.Unconfirmed -> localizer.text(StringKeys.conversationSiteDialogPending)
        else -> null
    }
}
