package com.taltevex.app

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Tracks coroutine jobs so the caller can wait for them to finish, and keeps
 * named suspend handlers that can be run in one pass.
 */
class JobTracker {
    /**
     * Held in a StateFlow and changed only through update, so adds from one thread and completion
     * removals from another never drop an entry.
     */
    private val jobs = MutableStateFlow<Set<Job>>(emptySet())
    private val handlers = MutableStateFlow<Map<String, (suspend () -> Unit)>>(emptyMap())

    /** Remove a previously-registered handler. */
    fun removeHandler(id: String) { handlers.update { it - id } }

    /** Remove all handlers whose key starts with [prefix]. */
    fun removeHandlersWithPrefix(prefix: String) {
        // An empty prefix matches every key and clears all handlers.
        handlers.update { h -> h.filterKeys { !it.startsWith(prefix) } }
    }

    /**
     * Runs every handler from a snapshot of the current map, removing each
     * entry after its handler returns.
     *
     * Handlers added while this runs are not part of the snapshot and stay
     * in the map.
     */
    suspend fun runAllHandlers() {
        val snapshot = handlers.value
        for ((id, handler) in snapshot) {
            // An exception from a handler ends the loop, leaving this and later entries in the
            // map.
            handler()
            // Remove this entry only if it still maps to the handler that just ran.
            handlers.update { if (it[id] === handler) it - id else it }
        }
    }

    /** Track a job.  The job is automatically removed from the set when it completes. */
    fun <T : Job> trackJob(job: T): T {
        // Added before invokeOnCompletion, so a job that has already finished is added and then
        // removed right away instead of staying in the set.
        jobs.update { it + job }
        job.invokeOnCompletion { jobs.update { it - job } }
        return job
    }

    /**
     * Suspends until every tracked job has completed.
     * Loops because new jobs may be added while we are joining the current batch.
     */
    suspend fun joinAllJobs() {
        // Each pass re-reads the set; it returns only when the set is empty, so jobs tracked
        // during a join are also awaited.
        while (true) {
            val pending = jobs.value
            if (pending.isEmpty()) return
            for (job in pending) {
                job.join()
            }
        }
    }
}
