/*
 * Opens a grid of one photography entry's files and refreshes the grid when the image viewer it
 * launches reports deletions.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuidePhotography;
import com.pelnovel.traveller.adapter.PhotographyImageAdapter;
import com.pelnovel.traveller.bean.PelnovelFile;
import com.pelnovel.traveller.util.ActionBarHelper;

import java.util.ArrayList;

/**
 * Grid of the files of the GuidePhotography passed as the "photography" extra, with the isGuide
 * and ifEditable flags of UserPhotographyListAdapter.
 */
public class PhotographyImagesActivity extends Activity {
    GridView gridview;

    Activity activity =this;

    PhotographyImageAdapter adapter;

    GuidePhotography photography;

    boolean isGuide;

    boolean ifEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(this,getResources().getString(R.string.photography_images),null,null);
        setContentView(R.layout.photography_images);

        // The entry must be present, because its files go straight to the adapter. Both flags
        // default to false when their extras are absent.
        photography=(GuidePhotography)getIntent().getSerializableExtra("photography");
        isGuide=getIntent().getBooleanExtra("isGuide",false);
        ifEditable=getIntent().getBooleanExtra("ifEditable",false);

        gridview= (GridView) findViewById(R.id.photography_gridview);

        // The argument order is ifEditable first, then isGuide.
        adapter=new PhotographyImageAdapter(this,photography.getFiles(),ifEditable,isGuide);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell only shows its zero-based position in a toast.
                Toast.makeText(PhotographyImagesActivity.this, "" + position, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * ImagesDisplayActivity (opened by the adapter with request 102) returns the images left after
     * deletions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == RESULT_OK) {
            // The returned list replaces the adapter's images, and notifyDataSetChanged redraws
            // the grid. Other request codes or a cancelled result leave the grid as it was.
            adapter.setImages((ArrayList<PelnovelFile>) data.getSerializableExtra("images"));
            adapter.notifyDataSetChanged();
        }
    }
}
