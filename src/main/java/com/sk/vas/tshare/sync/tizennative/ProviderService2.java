/*
 * Acts as the phone-side agent for the accessory SDK, moving byte messages between
 * TizenNativeManager and a connected peer over one socket channel. init binds the shared manager,
 * registers this object as its SAPMessenger and initializes the SDK. SDK callbacks drive the
 * connection: an incoming request is accepted and recorded in TshareSettings, and a successful
 * response stores the socket. The inner socket class hands received bytes to the manager and
 * clears the stored socket when the connection drops. That socket field is the shared state: null
 * means not connected, which isConnected, sendTNMessage and onReceive all check.
 */
package com.sk.vas.tshare.sync.tizennative;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import com.galtanor.android.skeleton.util.LogTag;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.accessory.SA;
import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAAuthenticationToken;
import com.samsung.android.sdk.accessory.SAPeerAgent;
import com.samsung.android.sdk.accessory.SASocket;
import com.sk.vas.tshare.prefs.TshareSettings;
import com.sk.vas.tshare.common.sync.MessageSendingResult;
import com.sk.vas.tshare.sync.TSNotificationManager;
import com.sk.vas.tshare.util.LogUtil;

import java.io.IOException;

public class ProviderService2 extends SAAgentV2 implements TizenNativeManager.SAPMessenger {

    /**
     * Built per instance, so the thread captured is whichever thread constructs this agent.
     */
    private LogTag TAG = new LogTag("ProviderService2", "ProviderService2", Thread.currentThread());
    /**
     * A binder whose getService hands back this same agent instance.
     */
    private final IBinder localBinder = new LocalBinder();
    private TizenNativeManager tnManager;
    /**
     * Null whenever no live connection exists. It is set only on a successful connection response
     * and cleared only by the socket's connection-lost callback.
     */
    private TshareSASocket tshareSASocket = null;
    private Context mContext;
    private boolean isServiceRunning = false;
    private int runCount = 0;
    /**
     * Passed to the manager's init and then reset to false, so only the first init after it is set
     * sees true.
     */
    public boolean serviceInitStart = false;
    /**
     * Counts reconnect attempts after a no-response failure. init and onStart2 reset it to zero,
     * which allows one retry per discovery cycle.
     */
    int reRequestServiceConnectionCnt = 0;
    /**
     * Every outgoing message is sent on this one channel id.
     */
    private static final int TSHAREACCESSORY_CHANNEL_ID = 104;
    /**
     * Given to the SDK so that it builds TshareSASocket instances for connections; the cast in
     * onServiceConnectionResponse depends on this.
     */
    private static final Class<TshareSASocket> SASOCKET_CLASS = TshareSASocket.class;


    public ProviderService2(Context context) {
        super("ProviderService2", context, SASOCKET_CLASS);

        this.mContext = context;
        LogUtil.i(TAG, "[DEV][tshare][ProviderService2] ProviderService2() Call");
        // Running init from the constructor binds the manager and messenger before any SDK
        // callback can reach this agent.
        init();
    }

