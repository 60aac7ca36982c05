package life.lifeos.feature.settings.application

import life.lifeos.core.contracts.PushCategoryPreferences
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * A notification-category override slot. The five slots mirror [PushCategoryPreferences];
 * [read]/[write] bind this slot to its `PushCategoryPreferences` flag.
 */
enum class NotificationCategory(
    val key: String,
    val label: StringKey,
    private val read: (PushCategoryPreferences) -> Boolean?,
    private val write: (PushCategoryPreferences, Boolean) -> PushCategoryPreferences,
) {
    /**
     * Each write copies only its own flag, so setting one slot leaves the other four as they were.
     */
    Direct("direct", StringKeys.nativeNotificationsCategoryDirect, { it.direct }, { all, on -> all.copy(direct = on) }),
    Mentions("mentions", StringKeys.nativeNotificationsCategoryMentions, { it.mentions }, { all, on -> all.copy(mentions = on) }),
    Groups("groups", StringKeys.nativeNotificationsCategoryGroups, { it.groups }, { all, on -> all.copy(groups = on) }),
    Tasks("tasks", StringKeys.nativeNotificationsCategoryTasks, { it.tasks }, { all, on -> all.copy(tasks = on) }),
    Calls("calls", StringKeys.nativeNotificationsCategoryCalls, { it.calls }, { all, on -> all.copy(calls = on) }),
    ;

    /** Extra note for the Tasks category; null for the others. */
    val hint: StringKey?
        get() = if (this == Tasks) StringKeys.nativeNotificationsCategoryTasksHint else null

    /** An unset flag counts as enabled. */
    fun isOn(all: PushCategoryPreferences): Boolean = read(all) != false

    /**
     * Stores an explicit value, so the slot stops being unset. After set(all, false), isOn on the
     * result returns false, even though an unset flag reads as on.
     */
    fun set(
        all: PushCategoryPreferences,
        on: Boolean,
    ): PushCategoryPreferences = write(all, on)
}
