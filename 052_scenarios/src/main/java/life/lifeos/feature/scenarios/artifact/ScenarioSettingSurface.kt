/*
 * Backs the "scenario" settings surface for one scheduled job: it reads the job's enabled flag,
 * timing and delivery into values, turns those values into display lines, writes the enabled
 * toggle, deletes the job and picks a navigation route. Each read, write and delete finds the job
 * again from the card target by scanning the entries from ScenariosReader. read also caches the
 * job's name and route by jobId in two concurrent maps. head, the delete dialog title and route
 * use only these caches, so before read has run for a jobId they show generic text and the generic
 * scenarios route.
 */
package life.lifeos.feature.scenarios.artifact

import androidx.compose.runtime.internal.StabilityInferred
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
import life.lifeos.core.format.TimeEnvironment
import life.lifeos.core.navigation.Route
import life.lifeos.core.navigation.ScenariosRoute
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.ScenariosReader
import life.lifeos.feature.scenarios.ScenariosServices
import life.lifeos.feature.scenarios.rules.ScenarioEntry
import life.lifeos.feature.scenarios.rules.ScenarioMoment
import life.lifeos.feature.scenarios.rules.ScheduleSwitch
import life.lifeos.feature.scenarios.rules.ScheduleWording
import life.lifeos.feature.scenarios.rules.agentId
import life.lifeos.feature.scenarios.rules.route

/**
 * `scenario` 設定面:排程的啟用開關、何時、送達欄與刪除。
 *
 * 缺少 `scenarioId`、或撞不到真實排程 → `settingRefusal`。
 */