    /**
     * Process the given UnsupportedException.
     * @param e The UnsupportedException.
     * @return false only when an SDK update is recommended, otherwise true.
     */
    private boolean processUnsupportedException(SsdkUnsupportedException e) {
        e.printStackTrace();
        int errType = e.getType();
        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] processUnsupportedException() error type : " + e.getMessage());
        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] processUnsupportedException() #1 error type : " + errType);
        // Only LIBRARY_UPDATE_IS_RECOMMENDED returns false. Unsupported vendor or device, a
        // missing library, a required update and any other type all fall through to true, which
        // makes init stop.
        if (errType == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED
                || errType == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] processUnsupportedException() error : 애플리케이션에서 삼성 액세서리 SDK를 사용할 수 없습니다. 이 SDK를 사용하지 않고도 애플리케이션이 원활하게 작동해야 하며, 그렇지 않으면 사용자에게 알리고 앱을 정상적으로 종료 : " +e.getMessage());
        } else if (errType == SsdkUnsupportedException.LIBRARY_NOT_INSTALLED) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] processUnsupportedException() error : 이 애플리케이션을 사용하려면 삼성 액세서리 SDK를 설치해야 합니다. : " +e.getMessage());
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_REQUIRED) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] processUnsupportedException() error : 이 애플리케이션을 사용하려면 삼성 액세서리 SDK를 업데이트해야 합니다. : " +e.getMessage());
        } else if (errType == SsdkUnsupportedException.LIBRARY_UPDATE_IS_RECOMMENDED) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] processUnsupportedException() error : We recommend that you update your Samsung Accessory SDK before using this application. : " +e.getMessage());
            return false;
        }

        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] processUnsupportedException() #2 error type : " + errType);
        return true;
    }

    public void init() {
        LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() 초기화");
        // The manager is a shared singleton, so each init rebinds the same instance to this agent.
        tnManager = TizenNativeManager.getInstance();
        reRequestServiceConnectionCnt = 0;
        // The flag is read here and then consumed, so a later re-init (for example from onReceive)
        // passes false.
        tnManager.init(mContext, serviceInitStart);
        if (serviceInitStart) {
            serviceInitStart = false;
        }
        // After this call the manager's outgoing traffic goes through sendTNMessage and
        // isConnected on this agent.
        tnManager.setSAPMessenger(this);

        LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() ## 1");


        // A fresh SA object is built on every init and kept only for this method.
        SA mAccessory = new SA();

        try {

            LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() ## 2 ... sa.initialize()");
            // Can throw SsdkUnsupportedException when the accessory SDK is unavailable; the catch
            // below handles that case.
            mAccessory.initialize(mContext);

            // The feature flags are read only for logging and do not change the control flow.
            boolean isFeatureEnabled = mAccessory.isFeatureEnabled(0);
            mAccessory.isFeatureEnabled(2);

            LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() ## 3 .... isFeatureEnabled (액세서리 사용여부) = " + isFeatureEnabled);
            LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() ## 3 .... isMessageEnabled (메시지 사용여부) = " + isFeatureEnabled);

        } catch (SsdkUnsupportedException e1){
            // try to handle SsdkUnsupportedException
            LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() ## 4 SsdkUnsupportedException : " + e1.getMessage());
            // A true result ends init at once. False (update only recommended) falls out of the
            // catch and finishes the method normally.
            if (processUnsupportedException(e1) == true){
                LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() ## 5");
                return;
            }
        } catch (Exception e2) {
            LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() ## 6 error : " + e2.getMessage());
            LogUtil.i(TAG, "[DEV][tshare][ProviderService2] init() ## 7");
            //기타 에러일 경우.
        }
    }

    @Override
    public boolean isConnected(){
        // Without a stored socket there is no connection; otherwise the socket's own state
        // decides.
        if( tshareSASocket == null ){
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] isConnected().. tshareSASocket = null" );
            return false;
        }
        return tshareSASocket.isConnected();

    }

    @Override
    protected void onAuthenticationResponse(SAPeerAgent sapAgent, SAAuthenticationToken request, int error) {
        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onAuthenticationResponse() Call" );
        // Only logs and defers to the SDK's default handling.
        super.onAuthenticationResponse(sapAgent, request, error);
    }

    @Override
    protected void onError(SAPeerAgent sapAgent, String errorMessage, int errorCode) {
        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onError() ... " + (errorMessage != null ? errorMessage : ""));
        // Only logs; the stored socket and settings are left unchanged.
        super.onError(sapAgent, errorMessage, errorCode);
    }

    @Override
    protected void onFindPeerAgentsResponse(SAPeerAgent[] peerAgents, int result) {
        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() Call .... result result = " + result );

        // This handler only logs the discovery result. It never requests a connection itself, so a
        // connection has to come from the peer's own request.
        if (result == SAAgentV2.PEER_AGENT_FOUND) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() ... 피어 에이전트가 발견되었습니다.(PEER_AGENT_FOUND)");
            if (peerAgents != null) {
                for(SAPeerAgent peerAgent:peerAgents){
                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() ... requestServiceConnection() call ... sapAgent.getAppName = : " + peerAgent.getAppName());

                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() ... requestServiceConnection() call ... sapAgent.getAppName = : " + peerAgent.getPeerId());
                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() ... requestServiceConnection() call ... sapAgent.getAppName = : " + peerAgent.toString());
                }
            }else{
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() ... 피어 에이전트 peerAgents = null." );
            }

        } else if (result == SAAgentV2.CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() ... 연결 실패 피어 에이전트 응답 없음.(CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE)" );
        } else if (result == 1793) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() ...피어 에이전트를 찾을 수 없으며 연결된 액세서리 장치가 없습니다." );
        } else if (result == 1794) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onFindPeerAgentsResponse() ...연결된 액세서리에 일치하는 서비스가 없습니다.." );
        }
    }

    @Override
    protected void onPeerAgentsUpdated(SAPeerAgent[] peerAgents, int status){
        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onPeerAgentsUpdated() Call : result = " + status);
        // Local constants that the incoming status is compared against.
        final int PEER_AGENT_AVAILABLE = 1;
        final int PEER_AGENT_UNAVAILABLE = 2;
        SAPeerAgent peerAgent;

        // A null peer array skips all handling, including the socket-state update.
        if (peerAgents != null) {

            if( status == PEER_AGENT_AVAILABLE) {
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] ★☆★☆★☆ 워치 페어링 상태 (PEER_AGENT_AVAILABLE)  ... 소켓은 연결 : " + isConnected() );
                // The stored socket state is raised from 0 to 1 only when a peer becomes
                // available. Any other stored value is left as it is.
                if (TshareSettings.getTshareSASocketState(getApplicationContext()) == 0L) {
                    TshareSettings.setTshareSASocketState(getApplicationContext(), 1L, "onPeerAgentsUpdated(PEER_AGENT_AVAILABLE)");
                }
            }else {

                if (status == PEER_AGENT_UNAVAILABLE) {
                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] ★☆★☆★☆ 워치 페어링 끊어진 상태이나 연결 대기 상태 (PEER_AGENT_UNAVAILABLE) : " + isConnected() );
                } else if (status == SAAgentV2.PEER_AGENT_FOUND) {
                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] ★☆★☆★☆ 워치 페어링 상태 응답없음 (PEER_AGENT_FOUND) : " + isConnected() );
                }

            }
            // Each peer is only logged. The branch on an available status writes a log line but
            // does not request a connection.
            for (int myPeer = 0; myPeer < peerAgents.length; myPeer++) {
                peerAgent = peerAgents[myPeer];
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onPeerAgentsUpdated() ... sapAgent.getAppName = : " + peerAgent.getAppName());
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onPeerAgentsUpdated() ... sapAgent.getAppName = : " + peerAgent.getPeerId());
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onPeerAgentsUpdated() ... sapAgent.toString = : " + peerAgent.toString());

                int statusAvail = PEER_AGENT_AVAILABLE;

                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onPeerAgentsUpdated() ... isConnected = : " + isConnected());

                if (status == statusAvail) {

                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onPeerAgentsUpdated() ... requestServiceConnection() 호출" );
                }

            }
        }
    }

    @Override
    protected void onServiceConnectionRequested(SAPeerAgent peerAgent){
        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionRequested() #1" );

        // A null peer is ignored, so no accept happens and no settings are written.
        if(peerAgent != null){
            try {
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] #1  clearBootNotifications() .... call ");
                // Clearing the boot notifications is wrapped in its own try, so a failure there
                // still lets the connection be accepted.
                TSNotificationManager.clearBootNotifications(this.mContext);    //부팅시 발생된 알림 제거.
            }catch(Exception e){
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] #1  onServiceConnectionRequested() .... error = " + e.getMessage() );
            }
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionRequested() #2 peerAgent : " + peerAgent.toString());


            // Accepting does not return a socket. The socket arrives later through
            // onServiceConnectionResponse with its result.
            acceptServiceConnectionRequest(peerAgent);

            // 워치와 연결되면 sync type 6 (강제 등록)으로 설정
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2][onServiceConnectionRequested] syncType = " + TshareSettings.getSyncType(mContext, "9999999") + " ---> 6 (강제 등록)");
            // Every accepted connection forces sync type "6", sets isWos to false and sets the
            // socket state to 1, whatever was stored before.
            TshareSettings.setSyncType(mContext, "6");
            TshareSettings.setIsWos(mContext, false);
            TshareSettings.setTshareSASocketState(getApplicationContext(), 1L, "onServiceConnectionRequested()");

            // Records when the peer connected, as epoch milliseconds.
            TshareSettings.setOnPeerConnectedTime(mContext, System.currentTimeMillis());

            // The manager is checked for null before it is told that a peer has connected.
            if (this.tnManager != null) {
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2][onServiceConnectionRequested] tnManager : not null");
                tnManager.onPeerConnected(getApplicationContext());
            }
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2][onServiceConnectionRequested] end");
        }
    }

    @Override
    protected void onServiceConnectionResponse(SAPeerAgent peerAgent, SASocket socket, int result) {
        if(peerAgent != null){
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() Call .... peerAgent.getAppName : " + peerAgent.getAppName() );
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() Call .... peerAgent.getProfileVersion : " + peerAgent.getProfileVersion() );
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() Call .... peerAgent.toString : " + peerAgent.toString() );
        } else{
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() Call .... peerAgent : null");
        }

        if(socket == null){
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() Call .... socket : null");
        }else{
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() Call .... socket : not null");
        }

        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() Call .... result = " + result);


        // On success the socket state is raised to 1 only if it was 0, and the socket is stored if
        // the SDK supplied one.
        if (result == SAAgentV2.CONNECTION_SUCCESS) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() #2 연결 성공");
            if (TshareSettings.getTshareSASocketState(getApplicationContext()) == 0L) {
                TshareSettings.setTshareSASocketState(getApplicationContext(), 1L, "onServiceConnectionResponse(CONNECTION_SUCCESS)");
            }
            if(socket != null ) {
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() socket : not null");
                // The cast holds because the SDK was given SASOCKET_CLASS in the constructor.
                this.tshareSASocket = (TshareSASocket) socket;
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() socket : isConnected : " + tshareSASocket.isConnected());
                tshareSASocket.getConnectedPeerAgent();
            }else {
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() socket : null");
            }
        } else if (result == SAAgentV2.CONNECTION_ALREADY_EXIST) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() #2 연결이 이미 있음(CONNECTION_ALREADY_EXIST)");
        } else if (result == SAAgentV2.CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) {

            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse(CONNECTION_FAILURE_PEERAGENT_NO_RESPONSE) #2 연결 실패 피어 에이전트 응답 없음------------------------------------");

            if(peerAgent != null) {
                // Allows one retry. With the count at 0 it becomes 1 and a new request goes out;
                // if that also gets no response, the count of 1 blocks further retries until init
                // or onStart2 resets it.
                if(reRequestServiceConnectionCnt < 1) {
                    reRequestServiceConnectionCnt++;
                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() #3 재연결 시도 : " + reRequestServiceConnectionCnt + "회");
                    requestServiceConnection(peerAgent);
                }else {
                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() #3 재연결 안함");
                }
            }else{
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() #3 재연결 안함 : peerAgent = null");
            }

        } else {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] onServiceConnectionResponse() #2 --------------------> result : " + result);
        }
    }

    /**
     * Lets a bound client reach the outer agent instance directly.
     */
    public class LocalBinder extends Binder {
        public ProviderService2 getService() {
            return ProviderService2.this;
        }
    }

    void onStart(){ }

    /**
     * Acts on the passed service, not necessarily on this one. It resets the retry count and
     * starts peer discovery, whose result arrives in onFindPeerAgentsResponse.
     */
    void onStart2(ProviderService2 pService){
        try {
            LogUtil.i(TAG, "[DEV][tshare][ProviderService2] onStart2() .. 소켓 미연결 상태에셔 findPeerAgents() 호출");
            reRequestServiceConnectionCnt = 0;
            pService.findPeerAgents();
        }catch(Exception e){
            LogUtil.i(TAG, "[DEV][tshare][ProviderService2] onStart2() ..  error : " + e.getMessage() );
        }
    }

    /**
     * Returns NOTCONNECTED when there is no socket or send throws IOException, INVALID_MESSAGE on
     * IllegalArgumentException, and SUCCEED otherwise. SUCCEED means only that send returned
     * without throwing.
     */
    @Override
    public MessageSendingResult sendTNMessage(byte[] data) {
        if( this.tshareSASocket == null ){

            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] sendTNMessage() ... NOTCONNECTED");
            return MessageSendingResult.NOTCONNECTED;
        }
        else
        {
            try{
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] sendTNMessage() TSHAREACCESSORY_CHANNEL_ID : " + TSHAREACCESSORY_CHANNEL_ID);
                // Always uses the fixed channel; the data array is passed to the socket as given.
                tshareSASocket.send(TSHAREACCESSORY_CHANNEL_ID, data);

            }catch(IOException e){
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] sendTNMessage() IOException ... NOTCONNECTED");
                return MessageSendingResult.NOTCONNECTED;
            }catch(IllegalArgumentException ie){
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] sendTNMessage() IllegalArgumentException ... NOTCONNECTED");
                return MessageSendingResult.INVALID_MESSAGE;
            }
        }
        LogUtil.d(TAG, "[DEV][tshare][ProviderService2] sendTNMessage() SUCCEED");
        return MessageSendingResult.SUCCEED;
    }


    /**
     * An inner class, so its callbacks reach the outer agent's socket field and manager directly.
     */
    public class TshareSASocket extends SASocket{
        public TshareSASocket() {
            super(TshareSASocket.class.getName());
        }

        @Override
        public void onError(int channelId, String errorMessage, int error) {
            // Only logs; unlike connection loss, an error here leaves the stored socket in place.
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] TshareSASocket.onError() ... errorMessage : " + errorMessage );
        }

        @Override
        public void onReceive(int channelId, byte[] data) {
            //데이터 받음.

            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] TshareSASocket.onReceive() ... channelId : " + channelId);

            // Checks the outer stored socket, not this instance. Once the connection-lost callback
            // has cleared it, incoming data is dropped without reaching the manager.
            if( tshareSASocket == null) {
                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] TshareSASocket.onReceive() ... tshareSASocket : null");
                if( tnManager != null)
                    LogUtil.d(TAG, "[DEV][tshare][ProviderService2] TshareSASocket.onReceive() ... tshareSASocket : null ... tnManager != null");
                return;
            }
            else{
                // Re-running init restores the manager if it is missing. init also resets the
                // retry count and re-registers the messenger.
                if( tnManager == null)
                    init();

                LogUtil.d(TAG, "[DEV][tshare][ProviderService2] TshareSASocket.onReceive() -----> nManager.onMessageReceived() call ");
                // Hands the raw bytes to the manager on the application context; parsing the
                // message is left to the manager.
                tnManager.onMessageReceived(getApplicationContext(), data);

            }

        }


        @Override
        protected void onServiceConnectionLost(int errorCode) {
            LogUtil.d(TAG, "[DEV][tshare][ProviderService2] TshareSASocket.onServiceConnectionLost() -----> reason : " + errorCode);
            // Clearing the field makes isConnected return false and sendTNMessage return
            // NOTCONNECTED until a later successful connection response stores a new socket.
            ProviderService2.this.tshareSASocket = null;
        }

    }

}
