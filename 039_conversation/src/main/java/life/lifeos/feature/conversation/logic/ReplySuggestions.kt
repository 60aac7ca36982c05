/*
 * Decides which structured suggestions on the timeline's last agent message are shown and what
 * each one does when chosen. after checks that the timeline ends with a non-deleted agent message
 * that has suggestions, and wraps its placement as a suggestions group. plan walks the suggestions
 * in order, resolves each intent through resolve, action and screen into either a ready move or a
 * hidden reason, and applies the visible cap. Host facts arrive as arguments, so the object keeps
 * no state between calls.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.artifacts.SiteGroups
import life.lifeos.core.contracts.OnboardingStep
import life.lifeos.core.contracts.ReplySuggestion
import life.lifeos.core.contracts.ReplySuggestionActionKind
import life.lifeos.core.contracts.ReplySuggestionIcon
import life.lifeos.core.contracts.ReplySuggestionIntent
import life.lifeos.core.contracts.ReplySuggestionIntentAction
import life.lifeos.core.contracts.ReplySuggestionIntentReply
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageAuthorKind
import life.lifeos.core.designsystem.icons.IconName

/**
 * Turns an agent message's structured suggestions into [SuggestionMove] decisions.
 * Pure -- the host supplies capability facts (share sheet / site link) and executes.
 */
object ReplySuggestions {

    /** Maximum visible suggestions outside onboarding. */
    private const val LIMIT = 4

    /** Onboarding steps whose options carry a "recommended" marker. */
    private val RECOMMENDING: Set<OnboardingStep> = setOf(
        OnboardingStep.ProfileIntro,
        OnboardingStep.FirstTasks,
        OnboardingStep.TasksWithoutConnect,
        OnboardingStep.FirstResult,
        OnboardingStep.Finish,
        OnboardingStep.FinishWithoutConnect,
    )

    /** Action kinds that open app screens. */
    private val SCREEN_ACTIONS = setOf(
        ReplySuggestionActionKind.OpenAgentCreate,
        ReplySuggestionActionKind.OpenTasksScheduled,
        ReplySuggestionActionKind.OpenMemory,
    )

    /**
     * The suggestion group after [items], when [items] ends with a non-deleted
     * agent message that carries at least one suggestion.
     */
    fun after(items: List<TimelineItem>): TimelineItem.Suggestions? {
        // An empty list, or a last item that is not a message, yields null here.
        val message = (items.lastOrNull() as? TimelineItem.Message)?.placement?.message
            ?: return null
        if (message.author.kind != RoomMessageAuthorKind.Agent || message.deletedAt != null) {
            return null
        }
        val group = TimelineItem.Suggestions(placement = (items.last() as TimelineItem.Message).placement)
        // A null suggestions list and an empty one both give no group; the group built just above
        // is then dropped.
        if (message.suggestions.isNullOrEmpty()) return null
        return group
    }

    /**
     * Resolve the replies behind [message]. Host capabilities arrive as values:
     * [canShare] for the share sheet, [linkReady] for a published site link.
     */
    fun plan(
        message: RoomMessage,
        canShare: Boolean,
        linkReady: (artifactId: String) -> Boolean = { false },
    ): SuggestionPlan {
        val step = message.onboardingStep
        // Onboarding messages show every ready suggestion; otherwise six ready suggestions show
        // the first four and hide the last two as over_limit.
        val limit = if (step != null) Int.MAX_VALUE else LIMIT
        // The default linkReady always answers false, so CopyLink stays hidden unless the host
        // supplies a check.
        val can = Capabilities(share = canShare, linkReady = linkReady)
        val shown = mutableListOf<ShownSuggestion>()
        // Insertion order keeps hidden reasons in suggestion order; a repeated suggestion id
        // overwrites the earlier reason.
        val hidden = LinkedHashMap<String, String>()
        for (suggestion in message.suggestions.orEmpty()) {
            when (val resolution = resolve(suggestion.intent, message, can)) {
                is Resolution.Hidden -> hidden[suggestion.id] = resolution.reason
                is Resolution.Ready -> if (shown.size < limit) {
                    shown += ShownSuggestion(suggestion.id, suggestion.label, icon(suggestion), resolution.move)
                } else {
                    hidden[suggestion.id] = "over_limit"
                }
            }
        }
        // options is null outside onboarding; during onboarding it records whether the step marks
        // a recommended option.
        val options = step?.let { StepOptions(it in RECOMMENDING) }
        // OpenMemory still makes the message actionable even though that suggestion itself always
        // resolves hidden.
        val actionable = step != null || opensScreens(message)
        return SuggestionPlan(shown, hidden, options, actionable)
    }

