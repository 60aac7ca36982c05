package life.lifeos.feature.settings.artifact

import kotlinx.serialization.json.JsonElement

import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.settingRefusal
import life.lifeos.core.featurekit.settings.settingValue
import life.lifeos.core.featurekit.settings.settingValues
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.navigation.Route

/**
 * Shared edit door for a local (per-device) choice that writes only the calling
 * device.
 */
abstract class DeviceChoiceSurface(
    surface: String,
    head: PersonalHead,
    screen: Route,
) : PersonalSurface(surface, head, screen) {

    override val applier: SettingApplier = SettingApplier.Device

    /** The form field key the picked option maps to. */
    protected abstract val key: String

    /** The choices, storage value with its title key. */
    protected abstract val options: List<DeviceOption>

    /** The calling device's current stored choice. */
    protected abstract fun current(): String

    /** Writes [value]; false when it names no option. */
    protected abstract fun select(value: String): Boolean

    override suspend fun read(card: SettingCard): Map<String, JsonElement> =
        settingValues(key to current())

    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> {
        // Without a stored choice under key, no lines are shown at all, not an unselected list.
        val chosen = values.word(key) ?: return emptyList()
        // One line per option in list order; if the stored choice matches no option, none is
        // selected.
        return options.map { option ->
            SettingLineSpec.Option(
                key = key,
                option = option.value,
                text = card.localizer.line(option.title),
                selected = option.value == chosen,
                value = settingValue(option.value),
            )
        }
    }

    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        // A missing field is refused before select runs; for surface "display" and key "mode" the
        // reason is "display_mode_missing".
        val wanted = values.word(key) ?: throw settingRefusal("input_invalid", "reason" to "${surface}_${key}_missing")
        // select returning false means the value names no option, so it is refused as unknown.
        if (!select(wanted)) throw settingRefusal("input_invalid", "reason" to "${surface}_${key}_unknown")
    }
}
