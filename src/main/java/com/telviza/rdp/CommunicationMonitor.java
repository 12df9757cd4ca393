/*
 * A process-wide, non-reentrant ownership flag. lock keeps polling every 100 ms until tryLock can
 * claim the static locker for the given object, and unlock releases the flag only when it is
 * called with that same object. tryLock and unlock are synchronized on the class, so a claim and a
 * release never interleave.
 */
package com.telviza.rdp;

public class CommunicationMonitor {
    public static volatile Object locker = null;

    static public boolean locked() {
        return locker != null;
    }

    static public void lock(Object locker) {
        // The first attempt happens without sleeping, so a free flag is taken immediately.
        if (!tryLock(locker)) {
            while (!tryLock(locker)) {
                try {
                    // An interruption is printed and polling continues, so lock returns only once
                    // the flag has been claimed.
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    System.err.println("InterruptedException: "
                            + ie.getMessage());
                    ie.printStackTrace();
                }
            }
        }
    }

    private static synchronized boolean tryLock(Object locker) {
        if (CommunicationMonitor.locker != null) {
            return false;
        }
        // Claiming with null succeeds but leaves the flag free, so locked() stays false.
        CommunicationMonitor.locker = locker;
        return true;
    }

    static public synchronized boolean unlock(Object locker) {
        boolean unlocked = false;

        if (CommunicationMonitor.locker == locker) {
            CommunicationMonitor.locker = null;
            unlocked = true;
        }

        return unlocked;
    }

}
