/*
 * Shows chat messages as rows, each with a randomly coloured circle holding an initial, a title, a
 * time or date, and the message text. Taps are handed to the caller's onKlik callback. Every item
 * in the list is cast to Messages, and every position uses the same chats_item layout and holder.
 */
package com.apps.wamr;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the Messages object that was bound to the row the user tapped.
     */
    public interface onKlik{
        void klik(Messages status);
    }


    private final Context mContext;
    /**
     * The caller's list is kept by reference, so the caller must notify the adapter after changing
     * it.
     */
    private final List<Object> mRecyclerViewItems;
    private onKlik mListener;


    RecyclerViewAdapter (Context context, List<Object> recyclerViewItems , onKlik listener) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mRecyclerViewItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chats_item, parent, false);
        return new MenuItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        getItemViewType(position);
        MenuItemViewHolder menuItemHolder = (MenuItemViewHolder) holder;
        // A list entry that is not a Messages throws ClassCastException here.
        final Messages menuItem = (Messages) mRecyclerViewItems.get(position);

        menuItemHolder.menuItemImage.setImageResource(R.drawable.bg_circle);
        // A new colour is picked on every bind, so a row can change colour when it is scrolled out
        // and back in.
        menuItemHolder.menuItemImage.setColorFilter(getRandomMaterialColor("400"));
        // When group equals name the row shows the name; otherwise it shows the group. Either way
        // the icon is the first character, so an empty title throws
        // StringIndexOutOfBoundsException.
        if (menuItem.group.equals(menuItem.name) ) {
            menuItemHolder.menuItemIcon.setText(menuItem.name.substring(0, 1));
            menuItemHolder.menuItemName.setText(menuItem.name);
        }else {
            menuItemHolder.menuItemIcon.setText(menuItem.group.substring(0, 1));
            menuItemHolder.menuItemName.setText(menuItem.group);
        }
        // Messages from today show only the time, older ones show the date
        if (Utils.readTime(System.currentTimeMillis(),"dd/MM/yyyy").equals(Utils.readTime(Long.parseLong(menuItem.posttime),"dd/MM/yyyy"))) {
            // posttime is epoch milliseconds held as a string; a non-numeric value throws
            // NumberFormatException. The same-day test above compares the two formatted day
            // strings, not the raw times.
            menuItemHolder.menuItemDate.setText(Utils.readTime(Long.parseLong(menuItem.posttime),"HH:mm"));
        }else {
            menuItemHolder.menuItemDate.setText(Utils.readTime(Long.parseLong(menuItem.posttime),"dd/MM/yyyy"));
        }

        menuItemHolder.menuItemDescription.setText(menuItem.message);


        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows.
        menuItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.klik(menuItem);
            }
        });

    }



    /**
     * Looks up an array resource named "mdcolor_" plus typeColor, for example "400" gives
     * mdcolor_400, and returns gray when no such array exists. The index is floor(random ×
     * length), so with 10 colours and a random value of 0.57 it picks index 5.
     */
    private int getRandomMaterialColor(String typeColor) {
        int returnColor = Color.GRAY;
        int arrayId = mContext.getResources().getIdentifier("mdcolor_" + typeColor, "array", mContext.getPackageName());

        if (arrayId != 0) {
            TypedArray colors = mContext.getResources().obtainTypedArray(arrayId);
            int index = (int) (Math.random() * colors.length());
            returnColor = colors.getColor(index, Color.GRAY);
            // The TypedArray goes back to the system pool here and must not be read afterwards.
            colors.recycle();
        }

        return returnColor;
    }

    /**
     * Holds the row's five views, looked up once when the row is created and reused on every bind.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView menuItemImage;
        private TextView menuItemIcon;
        private TextView menuItemName;
        private TextView menuItemDate;
        private TextView menuItemDescription;

        MenuItemViewHolder(View view) {
            super(view);
            menuItemImage = view.findViewById(R.id.icon_profile);
            menuItemIcon = view.findViewById(R.id.icon_text);
            menuItemName = view.findViewById(R.id.menu_item_name);
            menuItemDate = view.findViewById(R.id.menu_item_date);
            menuItemDescription = view.findViewById(R.id.menu_item_description);
        }
    }
}
