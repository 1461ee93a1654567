/*
 * Holds the registered modules and fans each tagged event out to them. Until every required module
 * has been added, events are buffered. Once that happens, each later event goes to all modules and
 * the buffer is replayed to them. Readiness depends on the set of registered class names and the
 * isOMApp flag, and is recomputed each time a module is added.
 */
package com.lorvinor.connect.wrapper;

import android.content.Context;

import com.lorvinor.connect.event.ConnectEvent;
import com.lorvinor.connect.inapp.ConnectInApp;
import com.lorvinor.connect.inbox.ConnectInbox;
import com.lorvinor.connect.push.ConnectPush;
import com.lorvinor.customer.app.OLog;
import com.lorvinor.networkinterface.INetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectWrapperManager {
    private static ConnectWrapperManager sConnectWrapperManager;

    private boolean isOMApp = false;
    private List<BaseSDK> mSDKList = new ArrayList<BaseSDK>();

    /**
     * Events tagged before readiness, kept in arrival order and appended under the list's own
     * lock.
     */
    private List<EventData> lockPreInitEvents = Collections.synchronizedList(new ArrayList<EventData>());

    /**
     * Class names, so adding a second instance of the same class does not change readiness,
     * although that instance is still added to the list.
     */
    private Set<String> initializedSdks = new HashSet<>();

    private boolean isInitCompleted = false;


    public static ConnectWrapperManager getInstance(){
        if(sConnectWrapperManager==null){
            sConnectWrapperManager = new ConnectWrapperManager();
        }
        return sConnectWrapperManager;
    }

    private Context mContext;
    private Map<String, String> mKeyUrlMap;
    private INetwork mNetworkCommunicator;
    public void init(Context context, INetwork inetwork, Map<String,String> keyUrls) {
        this.mContext = context.getApplicationContext();
        this.mNetworkCommunicator = inetwork;
        this.mKeyUrlMap = keyUrls;

    }

    /**
     * When ready, the current event reaches each module before the replay of earlier buffered
     * events. The module list is copied first, so the loop works on a fixed snapshot.
     */
    public void sendEventToSdk(String eventName,Map<String,String> attributes,boolean isToTagEventImmediately,String url){
        if(isInitCompleted) {
            List<BaseSDK> sdks = new CopyOnWriteArrayList<>(mSDKList);
            for (BaseSDK base : sdks) {
                base.tagEvent(eventName, attributes, isToTagEventImmediately,url);
            }
            releasePreInitEvents(sdks);
        }else{
            lockEventsTillInit(eventName,attributes,isToTagEventImmediately,url);
        }

    }

    public void releasePreInitEvents(BaseSDK sdk) {
        releasePreInitEvents(Collections.singletonList(sdk));
    }

    /**
     * Replays a snapshot of the buffer to each given module, then removes only the first
     * originalSize entries under the list lock. Example: three buffered, one added during replay,
     * so subList(0,3) is cleared and the new one stays for the next call.
     */
    private void releasePreInitEvents(List<BaseSDK> sdks) {
        if(!lockPreInitEvents.isEmpty()) {
            List<EventData> copyList = new CopyOnWriteArrayList<>(lockPreInitEvents);
            int originalSize = copyList.size();
            for (BaseSDK sdk : sdks)
            for (EventData event : copyList) {
                if (event != null) {
                    sdk.tagEvent(event.getEventName(), event.getAttributes(), event.getImmediate(), event.getUrl());
                } else {
                    OLog.report(new Exception("PreInit EventData is null"), "-Original ListSize:" + lockPreInitEvents.size() + " -CopyListSize: " + originalSize + "-Contains null: " + lockPreInitEvents.contains(null));
                }
            }
            synchronized (lockPreInitEvents) {
                lockPreInitEvents.subList(0, Math.min(originalSize, lockPreInitEvents.size())).clear();
            }
        }
    }

    public void lockEventsTillInit(String eventName, Map<String, String> attributes, boolean isToTagEventImmediately, String url) {
        lockPreInitEvents.add(new EventData(eventName,attributes,isToTagEventImmediately, url));
    }

    /**
     * Readiness is recomputed before the module is appended, but within one call, so the next
     * event sees both.
     */
    public void addSDK(BaseSDK sdk){
        sdk.initUrls(mContext,mKeyUrlMap);
        sdk.provideResources(mContext,mNetworkCommunicator);
        initializedSdks.add(sdk.getClass().getName());
        isInitCompleted = isSdkInitializationCompleted();
        mSDKList.add(sdk);
    }

    private boolean isSdkInitializationCompleted() {
        // An OM app needs only the event and push modules; otherwise event, in-app, push and inbox
        // must all be registered.
        if(isOMApp) return initializedSdks.contains(ConnectEvent.class.getName()) && initializedSdks.contains(ConnectPush.class.getName());
        return (initializedSdks.contains(ConnectEvent.class.getName()) && initializedSdks.contains(ConnectInApp.class.getName()) && initializedSdks.contains(ConnectPush.class.getName()) && initializedSdks.contains(ConnectInbox.class.getName()));
    }

    public void refresh(){
        for (BaseSDK base : mSDKList){
            base.refresh();
        }
    }

    public void clear(){
        for (BaseSDK base : mSDKList){
            base.clear();
        }
    }

    /**
     * Returns its argument unchanged.
     */
    public boolean isThisOMApp(boolean isOMApp) {
        this.isOMApp = isOMApp;
        return isOMApp;
    }

}
