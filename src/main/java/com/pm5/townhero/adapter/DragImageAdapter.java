/*
 * Backs a reorderable RecyclerView of picked media thumbnails, each row showing an image and a
 * delete button. Rows are inflated by onCreateViewHolder through inflateHolder and filled by
 * bindImage, which reads the images list by position. The SwipeMoveListener methods moveItem and
 * removeItem change that same list in place and then notify the adapter, so the list the caller
 * passed in follows the on-screen order. setClickListener should be called before rows are bound,
 * because bindImage attaches whatever listener is set at that moment.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pm5.townhero.R;
import com.pm5.townhero.callback.SwipeMoveListener;
import com.pm5.townhero.picker.MediaItem;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class DragImageAdapter extends RecyclerView.Adapter implements SwipeMoveListener {
    private Context context;
    /**
     * Held by reference from the constructor, so moves and removals made here are visible to
     * whoever supplied the list.
     */
    private CopyOnWriteArrayList<MediaItem> images;
    private View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    public DragImageAdapter(Context context, CopyOnWriteArrayList<MediaItem> images) {
        this.context = context;
        this.images = images;
    }

    public ImageViewHolder inflateHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_drag_image, viewGroup, false);
        ImageViewHolder vh = new ImageViewHolder(itemView);

        return vh;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void bindImage(ImageViewHolder holder, int position) {
        MediaItem item = images.get(position);

        // Items flagged hidden load from the share URL built from extraOne and extraThree, the
        // rest from item.path; both show no_img_list while loading.
        if (item.hidden)
            GlideUtils.loadImageWithPlaceholder(context, CommonUtils.getShareUrl(item.extraOne, item.extraThree), R.drawable.no_img_list, holder.image);
        else
            GlideUtils.loadImageWithPlaceholder(context, item.path, R.drawable.no_img_list, holder.image);

        // The delete button carries its MediaItem as tag, so one shared listener can tell which
        // item was tapped.
        holder.deleteButton.setOnClickListener(clickListener);
        holder.deleteButton.setTag(item);
    }

    @Override
    public boolean moveItem(int oldPosition, int newPosition) {
        // Moves the item one adjacent swap at a time so the others keep their order: moving index
        // 1 to 3 in [A,B,C,D] gives [A,C,B,D], then [A,C,D,B].
        if (oldPosition < newPosition) {
            for ( int i = oldPosition; i < newPosition; i++ )
                Collections.swap(images, i, i + 1);
        }
        else
            for ( int i = oldPosition; i > newPosition; i-- )
                Collections.swap(images, i, i - 1);

        // A single move notification with the original indices matches the net effect of the swaps
        // above.
        notifyItemMoved(oldPosition, newPosition);

        return true;
    }

    @Override
    public void removeItem(int position) {
        // The list shrinks before the notification so getItemCount already agrees with the removal
        // when the RecyclerView reacts.
        images.remove(position);
        notifyItemRemoved(position);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView deleteButton;

        public ImageViewHolder(View itemView) {
            super(itemView);

            image = (ImageView) itemView.findViewById(R.id.drag_image);
            deleteButton = (ImageView) itemView.findViewById(R.id.drag_image_del_btn);
        }
    }
}
