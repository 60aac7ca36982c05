/*
 * Declares the Hermes link operations as suspend calls. list and create act on the whole set,
 * while every other member takes a link id. Of those, peer, removePeer, availability, revoke,
 * ceiling and pause return the resulting HermesLink.
 */
package life.lifeos.feature.settings.api

import life.lifeos.core.contracts.CreateHermesLink
import life.lifeos.core.contracts.CreatedHermesLink
import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.HermesLinkToken
import life.lifeos.core.contracts.PutHermesLinkCeiling
import life.lifeos.core.contracts.PutHermesLinkPause
import life.lifeos.core.contracts.PutHermesLinkPeer

/** Hermes link route set. */
interface HermesLinksPort {
    suspend fun list(): List<HermesLink>
    suspend fun create(input: CreateHermesLink): CreatedHermesLink
    suspend fun code(id: String): HermesConnectCode
    suspend fun token(id: String): HermesLinkToken
    suspend fun peer(id: String, input: PutHermesLinkPeer): HermesLink
    suspend fun removePeer(id: String): HermesLink
    /**
     * Takes a bare Boolean rather than a Put contract, unlike peer, ceiling and pause.
     */
    suspend fun availability(id: String, enabled: Boolean): HermesLink
    suspend fun revoke(id: String): HermesLink
    suspend fun ceiling(id: String, input: PutHermesLinkCeiling): HermesLink
    suspend fun pause(id: String, input: PutHermesLinkPause): HermesLink
}
