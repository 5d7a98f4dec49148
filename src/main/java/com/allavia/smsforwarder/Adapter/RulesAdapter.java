/*
 * Shows each stored forwarding rule as one row of a list and hands that row's edit and delete taps
 * to a RuleListner, which does the actual work. onCreateViewHolder inflates a row and the
 * ViewHolder caches its views. onBindViewHolder then fills them from the RuleModel at that
 * position, turning empty filters into catch-all labels and flags into an icon and a tag. The
 * adapter keeps the list it was given, so the row count always follows that list's current size.
 */
package com.allavia.smsforwarder.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allavia.smsforwarder.Model.RuleModel;
import com.allavia.smsforwarder.R;
import com.allavia.smsforwarder.Reciver.RuleListner;

import java.util.List;

public class RulesAdapter extends RecyclerView.Adapter<RulesAdapter.ViewHolder> {

    private Context context;
    /**
     * Stored by reference, not copied; callers that change this list must notify the adapter to
     * redraw.
     */
    private List<RuleModel> RuleModelList;
    /**
     * Receives only the list position of the tapped row, so it must index the same list to find
     * the rule.
     */
    RuleListner ruleListner;

    public RulesAdapter(Context context, List<RuleModel> RuleModelList, RuleListner listner) {
        this.context = context;
        this.RuleModelList = RuleModelList;
        this.ruleListner = listner;
    }

    @Override
    public RulesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_itme_rules, parent, false);

        return new RulesAdapter.ViewHolder(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final ViewHolder myViewHolder, @SuppressLint("RecyclerView") final int position) {

        // SenderNumber must be non-null here; an empty string means the rule matches every sender,
        // so a label replaces the blank.
        if (RuleModelList.get(position).SenderNumber.equals("")) {
            myViewHolder.from.setText("All Sender");
        } else {
            myViewHolder.from.setText(RuleModelList.get(position).SenderNumber);
        }

        // Likewise an empty keyword means every message matches.
        if (RuleModelList.get(position).keyword.equals("")) {
            myViewHolder.matching.setText("All Messages");
        } else {
            myViewHolder.matching.setText(RuleModelList.get(position).keyword);
        }
        // Only the value 1 counts as active; 0 or any other value shows the inactive icon.
        if (RuleModelList.get(position).ActiveStatus == 1) {
            myViewHolder.active.setImageDrawable(context.getResources().getDrawable(R.drawable.active));
        } else {
            myViewHolder.active.setImageDrawable(context.getResources().getDrawable(R.drawable.deactive));
        }
        // Only 1 marks an email rule; every other value is shown as SMS.
        if (RuleModelList.get(position).isEmail == 1) {
            myViewHolder.tag.setText("Email");
        } else {
            myViewHolder.tag.setText("SMS");
        }
        // The string concatenation makes a null number display as the text null instead of
        // throwing.
        myViewHolder.forwardto.setText("" + RuleModelList.get(position).ForwardToNumber);

        myViewHolder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value fixed when this row was bound.
                ruleListner.edit(position);
            }
        });

        myViewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleListner.delete(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return RuleModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        View mainview;
        TextView from, matching, forwardto, edit, delete, tag;
        ImageView active;

        /**
         * Looks the views up once per created row, so later binds reuse them without searching the
         * layout again.
         */
        ViewHolder(View itemView) {
            super(itemView);
            active = itemView.findViewById(R.id.active);
            edit = itemView.findViewById(R.id.edit);
            delete = itemView.findViewById(R.id.delete);
            mainview = itemView.findViewById(R.id.root);
            from = itemView.findViewById(R.id.from);
            matching = itemView.findViewById(R.id.matching);
            forwardto = itemView.findViewById(R.id.forwardto);
            tag = itemView.findViewById(R.id.tag);

        }
    }

}
