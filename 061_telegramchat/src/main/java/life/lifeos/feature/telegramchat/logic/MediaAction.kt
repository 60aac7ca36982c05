package life.lifeos.feature.telegramchat.logic

/**
 * One thing that can be done with the media on screen.
 *
 * The [testId] is the identifier the UI tags the action with.
 */
enum class MediaAction(val testId: String) {
    /** Put the file into the platform share sheet. */
    Share("telegram-media-share"),

    /** Put it in the device gallery. */
    Gallery("telegram-media-gallery"),

    /** Download the file to the device. */
    Device("telegram-media-device"),

    /** Forward it to another chat. */
    Forward("telegram-media-forward"),

    /** Import it into life OS. */
    ToLifeos("telegram-media-forward-lifeos"),

    /** Hand it to the agent. */
    AskAgent("telegram-media-ask-agent"),

    /** File the message into Saved Messages. */
    Save("telegram-media-saved"),

    /** Go to the message the media belongs to. */
    Message("telegram-media-message"),
}
