/*
 * Collects a traveller's rating of a guide for one order and posts it to the server. Three rows of
 * five tappable star images record scores for attitude, communication and arrangement. Each star's
 * view tag holds the drawable it shows, and onClick reads that tag to decide whether a tap fills
 * stars up to the tapped one or empties them from it onward. After every tap the three scores are
 * summed and averaged into a read-only fifth row and a word label per row. submit checks that the
 * text and all three scores are present, then sends them with the order and guide ids on a
 * background task, finishing with RESULT_OK when the reply's status is "200".
 */
package com.pelnovel.traveller.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.Order;
import com.pelnovel.traveller.util.ActionBarHelper;
import com.pelnovel.traveller.util.ApiUrls;
import com.pelnovel.traveller.util.HttpHelper;
import com.pelnovel.traveller.util.PreferenceUtil;
import com.pelnovel.traveller.util.UiHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for all fifteen rateable stars. The submit button gets its own
 * anonymous listener, and the total row's stars get none, so they only display the computed
 * average.
 */
public class GuideCommentActivity extends Activity implements View.OnClickListener {

    private Activity activity;
    /**
     * Order passed in the launching intent under the key "order"; submit reads its id and its
     * guide's id, so the intent must carry it.
     */
    Order order;
    /**
     * In each row the selected stars always form a prefix: star k is selected only if stars 1..k-1
     * are, and the row's score equals the count of selected stars.
     */
    ImageView attitudeStar1;
    ImageView attitudeStar2;
    ImageView attitudeStar3;
    ImageView attitudeStar4;
    ImageView attitudeStar5;
    TextView attitudeText;
    ImageView communicationStar1;
    ImageView communicationStar2;
    ImageView communicationStar3;
    ImageView communicationStar4;
    ImageView communicationStar5;
    TextView communicationText;
    ImageView arrangeStar1;
    ImageView arrangeStar2;
    ImageView arrangeStar3;
    ImageView arrangeStar4;
    ImageView arrangeStar5;
    TextView arrangeText;
    /**
     * Display-only stars for the rounded average; they get no tag and no listener, and are redrawn
     * from averageScore at the end of each onClick.
     */
    ImageView totalStar1;
    ImageView totalStar2;
    ImageView totalStar3;
    ImageView totalStar4;
    ImageView totalStar5;
    TextView totalText;
    LinearLayout submit;
    /**
     * Free-text comment; submit refuses to send while it holds no characters.
     */
    EditText content;
    
    /**
     * Word labels for a score: 1 or 2 shows bad, 3 normal, 4 good, 5 very good.
     */
    private String bad = "差";
    private String normal = "一般";
    private String good = "好";
    private String veryGood = "很好";
    
