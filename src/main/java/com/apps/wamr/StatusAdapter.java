/*
 * Shows a list of media files, each row with a Glide thumbnail, a play icon for video-like
 * extensions, and a detail button. The detail button reports the row's position to a listener.
 * Tapping the thumbnail of an image, or the play icon of a video-like file, opens the file in an
 * external viewer through a FileProvider content URI with read permission granted. Every item is
 * cast to Messages and only its path is used.
 */
package com.apps.wamr;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called with the position the tapped row was bound at.
     */
    public interface MessageAdapterListener{
        void onMessageRowClicked(int position);
    }

    /**
     * getItemViewType returns this value for every position, so onCreateViewHolder always receives
     * 0.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;

    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;

    private final Context mContext;
    private final List<Object> mRecyclerViewItems;
    private HelperMethods helperMethods;
    private MessageAdapterListener listener;


    StatusAdapter (Context context, List<Object> recyclerViewItems, MessageAdapterListener listener) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_item, parent, false);
        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        getItemViewType(position);
        MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        Messages menuItem = (Messages) mRecyclerViewItems.get(position);
        helperMethods = new HelperMethods(mContext);

        // Sizes the request to the thumbnail view's current width and height, then center-crops to
        // fill it.
        final RequestOptions myOptions = new RequestOptions()
                .override(menuItemHolder.menuItemImage.getWidth(), menuItemHolder.menuItemImage.getHeight())
                .centerCrop();

        // asBitmap loads a still image from the file path and fades it in over the previous
        // contents.
        Glide.with(mContext)
                .asBitmap()
                .apply(myOptions)
                .load(menuItem.path)
                .transition(BitmapTransitionOptions.withCrossFade())
                .into(menuItemHolder.menuItemImage);
        final String path = menuItem.path;
        if (path.endsWith(".mp4") || path.endsWith(".avi") || path.endsWith(".mkv") || path.endsWith(".gif")) {
            menuItemHolder.play.setVisibility(View.VISIBLE);
            // A recycled row may still hold an image row's listener on the thumbnail.
            menuItemHolder.menuItemImage.setOnClickListener(null);
            menuItemHolder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The authority is the package name plus ".provider" and must match the
                    // declared FileProvider. getUriForFile throws IllegalArgumentException for a
                    // file outside that provider's configured paths.
                    intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() +  ".provider",new File(menuItem.path)), "video/*");
                    // Without this grant the receiving app cannot read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent);
                }
            });
        }else {
            // Hidden again here because a recycled holder may still show the icon from a video
            // row.
            menuItemHolder.play.setVisibility(View.GONE);
            menuItemHolder.menuItemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(mContext, mContext.getApplicationContext().getPackageName() +  ".provider",new File(menuItem.path)), "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent);
                }
            });
        }

        // Reports the position this row was bound with, captured when the listener was created.
        menuItemHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position);
            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }

    /**
     * Caches the thumbnail, play icon and detail button so binds do not look them up again.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView menuItemImage, play;
        private Button detail;

        MenuItemViewHolder(View view) {
            super(view);
            menuItemImage = view.findViewById(R.id.imageView_wa_image);
            detail = view.findViewById(R.id.detail);
            play = view.findViewById(R.id.play);
        }
    }

}
