/*
 * Renders a mixed list of purchase records (chapters, books, subscriptions and packages) into one
 * row layout showing a title, the amount spent and the transaction time. setData swaps in a new
 * list and asks the list view to redraw. getView picks which fields to read by testing the runtime
 * type of each element. Rows are recycled through a ViewHolder kept in the view's tag, so the
 * three lookups by id happen only when a row is first inflated.
 */
package com.garveto.jinyong.activity.myself;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garveto.jinyong.R;

import java.util.List;

public class PurchasesAdapter extends BaseAdapter {
    /**
     * Holds elements of the four purchase types as plain Objects; it stays null until setData is
     * called, and getCount reports 0 for that case.
     */
    private List<Object> purchases;
    private Context context;

    public PurchasesAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Object> purchases) {
        // The caller's list is stored as given, so later changes to it show up on the next redraw.
        this.purchases = purchases;
        notifyDataSetChanged();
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
        // A row's id is simply its position; ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when the list view has none to recycle; otherwise the holder
        // saved in its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_trading_record_view, parent, false);
            holder = new ViewHolder(convertView, position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //判断购买的是章节、书籍、订阅还是套餐
        if (purchases.get(position) instanceof PurChasesSection) {
            // Each branch reads a nested product object: a chapter's number and title, or the
            // title of the book, subscription or package.
            PurChasesSection section = (PurChasesSection) purchases.get(position);
            if (section != null) {
                // The chapter number is padded to two digits, e.g. number 3 with title "X" gives
                // "第03章  X".
                holder.tv_book.setText(String.format("第%02d章  %s", section.getProduct().getSection().getNumber(), section.getProduct().getSection().getTitle()));
                // A zero amount switches to the purchase_zero_langbi string, though the amount is
                // still passed into the format.
                if (section.getAmount() != 0) {
                    holder.tv_expenses.setText(String.format(context.getString(R.string.purchased_langbi), section.getAmount()));
                } else {
                    holder.tv_expenses.setText(String.format(context.getString(R.string.purchase_zero_langbi), section.getAmount()));
                }
                holder.tv_purchase_time.setText(section.getTransaction_time());
            }
        } else if (purchases.get(position) instanceof PurChasesBook) {
            PurChasesBook book = (PurChasesBook) purchases.get(position);
            if (book != null) {
                holder.tv_book.setText(book.getProduct().getBook().getTitle());
                if (book.getAmount() != 0) {
                    holder.tv_expenses.setText(String.format(context.getString(R.string.purchased_langbi), book.getAmount()));
                } else {
                    holder.tv_expenses.setText(String.format(context.getString(R.string.purchase_zero_langbi), book.getAmount()));
                }
                holder.tv_purchase_time.setText(book.getTransaction_time());
            }
        }else if(purchases.get(position) instanceof PurChasesSubscription){
            PurChasesSubscription subscription = (PurChasesSubscription) purchases.get(position);
            if(subscription!=null){
                holder.tv_book.setText(subscription.getProduct().getSubscription().getTitle());
                // Subscriptions have no zero-amount branch and always use the purchased_langbi
                // string.
                holder.tv_expenses.setText(String.format(context.getString(R.string.purchased_langbi), subscription.getAmount()));
                holder.tv_purchase_time.setText(subscription.getTransaction_time());
            }
        }else if(purchases.get(position) instanceof PurChasesPackage){
            PurChasesPackage pa = (PurChasesPackage) purchases.get(position);
            if(pa!=null){
                // Package details sit under getPackageX rather than a getter named after the type.
                holder.tv_book.setText(pa.getProduct().getPackageX().getTitle());
                if(pa.getAmount()!=0){
                    holder.tv_expenses.setText(String.format(context.getString(R.string.purchased_langbi), pa.getAmount()));
                }else {
                    holder.tv_expenses.setText(String.format(context.getString(R.string.purchase_zero_langbi), pa.getAmount()));

                }
                holder.tv_purchase_time.setText(pa.getTransaction_time());
            }
        }

        // An element of none of the four types sets no text, so a recycled row keeps whatever it
        // last showed.
        return convertView;
    }

    private class ViewHolder {

        /**
         * These three views are written on every getView call for a matched type, so recycled rows
         * never mix data between those types.
         */
        private TextView tv_book, tv_purchase_time, tv_expenses;

        public ViewHolder(View convertView, int position) {
            tv_book = (TextView) convertView.findViewById(R.id.tv_book);
            tv_purchase_time = (TextView) convertView.findViewById(R.id.tv_purchase_time);
            tv_expenses = (TextView) convertView.findViewById(R.id.tv_expenses);
        }

    }

}
