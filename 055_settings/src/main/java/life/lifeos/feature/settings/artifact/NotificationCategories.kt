/*
 * Maps the five push categories between PushPreferences, card values and toggle lines.
 * categoryValues() takes a snapshot in which an unset category counts as on, and changedBy()
 * merges card flags back while keeping the fields the card omits. notificationCategoryLines()
 * builds toggles only for keys that carry a flag, and validateNotificationFlags() rejects entries
 * that are not flags. The key strings are repeated in each function and in
 * NOTIFICATION_CATEGORY_KEYS, so adding a category means editing all of them.
 */
package life.lifeos.feature.settings.artifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.PushCategoryPreferences
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.push.PushPreferences
import life.lifeos.core.strings.StringKeys

/**
 * Ключи пуш-категорий на карточке «Уведомления».
 */
internal val NOTIFICATION_CATEGORY_KEYS = setOf("direct", "mentions", "groups", "tasks", "calls")

/**
 * Снимок категорий из [PushPreferences]. Незаданная категория считается включённой.
 */
internal fun PushPreferences.categoryValues(): Map<String, JsonElement> = settingValues(
    "direct" to (categories.direct != false),
    "mentions" to (categories.mentions != false),
    "groups" to (categories.groups != false),
    "tasks" to (categories.tasks != false),
    "calls" to (categories.calls != false),
)

/**
 * Применяет значения карточки к [PushCategoryPreferences]; отсутствующее поле сохраняет текущее значение.
 */
internal fun PushCategoryPreferences.changedBy(values: Map<String, JsonElement>): PushCategoryPreferences =
    copy(
        direct = values.flag("direct") ?: direct,
        mentions = values.flag("mentions") ?: mentions,
        groups = values.flag("groups") ?: groups,
        tasks = values.flag("tasks") ?: tasks,
        calls = values.flag("calls") ?: calls,
    )

/**
 * Строки-переключатели для категорий, у которых в значениях есть флаг.
 */
internal fun notificationCategoryLines(
    card: SettingCard,
    values: Map<String, JsonElement>,
): List<SettingLineSpec> = listOf(
    "direct" to StringKeys.nativeArtifactsSettingNotificationsDirect,
    "mentions" to StringKeys.nativeArtifactsSettingNotificationsMentions,
    "groups" to StringKeys.nativeArtifactsSettingNotificationsGroups,
    "tasks" to StringKeys.nativeArtifactsSettingNotificationsTasks,
    "calls" to StringKeys.nativeArtifactsSettingNotificationsCalls,
).mapNotNull { (key, label) ->
    values.flag(key)?.let { on -> SettingLineSpec.Toggle(key, card.localizer.line(label), on) }
}

/**
 * Отклоняет значения, где ключ категории или `sound` есть, но не является флагом.
 */
internal fun validateNotificationFlags(values: Map<String, JsonElement>) {
    // Only keys present in values are checked, so a missing key passes. The first present key
    // whose flag reads as null is reported; for example, values with sound mapped to a non-flag
    // element make bad equal "sound".
    val bad = (NOTIFICATION_CATEGORY_KEYS + "sound").firstOrNull { key ->
        key in values && values.flag(key) == null
    } ?: return
    // The refusal carries the offending key, so the caller can tell which entry failed.
    throw settingRefusal("input_invalid", "reason" to "notification_flag_invalid", "key" to bad)
}
