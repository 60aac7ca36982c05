package life.lifeos.feature.tasks

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.TaskViewBlock
import life.lifeos.core.featurekit.TaskViewFocus
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub
import life.lifeos.core.sync.alerts.AlertCenter
import life.lifeos.feature.tasks.rules.ProposalJournal

/**
 * Tasks's own port interface. Everything in this module — screens, view models, the artifact
 * renderer — depends on the interface, never on the implementation.
 */
public interface TasksServices {
    /**
     * Every member is a port the shell hands in; keep implementation types out so any
     * implementation can supply its own.
     */
    public val api: TasksApi
    public val messenger: MessengerApi
    public val reporter: TasksReporter
    public val hub: SyncHub
    public val sleeper: Sleeper
    /**
     * Nullable, so callers must cope with having no navigator.
     */
    public val navigator: Navigator?
    public val drafts: ComposerDrafts
    public val intents: IntentLedger
    public val localizer: Localizer
    public val aiConsent: AiConsentGate

    /** The workspace's alert record. */
    public val alerts: AlertCenter

    /** The shell's screen-state store, or null when there is none. */
    public val screens: ScreenSnapshots? get() = null

    /** The task views of this workspace: data, not code. */
    public val views: List<TaskViewBlock>

    /** The Composer's handoff of a task view to focus. */
    public val viewFocus: TaskViewFocus

    /** The proposal journal for [scope], or null when there is none. */
    public fun proposalJournal(scope: TaskScope): ProposalJournal?

    /** The scope for work that runs outside the panel. */
    public fun workScope(): CoroutineScope
}
