/*
 * Passes each received string straight to the model's address method.
 */
package life.lifeos.feature.telegram.newchat

internal class FindAddressAction(private val model: NewChatModel) : (String) -> Unit {
    override fun invoke(value: String) = model.address(value)
}