    /** True when any suggestion routes into app navigation. */
    private fun opensScreens(message: RoomMessage): Boolean = message.suggestions.orEmpty().any {
        val intent = it.intent
        intent is ReplySuggestionIntentAction && intent.kind in SCREEN_ACTIONS
    }

    /**
     * Plain reply intents always resolve ready with their text; any other intent type is hidden as
     * intent_unknown.
     */
    private fun resolve(
        intent: ReplySuggestionIntent,
        message: RoomMessage,
        can: Capabilities,
    ): Resolution = when (intent) {
        is ReplySuggestionIntentReply -> Resolution.Ready(SuggestionMove.Reply(intent.text))
        is ReplySuggestionIntentAction -> action(intent, message, can)
        else -> Resolution.Hidden("intent_unknown")
    }

    private fun action(
        intent: ReplySuggestionIntentAction,
        message: RoomMessage,
        can: Capabilities,
    ): Resolution {
        val kind = intent.kind
        if (kind is ReplySuggestionActionKind.Unknown) return Resolution.Hidden("action_unknown")
        // Screen kinds return before any artifact lookup, so they need no artifact on the message.
        screen(kind)?.let { return it }
        val siteKind = kind == ReplySuggestionActionKind.PublishSite ||
            kind == ReplySuggestionActionKind.CopyLink
        // Site actions only consider site documents.
        val artifacts = message.artifacts.orEmpty().filter { !siteKind || SiteGroups.isSiteDocument(it) }
        val wanted = intent.artifactId
        // With an artifactId the first matching candidate is used; without one the message must
        // hold exactly one candidate. For example, a CopyLink with no id on a message with two
        // site documents resolves to site_missing.
        val artifact = (if (wanted != null) artifacts.firstOrNull { it.id == wanted } else artifacts.singleOrNull())
            ?: return Resolution.Hidden(if (siteKind) "site_missing" else "artifact_missing")
        return when (kind) {
            ReplySuggestionActionKind.Download -> Resolution.Ready(SuggestionMove.Download(artifact))
            // Share hidden when the share sheet is unavailable.
            ReplySuggestionActionKind.Share -> if (can.share) {
                Resolution.Ready(SuggestionMove.Share(artifact))
            } else {
                Resolution.Hidden("share_unavailable")
            }
            // Publishing is offered whenever a site document resolves, without consulting
            // linkReady.
            ReplySuggestionActionKind.PublishSite -> Resolution.Ready(SuggestionMove.PublishSite(artifact))
            // Copy hidden unless this same artifact has a ready link.
            ReplySuggestionActionKind.CopyLink -> if (can.linkReady(artifact.id)) {
                Resolution.Ready(SuggestionMove.CopyLink(artifact))
            } else {
                Resolution.Hidden("site_not_published")
            }
            ReplySuggestionActionKind.Open -> Resolution.Ready(SuggestionMove.Open(artifact))
            else -> Resolution.Hidden("action_unknown")
        }
    }

    /** Resolves screen-opening kinds; null for any other kind. */
    private fun screen(kind: ReplySuggestionActionKind): Resolution? = when (kind) {
        ReplySuggestionActionKind.OpenAgentCreate -> Resolution.Ready(SuggestionMove.OpenAgentCreate)
        ReplySuggestionActionKind.OpenTasksScheduled ->
            Resolution.Ready(SuggestionMove.OpenTasksScheduled)
        // The memory screen is not offered, so this suggestion stays hidden.
        ReplySuggestionActionKind.OpenMemory -> Resolution.Hidden("memory_unavailable")
        else -> null
    }

    /**
     * Unknown or missing icons map to null, so the suggestion still shows, just without an icon.
     */
    private fun icon(suggestion: ReplySuggestion): IconName? = when (val icon = suggestion.icon) {
        ReplySuggestionIcon.Globe -> IconName.GLOBE
        ReplySuggestionIcon.Palette -> IconName.PALETTE
        ReplySuggestionIcon.Star -> IconName.STAR
        ReplySuggestionIcon.Copy -> IconName.COPY
        ReplySuggestionIcon.Share -> IconName.SHARE
        ReplySuggestionIcon.Video -> IconName.VIDEO
        ReplySuggestionIcon.ImagePlus -> IconName.IMAGE_PLUS
        ReplySuggestionIcon.Download -> IconName.DOWNLOAD
        ReplySuggestionIcon.Pencil -> IconName.PENCIL
        is ReplySuggestionIcon.Unknown, null -> null
    }

    /** Host capability facts passed into [plan]. */
    private class Capabilities(
        val share: Boolean,
        val linkReady: (String) -> Boolean,
    )

    /**
     * Ready carries the move to perform; Hidden carries the reason string that plan stores under
     * the suggestion id.
     */
    private sealed interface Resolution {
        data class Ready(val move: SuggestionMove) : Resolution
        data class Hidden(val reason: String) : Resolution
    }
}
