package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuidePhotography;
import com.pelnovel.traveller.ui.adapter.PhotographyImageAdapter;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ImageLoaderHelper;

/**
 * Grid of the files of the GuidePhotography passed as the "photography" extra.
 */
public class PhotographyImagesActivity extends Activity {
    GridView gridview;

    Activity activity =this;

    PhotographyImageAdapter adapter;

    GuidePhotography photography;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setActionbar(this,getResources().getString(R.string.photography_images),null,null);
        setContentView(R.layout.photography_images);

        photography=(GuidePhotography)getIntent().getSerializableExtra("photography");
        ImageLoaderHelper imageLoaderHelper=new ImageLoaderHelper(this);

        gridview= (GridView) findViewById(R.id.photography_gridview);

        // One ImageLoaderHelper is shared by every grid cell.
        adapter=new PhotographyImageAdapter(this,photography.getFiles(),imageLoaderHelper);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a cell only shows its position in a short toast.
                Toast.makeText(PhotographyImagesActivity.this, "" + position, Toast.LENGTH_SHORT).show();
            }
        });
    }


}
