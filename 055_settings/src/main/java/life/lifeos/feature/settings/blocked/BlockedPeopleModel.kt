package life.lifeos.feature.settings.blocked

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.BlockedPerson
import life.lifeos.core.featurekit.people.BlockTarget
import life.lifeos.core.featurekit.people.PersonBlockFlow
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.blockedPeople

/**
 * Modello delle persone bloccate. Carica l'elenco ed espone lo [State] osservabile, che è
 * soltanto dati.
 *
 * Lo stato del blocco è letto da [known], così la riga di chi risulta già sbloccato sparisce
 * subito, anche prima del caricamento successivo.
 */
class BlockedPeopleModel(private val services: BlockedPeopleServices) {
    /**
     * Starts with people null and not loading, so the screen can tell "never loaded" from "loaded,
     * empty".
     */
    private val mutableState = MutableStateFlow(State())
    /**
     * Lo stato osservabile dalla UI.
     */
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Stato del blocco per id.
     *
     * Chi non è ancora conosciuto viene preso per ancora bloccato: mai nascondere una persona che
     * non abbiamo visto sbloccata.
     */
    val known: StateFlow<Map<String, Boolean>> get() = services.blocks.known

    /**
     * Il flusso di blocco e sblocco da confermare.
     */
    val blocking: PersonBlockFlow get() = services.blocking

    /** Tutto quello che la schermata deve disegnare, in un colpo solo. */
    data class State(
        /** `null` finché non arriva la prima risposta. */
        val people: List<BlockedPerson>? = null,
        val loading: Boolean = false,
        /**
         * Perché l'ultimo caricamento non è riuscito; si azzera quando ne parte uno nuovo.
         */
        val loadFailure: ApiError? = null,
    ) {
        /**
         * L'elenco da disegnare.
         *
         * Chi risulta già sbloccato non c'è più — senza scambiare `null` per falso, che è proprio
         * lo stato di chi non abbiamo visto e deve restare in lista.
         */
        fun visible(known: Map<String, Boolean>): List<BlockedPerson>? =
            people?.filter { known[it.id] != false }
    }

    /**
     * Scarica l'elenco.
     *
     * Se il caricamento fallisce `people` resta com'era (anche `null`): un elenco vuoto
     * significherebbe «non hai bloccato nessuno» e nasconderebbe il fallimento.
     */
    suspend fun load() {
        // A call made while a load is running returns at once, without waiting or sending a second
        // request.
        if (mutableState.value.loading) return
        // Clears the previous failure but keeps people, so the old list stays visible during the
        // reload.
        mutableState.update { it.copy(loading = true, loadFailure = null) }
        try {
            val response = services.messenger.blockedPeople()
            // Prima di mostrare, e non dopo: chi è già stato sbloccato perde quella riga.
            services.blocks.learn(response)
            // Reached only if learn succeeds; otherwise people keeps its old value and the failure
            // is shown.
            mutableState.update { it.copy(people = response.people) }
        } catch (failure: CancellationException) {
            // Caught before Exception so a cancelled load is not reported and shown as a failure.
            throw failure  // la cancellazione si propaga
        } catch (failure: Exception) {
            // Si registra il fallimento e lo si mostra.
            val reported = services.reporter.failed("blocked_people_load_failed", failure)
            mutableState.update { it.copy(loadFailure = reported) }
        } finally {
            // Runs on success, failure and cancellation alike, so loading never stays true.
            mutableState.update { it.copy(loading = false) }
        }
    }

    /**
     * Apre la conferma dello sblocco.
     */
    fun askUnblock(person: BlockedPerson) {
        services.blocking.ask(BlockTarget(person.id, person.displayName), false)
    }
}
