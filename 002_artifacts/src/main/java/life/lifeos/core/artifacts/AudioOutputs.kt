/*
 * Factory for a fresh AudioOutput, one per opened audio lane.
 */
package life.lifeos.core.artifacts

fun interface AudioOutputs {
    fun open(): AudioOutput
}
