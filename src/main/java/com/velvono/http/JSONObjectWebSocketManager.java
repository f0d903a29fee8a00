/*
 * Turns a websocket connection from AbsBusinessManager into an observable feed: connection events
 * go to registered Observers as WSCState values, and each parsed reply follows as a JSONObject.
 * sendRequest tries the socket first. If that send fails, it registers a one-shot observer, calls
 * reconnect, and resends only if the next notification is OPEN. Unparseable replies and socket
 * errors are reported as a status/message object built with getKeys, so observers must check the
 * type of the argument they receive. The lifecycle hooks do nothing here.
 */
package com.velvono.http;

import android.text.TextUtils;

import com.velvono.common.Callback;
import com.velvono.http.websocket.push.AbsBusinessManager;
import com.velvono.util.LogUtils;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * WebSocket回包业务处理器
 * 
 * */
public class JSONObjectWebSocketManager extends AbsBusinessManager {
	
	/**
	 * Observers compare these markers by identity. MESSAGE is always sent just before the
	 * JSONObject of the same reply.
	 */
	public enum WSCState{
		OPEN,CLOSE,ERROR,MESSAGE
	}
	
	/**
	 * java.util.Observable delivers nothing unless it is marked changed, so every notification
	 * goes through notifyObservers below, which calls setChanged first.
	 */
	private final JSONObjectObservable mObservable = new JSONObjectObservable();

	public JSONObjectWebSocketManager(String url,String protocol) {
		super(url,protocol);
	}

	@Override
	public void onCreate() {
		
	}
	
	@Override
	public void onStart() {
		
	}
	
	@Override
	public void onResume() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onStop() {
		
	}
	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onFragmentShown() {
		
	}

	@Override
	public void onFragmentHidden() {
		
	}

	@Override
	public void onDestroyView() {
		
	}

	public final void addObserver(Observer observer){
		mObservable.addObserver(observer);
	}
	
	public final void removeObserver(Observer observer){
		mObservable.deleteObserver(observer);
	}
	
	/**
	 * On a failed send, the retry happens at most once, and no result is reported back to the
	 * caller.
	 */
	public final void sendRequest(final String request){
		if(!sendTextMessage(request)){
			// The observer removes itself on the first notification of any kind. If CLOSE, ERROR
			// or MESSAGE arrives before OPEN, the request is dropped. Removing itself inside
			// update is fine because Observable notifies a snapshot of its observers.
			final Observer observer = new Observer(){
				@Override
				public void update(Observable observable, Object arg) {
					if(arg==WSCState.OPEN){
						sendTextMessage(request);
					}
					removeObserver(this);
				}
			};
			addObserver(observer);
			reconnect();
		}
	}
	
	/**
	 * The callback receives 0 when the text was sent and -1 when it was not. For example, if CLOSE
	 * arrives before the reconnect opens, the callback gets (request, -1, "arg=CLOSE").
	 */
	public final void sendRequest(final String request,final Callback<String> callback){
		if(!sendTextMessage(request)){
			final Observer observer = new Observer(){
				@Override
				public void update(Observable observable, Object arg) {
					if(arg==WSCState.OPEN){
						if(sendTextMessage(request)){
							doCallback(callback,request,0,"arg="+arg);
						}else{
							doCallback(callback,request,-1,"arg="+arg);
						}
					}else{
						doCallback(callback,request,-1,"arg="+arg);
					}
					removeObserver(this);
				}
			};
			addObserver(observer);
			reconnect();
		}else{
			doCallback(callback, request, 0, "");
		}
	}
	
	private void doCallback(Callback<String> callback,String request,int errorCode,String errorMsg){
		if(callback!=null){
			callback.nextStep(request, errorCode, errorMsg);
		}
	}
	
	@Override
	protected final void handleMessage(String message) {
		try{
			LogUtils.DEBUG.d(getClass().getSimpleName(), "WebSocket请求回包>>"+(TextUtils.isEmpty(message)?"null":""+message.length()));
			// A null or non-JSON message throws here and is reported through error with status
			// -999 instead of MESSAGE.
			JSONObject jsonObject = new JSONObject(message);
			// These are two separate notifications, so an observer sees MESSAGE first and the
			// parsed object second.
			notifyObservers(WSCState.MESSAGE);
			notifyObservers(jsonObject);
		}catch(Exception e){
			e.printStackTrace();
			error(message,e);
		}
	}

	/**
	 * Puts -999 under the status key and the raw message joined to the exception text by ">" under
	 * the message key, then notifies observers with whatever HttpContentParams.get returns.
	 */
	private void error(String message,Exception e){
		String[] keys = getKeys();
		HttpContentParams contentParams = new HttpContentParams();
		contentParams.put(keys[0]+"", -999);
		contentParams.put(keys[1]+"", message+">"+e.toString());
		notifyObservers(contentParams.get());
	}
	
	public void onOpen() {
		super.onOpen();
		notifyObservers(WSCState.OPEN);
	}
	
	public void onClose(int code, String reason, boolean remote) {
		super.onClose(code, reason, remote);
		notifyObservers(WSCState.CLOSE);
	}
	
	/**
	 * ERROR goes out first, then the error object. Because the message here is empty, its text
	 * starts with ">".
	 */
	public void onError(Exception ex) {
		super.onError(ex);
		notifyObservers(WSCState.ERROR);
		error("",ex);
	}
	
	private void notifyObservers(Object arg){
		mObservable.setChanged();
		mObservable.notifyObservers(arg);
	}
	
	/**
	 * Falls back to "Status" and "Msg" when a subclass returns null or fewer than two keys; any
	 * keys after the second are ignored.
	 */
	private String[] getKeys(){
		String[] keys = getStatusMessageKeys();
		if(keys==null||keys.length<2){
			keys = new String[]{"Status","Msg"};
		}
		return keys;
	}
	
	/**
	 * Subclasses override this to choose the key names used in error objects.
	 */
	protected String[] getStatusMessageKeys(){
		return null;
	}
	
	/**
	 * setChanged is protected in Observable; re-declaring it in this nested class lets the
	 * enclosing manager call it.
	 */
	private static final class JSONObjectObservable extends Observable{
		
		@Override
		public synchronized void setChanged() {
			super.setChanged();
		}
		
	}
}
