/*
 * Bundles the core services the app runs on, from network and session to sync and realtime, into
 * one value handed around as a unit.
 */
package life.lifeos.core.featurekit

import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Contour
import life.lifeos.core.observability.Logger
import life.lifeos.core.realtime.RealtimeService
import life.lifeos.core.session.SessionStore
import life.lifeos.core.sync.SyncDependencies

/**
 * Equality and copy come from the data class; sourcesOnDisk is true when omitted.
 */
data class AppCore(
  val contour: Contour,
  val identity: ClientIdentity,
  val logger: Logger,
  val network: NetworkParts,
  val session: SessionStore,
  val sync: SyncDependencies,
  val realtime: RealtimeService,
  val sourcesOnDisk: Boolean = true,
)
