/*
 * Runs as a foreground service that meters mobile traffic while hotspot clients are connected and
 * turns the access point off once a byte limit is reached. A one-second Timer task counts
 * connected clients. On the first tick that sees a client it records a baseline of mobile sent
 * plus received bytes, then compares growth over that baseline with the limit from the "datalimit"
 * preferences. Each tick below the limit rebuilds the ongoing notification with text from getusage
 * and a badge from getBitmapFromView, stores the used bytes and broadcasts "datacount". Four
 * broadcast receivers reload the limit, save or restore the baseline, or tear everything down, and
 * a disabled access point resets the preferences and stops the service.
 */
package com.calnovia.hotspotmanager;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Dataservice extends Service{

	/**
	 * Mobile byte total used as the starting point. Zero means it is not captured yet, and the
	 * next tick with a client sets it. It is persisted under key "a" so resume_data can restore
	 * it.
	 */
	long baseBytes=0;
	WifiApManager wifiApManager;
	Timer TM;
	/**
	 * Byte limit parsed from the string preference "Data". Long.parseLong throws if that string is
	 * not a number.
	 */
	long data;
	RemoteViews remoteViews;
	NotificationManager mNotificationManager;
	/**
	 * Remaining-amount text set by getusage and drawn by getBitmapFromView, so getusage must run
	 * before each notification is built.
	 */
	String remain;
	int count;
	/**
	 * Latest raw mobile sent plus received total, not the difference from baseBytes.
	 */
	long dcount;
	private final BroadcastReceiver update_data = new BroadcastReceiver() {


		@Override
		public void onReceive(Context arg0, Intent arg1) {

			SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
			data = Long.parseLong(sp.getString("Data", "0"));

		}
	};
	/**
	 * Saves the current baseline so resume_data can read it back later.
	 */
	private final BroadcastReceiver pause_data = new BroadcastReceiver() {


		@Override
		public void onReceive(Context arg0, Intent arg1) {

			SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
			Editor e=sp.edit();
			e.putLong("a",baseBytes);
			e.commit();
		}
	};
	private final BroadcastReceiver resume_data = new BroadcastReceiver() {


		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i("resume_data", "resume_data");
			// Restores the limit and baseline only while no timer is running, so a live count is
			// not overwritten.
			if(TM==null){
				Log.i("resume_data", "NULL");
				SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
				data = Long.parseLong(sp.getString("Data", "0"));
				baseBytes =sp.getLong("a", 0);
			}
			else{
				Log.i("resume_data", "NOT NULL");
			}
		}
	};
	private final BroadcastReceiver stophotspot = new BroadcastReceiver() {


		@Override
		public void onReceive(Context arg0, Intent arg1) {

			stopForeground(true);
			mNotificationManager.cancel(1);
			SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putLong("dcount",0);
			editor.putLong("a",0);
			editor.putInt("isstart", 0);
			editor.commit();
			try
			{
				wifiApManager.setWifiApEnabled(null, false);
			}catch(Exception e){Log.i("stop",""+e);}
			// TM is set to null so a later resume_data broadcast will restore the saved values.
			TM.cancel();
			TM=null;
			try
			{
				// stop this service
				Intent intent = new Intent(getApplicationContext(), Dataservice.class);
				stopService(intent);

			}catch(Exception e){Log.i("stop",""+e);}
		}
	};
	@Override
	public IBinder onBind(Intent arg0) {

		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		wifiApManager=new WifiApManager(this);
		registerReceiver(update_data, new IntentFilter("update_data"));
		registerReceiver(resume_data, new IntentFilter("resume_data"));
		registerReceiver(pause_data, new IntentFilter("pause_data"));
		registerReceiver(stophotspot, new IntentFilter("stophotspot"));
		// With baseBytes still 0, passing 0 gives zero usage, for example "0.00MB/500MB".
		int clientCount = getclientcount();
		SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
		data = Long.parseLong(sp.getString("Data", "0"));
		String usage = getusage(0);
		sendnotification(usage,clientCount);

		datacount();
	}
	private void datacount(){

		Log.i("datacount", "scan start");
		TM=new Timer();
		// Runs at once and then every 1000 ms on the timer's own thread.
		TM.scheduleAtFixedRate(new TimerTask(){
			@Override
			public void run() {
				Log.i("datacount", "run");
				int clientCount = getclientcount();
				if(clientCount>0){
					// The first tick with a connected client only records the baseline; metering
					// starts on the next tick.
					if(baseBytes==0){
						baseBytes =TrafficStats.getMobileTxBytes()+ TrafficStats.getMobileRxBytes();
						SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
						Editor e=sp.edit();
						e.putLong("a",baseBytes);
						e.commit();
					}
					else{
						mNotificationManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
						long tb=TrafficStats.getMobileTxBytes();
						long rb=TrafficStats.getMobileRxBytes();
						dcount=tb+rb;
						Log.i("data_service", ""+data);
						Log.i("data_dcount", ""+dcount);
						Log.i("data_a", ""+baseBytes);
						
						// Example: a baseline of 1000000000, a current total of 1524288000 and a
						// limit of 524288000 give a difference equal to the limit, so the access
						// point is switched off. The check below then sees it disabled and shuts
						// the service down.
						if((dcount-baseBytes)>=(data)){
							
							wifiApManager.setWifiApEnabled(null, false);
							
						}
						else{
								
								
								try {
									String usage = getusage(dcount);
									int c = getclientcount();
									sendnotification(usage,c);
									SharedPreferences preferences=getSharedPreferences("datalimit", MODE_PRIVATE);

									Editor e = preferences.edit();
									// Stored as bytes used since the baseline, not the raw total.
									e.putLong("dcount",(dcount-baseBytes));
									e.commit();
									// broadcast the updated count
									Intent sendIntent = new Intent("datacount");
									sendBroadcast(sendIntent);
								}catch (Exception e) {
									e.printStackTrace();
								}

						}

					}}else{
						// With no clients the notification is refreshed with the last total and a
						// count of zero, and the baseline is kept.
						String usage = getusage(dcount);
						sendnotification(usage, 0);

					}
				
					// Checked on every tick whether or not clients were found, so turning the
					// hotspot off elsewhere also ends the service.
					if(!wifiApManager.isWifiApEnabled())
					{
						SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
						stopForeground(true);
						mNotificationManager.cancel(1);
						Editor editor = sp.edit();
						editor.putLong("dcount",0);
						editor.putLong("a", 0);
						editor.putInt("isstart", 0);

						editor.commit();
						try
						{
							// stop this service
							Intent intent = new Intent(getApplicationContext(), Dataservice.class);
							stopService(intent);
							TM.cancel();
						}catch(Exception e){}
					}

			}
		} ,0 , 1000);

		}


	/**
	 * Resets and refills the shared count field from the listener's client list, counting only
	 * entries whose station value is "0x2" ignoring case, and returns that field.
	 */
	private int getclientcount() {

		wifiApManager.getClientList(false, new FinishScanListener() {
			@Override
			public void onFinishScan(ArrayList<ClientScanResult> clients) {

				count=0;
				for(ClientScanResult client : clients)
				{
					Log.i("serIpAddr: ", client.getIpAddr()+"");
					Log.i("serDevice: ",client.getDevice() + "\n");
					Log.i("serHWAddr: ",client.getHWAddr() + "\n");
					Log.i("serisReachable: ",client.isReachable() + "\n");
					String stationmode = client.getStation();
					if(stationmode.equalsIgnoreCase("0x2"))
						count++;
				
				}
			}
		});
		return count;
		
}

