package com.taltevex.app.ui.sing

/** Removes [key] from the tester's regions when disposed. */
class MapEntryDisposable(val regionHitTester: RegionHitTester, val key: Any) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // Only this key is dropped; other entries in the map stay.
        regionHitTester.regions.remove(key)
    }
}
