package life.lifeos.feature.telegram.newchat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

// The "contacts" section header of the form steps.
internal val formStepsContactsHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader(text(StringKeys.telegramListNewChatContacts))
}
