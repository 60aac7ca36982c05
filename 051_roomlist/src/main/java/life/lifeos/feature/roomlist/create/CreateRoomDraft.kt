package life.lifeos.feature.roomlist.create

import life.lifeos.core.contracts.MainRoomSnapshot
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.navigation.CreateRoomKind
import life.lifeos.core.sync.PersonChoice
import life.lifeos.core.sync.RoomDraftRules
import life.lifeos.feature.roomlist.rules.CreationIntent

/**
 * The room creation wizard as a pure value the UI merely renders: which step is showing,
 * what is typed, who is picked, the working query and, once it exists, the created room.
 */
data class CreateRoomDraft(
    val kind: CreateRoomKind,
    val step: CreateRoomStep = firstStep(kind),
    val title: String = "",
    val description: String = "",
    val query: String = "",
    val people: List<PersonChoice> = emptyList(),
    /** The room once it has been created. */
    val created: MainRoomSnapshot? = null,
    /** The signed-in name, passed along when a group's title is suggested from its people. */
    val ownName: String? = null,
    val owner: MessengerProfile? = null,
    /** Language of the suggested group title. */
    val language: String = "ru",
    val mainAgentName: String = "",
) {
    val isGroup: Boolean get() = kind == CreateRoomKind.Group

    /** The typed title, or for a group with none typed, a title suggested from its people
     *  and agents. */
    fun resolvedTitle(agentNames: List<String>): String =
        title.trim().ifEmpty {
            // A channel with no typed title resolves to an empty string.
            if (isGroup) {
                RoomDraftRules.suggestedGroupTitle(
                    ownName,
                    people.map { it.displayName } + agentNames,
                    language,
                )
            } else {
                ""
            }
        }

    val steps: List<CreateRoomStep> get() = stepsOf(kind)
    /**
     * Both steps appear in each kind's list, so this is 1 or 2 and never 0.
     */
    val stepNumber: Int get() = steps.indexOf(step) + 1
    /**
     * This is About for a group and Members for a channel.
     */
    val isLastStep: Boolean get() = step == steps.last()

    /** What keeps a group's people from being created as they are, or null; channels have none. */
    fun peopleProblem(agents: Int): RoomDraftRules.PeopleProblem? =
        if (isGroup) RoomDraftRules.groupPeopleProblem(people.size, agents) else null

    /** The user's decisions as a creation intent. */
    fun intent(title: String): CreationIntent =
        if (isGroup) {
            CreationIntent.Group(title, RoomDraftRules.optional(description), people.map { it.id })
        } else {
            // A channel's intent carries no people, even if some were picked.
            CreationIntent.Channel(title, RoomDraftRules.optional(description))
        }

    /**
     * People are matched by id alone, so an entry with the same id but other fields still counts
     * as chosen.
     */
    fun isChosen(person: PersonChoice): Boolean = people.any { it.id == person.id }

    /** Pick or unpick a person; does nothing once the room has been created. */
    fun toggling(person: PersonChoice): CreateRoomDraft =
        if (created != null) {
            // After creation the same instance comes back, so the picks stay fixed.
            this
        } else {
            copy(
                people = if (isChosen(person)) {
                    people.filter { it.id != person.id }
                } else {
                    // Appending keeps the order of picking, and the check above keeps an id from
                    // being added twice.
                    people + person
                }
            )
        }
}

/** Groups start by picking people; channels start with the room's details. */
private fun stepsOf(kind: CreateRoomKind): List<CreateRoomStep> =
    if (kind == CreateRoomKind.Group) {
        listOf(CreateRoomStep.Members, CreateRoomStep.About)
    } else {
        listOf(CreateRoomStep.About, CreateRoomStep.Members)
    }

private fun firstStep(kind: CreateRoomKind): CreateRoomStep = stepsOf(kind).first()
