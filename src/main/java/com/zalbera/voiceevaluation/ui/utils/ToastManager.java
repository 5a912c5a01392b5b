/*
 * Shows short messages stacked in one toast. Each distinct text stays about two seconds, and the
 * list view is rebuilt and the toast shown again after every add or remove. Callers may be on any
 * thread, because the list changes and toast calls run on a handler bound to the main looper.
 * showToast is separate: it shows a single image-and-text toast with no list and no duplicate
 * check.
 */
package com.zalbera.voiceevaluation.ui.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbera.service.base.SingletonFactory;
import com.zalbera.voiceevaluation.R;
import com.zalbera.voiceevaluation.ui.app.ApplicationServiceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToastManager {

	/**
	 * Message codes for refreshHandler; an add schedules its own removal under the remove code.
	 */
	private static int ADD_MESSAGE = 0;
	private static int REMOVE_MESSAGE = 1;
	/**
	 * Synchronized because callers read it from their own thread while the main-thread handler
	 * adds and removes entries.
	 */
	private List<String> messages = null;
	private Context context = null;
	private Toast toast = null;
	private Handler refreshHandler = null;

	
	public ToastManager(){
		messages = Collections.synchronizedList(new ArrayList<String>());
		
		context = SingletonFactory.getInstance(ApplicationServiceInfo.class).getApplicationContext();
		
		refreshHandler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// The duplicate check is made again here, on the UI thread, where the list changes.
				if(msg.what == ADD_MESSAGE && !messages.contains(msg.obj.toString())){
					messages.add(msg.obj.toString());
					showMessage();
					
					Message timerMsg = new Message();
					timerMsg.what = REMOVE_MESSAGE;
					timerMsg.obj = msg.obj.toString();
					// Each accepted message schedules its own removal 2000 ms later, keyed by its
					// text.
					refreshHandler.sendMessageDelayed(timerMsg, 2000);
				}else if(msg.what == REMOVE_MESSAGE){
					messages.remove(msg.obj);
					showMessage();
				}
			}
		};
	}
	
	/**
	 * The resource id is resolved to text on the caller's thread before the duplicate check.
	 */
	public void showMessage(int messageId){
		showMessage(context.getResources().getString(messageId));
	}
	
	public void showMessage(String message){
		if(message != null && context != null){
			// This first duplicate check runs on the caller's thread; two quick calls with the same
			// text can both pass it, and the add on the UI thread drops the second.
			if(!messages.contains(message)){
				
				Message msg = new Message();
				msg.what = ADD_MESSAGE;
				msg.obj = message;
				refreshHandler.sendMessage(msg);
				
			}
		}
	}
	
	/**
	 * A new view and adapter over the live list are built on every change, and one Toast object is
	 * reused once created. A removal only follows an add that created the toast, so toast is
	 * non-null when the list becomes empty.
	 */
	private void showMessage(){
		if(messages.size() == 0){
			toast.cancel();
		}else{
			View view = LayoutInflater.from(context).inflate(R.layout.toast_list, null);
			ListView listView = (ListView) view.findViewById(R.id.list);
			ListAdapter adapter = new ArrayAdapter<String>(context, R.layout.toast_list_item, messages);
			listView.setAdapter(adapter);
			listView.setVisibility(View.VISIBLE);
			
			if(toast == null){
				toast = new Toast(context);
				
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, 200);
			}
			 
			toast.setView(view);
			toast.show();
		}
	}

	/**
	 * Creates a new toast on each call; these toasts are not kept in messages and are never
	 * checked for duplicates.
	 */
	public void showToast(String message) {
		View toastview = LayoutInflater.from(context).inflate(R.layout.toast_layout,null);
		ImageView image = (ImageView)toastview.findViewById(R.id.toast_image);
		ViewCalculateUtil.setViewLayoutParam(image, 82, 82, 40, 0, 0, 0);

		TextView text = (TextView)toastview.findViewById(R.id.toast_text);
		ViewCalculateUtil.setViewLayoutParam(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 20, 45, 0, 0);
		ViewCalculateUtil.setTextSize(text, 30);
		text.setText(message);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(50);
		toast.setView(toastview);
		toast.show();

	}
}
