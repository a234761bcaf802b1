/*
 * Adapts the view model's dropSnippetDraft into a no-argument function value.
 */
package com.taltevex.app.ui.sing

internal class DropSnippetDraftRef(private val model: SingViewModel) : () -> Unit {

    override fun invoke() {
        model.dropSnippetDraft()
    }
}
