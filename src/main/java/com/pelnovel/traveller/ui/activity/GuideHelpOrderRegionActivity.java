/*
 * Lets the user drill down from a top-level region list into one region's children, then returns
 * the chosen final region's id and name to the caller. getRegions fetches a list over HTTP on a
 * background task. On success it replaces both the list on screen and the unfiltered copy that the
 * type-ahead filter reads. The adapter wraps the same list object that the click handler indexes,
 * so filtered rows and clicks stay aligned. The backAction flag, changed after each successful
 * load, decides whether tapping a level-1 row drills in or goes back to the top list.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Region;
import com.pelnovel.traveller.util.Constants;
import com.pelnovel.traveller.util.HttpUtil;
import com.pelnovel.traveller.util.ImageLoaderHelper;
import com.pelnovel.traveller.util.UiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideHelpOrderRegionActivity extends Activity implements View.OnClickListener {
    public static String TAG = "GuideHelpOrderRegionActivity";
    private ListView searchListView;
    private ValueAdapter valueAdapter;
    private TextWatcher mSearchTw;
    private Context mContext = this;
    private EditText searchEdit;
    /**
     * Shared by reference with each ValueAdapter as its regions_, so the filter's publishResults
     * rewrites this list and itemClickListener's positions match the rows shown.
     */
    private ArrayList<Region> regions = new ArrayList();
    /**
     * Full result of the last load. The filter always reads from here, so clearing the search box
     * brings every row back.
     */
    private ArrayList<Region> regionsNotFilter = new ArrayList();

    private Long id;//国家或城市ID
    private int level;//级别，国家为1，城市为其他
    private String region;//名称

    /**
     * Set while a drilled-in list is shown, where a level-1 row means "go back" rather than
     * "open".
     */
    private Boolean backAction = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        Bundle bundle=getIntent().getExtras();
        // getRegions(null) replaces level and id with zero before the first request is built, so
        // of these extras only region reaches the screen, as the search box's starting text.
        level=bundle.getInt("level",0);
        id=bundle.getLong("id",0);
        region=bundle.getString("region","");

        initView();
        getRegions(null);
    }

    /**
     * A non-null region asks for its children and is placed at the head of the loaded list, where
     * it becomes the row that leads back. Null asks for the top level with id 0 and level 0.
     */
    private void getRegions(final Region region){
        if(region!=null){
            id=region.getId();
            level=region.getRegionLevel();
        }else{
            id=0l;
            level=0;
        }
        new AsyncTask<Void,Void,Boolean>(){

            Dialog dialog;
            // Filled off the UI thread and copied into regions only in onPostExecute, so the
            // adapter never sees a half-filled list.
            ArrayList<Region> loaded = new ArrayList();
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                dialog= UiHelper.showLoadingDialog(mContext);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if(aBoolean){
                    // The list on screen changes here, on the UI thread only.
                    regions.clear();
                    regions.addAll(loaded);
                    regionsNotFilter.clear();
                    regionsNotFilter.addAll(regions);
                    // The watcher is attached only after this point because its onTextChanged
                    // calls valueAdapter, which is null until the first load ends.
                    valueAdapter = new ValueAdapter(regions,mContext);
                    valueAdapter.notifyDataSetChanged();
                    searchListView.setAdapter(valueAdapter);
                    searchEdit.addTextChangedListener(mSearchTw);
                    // A success after a drill-in sets the flag. Any other success, including the
                    // reload of the top level, clears it.
                    if(region!=null&&!backAction){
                        backAction =true;
                    }else{
                        backAction =false;
                    }
                }
                // Dismissed on both success and failure.
                dialog.dismiss();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result =false;
                try{
                    // For id 5 and level 1 the request is Constants.REGION + "?id=5&level=1". The
                    // reply must hold status "200" and a "country" array of region objects,
                    // otherwise the result stays false.
                    JSONObject jsonObject= HttpUtil.get(Constants.REGION+"?id="+id+"&level="+level,null);
                    String status=jsonObject.getString("status");
                    if(status!=null&&status.equals("200")){
                        JSONArray regionJsons=jsonObject.getJSONArray("country");
                        if(region!=null){
                            loaded.add(region);
                        }
                        int length=regionJsons.length();
                        Gson gson=new Gson();
                        for(int i=0;i<length;i++){
                            JSONObject jo=(JSONObject) regionJsons.get(i);
                            // Each element is turned back into a string and parsed by Gson into a
                            // Region.
                            Region r=gson.fromJson(jo.toString(),Region.class);
                            loaded.add(r);
                        }
                        result=true;
                    }
                }catch (JSONException e){
                    result=false;
                    e.printStackTrace();
                }
                return result;
            }
        }.execute();
    }

    private void initView(){
        View backBtn=findViewById(R.id.search_activity_back);
        backBtn.setOnClickListener(this);
        searchListView=(ListView) findViewById(R.id.search_list_view);
        searchEdit=(EditText) findViewById(R.id.search_activity_text);
        // Set before mSearchTw exists or is added, so this starting text does not filter the list.
        searchEdit.setText(region);
        searchListView.setOnItemClickListener(itemClickListener);

        mSearchTw=new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                valueAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.search_activity_back:{
                finish();
            }
        }
    }

    public class ValueAdapter extends BaseAdapter implements Filterable {

        private ValueFilter valueFilter;
        private ArrayList<Region> regions_;
        private LayoutInflater mInflater;
        ImageLoaderHelper imageLoaderHelper=new ImageLoaderHelper(mContext);

        public ValueAdapter(ArrayList<Region> mStringList, Context context) {
            regions_ = mStringList;
            mInflater = LayoutInflater.from(context);
            getFilter();
        }

        @Override
        public int getCount() {
            return regions_.size();
        }

        @Override
        public Object getItem(int position) {
            return regions_.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, because rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder viewHolder = null;
            if (convertView == null) {
                viewHolder = new Holder();
                convertView = mInflater.inflate(R.layout.search_item, null);
                viewHolder.nameTv = (TextView) convertView
                        .findViewById(R.id.seach_list_item);
                viewHolder.flag=(ImageView) convertView.findViewById(R.id.search_item_flag);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (Holder) convertView.getTag();
            }
            Region region = regions_.get(position);
            viewHolder.nameTv.setText(region.getConcatName());

            // The flag image shows only for level-1 rows. Other rows hide it with GONE so that a
            // recycled view that showed a flag does not keep it.
            if(region.getRegionLevel()==1){
                viewHolder.flag.setVisibility(View.VISIBLE);
                imageLoaderHelper.displayImage(region.getFlagImg(), viewHolder.flag);
            }else{
                viewHolder.flag.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        private class Holder {
            TextView nameTv;
            ImageView flag;
        }

        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Matching is a case-sensitive substring test on the English or text name, so "Ja"
                // keeps a row whose English name is "Japan" but not "japan". A null or empty query
                // returns the full list.
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<Region> filterList = new ArrayList();
                    for (int i = 0; i < regionsNotFilter.size(); i++) {
                        Region region=regionsNotFilter.get(i);
                        if ( (region.getEnglish().contains(constraint))||(region.getText().contains(constraint)) ) {
                            filterList.add(regionsNotFilter.get(i));
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = regionsNotFilter.size();
                    results.values = regionsNotFilter;
                }

                return results;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // regions_ is cleared and refilled in place rather than replaced, which keeps it
                // the same object as the activity's regions.
                regions_.clear();
                regions_.addAll((ArrayList<Region>) results.values);
                notifyDataSetChanged();
            }
        }

    }

    private AdapterView.OnItemClickListener itemClickListener= new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {

            Region region=regions.get(position);
            Bundle bundle=new Bundle();
            // A row of level 1 or lower, while backAction is clear, drills in. A level-1 row while
            // backAction is set, such as the head row added by the last drill-in, reloads the top
            // list. Any other row is the final choice and goes back as "id" and "name" with
            // RESULT_OK.
            if(region.getRegionLevel()<=1&&!backAction){
                getRegions(region);
            }else if(region.getRegionLevel()==1&&backAction){
                getRegions(null);
            }else{
                Intent intent=new Intent();
                intent.setClass(GuideHelpOrderRegionActivity.this,GuideHelpOrderActivity.class);
                intent.putExtra("id",region.getId());
                intent.putExtra("name",region.getText());
                setResult(Activity.RESULT_OK,intent);
                finish();
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }
}
