/*
 * Draws a grid from a list of image addresses that the calling screen owns and changes. Each cell
 * is a cropped ImageView filled by Picasso. As the grid's click listener, it also opens
 * ImagePreiviewActivity for the tapped address. The screens change the list directly and then call
 * notifyDataSetChanged.
 */
package com.taldetra.usefuldiywinecrates.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows images by their file:///android_asset/ address in a grid; a tap opens the preview.
 */
public class ImageAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

    public ImageAdapter(Context context, List<String> imagePaths) {
        // Resource id 0 is passed because getView builds its own ImageView and never inflates a
        // layout.
        super(context, 0, imagePaths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            // 150 dp converted to pixels, so at a density of 2.0 each cell is 300 px tall.
            int height = (int) (150 * getContext().getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Runs for new and recycled cells alike, so a reused cell is pointed at the address of its
        // new position.
        Picasso.with(getContext()).load(getItem(position)).into(imageView);
        return imageView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String imagePath = getItem(position);
        Intent intent = new Intent(getContext(), ImagePreiviewActivity.class);
        intent.putExtra("image_path", imagePath);
        // Takes the text after the last slash, so .../gallery_1/crate_15.png gives crate_15.png.
        // With no slash, lastIndexOf is -1 and the whole string is kept.
        intent.putExtra("file_name", imagePath.substring(imagePath.lastIndexOf('/') + 1));
        getContext().startActivity(intent);
    }
}
