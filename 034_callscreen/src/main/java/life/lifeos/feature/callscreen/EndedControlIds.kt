/*
 * Test ids for the settings and dismiss buttons of the ended-call controls.
 */
package life.lifeos.feature.callscreen

internal class EndedControlIds(
    val settings: String,
    val dismiss: String,
)
