/*
 * Connects the observable manager to a single IWebSocketReceiver. The manager observes its own
 * notifications and forwards OPEN, CLOSE and JSONObject replies to the receiver. Nothing is
 * forwarded while no receiver is set.
 */
package com.velvono.http;

import com.velvono.http.websocket.IWebSocketReceiver;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class SimpleJSONObjectWebSocketManager extends JSONObjectWebSocketManager
		implements Observer {
	
	private IWebSocketReceiver mReceiver;
	
	public SimpleJSONObjectWebSocketManager(String url, String protocol) {
		super(url, protocol);
	}
	
	public void setIWebSocketReceiver(IWebSocketReceiver listener){
		this.mReceiver = listener;
	}

	@Override
	public final void update(Observable observable, Object arg) {
		if(mReceiver!=null){
			if(arg == WSCState.OPEN){
				mReceiver.onOpen();
			}else if(arg == WSCState.CLOSE){
				mReceiver.onClose();
				// After CLOSE the manager stops observing itself, so addObserver() must be called
				// again to keep receiving.
				removeObserver(this);
			}else if(arg instanceof JSONObject){
				mReceiver.onDataReceiver((JSONObject)arg);
			}
		}
	}

	/**
	 * Removes itself before adding so it stays registered only once, then opens the connection.
	 */
	public final void addObserver(){
		removeObserver(this);
		addObserver(this);
		connect();
	}
}
