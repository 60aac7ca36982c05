package life.lifeos.feature.settings.integrations

/** Whether a row carries a checkmark, and whether the choice is locked. */
public data class PickMark(val checked: Boolean, val locked: Boolean)
