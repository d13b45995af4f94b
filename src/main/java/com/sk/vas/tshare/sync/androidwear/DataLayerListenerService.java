/*
 * Receives Wear OS data-layer callbacks and forwards connected-node lists, incoming messages and
 * nearby-peer connections to the shared AWManager singleton, which onCreate obtains and
 * initialises with the application context. Each forwarding callback returns early while awManager
 * is still null, that is, before onCreate has run. Capability, channel and peer-disconnect
 * callbacks have empty bodies, so those events are dropped. onStartCommand returns START_STICKY so
 * the system recreates the service after killing it.
 */
package com.sk.vas.tshare.sync.androidwear;

import android.app.Service;
import android.content.Intent;

import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.galtanor.android.skeleton.util.LogTag;

import java.util.List;

public class DataLayerListenerService  extends WearableListenerService {
    
    private LogTag TAG;

    private AWManager awManager;
    
    public DataLayerListenerService() {
        try {
            // Any failure building the LogTag is swallowed, so TAG can stay null.
            TAG = new LogTag("DataLayerListenerService", "DataLayerListenerService", Thread.currentThread());
        } catch (Throwable e) {
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        awManager = AWManager.getInstance();
        // Initialisation happens here, before any callback can reach the manager, because every
        // forwarding callback relies only on the null check above.
        awManager.init(getApplicationContext());
        
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
        
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    @Override
    public void onConnectedNodes(List<Node> connectedNodes) {
        
        if (awManager == null) {
            return;
        }
        
        awManager.onConnectedNodes(connectedNodes);
        
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        messageEvent.getPath();
        if (awManager == null) {
            return;
        }
        
        awManager.onMessageReceived(getApplicationContext(), messageEvent);
        
    }

    @Override
    public void onChannelOpened(
                                final Channel channel) {
    }

    @Override
    public void onChannelClosed(
                                final Channel channel,
                                int i,
                                int i1) {
    }
    
    @Override
    public void onPeerConnected(Node peer){
    	
    	if (awManager == null) {
    		return;
    	}
    	
    	try{
    		// Only nearby peers reach the manager. Any exception from isNearby or from
    		// onPeerConnected is caught, so this callback never throws back into the Wearable
    		// service.
    		if(peer.isNearby())
    		awManager.onPeerConnected();
    	}
    	catch(Exception ex){
    		
    	}
    }
    
    @Override
    public void onPeerDisconnected(Node peer)
    {
    	
    }



}
