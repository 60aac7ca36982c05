/*
 * Tells apart the two voice mode speakers, You and Agent.
 */
package life.lifeos.core.voicemode

enum class VoiceSpeaker { You, Agent }
