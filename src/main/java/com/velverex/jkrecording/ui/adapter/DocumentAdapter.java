package com.velverex.jkrecording.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.net.response.FundDetailResponse;
import com.velverex.jkrecording.ui.adapter.listener.OnItemClickListener;

import java.util.List;

/**
 * A fund's documents by name; a tap reports the row.
 */
public class DocumentAdapter extends RecyclerView.Adapter<ProfitAdapter.Holder> {

    private final Activity activity;
    private final List<FundDetailResponse.ResultBean.DocumentsBean> list;
    private OnItemClickListener listener;

    public DocumentAdapter(Activity activity, List<FundDetailResponse.ResultBean.DocumentsBean> list) {
        this.activity = activity;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ProfitAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProfitAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProfitAdapter.Holder holder, int position) {
        holder.tv_name.setText(list.get(position).info);
        holder.tv_amount.setVisibility(View.GONE);
        holder.tv_info.setVisibility(View.GONE);
        holder.tv_date.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
