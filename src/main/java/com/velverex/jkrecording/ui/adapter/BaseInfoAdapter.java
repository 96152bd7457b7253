package com.velverex.jkrecording.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.net.response.ProductResponse;
import com.velverex.jkrecording.ui.adapter.listener.OnItemClickListener;

import java.util.List;

/**
 * The home tab's reserved products: name and whether the double-record is done; a tap reports the row.
 */
public class BaseInfoAdapter extends RecyclerView.Adapter<ProfitAdapter.Holder> {

    private final Activity activity;
    private final List<ProductResponse.ResultBean.DataBean> list;
    private OnItemClickListener listener;

    public BaseInfoAdapter(Activity activity, List<ProductResponse.ResultBean.DataBean> list) {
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
        ProductResponse.ResultBean.DataBean bean = list.get(position);
        holder.tv_name.setText(bean.getProductName());
        holder.tv_amount.setVisibility(View.GONE);
        holder.tv_info.setText(bean.getRecordStatus() == 1 ? "已完成双录" : "待双录，点击开始");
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
