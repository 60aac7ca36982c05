package life.lifeos.core.designsystem

/** The words of an update offer. */
public class UpdateOfferText(
    val title: String,
    val message: String,
    val action: String,
    val close: String,
)
