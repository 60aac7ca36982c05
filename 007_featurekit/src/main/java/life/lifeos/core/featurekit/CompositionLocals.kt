package life.lifeos.core.featurekit

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import life.lifeos.core.featurekit.device.MessageSpeech

/**
 * Точка внедрения [AppServices] в экраны фич.
 *
 * Дефолта нет: если экран вызовут без провайдера, [error] явно скажет, где забыли провайдер.
 */
public val LocalAppServices: ProvidableCompositionLocal<AppServices> =
    staticCompositionLocalOf {
        // A static local recomposes the whole subtree when its value changes. Reading it without a
        // provider throws here at composition.
        error("LocalAppServices не задан: оболочка отдаёт AppServices до экранов фич")
    }

/** Действие открытия бокового меню; `null`, если провайдер не задан. */
public val LocalOpenNavigationDrawer: ProvidableCompositionLocal<NavigationDrawerAction?> =
    staticCompositionLocalOf { null }

/** Вход в разговор с агентом; `null`, если провайдер не задан. */
public val LocalTalkToAgent: ProvidableCompositionLocal<TalkToAgent?> =
    staticCompositionLocalOf { null }

/** Озвучивание сообщения; `null`, если провайдер не задан. */
public val LocalMessageSpeech: ProvidableCompositionLocal<MessageSpeech?> =
    staticCompositionLocalOf { null }
