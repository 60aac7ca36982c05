/*
 * Wraps the model's group creation as a no-argument callback object.
 */
package life.lifeos.feature.telegram.newchat

internal class CreateGroupAction(private val model: NewChatModel) : () -> Unit {
    override fun invoke() = model.createGroup()
}
