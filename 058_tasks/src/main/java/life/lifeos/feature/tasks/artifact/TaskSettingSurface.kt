/*
 * Shows one task execution as a read-only settings card and lets the user stop it after
 * confirming. read looks up the task through services.api using the scope built from the card
 * target, then returns status, chat and canStop values. It also caches a display name per
 * execution id, which head later reads. lines turns those values into rows and an optional stop
 * action, and perform sends that stop through services.messenger. Writes always throw.
 */
package life.lifeos.feature.tasks.artifact

import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingButtonKind
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingConfirm
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.TaskRoute
import life.lifeos.core.navigation.TasksRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.TaskScope
import life.lifeos.feature.tasks.TasksServices
import life.lifeos.feature.tasks.board.boardKey
import life.lifeos.feature.tasks.rules.TaskStopRule

/**
 * Setting surface "task": a [SettingSurfaceOwner] on [TasksServices]. Shows the task's status and chat
 * and offers a confirmed stop action. Server applied and not writable. [route] opens the task detail.
 */
class TaskSettingSurface(private val services: TasksServices) : SettingSurfaceOwner {
    override val surface: String = "task"
    override val applier: SettingApplier = SettingApplier.Server
    /**
     * Nothing in this class assigns it, so the surface stays read-only.
     */
    override var writable: Boolean = false
        private set

    // Head-text cache keyed by execution id, filled by read().
    private val names = ConcurrentHashMap<String, String>()

    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        val scope = scope(card)
        val task = services.api.task(scope)
        // Prefers the request text and falls back to the room title when that text is blank. Each
        // read overwrites the cached entry, so head shows the latest name.
        names[scope.executionId] = task.request.text.ifBlank { task.room.title }
        // CAN_STOP decides whether lines offers the stop action.
        return settingValues(
            STATUS to card.localizer.text(task.execution.status.boardKey),
            CHAT to task.room.title,
            CAN_STOP to TaskStopRule.canStop(task.execution),
        )
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        throw UnsupportedOperationException("setting_write_unsupported:$surface")
    }

    override suspend fun perform(card: SettingCard, action: String) {
        when (action) {
            // scope throws a refusal when the target has no executionId, so no stop is sent in
            // that case.
            STOP -> services.messenger.stop(scope(card).executionId)

            else -> throw UnsupportedOperationException("setting_action_unknown:$surface:$action")
        }
    }

    override fun head(card: SettingCard): SettingHeadText {
        val service = card.localizer
        // This depends on an earlier read for the same execution id. With no cached name, or no
        // executionId in the target, the place is just the plain tasks title.
        val place =
            card.target.word(EXECUTION_ID)?.let(names::get)
                ?.let { service.settingPlace(StringKeys.navigationTasks, it) }
                ?: service.text(StringKeys.navigationTasks)
        return SettingHeadText(
            IconName.LIST_CHECKS,
            service.text(StringKeys.nativeArtifactsSettingTaskTitle),
            place,
        )
    }

    override fun route(card: SettingCard): Route =
        card.target.word(EXECUTION_ID)?.let { TaskRoute(roomOf(card), it) } ?: TasksRoute

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val service = card.localizer
        val stop = service.text(StringKeys.nativeArtifactsSettingTaskStop)
        val stopConfirm = SettingConfirm(DialogText(stop), stop, service.text(StringKeys.commonCancel))
        // Missing values drop their rows. For example, values holding only STATUS yield a single
        // shown line and no action.
        return listOfNotNull(
            values.word(STATUS)?.let {
                SettingLineSpec.Shown(
                    STATUS,
                    SettingLineText(service.text(StringKeys.nativeArtifactsSettingStatus)),
                    it,
                )
            },
            values.word(CHAT)?.let {
                SettingLineSpec.Shown(
                    CHAT, SettingLineText(service.text(StringKeys.nativeArtifactsSettingSectionChat)), it,
                    route = ConversationRoute(roomOf(card)),
                )
            },
            if (values.flag(CAN_STOP) == true) {
                // The line id STOP is the same string perform matches, and the confirm dialog
                // reuses the stop label for its title and confirm button.
                SettingLineSpec.Action(STOP, stop, SettingButtonKind.Danger, stopConfirm)
            } else {
                null
            },
        )
    }

    /**
     * The execution id is required and the room id is not. A missing executionId becomes an
     * input_invalid refusal with reason target_missing.
     */
    private fun scope(card: SettingCard): TaskScope =
        TaskScope(
            roomOf(card),
            card.target.word(EXECUTION_ID)
                ?: throw settingRefusal("input_invalid", "reason" to "target_missing"),
        )

    // Falls back to the card's own room when the target has no room id.
    private fun roomOf(card: SettingCard): String = card.target.word(ROOM_ID) ?: card.roomId

    /**
     * These keys are shared by the card target, the values map and the action id.
     */
    private companion object {
        const val EXECUTION_ID = "executionId"
        const val ROOM_ID = "roomId"
        const val STATUS = "status"
        const val CHAT = "chat"
        const val CAN_STOP = "canStop"
        const val STOP = "stop"
    }
}
