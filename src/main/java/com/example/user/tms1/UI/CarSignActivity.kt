/*
 * Runs a vehicle clock-in and clock-out screen. The launching intent supplies a CarSignBean plus a
 * fence centre and radius; the screen registers one circular geofence and keeps the latest fence
 * event it receives through a private broadcast. A single location fix fills in the address shown
 * on screen and the clockPlace sent with clock-in. Button taps start worker threads that post to
 * the server through OkhttpUtils. Results return to the main thread as mHandler messages 1
 * (clock-in done), 2 (error), 3 (clock-out done) and 5 (location), which drive toasts, sounds and
 * dialogs; those dialogs may send a second request to appeal or accept a timeout or penalty.
 */
package com.example.user.tms1.UI

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.amap.api.fence.GeoFence
import com.amap.api.fence.GeoFenceClient
import com.amap.api.fence.GeoFenceListener
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.location.DPoint
import com.example.user.tms1.MyBaseActivity
import com.example.user.tms1.R
import com.example.user.tms1.adapter.LogoutMakeAccessAdapter
import com.example.user.tms1.bean.AppealClockingInBean
import com.example.user.tms1.bean.CarSignBean
import com.example.user.tms1.bean.CarSignBeanResult
import com.example.user.tms1.bean.CarSignOutBean
import com.example.user.tms1.utils.DialogUtil
import com.example.user.tms1.utils.GDUtils
import com.example.user.tms1.utils.OkhttpUtils
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click and location listener, so bindEvent and getLoactionGD pass this.
 * initData must have run before a tap can reach clockin or clockOut, because both read csbean.
 */
class CarSignActivity : MyBaseActivity(), View.OnClickListener, AMapLocationListener {
    private var currentadress: TextView? = null

    internal lateinit var locationClient: AMapLocationClient
    internal lateinit var locationOption: AMapLocationClientOption

    internal lateinit var mMediaPlayer: MediaPlayer
    private var backFl:FrameLayout? = null
    private var titleTv: TextView? = null

    private var signInBtn: Button? = null
    private var signOutBtn: Button? = null

    private var latitude: String? = null
    private var longitude: String? = null
    private var radius: Float = 0f

    private var geoFenceClient: GeoFenceClient? = null
    /**
     * Last fence event code copied from the broadcast. It stays 0 until the first broadcast
     * arrives, and the sign-in and sign-out taps act only when it is 1 or 4.
     */
    private var currentGeoStatus = 0

    private var currentStatus = ""

