/*
 * Static entry points for the host app that forward to the shared manager. The host calls init
 * first, then registers each module through addSDK; the manager uses what init stored when it sets
 * up each module. Every tag overload funnels into one private method that carries an immediate
 * flag and an optional URL.
 */
package com.lorvinor.connect.wrapper;

import android.content.Context;
import android.util.Log;

import com.lorvinor.connect.Extension.BuildConfigExtensionKt;
import com.lorvinor.networkinterface.INetwork;

import java.util.Map;

public class ConnectWrapper {


    /**
     * Must run before addSDK, because addSDK hands the stored context, URL map and network object
     * to each module.
     */
    public static void init(Context mContext, INetwork inetwork, Map<String,String> keyUrls) {
        ConnectWrapperManager.getInstance().init(mContext,inetwork,keyUrls);
    }

    public static void tagEvent(String eventName){
        tagEvent(eventName,null,false);
    }
    /**
     * The priority variants differ from tagEvent only by passing true as the immediate flag, which
     * the modules receive as is.
     */
    public static void tagPriorityEvent(String eventName){
        tagEvent(eventName,null,true);
    }

    public static void tagEvent(String eventName , Map<String,String> attribute){
        tagEvent(eventName,attribute,false);
    }

    public static void tagPriorityEvent(String eventName , Map<String,String> attribute){
        tagEvent(eventName,attribute,true);
    }

    public static void tagEvent(String eventName , Map<String,String> attribute,String url){
        tagEvent(eventName,attribute,false,url);
    }

    public static void tagPriorityEvent(String eventName , Map<String,String> attribute,String url){
        tagEvent(eventName,attribute,true,url);
    }

    private static void tagEvent(String eventName , Map<String,String> attribute,boolean isToTagEventImmediately) {
        tagEvent(eventName,attribute,isToTagEventImmediately,null);
    }

    /**
     * Every public tag call ends here. The event is dispatched first; in staging or pre-production
     * builds the name and attributes are also logged.
     */
    private static void tagEvent(String eventName , Map<String,String> attribute,boolean isToTagEventImmediately,String url) {
        ConnectWrapperManager.getInstance().sendEventToSdk(eventName,attribute,isToTagEventImmediately,url);
        if (BuildConfigExtensionKt.isStaging() || BuildConfigExtensionKt.isPreProduction()) {
            Log.e("connect_events : ", " event name : " + eventName + " \n attributes : " + attribute);
        }
    }

    public static void addSDK(BaseSDK sdk){
        ConnectWrapperManager.getInstance().addSDK(sdk);
    }

    public static void refresh(){
        ConnectWrapperManager.getInstance().refresh();
    }

    public static void clear(){
        ConnectWrapperManager.getInstance().clear();
    }

    /**
     * Affects which modules count as required, but it is only checked when addSDK is called, so
     * set it before registering modules.
     */
    public static void isThisOMApp(boolean isOMApp){
        ConnectWrapperManager.getInstance().isThisOMApp(isOMApp);

    }


}
