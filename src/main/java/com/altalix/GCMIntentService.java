/*
 * Receives GCM push messages and turns them into status-bar notifications whose tap opens the
 * intro screen or a popup message screen. The GCM base service calls onMessage with each pushed
 * intent. onMessage reads the "code" and "nt_idx" extras and hands the same intent to one of three
 * builders, and each builder re-scans the extras for the fields it forwards to the activity
 * intent. Normal messages take their notification id from a counter kept in default shared
 * preferences, while notice and order notifications always reuse id 1. Registration,
 * unregistration and error callbacks only log.
 */
package com.altalix;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.altalix.intro.IntroActivity;
import com.altalix.message.PopMessage;
import com.altalix.util.BaseInterface;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

//GCM메시지 수신 Service class
public class GCMIntentService extends GCMBaseIntentService implements BaseInterface{

	private static final String tag = "GCMIntentService";
	/**
	 * Sender id handed to the GCM base class by the no-argument constructor.
	 */
	public static final String ProjectID = "YOUR_GCM_SENDER_ID";	
	/**
	 * Default preferences, reloaded by the normal and notice builders; the normal builder keeps
	 * its notification counter here under the key "notification".
	 */
	public SharedPreferences spf;
	public SharedPreferences.Editor spfEditor;

	
	/**
	 * Android creates services through the no-argument constructor, so this constructor supplies
	 * ProjectID as the sender id.
	 */
	public GCMIntentService() {
		this(ProjectID);
	}

	public GCMIntentService(String projectId) {
		super(projectId);
	}	
	
