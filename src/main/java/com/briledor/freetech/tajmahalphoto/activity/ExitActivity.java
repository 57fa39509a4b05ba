package com.briledor.freetech.tajmahalphoto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;

import com.briledor.freetech.tajmahalphoto.R;
import com.briledor.freetech.tajmahalphoto.ads.AdDatabase;
import com.briledor.freetech.tajmahalphoto.ads.AdManager;
import com.briledor.freetech.tajmahalphoto.adapter.AppAdsAdapter;
import com.briledor.freetech.tajmahalphoto.app.AppUtils;
import com.briledor.freetech.tajmahalphoto.model.AdItem;

import java.util.List;

/**
 * The exit action is deferred until onAdFinished, so every button only records what to do and asks
 * the ad manager to show an ad first.
 */
public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AdManager.AdCallback {
    // 15: back to the main menu, 16: quit
    private int action=0;
    private AdManager adManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_exit);
            AdDatabase adDatabase=new AdDatabase(this);
            adManager = new AdManager(this,this);
        findViewById(R.id.btn_no).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.grid_view);
            List<AdItem> itemsList = adDatabase.getAllAds();
        AppAdsAdapter appAdsAdapter = new AppAdsAdapter(this, itemsList);
        gridView.setAdapter(appAdsAdapter);
    }

    /**
     * Left empty so the back key does nothing here; the user must choose one of the two buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_no:
                action=15;
                adManager.showAdIfDue("type","exit");
                break;
            // Both buttons share the "exit" ad slot; only the stored action tells onAdFinished which
            // way to go.
            case R.id.btn_exit:
                action=16;
                adManager.showAdIfDue("type","exit");
                break;
        }
    }

    @Override
    public void onAdFinished() {
        // If onAdFinished fires with action still 0 (no button pressed), nothing happens and the
        // screen stays open.
        if(action==15){
            startActivity(new Intent(ExitActivity.this,MainMenuActivity.class));
            AppUtils.playTransition(ExitActivity.this, 2);
            finish();
        }else if(action==16){
            finish();
        }
    }
}
