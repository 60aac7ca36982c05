/*
 * Phase of the agent's current pick, stored as pickPhase by pickMoved.
 */
package life.lifeos.core.voicemode

enum class VoicePickPhase {
    Waiting,
    Uploading,
    Failed,
}