	/**
	 * The base class still receives and handles the intent; only the return value is replaced, and
	 * START_STICKY asks the system to recreate the service after it is killed for memory.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		return START_STICKY;
	}
	
	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(tag, "onUnregistered. regId : " + regId);
	}
	

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.d(tag, "onRecoverableError. errorId : " + errorId);
		// Passes on the base class's answer, which tells the GCM library whether to retry.
		return super.onRecoverableError(context, errorId);
	}
	

	
	@Override
	protected void onMessage(Context context, Intent intent) {
		
        // The extras carry both the message type and its payload fields, which the builders read
        // again from the same intent.
        Bundle b = intent.getExtras();	      
	        
        // Every extra is checked, so a message with code "notice" and an "nt_idx" key calls
        // pickNoticePopup twice; both post under id 1, so only one notice shows. Unknown code
        // values post nothing.
        for(String key : b.keySet()){
            String value = b.get(key).toString();
            System.out.println("value"+value+"//"+key);
            
            // Only these four code values post anything; "order" and "late" share one builder and
            // differ only in the ticker and body text they pass.
            if(key.equals("code")){
            if(value.equals("notice")){
             
            	// Builders get the application context for resources and pending intents, but
            	// create and post the notification through the service itself.
            	pickNoticePopup(getApplication(), intent);
             
            }else if(value.equals("nomal")){
             
            	pickNomalPopup(getApplication(), intent);
             
            }else if(value.equals("order")){
            
            	pickOrderPopup(getApplication(), intent,"새로운 예약이 있습니다.");
              
            }else if(value.equals("late")){
 
            	pickOrderPopup(getApplication(), intent,"3일 이상 지연된 예약이 있습니다.");
            	
              }
            }
            
            //지식창 키값 일단 걍놔둠
            if(key.equals("nt_idx")){
            	System.out.println("onMessage_key========================>"+key);
            	pickNoticePopup(getApplication(), intent);
            }
        }        
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(tag, "onError. errorId : " + errorId);
	}

	
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(tag, "onRegistered. regId : " + regId);
	}
	

	
	/**
	 * Reports whether the app's own package owns the top activity of the first task returned;
	 * getRunningTasks lists the most recent task first, so true means the app is in the
	 * foreground.
	 */
	public static boolean isAppRunning(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
        
        return (procInfos.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()));
    }
	
	//기존팝업메시지 호출(업데이트)
	
	private void pickNomalPopup(Context con,Intent intent){
		
		// Uses the value of the "message" extra as body text and as the extra forwarded on tap;
		// without that key the text stays null.
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		
		String message = null;
     
        Bundle b = intent.getExtras();
           
        for(String key : b.keySet()){
            String value = b.get(key).toString();
            System.out.println("value"+value+"//"+key);
            
            
               if(key.equals("message")){   
           
            	message = value;
     
               }
        }
					
		
		NotificationManager notifier = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = 
				new NotificationCompat.Builder(this);
		
		builder
		
		.setLargeIcon(BitmapFactory.decodeResource(con.getResources(), R.drawable.icon_push))
		.setTicker("새로운 메시지가 도착하였습니다.")
		.setSmallIcon(R.drawable.icon_push)
		.setContentTitle("BIS")
		
		.setContentText(message)
			
		
	
		.setAutoCancel(true);
		
		//진동설정(기능X)
		long[] vibratePattern = {100,100,200,100,0};
		// Android reads the pattern as an initial wait followed by alternating on and off times in
		// ms: wait 100, buzz 100, pause 200, buzz 100, pause 0, played once.
		builder.setVibrate(vibratePattern);
	
		//백그라운드 실행여부 확인(팝업메시지 화면전환)
		if(isAppRunning(con) == false){
			
			//특정 액티비티로 넘김
			Intent intent2 =
					new Intent(con, IntroActivity.class);
		
			
			// When the app is in the background, a tap opens IntroActivity with act "message".
			// CLEAR_TOP removes activities above an existing IntroActivity, and SINGLE_TOP passes
			// it the intent instead of creating a new one.
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("message", message);
		    intent2.putExtra("act", "message");
		    
			
		
			// The request code is the id this message is posted under, so each message keeps its own
			// pending intent and does not replace the extras of a notice or order still shown.
			PendingIntent pendingIntent = 
					PendingIntent.getActivity(con, 
								spf.getInt("notification",1)+1, 
								intent2, 
								PendingIntent.FLAG_UPDATE_CURRENT);
			
		
			builder.setContentIntent(pendingIntent);
			
			
			//백그라운드 실행일 경우는 항상 별 사용할것.
			spfEditor = spf.edit();	
			// Counter trace: a missing key reads as 1, so the first message uses request code 2,
			// stores 2 and posts under id 2, and the next message uses 3. Ids therefore start at 2
			// and never reach the fixed id 1 used for notice and order notifications.
			spfEditor.putInt("notification", spf.getInt("notification",1)+1);	
			// commit updates the in-memory value before returning, so the getInt in the notify
			// call reads the incremented count and matches the request code above.
			spfEditor.commit();
				
			
		
			notifier.notify(spf.getInt("notification",1), builder.build());
			
			
		}else{
			
			// When the app is in the foreground, a tap opens PopMessage with the same extras. The
			// counter and id steps repeat those of the background branch.
			Intent intent2 =
					new Intent(con, PopMessage.class);
		
			
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("message", message);
		    intent2.putExtra("act", "message");
		    
			
		
			PendingIntent pendingIntent = 
					PendingIntent.getActivity(con, 
								spf.getInt("notification",1)+1, 
								intent2, 
								PendingIntent.FLAG_UPDATE_CURRENT);
			
		
			builder.setContentIntent(pendingIntent);
			
			
			spfEditor = spf.edit();	
			spfEditor.putInt("notification", spf.getInt("notification",1)+1);	
			spfEditor.commit();
	
				
		
			notifier.notify(spf.getInt("notification",1), builder.build());
		}
		
		
		
	} 
	
	//변경팝업메시지 호출(업데이트)
	
	private void pickNoticePopup(Context con,Intent intent){
		
		// Collects the four nt_ extras, leaving any missing one null, and forwards them to
		// IntroActivity with act "noti". The body text is fixed and does not show the title or
		// content.
		spf = PreferenceManager.getDefaultSharedPreferences(this);
		
		String nt_idx = null;
		String nt_title = null;
		String nt_content = null;
		String nt_registdate = null;
       
        Bundle b = intent.getExtras();
           
        for(String key : b.keySet()){
            String value = b.get(key).toString();
            System.out.println("value"+value+"//"+key);
            
            
        if(key.equals("nt_idx")){   
        	nt_idx = value;
        }else if(key.equals("nt_title")){
        	nt_title = value;
        }else if(key.equals("nt_content")){
        	nt_content = value;
        }else if(key.equals("nt_registdate")){
        	nt_registdate = value;
     
               }
        }
					
		
		NotificationManager notifier = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = 
				new NotificationCompat.Builder(this);
		
		builder
		
		.setLargeIcon(BitmapFactory.decodeResource(con.getResources(), R.drawable.icon_push))
		.setTicker("새 공지사항 등록되었습니다.")
		.setSmallIcon(R.drawable.icon_push)
		.setContentTitle("BIS")
		
		.setContentText("새 공지사항 등록되었습니다.")
			
		
	
		.setAutoCancel(true);
		
		//진동설정(기능X)
		long[] vibratePattern = {100,100,200,100,0};
		builder.setVibrate(vibratePattern);
			
		
			Intent intent2 =
					new Intent(con, IntroActivity.class);
		
			
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			intent2.putExtra("nt_idx", nt_idx);
            intent2.putExtra("nt_title", nt_title);
            intent2.putExtra("nt_content", nt_content);
            intent2.putExtra("nt_registdate", nt_registdate);
            intent2.putExtra("act", "noti");
		    
			
		
			// Request code 0 with FLAG_UPDATE_CURRENT is also used by the order builder for an
			// IntroActivity intent. Both therefore resolve to one pending intent, and whichever
			// posts last sets the extras it carries.
			PendingIntent pendingIntent = 
					PendingIntent.getActivity(con, 
								0, 
								intent2, 
								PendingIntent.FLAG_UPDATE_CURRENT);
			
		
			builder.setContentIntent(pendingIntent);
			
						
		
			// Fixed id 1 makes a new notice or order notification replace the one already showing
			// instead of adding another.
			notifier.notify(1, builder.build());
		
		
		
		
	} 
	
	
	
	//주문정보 가져와서 호출(새 주문, 지연주문)
	private void pickOrderPopup(Context con,Intent intent,String msgT){

	
        // Copies each known or_ extra into a fixed slot of a 28-entry array, for example or_idx to
        // 0, or_hp to 15 and or_imported to 27. IntroActivity receives the array under "str", so
        // this slot order must be kept, and any key not sent leaves its slot null.
        Bundle b = intent.getExtras();
        
        String[] str = new String[28];
        
        String or_engeneeruserid = null;
           
        for(String key : b.keySet()){
            String value = b.get(key).toString();
            System.out.println("value"+value+"//"+key);
            
            
               if(key.equals("or_idx")){   
           
            	str[0] = value;
     
               }else if(key.equals("or_ordernum")){
            
            	str[1] = value;
     
               }else if(key.equals("or_maker")){
           
            	str[2] = value;
     
               }else if(key.equals("or_type")){
          
            	str[3] = value;
     
               }else if(key.equals("or_name")){
         
            	str[4] = value;
     
               }else if(key.equals("or_chanel")){
        
            	str[5] = value;
     
               }else if(key.equals("or_orddate")){
      
            	str[6] = value;
     
               }else if(key.equals("or_ordtime_hour")){
    
            	str[7] = value;
     
               }else if(key.equals("or_ordtime_minite")){
   
            	str[8] = value;
     
               }else if(key.equals("or_username")){
 
            	str[9] = value;
     
               }else if(key.equals("or_carmaker")){

            	str[10] = value;
     
               }else if(key.equals("or_carmodel")){

            	str[11] = value;
     
               }else if(key.equals("or_grname")){

            	str[12] = value;
     
               }else if(key.equals("or_groupPay")){

            	str[13] = value;
     
               }else if(key.equals("or_comPay")){

            	str[14] = value;
     
               }else if(key.equals("or_hp")){

            	str[15] = value;
     
               }else if(key.equals("or_registdate")){

            	str[16] = value;
     
               }else if(key.equals("or_address1")){

            	str[17] = value;
     
               }else if(key.equals("or_address2")){

            	str[18] = value;
     
               }else if(key.equals("or_workType")){

            	str[19] = value;
     
               }else if(key.equals("or_state")){

            	str[20] = value;
     
               }else if(key.equals("or_payType")){

            	str[21] = value;
     
               }else if(key.equals("or_payment")){

            	str[22] = value;
     
               }else if(key.equals("or_memo")){

            	str[23] = value;
     
               }else if(key.equals("or_workmemo")){

            	str[24] = value;
     
               }else if(key.equals("or_desorption")){

            	str[25] = value;
     
               }else if(key.equals("or_rvsuvinstall")){

            	str[26] = value;
     
               }else if(key.equals("or_imported")){

            	str[27] = value;
     
               }else if(key.equals("or_engeneeruserid")){
            	   
            	   // The engineer user id is kept out of the array and forwarded as its own extra.
            	   or_engeneeruserid = value;
            	   
               }
        }
					
		
		NotificationManager notifier = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder builder = 
				new NotificationCompat.Builder(this);
		
		builder
		
		.setLargeIcon(BitmapFactory.decodeResource(con.getResources(), R.drawable.icon_push))
		.setTicker(msgT)
		.setSmallIcon(R.drawable.icon_push)
		.setContentTitle("BIS")
		
		.setContentText(msgT)
			
		
	
		.setAutoCancel(true);
		
		//진동설정(기능X)
		long[] vibratePattern = {100,100,200,100,0};
		builder.setVibrate(vibratePattern);
	
		
			// Order notifications always open IntroActivity with act "GCM", whether or not the app
			// is in the foreground.
			Intent intent2 =
					new Intent(con, IntroActivity.class);
			
			intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    
			intent2.putExtra("str", str);
			intent2.putExtra("act", "GCM");
			intent2.putExtra("or_engeneeruserid", or_engeneeruserid);
			
		
			PendingIntent pendingIntent = 
					PendingIntent.getActivity(con, 
								0, 
								intent2, 
								PendingIntent.FLAG_UPDATE_CURRENT);
			
		
			builder.setContentIntent(pendingIntent);
	
		notifier.notify(1, builder.build());
	
		
	} 
	
}
