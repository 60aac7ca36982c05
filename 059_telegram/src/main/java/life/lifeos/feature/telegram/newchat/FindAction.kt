/*
 * Wraps the model's find call as a reusable no-argument callback.
 */
package life.lifeos.feature.telegram.newchat

internal class FindAction(private val model: NewChatModel) : () -> Unit {
    override fun invoke() = model.find()
}
