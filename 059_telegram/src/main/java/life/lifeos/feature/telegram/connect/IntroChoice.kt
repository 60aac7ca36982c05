package life.lifeos.feature.telegram.connect

/** One way to link offered on the intro stage, with its test id. */
internal class IntroChoice(
    val title: String,
    val testId: String,
    val onClick: () -> Unit,
)
