/*
 * Keeps a running KB total of this app's network traffic in shared preferences. On create it finds
 * its own uid, saves it, and stores the uid's current TrafficStats receive plus transmit total as
 * startData, after first adding any gap past a stored endData to allData. The shutdown receiver
 * registered here later adds the traffic since startData to allData and saves the current total as
 * endData.
 */
package com.ixdetor.clgs_app.application;

import com.ixdetor.clgs_app.utils.Constant;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.util.Log;

import java.util.List;

public class app extends Application {
	@Override
	public void onCreate() {
		
		final SharedPreferences sp = getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		ApplicationInfo appinfo = getApplicationInfo();
		List<RunningAppProcessInfo> run = am.getRunningAppProcesses();
		int uid = -1;
		for (RunningAppProcessInfo runningProcess : run) {
			// Matches by process name; with no match uid stays -1, which the shutdown receiver
			// checks and stops on.
			if(runningProcess.processName != null && runningProcess.processName.equals(appinfo.processName)){
				 uid = runningProcess.uid;
				break;
			}
		}
		Log.e("test", "应用的uid   "+uid);
		sp.edit().putInt("uid", uid).commit();
		
		Long received = TrafficStats.getUidRxBytes(uid);
		Long transmitted = TrafficStats.getUidTxBytes(uid);
		// Bytes become KB by integer division, which drops the remainder: 4,096,000 received plus
		// sent bytes give 4000.
		Long startData = (received+transmitted)/1024;
		Long endData = sp.getLong("endData", -1);
		// Only a stored end value below the current total counts: with endData 3500 and startData
		// 4000, 500 KB are added, and only if allData is already stored.
		if(endData != -1 && endData< startData){
			Long allData = sp.getLong("allData", -1);
			if(allData != -1){
				allData += (startData-endData);
				// The gap is now counted: the next launch measures from this one.
				sp.edit().putLong("allData", allData).putLong("endData", startData).commit();
				Log.e("test", "上次未正常退出 上次使用流量"+(startData-endData)+"KB");
				Log.e("test", "上次未正常退出 本应用已使用流量"+allData+"KB");
			}
		}
		
		sp.edit().putLong("startData", startData).commit();
		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SHUTDOWN);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.e("test", "在应用运行的时候关机了");
				SharedPreferences sp = context.getSharedPreferences(Constant.SP_TAG, Context.MODE_PRIVATE);
				int uid = sp.getInt("uid", -1);
				Long startData = sp.getLong("startData", -1);
				if(uid == -1 || startData == -1){
					Log.e("test", "统计流量出错");
					return;
				}
				
				Long received = TrafficStats.getUidRxBytes(uid);
				Long transmitted = TrafficStats.getUidTxBytes(uid);
				Long totalData = (received+transmitted)/1024;
			
				// allData defaults to 0 here, unlike the -1 check at startup, so the first
				// shutdown creates the total that later startups add gaps to.
				Long allData = sp.getLong("allData", 0);
				Log.e("test", "这次使用了"+(totalData-startData)+"KB");
				sp.edit().putLong("endData", totalData).commit();
				allData += (totalData-startData);
				sp.edit().putLong("allData", allData).commit();
				Log.e("test", "本应用总共使用了流量"+allData+"KB");
			}
		};
		registerReceiver(receiver, filter );
		
		super.onCreate();
	}
}
