/*
 * Binds a caller-owned list of strings to RecyclerView rows and paints in red the first place
 * where the current text occurs in each string. The caller sets the text with setText and the
 * click listener with setOnItemClickListener. Each bind reads both fields as they are at that
 * moment, so a new text shows only after the rows are bound again.
 */
package com.example.user.tms1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.user.tms1.R;

import java.util.List;

/**
 * 经销商名称列表，输入的文字在名称中高亮显示。列表按引用保存，调用方清空重填后 notifyDataSetChanged。
 */
public class RcAdapterWholeChange extends RecyclerView.Adapter<RcAdapterWholeChange.ViewHolder> {

    private Context context;
    private List<String> list;
    /**
     * Compared with each name at bind time. When it is null, every name is shown plain.
     */
    private String text;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onClick(View view, int position);
    }

    public RcAdapterWholeChange(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 设置需要高亮的文字，null 表示不高亮
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_whole_change, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String name = list.get(position);
        // indexOf gives -1 when the text is absent, and otherwise only the first match. For
        // example, name "ABCAB" with text "AB" gives start 0, so only characters 0 to 2 turn red.
        int start = text == null ? -1 : name.indexOf(text);
        if (start >= 0) {
            SpannableString span = new SpannableString(name);
            span.setSpan(new ForegroundColorSpan(Color.RED), start, start + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.name.setText(span);
        } else {
            holder.name.setText(name);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click before a listener is set does nothing.
                if (listener != null) {
                    // The position is read from the holder at click time rather than captured at
                    // bind time, so it stays right after items move without a rebind.
                    listener.onClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_whole_change);
        }
    }
}
