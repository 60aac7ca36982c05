package life.lifeos.feature.settingartifact

import kotlinx.serialization.json.JsonElement
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.flag
import life.lifeos.core.featurekit.settings.settingValue
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey

/** One shape of a setting line shown from the server's values, and how to present it. */
sealed interface ServerOnlyLine {
    /** The lines for this kind from [values]; [localizer] words the labels. */
    fun specs(localizer: Localizer, values: Map<String, JsonElement>): List<SettingLineSpec>

    /** A yes/no line, shown as a toggle when the value is present. */
    class Flag(private val key: String, private val label: StringKey) : ServerOnlyLine {
        // When flag yields null for the key, the list is empty and no line is shown.
        override fun specs(localizer: Localizer, values: Map<String, JsonElement>) =
            listOfNotNull(values.flag(key)?.let { value ->
                SettingLineSpec.Toggle(key, SettingLineText(localizer.text(label)), value)
            })
    }

    /** A line showing a word value; [resolve] optionally adds a subtitle read from the values. */
    class Word(
        private val key: String,
        private val title: StringKey,
        private val resolve: ((Localizer, Map<String, JsonElement>) -> String?)? = null,
    ) : ServerOnlyLine {
        /**
         * The subtitle is null whenever no resolve is given; a missing word value drops the line.
         */
        override fun specs(localizer: Localizer, values: Map<String, JsonElement>) =
            listOfNotNull(values.word(key)?.let { value ->
                SettingLineSpec.Shown(
                    key, SettingLineText(localizer.text(title), resolve?.invoke(localizer, values)), value,
                )
            })
    }

    /** A plain count, worded through [unit] with the `count` argument. */
    class Count(
        private val key: String,
        private val title: StringKey,
        private val unit: StringKey,
    ) : ServerOnlyLine {
        /**
         * The value reaches the unit text as a string under "count". For example, "3" fills the
         * count argument of unit.
         */
        override fun specs(localizer: Localizer, values: Map<String, JsonElement>) =
            listOfNotNull(values.word(key)?.let { count ->
                SettingLineSpec.Shown(
                    key,
                    SettingLineText(localizer.text(title)),
                    localizer.text(unit, mapOf("count" to count)),
                )
            })
    }

    /**
     * A pick from a fixed set: one option line per entry of [options], the current value selected.
     * [label] words each option.
     */
    class Choice(
        private val key: String,
        private val options: List<String>,
        private val label: (Localizer, String) -> String,
    ) : ServerOnlyLine {
        override fun specs(localizer: Localizer, values: Map<String, JsonElement>): List<SettingLineSpec> {
            // Without a current value no option lines appear at all, rather than options with none
            // selected.
            val current = values.word(key) ?: return emptyList()
            // Lines keep the order of options. A current value outside options leaves every line
            // unselected.
            return options.map { option ->
                SettingLineSpec.Option(
                    key = key,
                    option = option,
                    text = SettingLineText(label(localizer, option)),
                    selected = option == current,
                    value = settingValue(option),
                )
            }
        }
    }
}
