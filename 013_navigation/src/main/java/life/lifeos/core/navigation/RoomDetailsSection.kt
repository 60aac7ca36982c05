/*
 * Fixed set of room detail sections, each tied to one constant string.
 */
package life.lifeos.core.navigation

/**
 * rawValue differs from the constant's name; for example, NewTopic carries "newTopic".
 */
enum class RoomDetailsSection(val rawValue: String) {
    Info("info"),
    Participants("participants"),
    Invite("invite"),
    Topics("topics"),
    NewTopic("newTopic"),
    Description("description"),
    Settings("settings"),
    Agent("agent"),
    AgentDescription("agentDescription"),
    NativePrompt("nativePrompt"),
    Delete("delete"),
    Leave("leave")
}
