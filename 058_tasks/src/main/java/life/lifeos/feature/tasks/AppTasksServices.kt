/*
 * Implements TasksServices by forwarding to one AppServices instance. Most kits are read once when
 * the object is built, but navigator, views and localizer are getters that read services on every
 * access, so they follow later changes there. The reporter is built here with a "tasks" child
 * logger, and proposalJournal reuses that same logger. proposalJournal checks the signed-in
 * account on every call.
 */
package life.lifeos.feature.tasks

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.TaskViewBlock
import life.lifeos.core.featurekit.TaskViewFocus
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.feature.tasks.proposal.StoredProposalJournal
import life.lifeos.feature.tasks.rules.ProposalJournal

/// Production wiring for the tasks feature — [AppServices] supplies the kits.
internal class AppTasksServices(
    private val services: AppServices,
) : TasksServices {
    override val api: TasksApi = TasksApi(services.api)
    override val messenger: MessengerApi = services.messenger
    /**
     * The localizer is passed as a lambda, so the reporter reads services.localizer each time it
     * needs it rather than keeping the value from construction.
     */
    override val reporter: TasksReporter =
        TasksReporter(
            logger = services.logger.child("tasks"),
            toasts = services.toasts,
            localizer = { services.localizer },
        )
    override val hub: life.lifeos.core.sync.SyncHub = services.sync.hub
    override val sleeper: Sleeper = services.sync.sleeper
    override val drafts: ComposerDrafts = services.drafts
    override val intents: IntentLedger = services.intents

    override val aiConsent: AiConsentGate = services.aiConsent

    override val alerts: AlertCenter = services.alerts

    /**
     * This is a getter rather than a stored value, so each access returns whatever navigator
     * services holds at that moment, which may be null.
     */
    override val navigator: Navigator? get() = services.navigator

    /**
     * This is read again from services.contributions on every access, so task view blocks added
     * later are seen here.
     */
    override val views: List<TaskViewBlock> get() = services.contributions.taskViews

    override val screens: ScreenSnapshots? =
        services.screenSnapshots("tasks")

    override val viewFocus: TaskViewFocus = services.taskViewFocus

    override val localizer: Localizer get() = services.localizer

    /// `null` while no account is signed in.
    override fun proposalJournal(scope: TaskScope): ProposalJournal? {
        val storage: AccountDefaults = services.accountDefaults
        // The account check runs on every call, and each signed-in call builds a new
        // StoredProposalJournal; nothing is cached between calls.
        return if (storage.accountId == null) {
            null
        } else {
            StoredProposalJournal(storage, scope, reporter.logger)
        }
    }

    override fun workScope(): CoroutineScope = services.featureScope("tasks")
}