    /**
     * Set once in initData. Message 5 overwrites its clockPlace, and clockin serializes the whole
     * object, so the place sent is whatever the latest fix left there.
     */
    private var csbean: CarSignBean? = null          //签到签退信息
    /**
     * Written by the clockOut worker just before it sends message 3, then read by case 3 and
     * sendLogoutInfo. Reading it before a successful clock-out throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var carSignOutBean: CarSignOutBean

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only broadcasts carrying the fence action are handled. The extras bundle is
            // required, since the !! below throws on an intent without extras.
            if (intent.action == GEO_FENCE_BROADCAST_ACTION) {
                // 解析广播内容

                // 获取Bundle
                val bundle = intent.extras
                // 获取围栏行为：
                val status = bundle!!.getInt("event")
                // 获取自定义的围栏标识：
                val customId = bundle.getString("customId")
                // 获取围栏ID:
                val fenceId = bundle.getString("fenceid")
                // 获取当前有触发的围栏对象：
                val fence = bundle.getParcelable<GeoFence>("fence")

                // Of the values read above, only the event code is stored. The receiver runs on
                // the main thread, which is also where onClick reads this field.
                currentGeoStatus = status
            }
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * the main thread. Every case here can therefore touch views and show dialogs.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    Toast.makeText(this@CarSignActivity, "签到成功", Toast.LENGTH_LONG).show()
                    // Each successful clock-in creates a fresh MediaPlayer and replaces the
                    // previous reference held in mMediaPlayer.
                    mMediaPlayer = MediaPlayer.create(this@CarSignActivity, R.raw.dakadaowei)
                    mMediaPlayer.isLooping = false
                    mMediaPlayer.start()
                    if (!mMediaPlayer.isPlaying){
                        mMediaPlayer.release()
                    }
                    // The object is the CarSignBeanResult that clockin parsed from the response's
                    // entity field.
                    val result = msg.obj as CarSignBeanResult
                    createDialog(result)
                }
                2 -> {

                    // obj is null when a worker sent an empty message after a JSON parse failure.
                    // It is blank when optString found no errorMessage. Both cases fall back to
                    // the generic toast.
                    if(msg.obj != null){
                        val sequenceErrorInfo: String = msg.obj.toString()
                        if (sequenceErrorInfo.isNotEmpty()) {
                            Toast.makeText(this@CarSignActivity.applicationContext,sequenceErrorInfo,Toast.LENGTH_SHORT).show()
                        }else{
                            Toast.makeText(this@CarSignActivity.applicationContext,"加载出错了",Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        Toast.makeText(this@CarSignActivity.applicationContext,"加载出错了",Toast.LENGTH_SHORT).show()
                    }
                }
                3 -> {      //签退

                    val entity = carSignOutBean.entity

                     // A positive isPunishConfirm shows a non-cancelable list of penalty items.
                     // The user must pick appeal or confirm, and that one choice is applied to
                     // every listed item. Otherwise clock-out ends with just the success notice.
                     if (entity.isPunishConfirm > 0){
                         val builder = AlertDialog.Builder(context)
                         builder.setCancelable(false)
                         val view = LayoutInflater.from(this@CarSignActivity.context).inflate(R.layout.layout_carsign_out, null)
                         builder.setView(view)
                         val dialog = builder.show()

                         val lvContent = view.findViewById<ListView>(R.id.lv_content)
                         val appeal = view.findViewById<TextView>(R.id.tv_appeal)
                         val confirm = view.findViewById<TextView>(R.id.tv_confirm)
                         val adapter = LogoutMakeAccessAdapter(this@CarSignActivity,carSignOutBean.entity.list)
                         lvContent.adapter = adapter

                         appeal.setOnClickListener{
                             sendLogoutInfo(1,dialog)
                         }

                         confirm.setOnClickListener{
                             sendLogoutInfo(2,dialog)
                         }
                     }else{
                         logoutSuccessNotice()
                     }
                }
                // Location message. GDUtils turns the fix into display text, and the same text
                // becomes csbean's clockPlace.
                5 -> {
                    val result = GDUtils.getLocationStr2(
                        msg.obj as AMapLocation, 1)
                    // This sentinel result is handled as a failed lookup: both the label and
                    // clockPlace get the failure text instead of an address.
                    if (result == "666") {
                        csbean!!.clockPlace = ("定位失败")
                        Toast.makeText(this@CarSignActivity, "定位失败", Toast.LENGTH_LONG).show()
                        currentadress!!.text = ("定位失败")
                    } else {
                        Toast.makeText(this@CarSignActivity, result, Toast.LENGTH_LONG).show()
                        // 设置提交的经纬度位置
                        csbean!!.clockPlace = (result)
                        currentadress!!.text = (result)
                    }
                }
            }
        }
    }
     /**
      * Shared end of clock-out: case 3 calls it when there is nothing to confirm, and
      * inspectionToConfirm calls it after the server accepts. It must run on the main thread,
      * which is why the worker path goes through runOnUiThread.
      */
     fun logoutSuccessNotice(){
        Toast.makeText(this, "操作成功", Toast.LENGTH_LONG).show()
        // 提示声音文件
        mMediaPlayer = MediaPlayer.create(this, R.raw.lichangdakahou)
        mMediaPlayer.isLooping = false
        mMediaPlayer.start()
        if (!mMediaPlayer.isPlaying){
            mMediaPlayer.release()
        }
    }

