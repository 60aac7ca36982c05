package life.lifeos.core.artifacts

/**
 * Each lane opens its own output and closes it on close or failed setup.
 */
internal fun interface AudioOutputs {
    fun open(): AudioOutput
}
