/*
 * Input to EndedControls: whether to offer the settings button, plus the button test ids.
 */
package life.lifeos.feature.callscreen

internal class EndedControlState(
    val needsSettings: Boolean,
    val ids: EndedControlIds,
)
