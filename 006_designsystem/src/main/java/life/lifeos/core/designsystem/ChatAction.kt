package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

// A labelled chat entry with a test id and the callback it runs when chosen.
@Immutable
class ChatAction(val label: String, val testId: String, val perform: () -> Unit)
