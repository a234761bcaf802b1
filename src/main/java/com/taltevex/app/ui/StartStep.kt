package com.taltevex.app.ui

/** A step of the "Start here" card. */
typealias StartStep = TaskItem

val TaskItem.title: String get() = getTitle()
val TaskItem.detail: String get() = getDetail()
val TaskItem.done: Boolean get() = isDone()
val TaskItem.action: () -> Unit get() = getOnBegin()
val TaskItem.actionLabel: String get() = getButtonLabel()
