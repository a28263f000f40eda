/*
 * ArrayList that additionally tracks one selected position; setSelectedIndex accepts only indexes
 * inside the current size, and getSelected reads the element at that position.
 */
package com.ixsalia.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 带有一个当前选中对象的列表，该对象可以通过setSelectedIndex(int position)方法修改。
 * 
 * notice: 每次列表对象改变之后（非set），需要重新调用setSelectedIndex(int)方法，必须指定对象选中序号。
 */
public class SelectableList<T> extends ArrayList<T> {

	private int selectedIndex = -1;	//初始值为负值，表示尚未选中

	public T getSelected() {
		// With the initial -1, or after the list shrinks below the stored index, ArrayList.get
		// throws IndexOutOfBoundsException.
		return get(selectedIndex);
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		if ( selectedIndex >= 0 && selectedIndex < size() ) {
			this.selectedIndex = selectedIndex;
		} else
			throw new IllegalArgumentException("selecting index must be in range of size, index is" + selectedIndex + "size is" + size());
	}

	public SelectableList() {
	}

	public SelectableList(Collection<? extends T> collection) {
		super(collection);
	}

	public SelectableList(Collection<? extends T> collection, int selectedIndex) {
		super(collection);
		// Stored as given, without the range check that setSelectedIndex applies.
		this.selectedIndex = selectedIndex;
	}
}
