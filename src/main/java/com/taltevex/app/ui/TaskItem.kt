/*
 * Holds a task's title, detail, done flag, button label and start callback, each exposed read-only
 * through a getter.
 */
package com.taltevex.app.ui

class TaskItem(
    private val name: String,
    private val detail: String,
    private val done: Boolean,
    private val button: String,
    private val begin: () -> Unit,
) {
    fun getTitle(): String = name

    fun getDetail(): String = detail

    fun isDone(): Boolean = done

    fun getButtonLabel(): String = button

    fun getOnBegin(): () -> Unit = begin
}
