package com.cylavo.pay.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylavo.dto.v2.PayMethod;
import com.cylavo.pay.util.IdentifierUtil;

import java.util.List;

/**
 * List of the payment methods: one row per method, showing its name.
 */
public class MethodAdapter extends BaseAdapter {

	private final List<PayMethod> list;

	private final LayoutInflater inflater;

	private final int layoutID;

	private final int nameID;

	/**
	 * @param activity owner of the list
	 * @param list the methods (the adapter shows the list as it changes)
	 * @param layoutID layout of a row (listitem_methods)
	 */
	public MethodAdapter(FragmentActivity activity, List<PayMethod> list, int layoutID) {
		this.list = list;
		this.inflater = LayoutInflater.from(activity);
		this.layoutID = layoutID;
		this.nameID = IdentifierUtil.getInstance().getID(activity, "pay_methiods_name");
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(layoutID, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(nameID);
		if (name != null) {
			PayMethod method = list.get(position);
			name.setText(method.getName() == null ? "" : method.getName());
		}
		return convertView;
	}
}
