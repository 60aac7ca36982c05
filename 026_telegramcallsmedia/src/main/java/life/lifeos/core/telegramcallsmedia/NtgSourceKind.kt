/*
 * Kind of a video slot's source: Device for camera capture, External for playback video.
 */
package life.lifeos.core.telegramcallsmedia

enum class NtgSourceKind { Device, External }
