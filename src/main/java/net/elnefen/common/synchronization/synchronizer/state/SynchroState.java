/*
 * Publishes synchronization progress as a current/max pair to java.util.Observable observers.
 */
package net.elnefen.common.synchronization.synchronizer.state;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class SynchroState extends Observable {
	private Map<String, Integer> currentState = new HashMap<String, Integer>();
	
	/**
	 * setChanged must come first, since notifyObservers does nothing otherwise. Observers receive
	 * the same live map that getValue returns, and that map is empty until the first call.
	 */
	public void setValue(int current, int max) {
		currentState.put("current", current);
		currentState.put("max", max);
		setChanged();
		notifyObservers(currentState);
	}
	
	public Map<String, Integer> getValue() {
		return currentState;
	}

}
