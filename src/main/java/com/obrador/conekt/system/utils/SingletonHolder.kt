package com.obrador.conekt.system.utils

/**
 * A generic class that creates and caches a singleton object using a creation function.
 */
open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator

    /**
     * Volatile so a thread skipping the lock still sees a fully built instance.
     */
    @Volatile
    private var instance: T? = null

    /**
     * Returns the cached object or creates one and caches it.
     */
    fun getInstance(arg: A): T {
        val i = instance
        return if (i != null) {
            i
        } else {
            return synchronized(this) {
                val i2 = instance
                if (i2 != null) {
                    i2
                } else {
                    creator!!(arg).apply {
                        instance = this
                        // Dropping the creator lets its captured references be collected; args
                        // passed on later calls are ignored.
                        creator = null
                    }
                }
            }
        }
    }
}