/**
 * Measures a raw byte total from baseBytes. The first division by 1024 is done on longs, so usage
 * is truncated to whole KB before the float step. Example: a limit of 2147483648 bytes is 2048 MB,
 * so the GB branch runs, and 104857600 bytes used gives n = 100.00 and payload "100.00MB/2.00GB".
 */
private String getusage(long value) {
	


		String payload;
		if((data/1024/1024) >= 1024) {
			
			float k = data / 1024 / 1024f;
			String limitGb = String.format("%.2f", k / 1024);
	
			float n = (value - baseBytes) / 1024 / 1024f;
			payload = String.format("%.2f", n) + "MB/"+limitGb+"GB";
			
	
			Log.i("dddddddddd",""+(k - n));
			// Continuing the example, 1948 MB left is at least 1024, so n becomes 100/1024 and
			// remain is "1.90\nGB". With less than 1024 MB left, remain stays in MB.
			if((k - n) >=1024) {
				n = n / 1024;
				remain = String.format("%.2f", k / 1024 - n)+"\nGB";
			}
			else {
				
				remain = String.format("%.2f",k - n)+"\nMB";
			
			}
			
	
		}
	
		else {
			
			// Example: a 500 MB limit with 100 MB used gives remain "400.00\nMB" and payload
			// "100.00MB/500MB".
			float n = (value - baseBytes) / 1024 / 1024f;
			float j=data/1024/1024f;
			remain = String.format("%.2f", j-n)+"\nMB";
			payload = String.format("%.2f", n) + "MB/"+(data/1024/1024)+"MB";
			
		}
		
		
		return payload;
}

/**
 * Builds a fresh RemoteViews on each call with the badge, client count and usage text. Tapping the
 * body opens ProgressActivity, and the stop button sends the "stophotspot" broadcast.
 */
