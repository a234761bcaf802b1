/*
 * Keeps one shared list of tasks, each with three callbacks. run and runExclusive fire actions
 * only when no task reports canRun; runExclusive ignores the calling task in that check and skips
 * its action. isUnblocked checks the other tasks' blockers too. Tasks stay registered until remove
 * is called.
 */
package com.taltevex.app.audio

/**
 * Registry of tasks. Actions of other tasks are invoked only while no competing task reports [Task.canRun].
 */
class ActionQueue() {
    private val tasks = mutableListOf<Task>()

    fun add(
        canRun: () -> Boolean,
        blocker: () -> Boolean,
        action: () -> Unit
    ): Task {
        val task = Task(
            canRun = canRun,
            blocker = blocker,
            action = action
        )
        tasks.add(task)
        return task
    }

    fun run(): Boolean {
        val ownerLock = tasks.any {
            it.canRun()
        }
        if (ownerLock) return false
        // The loop walks a copy of the list, so an action that adds or removes tasks does not
        // change this iteration.
        tasks.toList().forEach {
            it.action()
        }
        return true
    }

    inner class Task(
        val canRun: () -> Boolean,
        private val blocker: () -> Boolean,
        val action: () -> Unit
    ) {
        fun runExclusive(): Boolean {
            val runningLock = tasks.any {
                it !== this && it.canRun()
            }
            if (runningLock) return false
            tasks.toList()
                .filter { it !== this }
                .forEach {
                    it.action()
                }
            return true
        }

        fun remove() {
            tasks.remove(this)
        }

        fun isUnblocked(): Boolean {
            val blocker = tasks.none {
                // A task's own canRun and blocker are ignored, so a lone task is always unblocked.
                it !== this && (it.canRun() || it.blocker())
            }
            return blocker
        }
    }
}
