package life.lifeos.feature.callscreen.telegram

import life.lifeos.core.callmedia.CallAudio
import life.lifeos.core.callmedia.CallDevices

/** The call's audio and device seams, held together as one value. */
internal class SoundChoice(val audio: CallAudio?, val devices: CallDevices?)
