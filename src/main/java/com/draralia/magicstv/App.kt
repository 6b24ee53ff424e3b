package com.draralia.magicstv

import android.app.Application

class App : Application() {

    companion object {
        /** Set once memory runs low: Home then removes the tabs it hides instead of keeping them. */
        @JvmStatic var releaseInactiveTabs = false
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level in TRIM_MEMORY_RUNNING_LOW..TRIM_MEMORY_RUNNING_CRITICAL) releaseInactiveTabs = true
    }
}
