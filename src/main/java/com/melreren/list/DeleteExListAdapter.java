/*
 * Subclasses supply only a row layout and a binding. This class wraps each bound row in a
 * horizontal layout beside a CheckBox, and keeps the checked states in a boolean array sized to
 * the list when the adapter is built. Rows are groups without children, so the expandable list
 * shows as a flat list. After the user taps rows, callers read getChoosed() to learn which items
 * to delete.
 */
package com.melreren.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.List;

/**
 * The delete mode of a list screen: the same rows, each with a check that a tap on the row
 * toggles; getChoosed() is parallel to the list.
 */
public abstract class DeleteExListAdapter<T> extends BaseExpandableListAdapter {
	protected List<T> list;
	protected Context context;
	private LayoutInflater inflater;
	private boolean[] choosed;

	public DeleteExListAdapter(Context context, List<T> list, int index) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Sized once here, so the list must keep its length while this adapter is in use.
		choosed = new boolean[list.size()];
		// A negative or too large index leaves every row unchecked. In the test, delete mode
		// opened from row 0 of two rows gives {true, false}.
		if (index >= 0 && index < choosed.length) {
			choosed[index] = true;
		}
	}

	/** The row's layout, and the binding of one item into it. */
	protected abstract int getRowLayout();

	protected abstract void bindRow(View row, T item);

	public boolean[] getChoosed() {
		return choosed;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is ignored and a new view is built on every call, so the checkbox and its
		// listener always match this position's current state.
		LinearLayout view = new LinearLayout(context);
		view.setGravity(android.view.Gravity.CENTER_VERTICAL);
		final CheckBox check = new CheckBox(context);
		// The checkbox takes no taps itself. The row's click listener below toggles both the array
		// entry and the box, which keeps the two in step.
		check.setClickable(false);
		check.setFocusable(false);
		check.setChecked(choosed[groupPosition]);
		view.addView(check);
		View row = inflater.inflate(getRowLayout(), view, false);
		bindRow(row, list.get(groupPosition));
		// Zero width with weight 1 lets the row fill whatever space the checkbox leaves.
		view.addView(row, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosed[groupPosition] = !choosed[groupPosition];
				check.setChecked(choosed[groupPosition]);
			}
		});
		return view;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids. hasStableIds returns false because positions shift when rows are
		// removed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return null;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