@StabilityInferred(parameters = 0)
class ScenarioSettingSurface(
    private val services: ScenariosServices,
    private val time: TimeEnvironment,
) : SettingSurfaceOwner {
    /**
     * Surface key; it also appears in the error text for an unknown action.
     */
    override val surface: String = "scenario"

    override val applier: SettingApplier = SettingApplier.Server

    /**
     * One reader for the instance; located calls read() on it every time, so no schedule list is
     * kept between calls.
     */
    private val reader = ScenariosReader(services)

    /** 已讀到的排程名稱快照(headText / confirm 標題)。 */
    private val names = ConcurrentHashMap<String, String>()

    /** 已讀到的排程路由快照(`route(card)` — sync 路徑不再重掃)。 */
    private val routes = ConcurrentHashMap<String, Route>()

    /**
     * If no name is cached, or settingPlace returns null, the place falls back to the plain
     * scenarios navigation label.
     */
    override fun head(card: SettingCard): SettingHeadText {
        val loc = card.localizer
        val name = name(card)
        return SettingHeadText(
            icon = IconName.CYCLE,
            title = loc.text(StringKeys.nativeArtifactsSettingScenarioTitle),
            place = name?.let {
                loc.settingPlace(StringKeys.navigationScenarios, it) ?:
                    loc.text(StringKeys.navigationScenarios)
            } ?: loc.text(StringKeys.navigationScenarios),
        )
    }

    // ── read ─────────────────────────────────────────────────────────────────

    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        // located throws a refusal when the target has no scenarioId or no entry matches, so a
        // failed read caches nothing.
        val entry = located(card)
        val schedule = entry.schedule
        // The name and route are cached before the values are built, so head, lines and route
        // calls made after this read can use them.
        names[schedule.jobId] = schedule.name
        routes[schedule.jobId] = entry.route()
        val wording = ScheduleWording(card.localizer, ScenarioMoment(card.localizer, time), time)
        // WHEN holds the localized wording of the cadence, or the raw schedule string when
        // describe returns null; the "enabled" literal equals ENABLED.
        return settingValues(
            "enabled" to schedule.enabled,
            WHEN to (wording.describe(schedule.cadence) ?: schedule.schedule),
            DESTINATION to schedule.deliver,
        )
    }

    // ── lines ────────────────────────────────────────────────────────────────

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        val loc = card.localizer
        fun label(key: StringKey) = SettingLineText(loc.text(key))
        val deleteLabel = loc.text(StringKeys.nativeArtifactsSettingScenarioDelete)
        // Until read has cached a name, the dialog title is just the delete button label.
        val deleteTitle = name(card)?.let { loc.text(StringKeys.scenariosDeleteTitle, mapOf("name" to it)) }
            ?: deleteLabel
        val deleteConfirm = SettingConfirm(
            text = DialogText(
                title = deleteTitle,
                message = loc.text(StringKeys.scenariosDeleteBody),
            ),
            confirm = loc.text(StringKeys.scenariosDeleteConfirm),
            cancel = loc.text(StringKeys.commonCancel),
        )
        // Lines whose value is missing or of the wrong kind are dropped, and the delete action is
        // always added last. For example, values holding only enabled=true give a Toggle line
        // followed by the Delete action.
        return listOfNotNull(
            values.word(WHEN)?.let {
                SettingLineSpec.Shown(WHEN, label(StringKeys.nativeArtifactsSettingScenarioWhen), it)
            },
            values.word(DESTINATION)?.let {
                SettingLineSpec.Shown(DESTINATION, label(StringKeys.nativeArtifactsSettingScenarioDestination), it)
            },
            values.flag("enabled")?.let {
                SettingLineSpec.Toggle("enabled", label(StringKeys.nativeArtifactsSettingScenarioEnabled), it)
            },
            SettingLineSpec.Action(DELETE, deleteLabel, SettingButtonKind.Danger, deleteConfirm),
        )
    }

    // ── write ────────────────────────────────────────────────────────────────

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        // Only "enabled" is read from the incoming values, and any other keys are ignored. A
        // missing flag is refused before the schedule is looked up.
        val enabled = values.flag("enabled") ?: throw settingRefusal("input_invalid", "reason" to "value_missing")
        val entry = located(card)
        // If the stored flag already equals the requested one, the method returns without calling
        // the API.
        if (entry.schedule.enabled == enabled) return
        // The switch request is built from the current schedule only; the requested value decides
        // just whether the call is made.
        services.api.apply(ScheduleSwitch.offered(entry.schedule), entry)
    }

    // ── perform(刪除,破壞性已二次確認)─────────────────────────────────────

    override suspend fun perform(card: SettingCard, action: String) {
        when (action) {
            // The schedule is found again before removal, so a job that is already gone fails with
            // schedule_not_found.
            DELETE -> services.api.remove(located(card))
            else -> throw UnsupportedOperationException("setting_action_unknown:$surface:$action")
        }
    }

    // ── route(登記表命中 → fallback)──────────────────────────────────────────

    override fun route(card: SettingCard): Route {
        // A target with no scenarioId, or a jobId that read has not cached, falls back to
        // ScenariosRoute.
        val target = card.target.word(SCENARIO_ID)
        return target?.let { routes[it] } ?: ScenariosRoute
    }

    // ── 反查 ────────────────────────────────────────────────────────────────

    private fun name(card: SettingCard): String? =
        card.target.word(SCENARIO_ID)?.let { names[it] }

    /**
     * 從 [SettingCard.target] 反查對應的排程:`jobId` 必填,`roomId`、`agentId` 有值時才比對。
     * 無 `jobId` → `input_invalid`,撈不到 → `schedule_not_found`。
     */
    private suspend fun located(card: SettingCard): ScenarioEntry {
        // The jobId is required; roomId and agentId narrow the match only when the target provides
        // them.
        val jobId = card.target.word(SCENARIO_ID)
            ?: throw settingRefusal("input_invalid", "reason" to "target_missing")
        val roomId = card.target.word(ROOM_ID)
        val agentId = card.target.word(AGENT_ID)
        // The first match wins. For example, the target {scenarioId:"a"} matches the first entry
        // with jobId "a" in any room and for any agent.
        return reader.read().entries.firstOrNull {
            it.schedule.jobId == jobId
                && (roomId == null || it.source.roomId == roomId)
                && (agentId == null || it.source.agentId == agentId)
        } ?: throw settingRefusal(SCHEDULE_MISSING)
    }

    private companion object {
        /** 作用對象鍵。 */
        const val SCENARIO_ID: String = "scenarioId"
        /**
         * Optional target keys compared against the entry's source.
         */
        const val ROOM_ID: String = "roomId"
        const val AGENT_ID: String = "agentId"

        // ── values 鍵 ───────────────────────────────────────────────────
        const val ENABLED = "enabled"
        /**
         * Value keys shared by read, which produces them, and lines, which consumes them.
         */
        const val WHEN = "when"
        const val DESTINATION = "destination"

        // ── 動作 ───────────────────────────────────────────────────────
        const val DELETE = "delete"

        // ── 失敗停損詞 ─────────────────────────────────────────────────
        const val SCHEDULE_MISSING = "schedule_not_found"
    }
}
