/*
 * The possible scopes for VoiceHotkey.reach, three in all.
 */
package life.lifeos.core.featurekit.voicemode

public enum class VoiceHotkeyReach { Global, WindowOnly, Taken }
