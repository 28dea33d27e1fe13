/*
 * Builds a sorted country picker from a string array resource. loadCountries fills and sorts the
 * countries list once. CountryAdapter and the click handler then both index that same list, so a
 * row position names the same country in each. Sorting places countries that share a first letter
 * next to each other, which lets getView put a letter header on the first row of each group only.
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.country.CountryModel;
import com.pelnovel.traveller.bean.country.CountrySortToken;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the countries of R.array.countries ("name,+code") by their first letter. A tap returns
 * "countryName" and "countryNumber" with RESULT_OK.
 */
public class ChooseCountryActivity extends Activity {

    private Activity activity = this;
    ListView countryList;
    /**
     * Filled and sorted in onCreate before the adapter is set, and not changed afterwards, so
     * adapter positions stay valid for the click handler.
     */
    List<CountryModel> countries = new ArrayList<CountryModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarHelper.setupActionBar(this, "Country or region", null, null);
        setContentView(R.layout.choose_country_activity);
        loadCountries();
        countryList = (ListView) findViewById(R.id.choose_country_list);
        countryList.setAdapter(new CountryAdapter());
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the clicked position maps one to one onto the
                // countries list.
                CountryModel country = countries.get(position);
                Intent data = new Intent();
                data.putExtra("countryName", country.name);
                data.putExtra("countryNumber", country.code);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadCountries() {
        // Each entry needs at least one comma, since parts[1] is read; any text after a second
        // comma is dropped.
        for (String item : getResources().getStringArray(R.array.countries)) {
            String[] parts = item.split(",");
            countries.add(new CountryModel(parts[1], parts[0], parts[0].toLowerCase()));
        }
        Collections.sort(countries, new Comparator<CountryModel>() {
            @Override
            public int compare(CountryModel a, CountryModel b) {
                // String.compareTo orders by UTF-16 code units, not by locale collation.
                return sortToken(a).sortKey.compareTo(sortToken(b).sortKey);
            }
        });
    }

    /**
     * Derives the header letter and sort key from the country's pinyin. For pinyin "china" the
     * letter is "C" and the key is "Cchina". Because the key starts with the letter, sorting
     * groups by letter first and then by the full pinyin. The pinyin must be non-empty, because
     * substring(0, 1) throws on an empty string.
     */
    static CountrySortToken sortToken(CountryModel country) {
        CountrySortToken token = new CountrySortToken();
        token.pinyin = country.pinyin;
        token.firstLetter = country.pinyin.substring(0, 1).toUpperCase();
        token.sortKey = token.firstLetter + country.pinyin;
        return token;
    }

    class CountryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return countries.size();
        }

        @Override
        public Object getItem(int position) {
            return countries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may carry another country's text and header state, so every field
            // below is set again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.choose_country_item, parent, false);
            }
            CountryModel country = countries.get(position);
            String letter = sortToken(country).firstLetter;
            TextView letterTxt = (TextView) convertView.findViewById(R.id.choose_country_letter);
            letterTxt.setText(letter);
            // The letter heads the first country of each letter.
            boolean first = position == 0 || !letter.equals(sortToken(countries.get(position - 1)).firstLetter);
            // Both states are set because a recycled row may arrive with the other one; GONE makes
            // rows without a header take no space for it.
            letterTxt.setVisibility(first ? View.VISIBLE : View.GONE);
            ((TextView) convertView.findViewById(R.id.choose_country_name)).setText(country.name);
            ((TextView) convertView.findViewById(R.id.choose_country_code)).setText(country.code);
            return convertView;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Umeng page and session records; onPause ends them under the same page name.
        MobclickAgent.onPageStart("ChooseCountryActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ChooseCountryActivity");
        MobclickAgent.onPause(this);
    }
}
