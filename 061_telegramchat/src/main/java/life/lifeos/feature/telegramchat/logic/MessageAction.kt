/*
 * Lists message menu actions, each with a fixed string id, such as "forward-lifeos" for ToLifeos.
 */
package life.lifeos.feature.telegramchat.logic

enum class MessageAction(
    val id: String,
) {
    Reply("reply"),

    Edit("edit"),

    Pin("pin"),

    Unpin("unpin"),

    Copy("copy"),

    Forward("forward"),

    ToLifeos("forward-lifeos"),

    AskAgent("ask-agent"),

    Save("save"),

    Delete("delete"),
}
