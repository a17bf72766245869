/*
 * Keeps the global StaticString.netState flag in step with connectivity broadcasts: it becomes
 * true only when an active network exists and reports itself connected, and false otherwise,
 * including when there is no active network at all.
 */
package com.talmeria.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talmeria.model.StaticString;

public class ConnectionChangeReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive( Context context, Intent intent )
    {

	ConnectivityManager connectivityManager = ( ConnectivityManager ) context  
	  .getSystemService( Context.CONNECTIVITY_SERVICE );  
	NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
	if( activeNetInfo != null && activeNetInfo.isConnected() )  
	{  
	 // 网络可用  
		StaticString.netState=true;
	}  
	else
	{
	// 网络不可用  
	StaticString.netState=false;
	}
  
        
    }

}
