/*
 * Passes each received string straight to the model's title method.
 */
package life.lifeos.feature.telegram.newchat

internal class GroupTitleAction(private val model: NewChatModel) : (String) -> Unit {
    override fun invoke(value: String) = model.title(value)
}
