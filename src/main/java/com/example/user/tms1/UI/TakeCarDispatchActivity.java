/*
 * Shows the current user's loading demand and lets them submit it either as self pickup or as
 * pickup by driver. getData posts the stored guid and account, writes the returned entity into the
 * labels, and keeps that entity in entityBean along with isNightPush. Both submit actions do
 * nothing until that entity exists. parseStr rebuilds the submission body from entityBean, so both
 * paths send the same JSON, each to its own endpoint. Once a load fails, the error flag makes both
 * buttons ignore taps, and only the driver path guards against repeated submits through tijiao.
 */
package com.example.user.tms1.UI;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.user.tms1.MyBaseActivity;
import com.example.user.tms1.R;
import com.example.user.tms1.bean.BaseBean;
import com.example.user.tms1.bean.ReportBean;
import com.example.user.tms1.bean.UploadTakeCarBean;
import com.example.user.tms1.utils.AccessClass;
import com.example.user.tms1.utils.CallBack;
import com.example.user.tms1.utils.OkhttpUtils;

/**
 * 装车调派
 */

public class TakeCarDispatchActivity extends MyBaseActivity {
    private TextView takemyoneself;
    private FrameLayout backFl;
    private TextView titleTv;
    private TextView carNameTv;
    private TextView driverNameTv;
    private TextView storeHouseNameTv;
    private TextView loadStoreHouseNoTv;
    private TextView taskNoTv;
    private TextView carTrackNoTv;
    private TextView commercialVehicleTrackTv;
    private TextView commercialVehicleNoTv;
    private TextView waitLoadCarNoTv;//待装运板台
    private TextView waitLoadNoTv;//待装运商品车数量
    private TextView remainingTimeTv;
    private TextView freeNowNoTv;
    /**
     * Supplies the guid and account for every request; it is created in initData, so it is null
     * before then.
     */
    private AccessClass accessClass;

    /**
     * Set when the demand load returns flag 0 or no entity, and never cleared, so from then on
     * both submit buttons stay inert for the life of this screen.
     */
    private boolean error = false;
    /**
     * Guard for the driver pickup button: 1 while a submit is being sent, 0 otherwise. The
     * request's result callbacks set it back to 0.
     */
    int tijiao = 0;
    @Override
    public void initView() {
        takemyoneself = (TextView) findViewById(R.id.take_my_oneself_tv);
        backFl = (FrameLayout) findViewById(R.id.back_fl);
        titleTv = (TextView) findViewById(R.id.title_tv);
        carNameTv = (TextView)findViewById(R.id.car_name_tv);
        driverNameTv = (TextView)findViewById(R.id.driver_name_tv);
        storeHouseNameTv = (TextView)findViewById(R.id.store_house_name_tv);
        loadStoreHouseNoTv = (TextView)findViewById(R.id.load_store_house_no_tv);
        taskNoTv = (TextView)findViewById(R.id.task_no_tv);
        carTrackNoTv = (TextView)findViewById(R.id.car_track_no_tv);
        commercialVehicleNoTv = (TextView)findViewById(R.id.commercial_vehicle_no_tv);
        commercialVehicleTrackTv = (TextView)findViewById(R.id.commercial_vehicle_track_tv);
        waitLoadCarNoTv = (TextView)findViewById(R.id.wait_load_car_no_tv);
        waitLoadNoTv = (TextView)findViewById(R.id.wait_load_no_tv);
        remainingTimeTv = (TextView)findViewById(R.id.remaining_time_tv);
        freeNowNoTv = (TextView)findViewById(R.id.free_now_no_tv);

        titleTv.setText("装车调派");
    }

    @Override
    public void initData() {
        accessClass = new AccessClass(context);
        // The response callback fills labels found in initView, so those views must already be
        // bound when the reply arrives.
        getData();

    }

