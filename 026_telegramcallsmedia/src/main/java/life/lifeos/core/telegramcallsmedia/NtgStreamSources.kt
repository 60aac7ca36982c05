/*
 * Sources for one payload; a null slot leaves that source out, as when muted or without camera.
 */
package life.lifeos.core.telegramcallsmedia

data class NtgStreamSources(val microphone: NtgAudioSlot?, val camera: NtgVideoSlot?)
