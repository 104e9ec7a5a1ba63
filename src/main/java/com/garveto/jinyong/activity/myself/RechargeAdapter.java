/*
 * Binds a list of RechargeEntity records to rows inflated from item_trading_record_view, showing
 * each record's channel, amount and recharge time. setData swaps the whole list and triggers a
 * redraw, and getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.RechargeEntity;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {
	/**
	 * Replaced wholesale by setData; while it is null the adapter reports zero rows.
	 */
	private List<RechargeEntity> purchases;
	private Context context;

	public RechargeAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<RechargeEntity> purchases) {
		this.purchases = purchases;
		// Without this call the attached list keeps drawing the old rows until it next asks for
		// data.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return purchases != null ? purchases.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return purchases.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_trading_record_view, parent, false);
			// The holder is stored as the view's tag so that a recycled row skips the three
			// findViewById lookups.
			holder = new ViewHolder(convertView, position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RechargeEntity recharge = purchases.get(position);
		
		holder.tv_book.setText(recharge.getChannel());
		// A zero amount gets its own string resource; any other amount, including a negative one,
		// is formatted with jia_langbi.
		if (recharge.getAmount() != 0) {
			holder.tv_expenses.setText(String.format(context.getString(R.string.jia_langbi), recharge.getAmount()));
		} else {
			holder.tv_expenses.setText(String.format(context.getString(R.string.purchase_zero_langbi), recharge.getAmount()));
		}
		holder.tv_purchase_time.setText(recharge.getRecharge_time());

		return convertView;
	}

	private class ViewHolder {
		private TextView tv_book;
		private TextView tv_expenses;
		private TextView tv_purchase_time;

		public ViewHolder(View item, int position) {
			tv_book = (TextView) item.findViewById(R.id.tv_book);
			tv_purchase_time = (TextView) item.findViewById(R.id.tv_purchase_time);
			tv_expenses = (TextView) item.findViewById(R.id.tv_expenses);
		}
	}
}
