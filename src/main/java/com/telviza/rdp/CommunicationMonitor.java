package com.telviza.rdp;

/**
 * A non-null locker means some object holds the monitor.
 */
public class CommunicationMonitor {
    public static Object locker = null;

    static public boolean locked() {
        return locker != null;
    }

    /**
     * While the monitor is held, this polls every 100 ms. Interrupts are printed and polling
     * continues.
     */
    static public void lock(Object locker) {
        if (CommunicationMonitor.locker != null) {
            while (CommunicationMonitor.locker != null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    System.err.println("InterruptedException: "
                            + ie.getMessage());
                    ie.printStackTrace();
                }
            }
        } else {
            CommunicationMonitor.locker = locker;
        }
    }

    /**
     * Releases only when called with the same object (by identity) that holds the lock, and
     * returns whether it did.
     */
    static public boolean unlock(Object locker) {
        boolean unlocked = false;

        if (CommunicationMonitor.locker == locker) {
            CommunicationMonitor.locker = null;
            unlocked = true;
        }

        return unlocked;
    }

}
