/*
 * Renders each Payproducts entry as a row of the pay_item layout, showing its title, price, list
 * price and bonus points. Resource ids are resolved by name once in the constructor and reused for
 * every row. The list is held by reference, so the owner can refill it and then call
 * notifyDataSetChanged.
 */
package com.cylavo.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylavo.dto.v2.Payproducts;
import com.cylavo.pay.util.IdentifierUtil;

import java.util.ArrayList;

public class PayproductsAdapter extends BaseAdapter {
	private ArrayList<Payproducts> list;
	private LayoutInflater inflater;

	private int layoutID;
	private int payTqPointsID;
	private int titleID;
	private int priceLiner1ID;
	private int priceLiner2ID;
	private int price1ID;
	private int price2ID;
	private int listPriceID;
	private Context ctx;

	public PayproductsAdapter(Context ctx, ArrayList<Payproducts> list) {
		this.ctx = ctx;
		this.list = list;
		this.inflater = LayoutInflater.from(ctx);
		layoutID = IdentifierUtil.getInstance().getLayout(ctx, "pay_item");
		payTqPointsID = IdentifierUtil.getInstance().getID(ctx, "payTqPoints");
		titleID = IdentifierUtil.getInstance().getID(ctx, "title");
		priceLiner1ID = IdentifierUtil.getInstance()
				.getID(ctx, "price_liner1");
		priceLiner2ID = IdentifierUtil.getInstance()
				.getID(ctx, "price_liner2");
		price1ID = IdentifierUtil.getInstance().getID(ctx, "price1");
		price2ID = IdentifierUtil.getInstance().getID(ctx, "price2");
		listPriceID = IdentifierUtil.getInstance().getID(ctx, "listPrice");

	}

	@Override
	public int getCount() {
		// Reflects the current contents of the shared list at each call.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; click handlers look items up by position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// A fresh row is inflated on every call and convertView is ignored, so a reused view can
		// never carry another product's visibility or text.
		convertView = inflater.inflate(layoutID, null);
		LinearLayout priceLinerLayout1 = (LinearLayout) convertView
				.findViewById(priceLiner1ID);
		LinearLayout priceLinerLayout2 = (LinearLayout) convertView
				.findViewById(priceLiner2ID);

		TextView titleTextView = (TextView) convertView
				.findViewById(titleID);
		TextView price1TextView = (TextView) convertView
				.findViewById(price1ID);
		TextView price2TextView = (TextView) convertView
				.findViewById(price2ID);
		TextView payTqPointsTextView = (TextView) convertView
				.findViewById(payTqPointsID);
		TextView listPriceTextView = (TextView) convertView
				.findViewById(listPriceID);
		
		
		Payproducts payproducts = list.get(position);
		// The list price is parsed as a double to pick a layout: a positive value such as "30"
		// shows priceLiner2 with the list price beside the price, while "0" shows priceLiner1 with
		// the price alone.
		priceLinerLayout1
				.setVisibility(Double.valueOf(payproducts.getListPrice()) > 0 ? LinearLayout.GONE
						: LinearLayout.VISIBLE);
		priceLinerLayout2
		.setVisibility(Double.valueOf(payproducts.getListPrice()) > 0 ? LinearLayout.VISIBLE
				: LinearLayout.GONE);

		// A null title is shown as empty text.
		titleTextView
				.setText(payproducts.getTitle() == null ? "" : payproducts
						.getTitle());
		listPriceTextView.setText("¥" + payproducts.getListPrice());
		// The price goes into both layouts' text views, so whichever layout is visible shows it.
		price1TextView.setText("¥"+payproducts.getPrice());
		price2TextView.setText("¥"+payproducts.getPrice());
		payTqPointsTextView.setText("送" + payproducts.getPayTqPoints()
				+ "童币");

		return convertView;
	}

}
