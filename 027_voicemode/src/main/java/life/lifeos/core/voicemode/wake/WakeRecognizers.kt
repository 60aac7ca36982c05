/*
 * Opens a WakeRecognizer for an installed model directory and a grammar such as WakePhrase.grammar
 * returns.
 */
package life.lifeos.core.voicemode.wake

import java.io.File

fun interface WakeRecognizers {
    fun open(model: File, grammar: List<String>): WakeRecognizer
}
