/*
 * Filter chips: All admits every entry, Active only enabled schedules, Paused only disabled ones.
 */
package life.lifeos.feature.scenarios.rules

enum class ScenarioChip(val rawValue: String) {
    All("all"),
    Active("active"),
    Paused("paused"),
    ;

    fun admits(entry: ScenarioEntry): Boolean = when (this) {
        All -> true
        Active -> entry.schedule.enabled
        Paused -> !entry.schedule.enabled
    }
}
