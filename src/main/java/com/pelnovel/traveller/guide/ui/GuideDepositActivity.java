/*
 * Lets a guide withdraw money to a saved payout account that arrives as the Serializable intent
 * extra account. onCreate sets up the action bar with this activity as listener, reads the account
 * and fills the form. The action bar submit id reaches onClick, which calls submit. submit checks
 * both password fields and the amount, then an AsyncTask posts the request with the stored access
 * token and turns the JSON reply into a ResponseResult. On success it opens the deposit list and
 * finishes; otherwise it shows the server message.
 */
package com.pelnovel.traveller.guide.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelnovel.traveller.R;
import com.pelnovel.traveller.bean.GuideDepositAccount;
import com.pelnovel.traveller.bean.GuideDepositHis;
import com.pelnovel.traveller.bean.ResponseResult;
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

public class GuideDepositActivity extends Activity implements View.OnClickListener{

    /**
     * Required: initView reads it directly, so the screen cannot start without the account extra.
     */
    GuideDepositAccount guideDepositAccount;

    TextView account;
    TextView platform;
    TextView realName;

    EditText amount;
    EditText password;
    EditText passwordCheck;

    Activity activity=this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity is passed as the listener, so the submit button arrives in onClick.
        ActionBarHelper.setupStyledActionBar(this,
                getResources().getString(R.string.user_wallet_deposit),this,
                null,R.mipmap.ic_arrow_back_white, R.color.bg_blue,
                R.color.color_white);

        guideDepositAccount=(GuideDepositAccount)getIntent().getSerializableExtra("account");

        setContentView(R.layout.user_deposit_add);

        initView();
    }

    private void initView(){
        amount=(EditText)findViewById(R.id.user_deposit_add_amount);
        account=(TextView)findViewById(R.id.user_deposit_add_account);
        realName=(TextView)findViewById(R.id.user_deposit_add_realname);
        platform=(TextView)findViewById(R.id.user_deposit_add_platform);

        password=(EditText)findViewById(R.id.user_deposit_password);
        passwordCheck=(EditText)findViewById(R.id.user_deposit_password_check);

        account.setText(guideDepositAccount.getAccount());
        realName.setText(guideDepositAccount.getRealName());
        // The type is compared case-insensitively with two values; a null or other type leaves the
        // platform text as laid out.
        if(guideDepositAccount.getType()!=null&&guideDepositAccount.getType().equalsIgnoreCase("alipay")){
            platform.setText("");
        }else if(guideDepositAccount.getType()!=null&&guideDepositAccount.getType().equalsIgnoreCase("weipay")){
            platform.setText("");
        }
    }

    private void submit(){
        //检验2次密码输入
        if(password.length()==0||passwordCheck.length()==0){
            UiHelper.showShortToast(this,"");
            return;
        }else if(!String.valueOf(password.getText()).equals(String.valueOf(passwordCheck.getText()))){
            UiHelper.showShortToast(this,"两次密码输入不一致");
            return;
        }else if(amount.length()<=0){
            UiHelper.showShortToast(this,"");
            return;
        }else{
            // Final so the anonymous task can read it; the password and amount are put as the
            // field contents, and the user id comes from preferences.
            final Map<String,Object> params=new HashMap<>();
            params.put("password",password.getText());
            params.put("accountId",guideDepositAccount.getId());
            params.put("amount",amount.getText());
            params.put("userId", PreferenceUtil.getString(activity,"user_id"));
            new AsyncTask<Void,Void,ResponseResult>(){
                // Shown in onPreExecute on the UI thread and dismissed in handleResult.
                Dialog dialog;
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    dialog= UiHelper.showLoadingDialog(activity);
                }

                @Override
                protected void onPostExecute(ResponseResult responseResult) {
                    handleResult(responseResult);
                }


                // Runs on the worker thread: it posts params with the token as UTF-8 and copies
                // status and message from the reply; only status 200 also parses guideDepositHis
                // with Gson into the result object. A JSONException, such as a missing key,
                // replaces the result with ResponseResult.parseError().
                protected ResponseResult requestDeposit(Void... voids){
                    ResponseResult responseResult=new ResponseResult();
                    String token= PreferenceUtil.getAccessToken(activity);

                    try{
                        JSONObject json= HttpHelper.requestJson(
                                ApiUrls.guideDepositUrl,
                                "POST",
                                params,
                                token,
                                "UTF-8");
                        Integer status=json.getInt("status");
                        responseResult.setStatus(status);
                        responseResult.setMessage(json.getString("message"));
                        if(status==200){
                            JSONObject data=json.getJSONObject("guideDepositHis");
                            Gson gson=new Gson();
                            GuideDepositHis guideDepositHis=gson.fromJson(data.toString(),GuideDepositHis.class);
                            responseResult.setResultObject(guideDepositHis);
                        }
                    }catch(JSONException ex){
                        responseResult = ResponseResult.parseError();
                    }

                    return responseResult;
                }
                @Override
                protected ResponseResult doInBackground(Void... params) {
                    // The background step only delegates to requestDeposit.
                    return requestDeposit(params);
                }

                // Called from onPostExecute on the UI thread: success opens the deposit list and
                // finishes this screen, failure toasts the server message, and the dialog is
                // dismissed in both cases.
                protected void handleResult(ResponseResult responseResult){
                    super.onPostExecute(responseResult);

                    if(responseResult.isOK()){
                        //success
                        Intent intent=new Intent(activity,UserwalletDepositListActivity.class);
                        startActivity(intent);
                        activity.finish();
                    }else {
                        //failed
                        UiHelper.showShortToast(activity,responseResult.getMessage());
                    }
                    dialog.dismiss();
                }
            }.execute();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the action bar submit id is handled; other clicks are ignored.
        switch(v.getId()){
            case R.id.simple_actionbar_submit:
                submit();
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The page name must match the one ended in onPause so each visit is tracked as one page.
        MobclickAgent.onPageStart("向导－我的钱包－提现");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPageEnd("向导－我的钱包－提现");
        MobclickAgent.onPause(this);
    }
}
