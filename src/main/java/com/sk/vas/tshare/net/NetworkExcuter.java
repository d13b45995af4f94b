/*
 * Runs queued Network jobs one at a time. put adds a job to a shared queue and runs it only when
 * it is the sole entry. remove drops a finished job and then starts the next one.
 */
package com.sk.vas.tshare.net;

import com.galtanor.android.skeleton.util.LogTag;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class NetworkExcuter {
    private static LogTag TAG = new LogTag(NetworkExcuter.class.getName(), NetworkExcuter.class.getSimpleName(), Thread.currentThread());

    private static Queue<Network> queue = new ConcurrentLinkedQueue<Network>();

    public static void put(Network network) {
        boolean start;
        synchronized (queue) {
            queue.add(network);
            // A size of 1 means no earlier job is still running, so this caller must start it;
            // otherwise remove will start it later.
            start = queue.size() == 1;
        }
        if( start ) {
            network.run();
        }
    }

    static void remove(Network network) {
        Network next;
        synchronized (queue) {
            queue.remove(network);
            // Only remove advances the queue, so a job that never reaches remove leaves every
            // later job waiting.
            next = queue.peek();
        }

        try {
            // Failures here are swallowed, so the next job still starts.
            network.getTShareRequest();
        } catch (Exception e) {
            // ignore
        }

        if( next != null ) {
            next.run();
        }
    }
}
