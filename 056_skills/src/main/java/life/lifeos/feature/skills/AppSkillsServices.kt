/*
 * Adapts the app-wide AppServices into the SkillsServices used by the skills feature, wrapping the
 * shared API in SkillsApi and scoping both the logger and the screen snapshots to "skills".
 */
package life.lifeos.feature.skills

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.ComposerDrafts
import life.lifeos.core.featurekit.screens.screenSnapshots
import life.lifeos.core.navigation.Navigator
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.AccountDefaults
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.Sleeper

/**
 * The production [SkillsServices], backed by the app's shared [AppServices].
 */
class AppSkillsServices(private val services: AppServices) : SkillsServices {
    override val api = SkillsApi(services.api)
    override val messenger: MessengerApi = services.messenger
    override val logger: Logger = services.logger.child("skills")
    override val drafts: ComposerDrafts = services.drafts
    override val intents = services.intents
    override val defaults: AccountDefaults = services.accountDefaults
    override val screens = services.screenSnapshots("skills")
    /**
     * This is a getter, so every access reads the navigator currently held by AppServices, whereas
     * the properties above are captured once at construction.
     */
    override val navigator: Navigator? get() = services.navigator
    override val localizer: Localizer get() = services.localizer
    override val sleeper: Sleeper = services.sync.sleeper

    /**
     * Null when the session's current phase has no user.
     */
    override suspend fun viewerId(): String? = services.session.currentPhase().user?.id
}
