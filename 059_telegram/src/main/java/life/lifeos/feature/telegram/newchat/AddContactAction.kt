package life.lifeos.feature.telegram.newchat

// Function classes for the new-chat method references; each one is bound
// to the model it forwards to.

internal class AddContactAction(private val model: NewChatModel) : () -> Unit {
    /**
     * Takes no arguments, so it fits any slot expecting a () -> Unit callback.
     */
    override fun invoke() = model.addContact()
}