    /**
     * Joins one JSON object per penalty item, all with the same flag. For example, isAppeal 1 with
     * punishIds 7 and 9 gives [{"isAppeal":1,"punishId":7},{"isAppeal":1,"punishId":9}]. An empty
     * list gives [].
     */
    fun sendLogoutInfo(isAppeal:Int,dialog:androidx.appcompat.app.AlertDialog){
        val punishList = carSignOutBean.entity.list

        val max = punishList.size
        var punishIdStr = ""
        for (i in 0 until max){
            val str = "{\"isAppeal\":" +isAppeal+ ",\"punishId\":"+carSignOutBean.entity.list[i].punishId+"}"
            punishIdStr = if (punishIdStr!=""){
                "$punishIdStr,$str"
            }else{
                "$punishIdStr$str"
            }
        }

        val punishIdArray = "[$punishIdStr]"

        // The request runs on a worker thread because network calls are not allowed on the main
        // thread. The dialog closes at once, without waiting for the reply.
        Thread {
            inspectionToConfirm(punishIdArray)
        }.start()

        dialog.dismiss()
    }

    private fun inspectionToConfirm(punishIdArray: String) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val clockingTime = sdf.format(Date())
        val url = "visualBoardZC/clockOutappeal"
        // The payload repeats clock-out's fields with a fresh timestamp and adds dataArr, the
        // array built by sendLogoutInfo.
        val para = ("{\"guid\": \"" + csbean!!.guid + "\"," + "\"mobile\": \""
                + csbean!!.mobile + "\"," + "\"taskNo\": \""
                + csbean!!.taskNo + "\"," + "\"carName\": \""
                + csbean!!.carName + "\"," + "\"truckLaneNo\": \""
                + csbean!!.truckLaneNo + "\","
                + "\"vehicleLaneNo\": \"" + csbean!!.vehicleLaneNo
                + "\"," + "\"truckOutDate\": \"" + clockingTime + "\","
                + "\"driverName\": \"" + csbean!!.driverName
                + "\",\"dataArr\": " + punishIdArray
                + "}")
        val json = OkhttpUtils.okHttp_postFromParameters(url, para)
        try {
            val jsontxt = JSONObject(json)
            val stauts = jsontxt.optString("flag")
            // A flag of "1" counts as accepted. Any other flag sends the server's errorMessage to
            // the handler as message 2.
            if (stauts == "1") {
                this@CarSignActivity.runOnUiThread{
                    logoutSuccessNotice()
                }
            } else {
                val m = mHandler.obtainMessage()
                m.obj = jsontxt.optString("errorMessage")
                m.what = 2
                mHandler.sendMessage(m)
            }
        } catch (e: Exception) {
            // A failure here is only printed, so the user gets no toast for it.
            e.printStackTrace()
        }

    }

    /**
     * Picks a dialog by isOutTime. A null value returns at once, and values other than 0, 1 and 2
     * show nothing. 0 is a plain notice, 1 shows outTime, and 2 also shows checkAmount and asks
     * the user to appeal or accept.
     */
    fun createDialog(result:CarSignBeanResult){
        val isOutTime = result.isOutTime ?: return
        when (isOutTime) {
            0 -> {
                val builder = AlertDialog.Builder(context)
                builder.setCancelable(false)
                val view = LayoutInflater.from(context).inflate(R.layout.layout_carsign_no_timeout,null)
                builder.setView(view)
                val dialog = builder.show()

                val confirm = view.findViewById<TextView>(R.id.tv_confirm)
                confirm.setOnClickListener { dialog.dismiss() }

            }
            1 -> {
                val builder = AlertDialog.Builder(context)
                builder.setCancelable(false)
                val view = LayoutInflater.from(context).inflate(R.layout.layout_carsign_timeout,null)
                builder.setView(view)
                val dialog = builder.show()

                val outTime = view.findViewById<TextView>(R.id.tv_timeout_value)
                outTime.text = result.outTime.toString()
                val confirm = view.findViewById<TextView>(R.id.tv_confirm)
                confirm.setOnClickListener {
                    dialog.dismiss()
                }
            }
            2 -> {
                val builder = AlertDialog.Builder(context)
                builder.setCancelable(false)
                val view = LayoutInflater.from(context).inflate(R.layout.layout_carsign_timeout_billing,null)
                builder.setView(view)
                val dialog = builder.show()

                val outTime = view.findViewById<TextView>(R.id.tv_timeout_value)
                val checkAccount = view.findViewById<TextView>(R.id.tv_timeout_penalty)
                outTime.text = result.outTime.toString()
                checkAccount.text  = result.checkAmount.toString()

                val appeal = view.findViewById<TextView>(R.id.tv_appeal)
                val confirm = view.findViewById<TextView>(R.id.tv_confirm)

                appeal.setOnClickListener {
                    dialog.dismiss()
                    // Appeal first closes the billing dialog and shows a notice. The appeal
                    // request, with flag 1, is sent only when that notice's button is pressed.
                    DialogUtil.showNormalDialog(this,"","您的到位超时考核已生成，如有特殊情况，请及时联系业务员或车队长，进行申诉",
                        "确定",DialogInterface.OnClickListener { dialog, which ->
                            Thread{
                                appealOrConfirmClockingIn(result,1)
                            }.start()
                            dialog?.dismiss()
                        })
                }

                confirm.setOnClickListener {
                    Thread{
                        // Accepting sends flag 2 straight away on a worker thread and closes the
                        // dialog without waiting for the reply.
                        appealOrConfirmClockingIn(result,2)
                    }.start()
                    dialog.dismiss()
                }
            }
        }
    }

    override fun initView() {
        backFl = findViewById<View>(R.id.back_fl) as FrameLayout
        titleTv = findViewById<View>(R.id.title_tv) as TextView
        currentadress = findViewById<View>(R.id.current_address) as TextView
        currentadress!!.setOnClickListener {
            // The toast covers an empty or failed address, but the map screen below still opens in
            // every case.
            if (currentadress!!.text == null || currentadress!!.text == "" || currentadress!!.text == "定位失败"){
                Toast.makeText(this@CarSignActivity.applicationContext, "定位失败", Toast.LENGTH_SHORT).show()
            }
            val intent = Intent(this,CarSignMapActivity::class.java)
            startActivity(intent)
        }
        signInBtn = findViewById<View>(R.id.sign_in_btn) as Button
        signOutBtn = findViewById<View>(R.id.sign_out_btn) as Button

        titleTv!!.text = "打卡签到"
    }

    override fun initData() {

        val intent = intent
        latitude = intent.getStringExtra("latitude")
        longitude = intent.getStringExtra("longitude")
        // Fence radius, 220 when the extra is absent.
        radius = intent.getFloatExtra("radius", 220.toFloat())
        // The cast to a non-null type throws if the intent has no csbean extra.
        csbean = intent.getSerializableExtra("csbean") as CarSignBean
        // Needs latitude and longitude read above. The receiver registered next listens for the
        // same action that initGeoFenceClient gives to the fence's PendingIntent.
        initGeoFenceClient()

        val filter = IntentFilter()
        filter.addAction(GEO_FENCE_BROADCAST_ACTION)
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)

        getLoactionGD()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_car_sign
    }

    override fun bindEvent() {
        backFl!!.setOnClickListener(this)
        signInBtn!!.setOnClickListener(this)
        signOutBtn!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // When the base class reports a rapid repeat tap, the tap is dropped with a toast.
        if(this.isFastClick()) {
            Toast.makeText(context, "别着急，点慢点", Toast.LENGTH_SHORT).show()
            return
        }
        when (v.id) {
            R.id.back_fl-> this.finish()
            R.id.sign_in_btn -> {
                Log.e("---","$currentGeoStatus**")
                Log.e("---","$currentStatus++")
                if (currentGeoStatus == 0) {
                    Toast.makeText(context, "到场后方可签到", Toast.LENGTH_SHORT).show()
                }
                if (currentGeoStatus == 2) {
                    Toast.makeText(context, "不在范围内", Toast.LENGTH_SHORT).show()
                }
                // Only statuses 1 and 4 start clock-in. Statuses 0 and 2 show their own toasts,
                // and any other value is ignored without feedback.
                if (currentGeoStatus == 1 || currentGeoStatus == 4) {
                    currentStatus = SIGNED
                    Thread { this@CarSignActivity.clockin() }.start()
                }
            }
            // Sign-out accepts the same two statuses as sign-in; every other status, including 0,
            // gets the out-of-range toast.
            R.id.sign_out_btn -> if (currentGeoStatus == 1 || currentGeoStatus == 4) {
                currentStatus = OUT
                Thread { this@CarSignActivity.clockOut() }.start()
            } else {
                Toast.makeText(context, "不在范围内，已离场", Toast.LENGTH_SHORT).show()
            }
            else -> {
            }
        }

    }

    private fun initGeoFenceClient() {
        // 初始化经纬度
        val centerPoint = DPoint()
        // Throws if either extra is missing (via !!) or is not a number (via valueOf), which stops
        // initData.
        centerPoint.longitude = java.lang.Double.valueOf(longitude!!)
        centerPoint.latitude = java.lang.Double.valueOf(latitude!!)

        // 初始化客户端
        geoFenceClient = GeoFenceClient(this)
        geoFenceClient!!.activateAction = 3
        geoFenceClient!!.addGeoFence(centerPoint, radius, "签到")
        geoFenceClient!!.setGeoFenceListener(object:GeoFenceListener{
            override fun onGeoFenceCreateFinished(geoFenceList: List<GeoFence>?, errorCode: Int ,customId:String?) {
                // A code of 0 means the fence was added.
                if (errorCode == 0) {
                    Log.d(TAG, "添加地理围栏成功")
                } else {
                    Log.d(TAG, "添加地理围栏失败:" +customId)
                }

            }
        })

        // Fence events are delivered as broadcasts with this action, which is how they reach
        // receiver.
        geoFenceClient!!.createPendingIntent(GEO_FENCE_BROADCAST_ACTION)

    }

    // 上传签到信息
    private fun clockin() {
        val url = "visualBoardZC/clockIn"
        val gson = Gson()
        // The whole csbean is sent, including clockPlace from the latest location message, if one
        // has arrived.
        val para = gson.toJson(csbean)
        val json = OkhttpUtils.okHttp_postFromParameters(url, para)

        try {

            val jsonObject = JSONObject(json)
            val flag = jsonObject.optString("flag")
            val resultStr = jsonObject.optString("entity")
            // The entity is parsed before the flag is checked, but it is passed on only when the
            // flag is "1".
            val result = gson.fromJson<CarSignBeanResult>(resultStr,CarSignBeanResult::class.java)
            if (flag == "1") {
                val m = mHandler.obtainMessage()
                m.what = 1
                m.obj = result
                mHandler.sendMessage(m)
            } else {
                val m = mHandler.obtainMessage()
                m.what = 2
                m.obj = jsonObject.optString("errorMessage")
                mHandler.sendMessage(m)
            }
        } catch (e: JSONException) {
            // An unparseable response posts message 2 without obj, which shows the generic error
            // toast.
            mHandler.sendEmptyMessage(2)
            e.printStackTrace()
        }
    }
    /**
     * Runs on a worker thread and sends one appeal (1) or acceptance (2) for the result's timeout
     * record. The reply is parsed, but the user is not told about either outcome.
     */
    fun appealOrConfirmClockingIn(result:CarSignBeanResult,appealOrConfirm:Int){
        val url = "visualBoardZC/appeal"
        val gson = Gson()
        val para = AppealClockingInBean()
        para.guid = csbean?.guid
        para.mobile = csbean?.mobile
        para.isAppeal = appealOrConfirm
        // timeOutId must be present; the !! throws on the worker thread if it is null.
        para.timeOutId = result.timeOutId!!
        val json = OkhttpUtils.okHttp_postFromParameters(url,gson.toJson(para))
        try {
            val jsonObject = JSONObject(json)
            jsonObject.optString("flag")
        } catch (e:JSONException){
            e.printStackTrace()
        }
    }

    // 签退
    private fun clockOut() {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val clockingTime = sdf.format(Date())
        val url = "visualBoardZC/clockOut"
        val para = ("{\"guid\":\"" + csbean!!.guid + "\","
                + "\"mobile\":\"" + csbean!!.mobile + "\","
                + "\"taskNo\":\""
                + csbean!!.taskNo + "\","
                + "\"carName\":\""
                + csbean!!.carName + "\","
                + "\"truckLaneNo\":\""
                + csbean!!.truckLaneNo + "\","
                + "\"vehicleLaneNo\":\""
                + csbean!!.vehicleLaneNo + "\","
                + "\"truckOutDate\": \"" + clockingTime + "\","
                + "\"driverName\":\"" + csbean!!.driverName + "\"}")
        val json = OkhttpUtils.okHttp_postFromParameters(url, para)
        try {

            val jsontxt = JSONObject(json)
            val stauts = jsontxt.optString("flag")
            if (stauts == "1") {

                // The full response, not only its entity, is mapped to CarSignOutBean. It must be
                // assigned before message 3 is sent, because case 3 reads it right away.
                carSignOutBean = Gson().fromJson(json,CarSignOutBean::class.java)
                mHandler.sendEmptyMessage(3)

            } else {
                val m = mHandler.obtainMessage()
                m.what = 2
                m.obj = jsontxt.optString("errorMessage")
                mHandler.sendMessage(m)
            }
        } catch (e: JSONException) {
            mHandler.sendEmptyMessage(2)
            e.printStackTrace()
        }
    }
    /* 定位监听 */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        // Null fixes are dropped. Each real fix is sent to the main thread as message 5, since
        // this callback may not run there.
        if (aMapLocation != null) {
            val msg = mHandler.obtainMessage()
            msg.obj = aMapLocation
            msg.what = 5
            mHandler.sendMessage(msg)
        }
    }



    // 程序中使用方法（定位当前地址）
    fun getLoactionGD() {
        // 初始化定位
        locationClient = AMapLocationClient(this)
        // 初始化定位参数
        locationOption = AMapLocationClientOption()
        // 设置定位模式为Battery_Saving，低功耗模式。
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        // 设置定位监听
        locationClient.setLocationListener(this@CarSignActivity)

        // 单次定位
        locationOption.isOnceLocation = true
        // 设置定位参数
        locationClient.setLocationOption(locationOption)
        // 启动定位
        locationClient.startLocation()
    }

    /**
     * This undoes the registerReceiver from initData and stops the fence watch and the location
     * client started there.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
        geoFenceClient?.removeGeoFence()
        // locationClient is lateinit and is set only by getLoactionGD. If initData failed before
        // that call, this line throws.
        locationClient.onDestroy()
    }

    companion object {

        /**
         * The same string must be used by the IntentFilter in initData and by createPendingIntent,
         * or fence events never reach receiver.
         */
        private var GEO_FENCE_BROADCAST_ACTION = "com.example.user.tms1.UI.GEO_FENCE"


        private var TAG = "CarSignActivity"

        private var SIGNED = "signed"
        private val NOT_SIGN = "not_sign"
        private var OUT = "out"
    }
}
