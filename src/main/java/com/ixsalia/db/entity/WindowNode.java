/*
 * Forms a tree of window records: each node keeps its windowID, its parent's ID, a click count, an
 * optional name, and a map of nested WindowNode entries keyed by String. The constructor always
 * creates an empty map, so getEntityHashMap returns non-null until setEntityHashMap replaces it.
 * Nothing here ties parentwindowID to the map's entries, so callers keep the two consistent.
 */
package com.ixsalia.db.entity;

import java.io.Serializable;
import java.util.HashMap;

public class WindowNode implements Serializable {
	private long windowID;
	private int clickTimes;
	private HashMap<String,WindowNode> entityHashMap;
	private long parentwindowID;
	private String windowName;

	public WindowNode(long windowID, int clickTimes, long parentwindowID){
		this.windowID = windowID;
		this.clickTimes = clickTimes;
		this.parentwindowID = parentwindowID;
		entityHashMap = new HashMap<>();
	}

	public long getWindowID() {
		return windowID;
	}

	public int getClickTimes() {
		return clickTimes;
	}

	public void setWindowID(long windowID) {
		this.windowID = windowID;
	}

	public void setClickTimes(int clickTimes) {
		this.clickTimes = clickTimes;
	}

	/**
	 * Returns the live map, so nodes put into it become part of this node directly.
	 */
	public HashMap<String, WindowNode> getEntityHashMap() {
		return entityHashMap;
	}

	public WindowNode setEntityHashMap(HashMap<String, WindowNode> entityHashMap) {
		this.entityHashMap = entityHashMap;
		return this;
	}

	public long getParentwindowID() {
		return parentwindowID;
	}

	public void setParentwindowID(long parentwindowID) {
		this.parentwindowID = parentwindowID;
	}

	/**
	 * Null until setWindowName is called, since no constructor sets it.
	 */
	public String getWindowName() {
		return windowName;
	}

	public WindowNode setWindowName(String windowName) {
		this.windowName = windowName;
		return this;
	}
}
