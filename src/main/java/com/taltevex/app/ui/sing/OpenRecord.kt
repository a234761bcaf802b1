package com.taltevex.app.ui.sing

import com.taltevex.app.AppServices
import kotlinx.coroutines.CoroutineScope

/** Starts recording into a new voice track named [name] (the "Record into" dialog's Record). */
fun openRecord(model: SingViewModel, scope: CoroutineScope, container: AppServices, name: String) {
    model.startRecordInto(name)
}
