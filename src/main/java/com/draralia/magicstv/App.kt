/*
 * Raises the static releaseInactiveTabs flag when the system calls onLowMemory, after the base
 * Application handler has run.
 */
package com.draralia.magicstv

import android.app.Application

class App : Application() {

    companion object {
        /** Set once memory runs low: Home then removes the tabs it hides instead of keeping them. */
        @JvmStatic var releaseInactiveTabs = false
    }

    override fun onLowMemory() {
        super.onLowMemory()
        releaseInactiveTabs = true
    }
}
