package life.lifeos.core.featurekit.device

/**
 * One hand-off to the OS picker. [launch] reports whether the picker opened.
 */
fun interface PickerLaunch {
    fun launch(): Boolean
}
