/*
 * Lets the user pick up to a set number of the device's images from a grid, or take one new photo,
 * and returns their file paths to the caller. onCreate reads the limit, fills images with every
 * image path from MediaStore, and wires up the grid. Taps toggle paths in picked, which the
 * adapter reads to tick its check boxes. The done button returns picked, while a finished camera
 * shot returns a one-element list with only the new photo and drops any picks. Both routes go
 * through setResult(ArrayList), which sets RESULT_OK and finishes.
 */
package com.pelnovel.traveller.guide.ui.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.BitmapUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.UiHelper;

import java.util.ArrayList;

/**
 * Picks up to "extra_nums" of the device's images, or takes a photo, and returns the paths as an
 * ArrayList<String> under "data" with RESULT_OK.
 */
public class PickOrTakeImageActivity extends Activity implements View.OnClickListener {

    Activity activity = this;
    GridView gridView;
    ImageAdapter adapter;
    /**
     * Holds every image path found, newest first; grid positions index straight into this list.
     */
    ArrayList<String> images = new ArrayList<String>();
    /**
     * Holds the picked paths in tap order, never more than nums of them.
     */
    ArrayList<String> picked = new ArrayList<String>();
    /**
     * The limit comes from "extra_nums" and is 1 when the caller leaves it out.
     */
    int nums;
    /**
     * The Uri of the MediaStore row made for the pending camera shot, or null when there is none.
     */
    Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nums = getIntent().getIntExtra("extra_nums", 1);
        ActionBarHelper.setupActionBar(activity, "选择图片", this, "完成");
        setContentView(R.layout.pick_or_take_image_activity);
        findViewById(R.id.pick_image_take).setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.pick_image_grid);
        loadImages();
        adapter = new ImageAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // For example, with nums 2 and picked [a, b], tapping a removes it, while tapping
                // a third image c leaves picked as it is and shows a toast with the limit.
                if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() < nums) {
                    picked.add(path);
                } else {
                    UiHelper.showShortToast(activity, "最多选择" + nums + "张");
                }
                // Redraws the whole grid, so every visible check box reflects picked again.
                adapter.notifyDataSetChanged();
            }
        });
    }

    // The newest images first.
    private void loadImages() {
        String[] projection = new String[]{MediaStore.Images.Media.DATA};
        // The DATA column holds the file path, and sorting by DATE_ADDED descending puts the
        // newest images first; the query runs once, on the main thread, inside onCreate.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query may return null, in which case the grid simply stays empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
    }

    /**
     * Overloads Activity.setResult; the list is stored under "data" as a Serializable extra.
     */
    void setResult(ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.putExtra("data", paths);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.simple_actionbar_submit:
                // Pressing done with nothing picked still returns RESULT_OK with an empty list.
                setResult(picked);
                break;
            case R.id.pick_image_take:
                // The camera permission is only checked, not requested; without it the user is
                // told to grant it in settings.
                if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    UiHelper.showShortToast(activity, "拍照权限未开通,请在设置中予以配置");
                } else {
                    // The camera writes into a new MediaStore entry, whose path is returned.
                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // Request code 100 is the one matched in onActivityResult.
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ArrayList<String> paths = new ArrayList<String>();
            // BitmapUtil turns the MediaStore Uri that the camera wrote into a file path.
            paths.add(BitmapUtil.getPathFromUri(activity, photoUri));
            setResult(paths);
        } else if (requestCode == 100 && photoUri != null) {
            getContentResolver().delete(photoUri, null, null);
            photoUri = null;
        }
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the image and the check state are set again on every call
            // rather than only when a row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.pick_or_take_image_item, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.pick_image_item_image);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.pick_image_item_check);
            String path = images.get(position);
            ImageLoaderHelper.displayImage("file://" + path, imageView);
            check.setChecked(picked.contains(path));
            return convertView;
        }
    }
}
