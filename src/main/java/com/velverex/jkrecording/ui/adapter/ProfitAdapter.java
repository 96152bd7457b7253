package com.velverex.jkrecording.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.net.response.ProfitResponse;
import com.velverex.jkrecording.util.NumberUtil;

import java.util.List;

/**
 * Earnings rows: fund, amount earned and date.
 */
public class ProfitAdapter extends RecyclerView.Adapter<ProfitAdapter.Holder> {

    private final List<ProfitResponse.ResultBean.RecordsBean> list;

    public ProfitAdapter(List<ProfitResponse.ResultBean.RecordsBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProfitResponse.ResultBean.RecordsBean bean = list.get(position);
        holder.tv_name.setText(bean.getFundsName());
        holder.tv_amount.setText("收益：" + NumberUtil.parse1(bean.getEarnings()) + "元");
        holder.tv_info.setVisibility(View.GONE);
        holder.tv_date.setText(bean.getEarningsDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /** The views of layout item_record, which the other record lists share. */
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
