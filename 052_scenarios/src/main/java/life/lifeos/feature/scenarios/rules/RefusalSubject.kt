package life.lifeos.feature.scenarios.rules

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Subject of a per-agent scope refusal. Pure data; the user-facing text is composed via [Localizer].
 */
sealed interface RefusalSubject {
    data object Main : RefusalSubject
    data class Named(val name: String) : RefusalSubject
    /**
     * group carries the room title, not its id, since it is shown to the user.
     */
    data class GroupAgent(val group: String, val agent: String) : RefusalSubject
}

/** The subject a scenario fires at: main, the agent of a personal room, or the room and agent of a group. */
val ScenarioSource.refusalSubject: RefusalSubject
    get() = when (this) {
        is ScenarioSource.Main -> RefusalSubject.Main
        is ScenarioSource.Personal -> RefusalSubject.Named(agent.name)
        is ScenarioSource.Group -> RefusalSubject.GroupAgent(room.title, agent.name)
    }

/**
 * Localized per-agent scope-refusal sentence. The machine's human `reason` is embedded
 * verbatim; the frame + subject are translated.
 */
fun Localizer.refusalLine(refusal: ScenarioRefusal): String {
    // Only Main is translated; a Named name is inserted as given, and GroupAgent goes through its
    // own template.
    val name = when (val s = refusal.subject) {
        RefusalSubject.Main -> text(StringKeys.chatRoomKindMain)
        is RefusalSubject.Named -> s.name
        is RefusalSubject.GroupAgent -> text(
            StringKeys.nativeScenariosGroupAgentName,
            mapOf("group" to s.group, "agent" to s.agent),
        )
    }
    // The reason is passed through without translation.
    return text(StringKeys.scenariosAgentUnavailable, mapOf("name" to name, "reason" to refusal.reason))
}
