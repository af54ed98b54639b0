package ir.telvara.rayatabbas.help;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import ir.telvara.rayatabbas.R;
import ir.telvara.rayatabbas.ShowPostActivity;
import ir.telvara.rayatabbas.items.PostSumItems;

import java.util.ArrayList;

public class HListsAdapter extends RecyclerView.Adapter<HListsAdapter.ViewHolder> {
    private ArrayList<PostSumItems> mDataset;
    private int rvType;

    /**
     * position must be from 0 to the list size, or add throws before any notify.
     */
    public void add(int position, PostSumItems item) {
        mDataset.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * The item must be in the list: indexOf gives -1 otherwise, and remove(-1) throws.
     */
    public void remove(PostSumItems item) {
        int position = mDataset.indexOf(item);
        mDataset.remove(position);
        notifyItemRemoved(position);
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public HListsAdapter(ArrayList<PostSumItems> dataset, int rvType) {
        // The list is kept by reference, not copied. Changes the caller makes outside add and
        // remove need their own notify call.
        mDataset = dataset;
        this.rvType = rvType;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public HListsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_hlistitems, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // final so the click listener below can read the item bound at this position.
        final PostSumItems item = mDataset.get(position);
        holder.title.setText(item.getTitle());
        holder.title.setSelected(true);
        // The font is created from assets on every bind.
        holder.title.setTypeface(Typeface.createFromAsset(holder.title.getContext().getAssets(), "fonts/IRAN Sans.ttf"));
        Picasso.with(holder.photo.getContext())
                .load(item.getSmallThumbnail())
                .placeholder(R.drawable.no_pic_white)
                .into(holder.photo);

        // rvType is fixed per adapter, so a hidden title never needs to be made visible again on a
        // recycled holder.
        if (rvType == 2){
            holder.title.setVisibility(View.GONE);
        }

        holder.rchildl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Types 1 and 2 open the same post screen with its id and title. Any other rvType
                // makes the row do nothing on click.
                if (rvType == 1) {
                    Intent intent = new Intent(v.getContext(), ShowPostActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("title", item.getTitle());
                    v.getContext().startActivity(intent);
                } else if (rvType == 2) {
                    Intent intent = new Intent(v.getContext(), ShowPostActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("title", item.getTitle());
                    v.getContext().startActivity(intent);
                }

            }
        });

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView photo;
        public LinearLayout rchildl;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.textView1);
            photo = (ImageView) v.findViewById(R.id.imageView1);
            rchildl = (LinearLayout) v.findViewById(R.id.rchildl);
        }
    }
}
