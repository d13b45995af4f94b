// Stand-in helper for the Samsung Accessory SDK's agents: makes the app's SASocket subclass for an accepted connection.
package com.samsung.android.sdk.accessory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.List;

final class Connections {
    private Connections() {
    }

    static boolean isConnected(List<SASocket> sockets, SAPeerAgent peerAgent) {
        for (SASocket socket : sockets) {
            if (socket.isConnected() && socket.getConnectedPeerAgent() == peerAgent) return true;
        }
        return false;
    }

    static SASocket open(Object agent, Class<? extends SASocket> socketClass, SAPeerAgent peerAgent) {
        try {
            SASocket socket;
            Class<?> outer = socketClass.getEnclosingClass();
            if (outer != null && !Modifier.isStatic(socketClass.getModifiers())) {
                Constructor<? extends SASocket> c = socketClass.getDeclaredConstructor(outer);
                c.setAccessible(true);
                socket = c.newInstance(agent);
            } else {
                Constructor<? extends SASocket> c = socketClass.getDeclaredConstructor();
                c.setAccessible(true);
                socket = c.newInstance();
            }
            socket.connect(peerAgent);
            return socket;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + socketClass.getName(), e);
        }
    }
}
