/*
 * Shows the certification images in a RecyclerView over a list the caller owns and changes. A null
 * entry renders as the add cell instead of an image. Taps go out through OnImageClickListener:
 * onAdd from the add cell, and onClose with the row's current position from an image's delete
 * button. Photos are decoded from their local path at reduced size.
 */
package com.velverex.jkrecording.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velverex.jkrecording.R;
import com.velverex.jkrecording.net.response.ImageItem;

import java.util.List;

/**
 * The certification images with a delete button each; a null entry is the "add" cell.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    /**
     * The adapter never changes the list itself, so the listener has to add or remove entries and
     * notify the adapter.
     */
    public interface OnImageClickListener {
        void onClose(View view, int pos);

        void onAdd(View view);
    }

    private final Context context;
    private final List<ImageItem> list;
    private OnImageClickListener listener;

    public ImageAdapter(Context context, List<ImageItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ImageItem item = list.get(position);
        holder.iv_image.setVisibility(item == null ? View.GONE : View.VISIBLE);
        holder.tv_close.setVisibility(item == null ? View.GONE : View.VISIBLE);
        holder.tv_add.setVisibility(item == null ? View.VISIBLE : View.GONE);
        if (item == null) {
            holder.tv_add.setOnClickListener(v -> listener.onAdd(v));
            return;
        }
        // Clears the bitmap first, because a recycled holder may still show the previous item's
        // picture, and an empty path decodes nothing.
        holder.iv_image.setImageBitmap(null);
        if (!TextUtils.isEmpty(item.getPath())) {
            // a cell is about a third of the screen wide: decode at a fraction of the photo's size
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the dimensions into options, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(item.getPath(), options);
            // Example: a 4000x3000 photo gives 4000/400 = 10. The decoder rounds this down to a
            // power of two, 8, which gives about 500x375. Any photo under 800 on its longer side
            // gives 0 or 1, so max makes it 1, which is full size.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 400);
            options.inJustDecodeBounds = false;
            holder.iv_image.setImageBitmap(BitmapFactory.decodeFile(item.getPath(), options));
        }
        // getAdapterPosition is read at tap time, so the position stays correct after earlier rows
        // are removed without rebinding this one.
        holder.tv_close.setOnClickListener(v -> listener.onClose(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView iv_image;
        final View tv_close, tv_add;

        Holder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);
            tv_close = view.findViewById(R.id.tv_close);
            tv_add = view.findViewById(R.id.tv_add);
        }
    }
}
