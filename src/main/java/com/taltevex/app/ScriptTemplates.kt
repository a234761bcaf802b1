package com.taltevex.app

// Matches names of virtual and tunnel network adapters (Hyper-V, VirtualBox, WSL, etc.).
internal val virtualNetworkPattern = Regex("(?i)vEthernet|Hyper-V|VirtualBox|VMware|TAP-|Wintun|WireGuard|WSL")

// Waits for the running app to exit, swaps in the new bundle, and reopens it.
internal val unixUpdateScript =
    """
    #!/bin/sh
    APP="${'$'}1"; DMG="${'$'}2"; PID="${'$'}3"
    while kill -0 "${'$'}PID" 2>/dev/null; do sleep 0.3; done
    MNT=${'$'}(mktemp -d "${'$'}{TMPDIR:-/tmp}/taltevex-update.XXXXXX") || exit 1
    if hdiutil attach -nobrowse -noautoopen -quiet -mountpoint "${'$'}MNT" "${'$'}DMG"; then
      NEW=${'$'}(ls -d "${'$'}MNT"/*.app 2>/dev/null | head -n 1)
      if [ -n "${'$'}NEW" ]; then
        rm -rf "${'$'}APP.previous"
        if mv "${'$'}APP" "${'$'}APP.previous"; then
          if ditto "${'$'}NEW" "${'$'}APP"; then rm -rf "${'$'}APP.previous"; else rm -rf "${'$'}APP"; mv "${'$'}APP.previous" "${'$'}APP"; fi
        fi
      fi
      hdiutil detach -quiet "${'$'}MNT"
    fi
    rmdir "${'$'}MNT" 2>/dev/null
    rm -f "${'$'}DMG"
    open "${'$'}APP"
    """.trimIndent()

// Waits for the running app to exit, runs the installer, and starts the app again.
internal val windowsUpdateScript =
    @Suppress("MaxLineLength")
    """
    @echo off
    :wait
    tasklist /FI "PID eq %~1" 2>NUL | find "%~1" >NUL && (ping -n 2 127.0.0.1 >NUL & goto wait)
    msiexec /i "%~2" /passive /norestart
    del "%~2"
    start "" "%~3" <NUL >NUL 2>&1
    """.trimIndent().replace("\n", "\r\n")