private void sendnotification(String payload,int count) {
	
	
	Bitmap bmp=getBitmapFromView();
	Log.i("bmpbmpbmpbmp", bmp+"");
	remoteViews = new RemoteViews(getPackageName(),
			R.layout.customnotification);
	Intent resultIntent = new Intent(this, ProgressActivity.class);
	resultIntent.setAction(Intent.ACTION_MAIN);
	resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	PendingIntent resultPendingIntent =
			PendingIntent.getActivity(
					getApplicationContext(),
					0,
					resultIntent,
					PendingIntent.FLAG_UPDATE_CURRENT
					);
	Intent buttonClickIntent = new Intent("stophotspot");
	PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, buttonClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	 NotificationCompat.Builder mBuilder =
	            (NotificationCompat.Builder) new NotificationCompat.Builder(this)
	    .setSmallIcon(R.drawable.ic_teth)
	    .setAutoCancel(true)
	    .setContentIntent(resultPendingIntent)
	    .setCustomBigContentView(remoteViews);


	remoteViews.setImageViewBitmap(R.id.img_remain, bmp);
	remoteViews.setTextViewText(R.id.txt_content, "Hotspot: "+count+" Devices connected");
	remoteViews.setTextViewText(R.id.txt_title, ""+payload);
	remoteViews.setOnClickPendingIntent(R.id.btn_stop, pendingIntent);

	// The manager is fetched only on the first call. Both branches post under id 1 and call
	// startForeground with the same id, so each update replaces the single ongoing notification.
	if(mNotificationManager==null)
	{
		
		Log.i("noti", "null");
		mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
	       // On API level JELLY_BEAN exactly, getNotification is used instead of build.
	       if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
				notification = mBuilder.build();
			} else {
				notification = mBuilder.getNotification();
			}
	      // Marks the notification as ongoing and not clearable by the user.
	      notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

		mNotificationManager.notify(1, notification);
		startForeground(1, notification);


	}
	else
	{Log.i("noti", "update");
		
		remoteViews.setImageViewBitmap(R.id.img_remain, bmp);
		remoteViews.setTextViewText(R.id.txt_content, "Hotspot: "+count+" Devices connected");
		remoteViews.setTextViewText(R.id.txt_title, ""+payload);
		
		mBuilder.setCustomBigContentView(remoteViews);
		Notification notification;
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.JELLY_BEAN) {
			notification = mBuilder.build();
		} else {
			notification = mBuilder.getNotification();
		}
	      notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	

		mNotificationManager.notify(1, notification);
		startForeground(1, notification);
	}
	
}
/**
 * Draws remain as white centred text on a 55 dp square with a translucent black fill, for use as
 * the notification image.
 */
public Bitmap getBitmapFromView() {
	// output dimensions
	float dp=getResources().getDisplayMetrics().density;
	Bitmap bitmap = Bitmap.createBitmap((int) (55 * dp), (int) (55 * dp), Bitmap.Config.ARGB_8888);

	Canvas canvas = new Canvas(bitmap);
	canvas.drawColor(Color.parseColor("#50000000"));                                                                              
	// Now lets draw using the layout
	FrameLayout f=new FrameLayout(getApplicationContext());
	TextView tv=new TextView(getApplicationContext());
	tv.setVisibility(View.VISIBLE);
	Log.i("remain", ""+remain.length());
	int length = remain.length();
	tv.setText(remain);
	tv.setTextColor(Color.WHITE);
	tv.setGravity(Gravity.CENTER);
	f.addView(tv);
	// drawing code

	f.measure(canvas.getWidth(), canvas.getHeight());
	f.layout(0, 0, canvas.getWidth(), canvas.getHeight());
	// Offsets depend on text length: "400.00\nMB" has 9 characters and "40.00\nMB" has 8. Shorter
	// values such as "1.90\nGB" fall to the last case.
	if(length==9)
		canvas.translate((canvas.getWidth()/4)-(8*dp),(canvas.getHeight()/4)-(2*dp));
	else if(length==8)
		canvas.translate((canvas.getWidth()/4)-(4*dp),(canvas.getHeight()/4)-(4*dp));
		else
			canvas.translate((canvas.getWidth()/4)-(1*dp),(canvas.getHeight()/4)-(4*dp));
	f.draw(canvas);                                                                                                           

	return bitmap;
}

/**
 * Reloads the limit on each start request.
 */
@Override
public void onStart(Intent intent, int startId) {
	SharedPreferences sp=getSharedPreferences("datalimit", MODE_PRIVATE);
	 data = Long.parseLong(sp.getString("Data", "0"));
	Log.i("start","startted........."+data);
}
/**
 * Reports true when any running process named after this package has foreground importance. A null
 * process list gives false.
 */
class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

	@Override
	protected Boolean doInBackground(Context... params) {
		final Context context = params[0].getApplicationContext();
		return isAppOnForeground(context);
	}

	private boolean isAppOnForeground(Context context) {
		ActivityManager activityManager =(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}



/**
 * Sends "close", then unregisters each of the four receivers registered in onCreate and cancels
 * the timer if one exists.
 */
@Override
public void onDestroy() {
	Log.i("onDestroy", "notnull.........");
try
{
	stopForeground(true);
	mNotificationManager.cancel(1);
}
catch (Exception e) {}
	Log.i("onDestroy", "onDestroy.........");
	sendBroadcast(new Intent("close"));
	unregisterReceiver(update_data);
	unregisterReceiver(resume_data);
	unregisterReceiver(pause_data);
	unregisterReceiver(stophotspot);
	if(TM!=null)
		TM.cancel();
	super.onDestroy();
}
}
