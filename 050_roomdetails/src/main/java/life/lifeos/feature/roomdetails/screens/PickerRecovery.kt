package life.lifeos.feature.roomdetails.screens

/** Picker in-place recovery actions: retry and create. */
class PickerRecovery(val retry: () -> Unit, val create: () -> Unit)