    @Override
    public void bindEvent() {
        backFl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //自提
        findViewById(R.id.take_my_oneself_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(error) return;
                // isNightPush keeps its default 0 until the demand has loaded, so a tap before
                // then shows the unavailable toast instead of submitting.
                if(isNightPush == 0){ //自提不可用
                    Toast.makeText(getApplicationContext(),"不可用",Toast.LENGTH_SHORT).show();
                }else{
                     takeCarByOneself();
                }


            }
        });

        //司机提车
        findViewById(R.id.take_by_driver_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(error) return;
                // A second tap while a driver submit is in flight only shows a wait message.
                if(tijiao !=0) {
                    Toast.makeText(getApplicationContext(), "后台正在处理，请等待。。", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The guard is set before the request starts, so even a quick double tap sends at
                // most one request.
                tijiao = 1;
                takeCarByDriver();

            }
        });
        }

    private void getData(){
        String url = "visualBoardZC/loadingDemand";
        // This is the same guid and account pair that parseStr later puts into each submission.
        String parameter = "{\"guid\":\""+accessClass.getGuid()+"\",\"mobile\":\""+accessClass.getUserAccount()+"\"}";

        OkhttpUtils.postFromParameters(url, parameter, ReportBean.class, new CallBack<ReportBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ReportBean result) {
                // Any nonzero flag counts as success here, whereas both submit callbacks accept
                // only flag 1.
                if (result.getFlag() != 0) {
                    ReportBean.EntityBean bean =  result.getEntity();
                    if(bean == null){
                        error = true;
                        errorExit("数据异常");
                        return;
                    }
                    carNameTv.setText("车牌号 :" + bean.getCarName());
                    driverNameTv.setText("司机 :" + bean.getDriverName());
                    storeHouseNameTv.setText("装运任务库区 :" + bean.getStorageName());
                    loadStoreHouseNoTv.setText("库区编码 :" + bean.getStorageCode());
                    taskNoTv.setText("任务号 :" + bean.getTaskNo());
                    carTrackNoTv.setText("板车道 :" + bean.getTruckLaneNo());
                    commercialVehicleTrackTv.setText("商品车道: " + bean.getVehicleLaneNo());
                    commercialVehicleNoTv.setText("商品车台数: " + bean.getCarQuantity() + " 台");
                    waitLoadCarNoTv.setText("待装运板数: " + bean.getNoLoadingCarNum() + " 板");
                    waitLoadNoTv.setText("待装运台数 :" + bean.getNoLoadingGoodCarNum() + " 台");
                    remainingTimeTv.setText("预计等待时间: " + bean.getRemainingTime() + " 分钟");
                    freeNowNoTv.setText("当前空闲组数: " + bean.getFreeNum() + " 组");
                    // Storing the entity is what enables both submit actions, and isNightPush
                    // decides whether self pickup is offered, with 0 meaning unavailable.
                    entityBean = bean;
                    isNightPush = bean.getIsNightPush();
                } else {
                    error = true;
                    errorExit("暂无提报装车信息");
                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onEnd() {

            }
        });
    }
    /**
     * Defaults to 0, so self pickup counts as unavailable until a loaded demand says otherwise.
     */
    int isNightPush= 0;
    private ReportBean.EntityBean entityBean;
    //自提 ---------------
    private void takeCarByOneself(){
        // Returns silently if the demand has not loaded, because parseStr reads every field from
        // entityBean.
        if(entityBean == null) return;
        String url = "visualBoardZC/selfShipment";
        String param = parseStr();
        OkhttpUtils.postFromParameters(url, param, BaseBean.class, new CallBack<BaseBean>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(BaseBean result) {
                if(result.getFlag() == 1){
                    // On success the message goes through errorExit, the same call used for load
                    // failures, while the driver path toasts and finishes on its own.
                    errorExit("提交成功");
                }else{
                    Toast.makeText(context, result.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailed(Exception e) {

            }

            @Override
            public void onEnd() {

            }
        });



    }

    //司机提车
    private void takeCarByDriver(){
        // Nothing is sent before the demand has loaded, so the guard is released again.
        if(entityBean == null) {
            tijiao = 0;
            return;
        }
        String url = "visualBoardZC/loadingDriverShipping";
        String param = parseStr();

        OkhttpUtils.postFromParameters(url, param, BaseBean.class, new CallBack<BaseBean>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(BaseBean result) {
                // The guard is reset in onSuccess, onFailed and onEnd alike, so whichever of them
                // the callback utility invokes, the driver button becomes usable again.
                tijiao = 0;
                if(result.getFlag() == 1){
                    Toast.makeText(TakeCarDispatchActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                    // Plays the bundled confirmation sound once before the screen closes.
                    MediaPlayer player = MediaPlayer.create(TakeCarDispatchActivity.this, R.raw.zhuangchediaopaihou);
                    player.setLooping(false);
                    player.start();
                    if (!player.isPlaying()) {
                        player.release();
                    }
                    finish();
                }else{
                    Toast.makeText(context, result.getErrorMessage().toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailed(Exception e) {
                tijiao = 0;
            }

            @Override
            public void onEnd() {
                tijiao = 0;
            }
        });


    }

    //生成提交参数
    private String parseStr(){
        // Copies the eight demand fields from entityBean, adds the account and guid from
        // accessClass, and serializes the result with fastjson. Both callers check that entityBean
        // is non-null before calling.
        UploadTakeCarBean take = new UploadTakeCarBean();
        take.setCarName(entityBean.getCarName());
        take.setCarQuantity(entityBean.getCarQuantity());
        take.setDriverName(entityBean.getDriverName());
        take.setTaskNo(entityBean.getTaskNo());
        take.setStorageCode(entityBean.getStorageCode());
        take.setStorageName(entityBean.getStorageName());
        take.setTruckLaneNo(entityBean.getTruckLaneNo());
        take.setVehicleLaneNo(entityBean.getVehicleLaneNo());
        take.setMobile(accessClass.getUserAccount());
        take.setGuid(accessClass.getGuid());
        String json = JSON.toJSONString(take);
        return json;

    }



    @Override
    public int getLayoutId() {
        return R.layout.activity_take_car_dispatch;
    }

    @Override
    public void onBackPressed() {
        // Ignores back presses once the activity is already finishing, for example after a
        // successful driver submit has called finish.
        if(isFinishing()) { return; }
        super.onBackPressed();
    }
}
