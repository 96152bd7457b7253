package com.velverex.jkrecording.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.net.response.SignContractResponse;
import com.velverex.jkrecording.ui.adapter.listener.OnItemClickListener;

import java.util.List;

/**
 * Contract rows: name, application number and whether it is signed; a tap reports the row.
 */
public class SignContractListAdapter extends RecyclerView.Adapter<ProfitAdapter.Holder> {

    private final Activity activity;
    private final List<SignContractResponse.ResultBean.ContractBean> list;
    private OnItemClickListener listener;

    public SignContractListAdapter(Activity activity, List<SignContractResponse.ResultBean.ContractBean> list) {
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
        SignContractResponse.ResultBean.ContractBean bean = list.get(position);
        holder.tv_name.setText(bean.info);
        holder.tv_amount.setText("合同编号：" + bean.applyNo);
        holder.tv_info.setText(bean.signStatus == 1 ? "已签署" : "待签署");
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
