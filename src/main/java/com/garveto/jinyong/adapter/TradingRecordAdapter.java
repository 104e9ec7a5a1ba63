/*
 * Shows a user's transaction log as rows of product title, amount and time. setData swaps in a new
 * list and redraws; until it is called getCount is 0. Rows are recycled, with a ViewHolder kept in
 * each view's tag so lookups happen only once per view.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.to.TransactionLogTo;

import java.util.List;

public class TradingRecordAdapter extends BaseAdapter {

    private Context context;
    private List<TransactionLogTo> purchases;

    public TradingRecordAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TransactionLogTo> datas) {
        purchases = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (purchases != null) {
            return purchases.size();
        }
        return 0;
    }

    @Override
    public TransactionLogTo getItem(int position) {
        return purchases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh view is inflated and tagged; a recycled one already carries its ViewHolder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_trading_record_view, parent, false);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TransactionLogTo purchase = purchases.get(position);

        if (purchase != null) {
            String bookTitle = "";
            String sectionTitle = "";
            String packTitle = "";
            String subs = "";

            // Later checks override earlier ones. A subscription title wins; otherwise a package
            // gives the book title; otherwise the section title, or the book title when there is
            // no section. A section purchase gives its section title, but with a package present
            // it gives the book title. The result is empty when only a section-less, book-less
            // product exists.
            if(purchase.getProduct().getBook() != null){
                 bookTitle = purchase.getProduct().getBook().getTitle();
            }

            if(purchase.getProduct().getSection() != null){
                sectionTitle = purchase.getProduct().getSection().getTitle();
            }else{
                sectionTitle = bookTitle;
            }

            if(purchase.getProduct().getPackageX() != null){
                packTitle = bookTitle;
            }else{
                packTitle = sectionTitle;
            }

            if(purchase.getProduct().getSubscription() != null){
                subs = purchase.getProduct().getSubscription().getTitle();
            }else{
                subs = packTitle;
            }

            holder.tv_book.setText(subs);

            // A zero amount uses the purchase_zero_langbi string instead of purchased_langbi; both
            // are formatted with the amount.
            if (purchase.getAmount() != 0) {
                holder.tv_expenses.setText(String.format(context.getString(R.string.purchased_langbi), purchase.getAmount()));
            } else {
                holder.tv_expenses.setText(String.format(context.getString(R.string.purchase_zero_langbi), purchase.getAmount()));
            }

            holder.tv_purchase_time.setText(purchase.getTransaction_time());
        }
        return convertView;

    }

    /**
     * Caches the row's three text views, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView tv_book;
        private TextView tv_purchase_time;
        private TextView tv_expenses;

        public ViewHolder(View convertView, int position) {
            tv_book = (TextView) convertView.findViewById(R.id.tv_book);
            tv_purchase_time = (TextView) convertView.findViewById(R.id.tv_purchase_time);
            tv_expenses = (TextView) convertView.findViewById(R.id.tv_expenses);
        }
    }

}
