package life.lifeos.feature.skills

import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.IntentLedger
import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper

// Capabilities Skills needs.
interface SkillsServices {
    val api: SkillsApi
    val messenger: MessengerApi
    val logger: Logger
    val drafts: ComposerDrafts
    val intents: IntentLedger
    val defaults: AccountDefaults
    val sleeper: Sleeper
    val navigator: Navigator?
    val localizer: Localizer
    /**
     * Defaults to null, so implementations need not supply snapshots.
     */
    val screens: ScreenSnapshots? get() = null
    // The current viewer's id, or null when none is known.
    suspend fun viewerId(): String?
    // Wraps the error and logs it with its reason unless it is a cancellation.
    fun failed(event: String, error: Throwable, fields: Map<String, String> = emptyMap()): ApiError {
        val wrapped = ApiError.wrap(error)
        // Cancellations are returned without a warning. The error's reason is added last, so it
        // replaces any "reason" the caller passed in fields.
        if (!wrapped.isCancellation) logger.warning(event, fields + ("reason" to wrapped.logReason))
        return wrapped
    }
}