    /**
     * Sum of the three row scores, range 0..15, recomputed on every star tap.
     */
    int total = 0;
    /**
     * Row scores, each 0..5, where 0 means not yet rated; submit refuses to send while any of them
     * is 0.
     */
    int attitudeScore = 0;
    int communicationScore = 0;
    int arrangeScore = 0;
    /**
     * Rounded mean of the three row scores, sent as "total" and used to fill the total row.
     */
    int averageScore = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_comment_activity);
        activity = this;
        // The cast requires the caller to have stored an Order under "order"; getSerializableExtra
        // itself returns whatever object was put there.
        order = (Order) getIntent().getSerializableExtra("order");

        ActionBarHelper.setupActionBar(activity, getResources().getString(R.string.guide_comemnt), null, null);
        // Views are looked up only after setContentView, since findViewById searches the inflated
        // layout.
        initView();
    }

    /**
     * Binds all star, label, input and button views, seeds the tags that onClick depends on, and
     * wires the listeners.
     */
    private void initView() {
        attitudeStar1 = (ImageView) findViewById(R.id.a_1);
        attitudeStar2 = (ImageView) findViewById(R.id.a_2);
        attitudeStar3 = (ImageView) findViewById(R.id.a_3);
        attitudeStar4 = (ImageView) findViewById(R.id.a_4);
        attitudeStar5 = (ImageView) findViewById(R.id.a_5);
        attitudeText=(TextView) findViewById(R.id.a_t);

        communicationStar1 = (ImageView) findViewById(R.id.b_1);
        communicationStar2 = (ImageView) findViewById(R.id.b_2);
        communicationStar3 = (ImageView) findViewById(R.id.b_3);
        communicationStar4 = (ImageView) findViewById(R.id.b_4);
        communicationStar5 = (ImageView) findViewById(R.id.b_5);
        communicationText=(TextView) findViewById(R.id.b_t);

        arrangeStar1 = (ImageView) findViewById(R.id.c_1);
        arrangeStar2 = (ImageView) findViewById(R.id.c_2);
        arrangeStar3 = (ImageView) findViewById(R.id.c_3);
        arrangeStar4 = (ImageView) findViewById(R.id.c_4);
        arrangeStar5 = (ImageView) findViewById(R.id.c_5);
        arrangeText=(TextView) findViewById(R.id.c_t);

        totalStar1 = (ImageView) findViewById(R.id.t_1);
        totalStar2 = (ImageView) findViewById(R.id.t_2);
        totalStar3 = (ImageView) findViewById(R.id.t_3);
        totalStar4 = (ImageView) findViewById(R.id.t_4);
        totalStar5 = (ImageView) findViewById(R.id.t_5);
        totalText=(TextView) findViewById(R.id.t_t);

        submit = (LinearLayout) findViewById(R.id.comment_submit);
        content = (EditText) findViewById(R.id.comment_content);

        // Every rateable star starts tagged as unselected. onClick compares the tapped view's tag
        // to this id, so a star left untagged would read as 0 and always take the deselect path.
        attitudeStar1.setTag(R.mipmap.tiger_oil);
        attitudeStar2.setTag(R.mipmap.tiger_oil);
        attitudeStar3.setTag(R.mipmap.tiger_oil);
        attitudeStar4.setTag(R.mipmap.tiger_oil);
        attitudeStar5.setTag(R.mipmap.tiger_oil);
        
        communicationStar1.setTag(R.mipmap.tiger_oil);
        communicationStar2.setTag(R.mipmap.tiger_oil);
        communicationStar3.setTag(R.mipmap.tiger_oil);
        communicationStar4.setTag(R.mipmap.tiger_oil);
        communicationStar5.setTag(R.mipmap.tiger_oil);
              
        arrangeStar1.setTag(R.mipmap.tiger_oil);
        arrangeStar2.setTag(R.mipmap.tiger_oil);
        arrangeStar3.setTag(R.mipmap.tiger_oil);
        arrangeStar4.setTag(R.mipmap.tiger_oil);
        arrangeStar5.setTag(R.mipmap.tiger_oil);
        
        // Only these fifteen views reach onClick, which casts the view to ImageView, so any other
        // view attached here would also have to be an ImageView.
        attitudeStar1.setOnClickListener(this);
        attitudeStar2.setOnClickListener(this);
        attitudeStar3.setOnClickListener(this);
        attitudeStar4.setOnClickListener(this);
        attitudeStar5.setOnClickListener(this);
        
        communicationStar1.setOnClickListener(this);
        communicationStar2.setOnClickListener(this);
        communicationStar3.setOnClickListener(this);
        communicationStar4.setOnClickListener(this);
        communicationStar5.setOnClickListener(this);
        
        arrangeStar1.setOnClickListener(this);
        arrangeStar2.setOnClickListener(this);
        arrangeStar3.setOnClickListener(this);
        arrangeStar4.setOnClickListener(this);
        arrangeStar5.setOnClickListener(this);
        
        // A separate listener keeps submit out of onClick, so onClick only ever receives star
        // views.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

    }

    /**
     * Returns the drawable id stored in the star's tag, or 0 when no tag is set. The tag, not the
     * image, is the source of truth for selection, because an ImageView offers no getter for the
     * resource id it was given.
     */
    private int getDrawableId(ImageView starView){
        int oilStar = 0;
        if(starView.getTag() != null){
            // Unboxing cast: the tag must be an Integer, which holds because only resource ids are
            // ever stored as tags.
            oilStar = (int) starView.getTag();
        }
        
        return oilStar;
    }
    
    /**
     * Toggles rating stars. Tapping an unselected star k fills stars 1..k of its row and sets the
     * score to k; tapping a selected star k empties stars k..5 and sets the score to k-1. Example:
     * attitude is at 4 and star 2 is tapped; it is selected, so stars 2..5 clear and attitudeScore
     * becomes 1. Tapping star 5 next, which is unselected, fills stars 1..5 and sets the score to
     * 5. Labels, the average and the total row are then refreshed.
     */
    @Override
    public void onClick(View view) {
        // The view id picks the row and position, while the tag test below picks fill or clear.
        int id = view.getId();
        // Because selected stars form a prefix, an unselected tapped star always lies above it, so
        // filling from star 1 never has to clear anything.
        if(getDrawableId((ImageView)view)  == R.mipmap.tiger_oil){
            // Each branch updates image and tag together. Setting only the image would leave the
            // tag stale, and the next tap on that star would take the wrong path.
            if(id == R.id.a_1){    
                attitudeStar1.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar1.setTag(R.mipmap.tiger_oil_select);
                attitudeScore = 1;
            }else if(id == R.id.a_2){
                attitudeStar1.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar1.setTag(R.mipmap.tiger_oil_select);
                attitudeStar2.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar2.setTag(R.mipmap.tiger_oil_select);
                attitudeScore = 2;
            }else if(id == R.id.a_3){
                attitudeStar1.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar1.setTag(R.mipmap.tiger_oil_select);
                attitudeStar2.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar2.setTag(R.mipmap.tiger_oil_select);
                attitudeStar3.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar3.setTag(R.mipmap.tiger_oil_select);
                attitudeScore = 3;
            }else if(id == R.id.a_4){
                attitudeStar1.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar1.setTag(R.mipmap.tiger_oil_select);
                attitudeStar2.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar2.setTag(R.mipmap.tiger_oil_select);
                attitudeStar3.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar3.setTag(R.mipmap.tiger_oil_select);
                attitudeStar4.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar4.setTag(R.mipmap.tiger_oil_select);
                attitudeScore = 4;
            }else if(id == R.id.a_5){
                attitudeStar1.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar1.setTag(R.mipmap.tiger_oil_select);
                attitudeStar2.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar2.setTag(R.mipmap.tiger_oil_select);
                attitudeStar3.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar3.setTag(R.mipmap.tiger_oil_select);
                attitudeStar4.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar4.setTag(R.mipmap.tiger_oil_select);
                attitudeStar5.setImageResource(R.mipmap.tiger_oil_select);
                attitudeStar5.setTag(R.mipmap.tiger_oil_select);
                attitudeScore = 5;
            }else if(id == R.id.b_1){
                communicationStar1.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar1.setTag(R.mipmap.tiger_oil_select);
                communicationScore = 1;
            }else if(id == R.id.b_2){
                communicationStar1.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar1.setTag(R.mipmap.tiger_oil_select);
                communicationStar2.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar2.setTag(R.mipmap.tiger_oil_select);
                communicationScore = 2;
            }else if(id == R.id.b_3){
                communicationStar1.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar1.setTag(R.mipmap.tiger_oil_select);
                communicationStar2.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar2.setTag(R.mipmap.tiger_oil_select);
                communicationStar3.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar3.setTag(R.mipmap.tiger_oil_select);
                communicationScore = 3;
            }else if(id == R.id.b_4){
                communicationStar1.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar1.setTag(R.mipmap.tiger_oil_select);
                communicationStar2.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar2.setTag(R.mipmap.tiger_oil_select);
                communicationStar3.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar3.setTag(R.mipmap.tiger_oil_select);
                communicationStar4.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar4.setTag(R.mipmap.tiger_oil_select);
                communicationScore = 4;
            }else if(id == R.id.b_5){
                communicationStar1.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar1.setTag(R.mipmap.tiger_oil_select);
                communicationStar2.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar2.setTag(R.mipmap.tiger_oil_select);
                communicationStar3.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar3.setTag(R.mipmap.tiger_oil_select);
                communicationStar4.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar4.setTag(R.mipmap.tiger_oil_select);
                communicationStar5.setImageResource(R.mipmap.tiger_oil_select);
                communicationStar5.setTag(R.mipmap.tiger_oil_select);
                communicationScore = 5;
            }else if(id == R.id.c_1){
                arrangeStar1.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar1.setTag(R.mipmap.tiger_oil_select);
                arrangeScore = 1;
            }else if(id == R.id.c_2){
                arrangeStar1.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar1.setTag(R.mipmap.tiger_oil_select);
                arrangeStar2.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar2.setTag(R.mipmap.tiger_oil_select);
                arrangeScore = 2;
            }else if(id == R.id.c_3){
                arrangeStar1.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar1.setTag(R.mipmap.tiger_oil_select);
                arrangeStar2.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar2.setTag(R.mipmap.tiger_oil_select);
                arrangeStar3.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar3.setTag(R.mipmap.tiger_oil_select);
                arrangeScore = 3;
            }else if(id == R.id.c_4){
                arrangeStar1.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar1.setTag(R.mipmap.tiger_oil_select);
                arrangeStar2.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar2.setTag(R.mipmap.tiger_oil_select);
                arrangeStar3.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar3.setTag(R.mipmap.tiger_oil_select);
                arrangeStar4.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar4.setTag(R.mipmap.tiger_oil_select);
                arrangeScore=4;
            }else if(id == R.id.c_5){
                arrangeStar1.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar1.setTag(R.mipmap.tiger_oil_select);
                arrangeStar2.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar2.setTag(R.mipmap.tiger_oil_select);
                arrangeStar3.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar3.setTag(R.mipmap.tiger_oil_select);
                arrangeStar4.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar4.setTag(R.mipmap.tiger_oil_select);
                arrangeStar5.setImageResource(R.mipmap.tiger_oil_select);
                arrangeStar5.setTag(R.mipmap.tiger_oil_select);
                arrangeScore = 5;
            }
        }else{
            // The tapped star is selected, so it and every star after it are cleared. Stars before
            // it stay selected, and the score drops to one less than the tapped position.
            if(id == R.id.a_1){    
                attitudeStar1.setImageResource(R.mipmap.tiger_oil);
                attitudeStar1.setTag(R.mipmap.tiger_oil);
                attitudeStar2.setImageResource(R.mipmap.tiger_oil);
                attitudeStar2.setTag(R.mipmap.tiger_oil);
                attitudeStar3.setImageResource(R.mipmap.tiger_oil);
                attitudeStar3.setTag(R.mipmap.tiger_oil);
                attitudeStar4.setImageResource(R.mipmap.tiger_oil);
                attitudeStar4.setTag(R.mipmap.tiger_oil);
                attitudeStar5.setImageResource(R.mipmap.tiger_oil);
                attitudeStar5.setTag(R.mipmap.tiger_oil);
                // Tapping the first star of a row clears the whole row, returning its score to 0,
                // so submit will again ask for this rating.
                attitudeScore = 0;
            }else if(id == R.id.a_2){
                attitudeStar2.setImageResource(R.mipmap.tiger_oil);
                attitudeStar2.setTag(R.mipmap.tiger_oil);
                attitudeStar3.setImageResource(R.mipmap.tiger_oil);
                attitudeStar3.setTag(R.mipmap.tiger_oil);
                attitudeStar4.setImageResource(R.mipmap.tiger_oil);
                attitudeStar4.setTag(R.mipmap.tiger_oil);
                attitudeStar5.setImageResource(R.mipmap.tiger_oil);
                attitudeStar5.setTag(R.mipmap.tiger_oil);
                attitudeScore = 1;
            }else if(id == R.id.a_3){
                attitudeStar3.setImageResource(R.mipmap.tiger_oil);
                attitudeStar3.setTag(R.mipmap.tiger_oil);
                attitudeStar4.setImageResource(R.mipmap.tiger_oil);
                attitudeStar4.setTag(R.mipmap.tiger_oil);
                attitudeStar5.setImageResource(R.mipmap.tiger_oil);
                attitudeStar5.setTag(R.mipmap.tiger_oil);
                attitudeScore = 2;
            }else if(id == R.id.a_4){
                attitudeStar4.setImageResource(R.mipmap.tiger_oil);
                attitudeStar4.setTag(R.mipmap.tiger_oil);
                attitudeStar5.setImageResource(R.mipmap.tiger_oil);
                attitudeStar5.setTag(R.mipmap.tiger_oil);
                attitudeScore = 3;
            }else if(id == R.id.a_5){
                attitudeStar5.setImageResource(R.mipmap.tiger_oil);
                attitudeStar5.setTag(R.mipmap.tiger_oil);
                // Deselecting star 5 clears only that star, leaving stars 1..4 selected and the
                // score at 4.
                attitudeScore = 4;
            }else if(id == R.id.b_1){
                communicationStar1.setImageResource(R.mipmap.tiger_oil);
                communicationStar1.setTag(R.mipmap.tiger_oil);
                communicationStar2.setImageResource(R.mipmap.tiger_oil);
                communicationStar2.setTag(R.mipmap.tiger_oil);
                communicationStar3.setImageResource(R.mipmap.tiger_oil);
                communicationStar3.setTag(R.mipmap.tiger_oil);
                communicationStar4.setImageResource(R.mipmap.tiger_oil);
                communicationStar4.setTag(R.mipmap.tiger_oil);
                communicationStar5.setImageResource(R.mipmap.tiger_oil);
                communicationStar5.setTag(R.mipmap.tiger_oil);
                communicationScore = 0;
            }else if(id == R.id.b_2){
                communicationStar2.setImageResource(R.mipmap.tiger_oil);
                communicationStar2.setTag(R.mipmap.tiger_oil);
                communicationStar3.setImageResource(R.mipmap.tiger_oil);
                communicationStar3.setTag(R.mipmap.tiger_oil);
                communicationStar4.setImageResource(R.mipmap.tiger_oil);
                communicationStar4.setTag(R.mipmap.tiger_oil);
                communicationStar5.setImageResource(R.mipmap.tiger_oil);
                communicationStar5.setTag(R.mipmap.tiger_oil);
                communicationScore = 1;
            }else if(id == R.id.b_3){
                communicationStar3.setImageResource(R.mipmap.tiger_oil);
                communicationStar3.setTag(R.mipmap.tiger_oil);
                communicationStar4.setImageResource(R.mipmap.tiger_oil);
                communicationStar4.setTag(R.mipmap.tiger_oil);
                communicationStar5.setImageResource(R.mipmap.tiger_oil);
                communicationStar5.setTag(R.mipmap.tiger_oil);
                communicationScore = 2;
            }else if(id == R.id.b_4){
                communicationStar4.setImageResource(R.mipmap.tiger_oil);
                communicationStar4.setTag(R.mipmap.tiger_oil);
                communicationStar5.setImageResource(R.mipmap.tiger_oil);
                communicationStar5.setTag(R.mipmap.tiger_oil);
                communicationScore = 3;
            }else if(id == R.id.b_5){
                communicationStar5.setImageResource(R.mipmap.tiger_oil);
                communicationStar5.setTag(R.mipmap.tiger_oil);
                communicationScore = 4;
            }else if(id == R.id.c_1){
                arrangeStar1.setImageResource(R.mipmap.tiger_oil);
                arrangeStar1.setTag(R.mipmap.tiger_oil);
                arrangeStar2.setImageResource(R.mipmap.tiger_oil);
                arrangeStar2.setTag(R.mipmap.tiger_oil);
                arrangeStar3.setImageResource(R.mipmap.tiger_oil);
                arrangeStar3.setTag(R.mipmap.tiger_oil);
                arrangeStar4.setImageResource(R.mipmap.tiger_oil);
                arrangeStar4.setTag(R.mipmap.tiger_oil);
                arrangeStar5.setImageResource(R.mipmap.tiger_oil);
                arrangeStar5.setTag(R.mipmap.tiger_oil);
                arrangeScore = 0;
            }else if(id == R.id.c_2){
                arrangeStar2.setImageResource(R.mipmap.tiger_oil);
                arrangeStar2.setTag(R.mipmap.tiger_oil);
                arrangeStar3.setImageResource(R.mipmap.tiger_oil);
                arrangeStar3.setTag(R.mipmap.tiger_oil);
                arrangeStar4.setImageResource(R.mipmap.tiger_oil);
                arrangeStar4.setTag(R.mipmap.tiger_oil);
                arrangeStar5.setImageResource(R.mipmap.tiger_oil);
                arrangeStar5.setTag(R.mipmap.tiger_oil);
                arrangeScore = 1;
            }else if(id == R.id.c_3){
                arrangeStar3.setImageResource(R.mipmap.tiger_oil);
                arrangeStar3.setTag(R.mipmap.tiger_oil);
                arrangeStar4.setImageResource(R.mipmap.tiger_oil);
                arrangeStar4.setTag(R.mipmap.tiger_oil);
                arrangeStar5.setImageResource(R.mipmap.tiger_oil);
                arrangeStar5.setTag(R.mipmap.tiger_oil);
                arrangeScore = 2;
            }else if(id == R.id.c_4){
                arrangeStar4.setImageResource(R.mipmap.tiger_oil);
                arrangeStar4.setTag(R.mipmap.tiger_oil);
                arrangeStar5.setImageResource(R.mipmap.tiger_oil);
                arrangeStar5.setTag(R.mipmap.tiger_oil);
                arrangeScore = 3;
            }else if(id == R.id.c_5){
                arrangeStar5.setImageResource(R.mipmap.tiger_oil);
                arrangeStar5.setTag(R.mipmap.tiger_oil);
                arrangeScore = 4;
            }
        }
        
        // Integer sum; the division below is done in float so the mean keeps its fraction until
        // rounding.
        total = attitudeScore + communicationScore + arrangeScore;
        // Math.round on a float rounds half up to an int. Example: 5+4+4=13, and 13/3f=4.33 rounds
        // to 4; 3+3+2=8, and 2.67 rounds to 3; 1+0+0=1, and 0.33 rounds to 0, so the total row
        // stays empty until more is rated.
        averageScore = Math.round(total / 3f);

        // Scores 1 and 2 share the bad label, and each row maps its score through the same
        // four-step scale.
        if(attitudeScore >=1 && attitudeScore <=2){
        	attitudeText.setText(bad);
        }else if(attitudeScore == 3){
        	attitudeText.setText(normal);
        }else if(attitudeScore == 4){
        	attitudeText.setText(good);
        }else if(attitudeScore == 5){
        	attitudeText.setText(veryGood);
        }
        
        if(communicationScore >=1 && communicationScore <=2){
        	communicationText.setText(bad);
        }else if(communicationScore == 3){
        	communicationText.setText(normal);
        }else if(communicationScore == 4){
        	communicationText.setText(good);
        }else if(communicationScore == 5){
        	communicationText.setText(veryGood);
        }
        
        if(arrangeScore >=1 && arrangeScore <=2){
        	arrangeText.setText(bad);
        }else if(arrangeScore == 3){
        	arrangeText.setText(normal);
        }else if(arrangeScore == 4){
        	arrangeText.setText(good);
        }else if(arrangeScore == 5){
        	arrangeText.setText(veryGood);
        }
        
        // The average is at most 5 because each score is capped at 5, so the >= 5 test here
        // behaves the same as == 5.
        if(averageScore >=1 && averageScore <=2){
        	totalText.setText(bad);
        }else if(averageScore == 3){
        	totalText.setText(normal);
        }else if(averageScore == 4){
        	totalText.setText(good);
        }else if(averageScore >=5){
        	totalText.setText(veryGood);
        }
        
        // Unlike the rateable rows, the total row is redrawn from scratch each time. Star k shows
        // selected exactly when the rounded average is at least k; for example, an average of 3
        // lights stars 1..3 and clears stars 4 and 5.
        if (averageScore >= 1) {
            totalStar1.setImageResource(R.mipmap.tiger_oil_select);
        }else{
            totalStar1.setImageResource(R.mipmap.tiger_oil);
        }
        if (averageScore >= 2) {
            totalStar2.setImageResource(R.mipmap.tiger_oil_select);
        }else{
            totalStar2.setImageResource(R.mipmap.tiger_oil);
        }
        if (averageScore >= 3) {
            totalStar3.setImageResource(R.mipmap.tiger_oil_select);
        }else{
            totalStar3.setImageResource(R.mipmap.tiger_oil);
        }
        if (averageScore >= 4) {
            totalStar4.setImageResource(R.mipmap.tiger_oil_select);
        }else{
            totalStar4.setImageResource(R.mipmap.tiger_oil);
        }
        if (averageScore >= 5) {
            totalStar5.setImageResource(R.mipmap.tiger_oil_select);
        }else{
            totalStar5.setImageResource(R.mipmap.tiger_oil);
        }
    }

    /**
     * Validates the form, builds the request parameters and posts them on an AsyncTask. Checks run
     * in the order text, attitude, communication, arrangement; the first failure shows a short
     * toast and returns without sending.
     */
    private void submit() {
        // The token is read on the UI thread and captured as final, so the background task can
        // pass it with the request.
        final String token = PreferenceUtil.getAccessToken(activity);
        final Map<String, Object> params = new HashMap<String, Object>();
        // EditText.length() counts the characters present, so any text of at least one character
        // passes, spaces included.
        if(content.length() <= 0){
            UiHelper.showShortToast(activity, "请输入评价内容");
            return;
        }
        
        if(attitudeScore == 0){
            UiHelper.showShortToast(activity, "请评价接人待物与态度");
            return;
        }
        
        if(communicationScore == 0){
            UiHelper.showShortToast(activity, "请评价专业能力与沟通");
            return;
        }
        
        if(arrangeScore == 0){
            UiHelper.showShortToast(activity, "请评价行程安排与执行");
            return;
        }
        
        //评分维度
        params.put("attitude",attitudeScore);
        // The key strings are sent verbatim, so changing one, including the spelling of
        // "comunication", changes what the server receives.
        params.put("comunication",communicationScore);
        params.put("arrange",arrangeScore);
        // "total" carries the rounded average, not the sum held in the total field.
        params.put("total",averageScore);
        // Stores the Editable returned by getText rather than a String; turning it into text is
        // left to HttpHelper.
        params.put("comment", content.getText());
        // Requires the order and its guide to be non-null; both come from the intent extra read in
        // onCreate.
        params.put("orderId", order.getId());
        params.put("guideId", order.getGuide().getId());
        
        // onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker
        // thread. The network call therefore stays off the UI thread, while the loading dialog is
        // shown and dismissed on it.
        new AsyncTask<Void,Void,Boolean>(){
            // Held from onPreExecute to onPostExecute, so the same loading dialog that was shown
            // is the one dismissed.
            Dialog progressDialog;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog = UiHelper.showLoadingDialog(activity);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
                // The Boolean from doInBackground is unboxed here; sendComment returns a primitive
                // true or false, so it is never null.
                if(result){
                    Intent intent = new Intent();
                    // The result code goes out both as the setResult code and as an int extra
                    // "result", so the caller can read either one.
                    intent.putExtra("result", Activity.RESULT_OK);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    activity.finish();
                }else{
                    // Any failure, whether a status other than "200" or a JSON parse error, ends
                    // here. The form stays filled, so the user can submit again.
                    UiHelper.showLongToast(activity, getResources().getString(R.string.internal_server_error));
                }                
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                return sendComment(voids);
            }

            // Success means the JSON reply has a "status" value equal to "200". A missing key
            // makes getString throw JSONException, which is caught and leaves result false.
            protected Boolean sendComment(Void... voids){
                boolean result = false;
                try {
                    // Blocking request; it runs on the AsyncTask worker thread, not the UI thread.
                    JSONObject jsonObject = HttpHelper.requestJson(ApiUrls.guideCommentUrl, "POST",  params, token, "UTF-8");
                    String status = jsonObject.getString("status");
                    // getString converts non-string values to text, so a numeric 200 in the reply
                    // also matches "200".
                    if(status!=null && status.equals("200")){
                        result = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }
        }.execute();
    }

    /**
     * Paired with onPause: the page name passed to onPageStart matches the one passed to
     * onPageEnd, so the analytics library can time each visit to this screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GuideCommentActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page span opened in onResume before the session pause is recorded, mirroring
        // the start order there.
        MobclickAgent.onPageEnd("GuideCommentActivity");
        MobclickAgent.onPause(this);
    }

}
