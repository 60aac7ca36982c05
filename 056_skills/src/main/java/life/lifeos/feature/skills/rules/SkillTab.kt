/*
 * The three catalog tabs, each with a lowercase raw value.
 */
package life.lifeos.feature.skills.rules

enum class SkillTab(val rawValue: String) {
    All("all"),
    Enabled("enabled"),
    Disabled("disabled"),
}
