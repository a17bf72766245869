/*
 * Generic BaseAdapter over a replaceable list that leaves building each row to a caller-supplied
 * GetViewListener; given a column count, it reports grid rows instead of items.
 */
package com.talmeria.comm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class ListViewAdapter<T> extends BaseAdapter{
	
	private List<T> list;
	private GetViewListener getViewListener=null;
	private int gridColumnCount=0;
	
	public ListViewAdapter(List<T> list){
		this.list = list;
	}
	
	public ListViewAdapter(List<T> list,int _gridColumnCount){
		this.list = list;
		this.gridColumnCount=_gridColumnCount;
	}
	

	
	public void setGetViewListener(GetViewListener gv){
		this.getViewListener = gv;
	}
	
	public void setData(List<T> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		if(gridColumnCount!=0){
			// The row count is the ceiling of size divided by columns, e.g. 7 items in 3 columns
			// give 2 full rows plus 1 partial row = 3.
			return (list.size()%gridColumnCount==0)?list.size()/gridColumnCount:list.size()/gridColumnCount+1;
		}else{
			return list.size();
		}
		
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Set the listener before the adapter is attached, since until then no view is produced.
		if(getViewListener!=null){
			return getViewListener.getView(position, convertView, parent);
		}else{
			return null;
		}
		
	}

	// Listener

	public  interface GetViewListener {
		View getView(int position, View convertView, ViewGroup parent);
	}


}
