/*
 * Pairs a javax.sound input line with an OggOpusEncoder as one value.
 */
package life.lifeos.core.featurekit.device

import javax.sound.sampled.TargetDataLine
import life.lifeos.core.artifacts.OggOpusEncoder

class LineCapture(val line: TargetDataLine, val encoder: OggOpusEncoder)
