/*
 * Shows a list of reward amount strings as tappable text items in a RecyclerView and reports the
 * tapped position and raw amount to a listener. Each text view that gets bound is recorded, so a
 * tap can reset all of them before highlighting the tapped one. The tap handler and the binding
 * code share selectedIndex, which decides which item is highlighted again when rows are rebound.
 * updateAmount replaces one entry and asks the RecyclerView to rebind that row.
 */
package com.yixia.videoeditor.ui.reward.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yixia.videoeditor.R;

import java.util.ArrayList;

public class RewardAmountAdapter extends RecyclerView.Adapter {

    public OnAmountSelectedListener listener;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the caller's list reference, so updateAmount writes into
     * that same list.
     */
    public ArrayList<String> amounts = new ArrayList<>();
    private Context context;
    /**
     * Starts at 0, and binding never highlights position 0, so no item appears selected until a
     * tap.
     */
    private int selectedIndex;
    /**
     * Grows by one on every bind, including rebinds of recycled holders, and is what
     * clearSelection walks to reset highlighting.
     */
    private ArrayList<TextView> amountViews = new ArrayList<>();

    @Override
    public int getItemCount() {
        return amounts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AmountViewHolder holder = createAmountHolder(parent,viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AmountViewHolder amountHolder = (AmountViewHolder) holder;
        bindAmount(amountHolder,position);
    }

    public RewardAmountAdapter(Context context, ArrayList<String> amounts) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.amounts = amounts;
    }

    public void setListener(OnAmountSelectedListener listener) {
        this.listener = listener;
    }

    public AmountViewHolder createAmountHolder(ViewGroup parent, int viewType) {

        View itemView = inflater.inflate(R.layout.reward_amount_item, parent, false);
        AmountViewHolder holder = new AmountViewHolder(itemView);

        return holder;
    }

    public void bindAmount(final AmountViewHolder holder, final int position) {
        final String amount = amounts.get(position);
        // The "other" entry is shown as it is, while any other value is passed through
        // reward_amount_format; for example "5" is shown in that format.
        if (amount.equals(context.getString(R.string.reward_amount_other))) {
            holder.amountText.setText(amount);
        }else {
            holder.amountText.setText(context.getString(R.string.reward_amount_format, amount));
        }
        amountViews.add(holder.amountText);
        holder.amountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any tap. It receives the unformatted amount string
                // from the list, not the displayed text.
                listener.onAmountSelected(position,amount
                );
                // Clearing every recorded view first leaves the tapped view as the only
                // highlighted one.
                clearSelection();
                holder.amountText.setSelected(true);
                holder.amountText.setTextColor(context.getResources().getColor(R.color.white));
                selectedIndex = position;
            }
        });
        // Holders are recycled, so each branch sets both the selected state and the text colour to
        // avoid keeping the state of a previous row.
        if (position!=0 && position == selectedIndex) {
            holder.amountText.setSelected(true);
            holder.amountText.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.amountText.setSelected(false);
            holder.amountText.setTextColor(context.getResources().getColor(R.color.title_black_color));
        }
    }

    private void clearSelection() {
        for (TextView textView : amountViews) {
            textView.setSelected(false);
            textView.setTextColor(context.getResources().getColor(R.color.title_black_color));
        }
    }

    /**
     * The position must be inside the list. notifyItemChanged causes bindAmount to run again,
     * which formats the new value.
     */
    public void updateAmount(int position, String amount) {
        amounts.set(position, amount);
        notifyItemChanged(position);
    }

    public interface OnAmountSelectedListener {
        void onAmountSelected(int position, String amount);
    }

    public class AmountViewHolder extends RecyclerView.ViewHolder {

        public TextView amountText;

        public AmountViewHolder(View itemView) {
            super(itemView);
            amountText = (TextView) itemView.findViewById(R.id.amount_text);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);

    }
}
