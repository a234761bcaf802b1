/*
 * Pairs a session state with a separate signed-in flag, unchanged, for later consumers to
 * destructure.
 */
package com.taltevex.app

import com.taltevex.app.data.SessionState

class CombineStateLambda : suspend (SessionState, Boolean) -> Pair<SessionState, Boolean> {

    override suspend fun invoke(
        sessionState: SessionState,
        signedIn: Boolean,
    ): Pair<SessionState, Boolean> = sessionState to signedIn
}
