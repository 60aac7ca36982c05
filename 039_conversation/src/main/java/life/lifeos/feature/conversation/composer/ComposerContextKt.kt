@file:JvmName("ComposerContextKt")

package life.lifeos.feature.conversation.composer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import life.lifeos.core.contracts.ServerFeature

// An empty import-progress map, for a host with nothing importing.
internal val NO_IMPORTS: StateFlow<Map<String, Int>> = MutableStateFlow<Map<String, Int>>(emptyMap<String, Int>())

// An empty server-feature set.
internal val NO_FEATURES: StateFlow<Set<ServerFeature>> = MutableStateFlow<Set<ServerFeature>>(emptySet<ServerFeature>())
