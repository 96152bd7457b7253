package com.velverex.jkrecording.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.ui.adapter.listener.OnItemClickListener;

import java.util.List;

/**
 * Rows of layout item_record over a list that the screen changes in place, which the record lists
 * share. Once a listener is set, a tap reports the row.
 */
public abstract class RecordAdapter<T> extends RecyclerView.Adapter<RecordAdapter.Holder> {

    private final List<T> list;
    private OnItemClickListener listener;

    protected RecordAdapter(List<T> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Fills the row of one record. */
    protected abstract void bind(Holder holder, T record);

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bind(holder, list.get(position));
        if (listener != null) {
            holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** The views of layout item_record: name, amount, info and date. */
    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView tv_name, tv_amount, tv_info, tv_date;

        public Holder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_amount = view.findViewById(R.id.tv_amount);
            tv_info = view.findViewById(R.id.tv_info);
            tv_date = view.findViewById(R.id.tv_date);
        }
    }
}
