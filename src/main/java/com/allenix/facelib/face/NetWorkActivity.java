/*
 * Shows the network-failure screen with two choices. Try again, and any key press, finish with
 * result code 3 and hand the received "source" extra back to the caller. Abort reports a JSON
 * result with status "2" to the SDK's result listener and then closes the SDK.
 */
package com.allenix.facelib.face;

import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenix.facelib.LivingFaceManager;
import com.allenix.facelib.R;
import com.allenix.facelib.base.BasePbActivity;
import com.allenix.facelib.config.FaceSdkUIConfig;
import com.allenix.facelib.contract.FaceOcrCompareView;
import com.allenix.facelib.presenter.FaceOcrComparePresenter;
import com.allenix.facelib.utils.CustomClickListener;
import com.allenix.facelib.utils.IntentUtil;
import com.allenix.facelib.utils.SharedPreferencesUtils;
import com.allenix.facelib.utils.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络异常页面，可选择重试或放弃
 */
public class NetWorkActivity extends BasePbActivity<FaceOcrCompareView, FaceOcrComparePresenter> {

    private TextView tryAgainTv;
    private TextView abortTv;

    private String mBase64Img;
    private String photoString;
    private String photoType;
    private String source;
    private String faceComparisonImageUrl1;
    private String faceComparisonImageUrl2;
    private String way;
    /**
     * Click handler shared by both buttons.
     */
    private CustomClickListener mCustomClickListener = new CustomClickListener() {
        @Override
        public void onSingleClick(View v) {
            if(v.getId() == R.id.networkTryAgain)
            {
                Intent intent = new Intent();
                // "source" comes from the launching intent in initData and is returned unchanged;
                // it is null if that extra was absent.
                intent.putExtra("source", source);
                setResult(3, intent);
                finish();
            }
            else if(v.getId() == R.id.networkAbort)
            {
                try {
                    JSONObject jsonObject  = new JSONObject();

                    // Abort produces {"status":"2"} for the host listener before the SDK is shut
                    // down.
                    jsonObject.put("status", "2");
                    LivingFaceManager.getInstance().getFaceResultListener().onResult(jsonObject.toString());

                    LivingFaceManager.getInstance().closePbSdk();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    public void initData() {

        tryAgainTv = findViewById(R.id.networkTryAgain);
        abortTv = findViewById(R.id.networkAbort);


        way = (String) SharedPreferencesUtils.getParam(this, "way", "");
        Intent intent = getIntent();
        if(intent!=null)
        {
            // The image data come from the IntentUtil singleton rather than from intent extras,
            // while photoType and source come from the intent itself.
            mBase64Img = IntentUtil.getInstance().getBase64Img();
            photoString = IntentUtil.getInstance().getPhotoString();

            photoType = intent.getStringExtra("photoType");
            source = intent.getStringExtra("source");
        }
    }


    @Override
    public void initListener() {
        tryAgainTv.setOnClickListener(mCustomClickListener);
        abortTv.setOnClickListener(mCustomClickListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not only Back, gives the same result as Try again; super.onKeyDown still
        // handles the key afterwards.
        Intent intent = new Intent();
        intent.putExtra("source", source);
        setResult(3, intent);
        finish();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public FaceOcrComparePresenter createPresenter() {
        return new FaceOcrComparePresenter(this);
    }


    @Override
    public void hideAnimation() {

    }
    @Override
    public View createLayoutId() {
        int networkViewBarColor = FaceSdkUIConfig.getInstance().getNetworkViewBarColor();

        // A value of 0 counts as unset and falls back to the fixed colour literal.
        if(networkViewBarColor!=0)
        {
            StatusBarUtil.setStatusBarMode(this, true, networkViewBarColor);
        }
        else
        {
            StatusBarUtil.setStatusBarMode(this, true, Color.parseColor("#FFFFFF"));
        }
        View view = FaceSdkUIConfig.getInstance().getNetworkView();
        if(view!=null)
        {
            // A host view may still be attached to an earlier parent, and adding it again would
            // throw, so it is removed from that parent before it is returned.
            ViewGroup parent =(ViewGroup) view.getParent();
            if(parent!=null)
            {
                parent.removeView(view);
            }
        }
        else
        {
            view = View.inflate(this, R.layout.face_network_activity, null);
        }
        return view;
    }
}
