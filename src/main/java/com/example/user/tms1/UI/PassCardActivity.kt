/*
 * Shows a pass card's details and vin list, and lets the user look a card up by picking a storage
 * name or by scanning a code. Data comes either from the "list" intent extra or from worker
 * threads that post to epass/intoEpass or epass/scanQRcode. Those threads parse the reply with
 * Gson into passCardScanResponseBean, vinList and storageList, then post a code to mHandler. On
 * the main thread, mHandler fills the views, fills the spinner or shows a toast. The shared fields
 * are written on worker threads and read on the main thread only after that message arrives.
 */
package com.example.user.tms1.UI

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.user.tms1.MyBaseActivity
import com.example.user.tms1.R
import com.example.user.tms1.adapter.PassCardAdapter
import com.example.user.tms1.bean.PassCardScanResponseBean
import com.example.user.tms1.utils.AccessClass
import com.example.user.tms1.utils.OkhttpUtils
import com.example.user.tms1.zxing.activity.CaptureActivity
import com.google.gson.Gson

import org.json.JSONObject

class PassCardActivity : MyBaseActivity(), View.OnClickListener {

    private lateinit var btnBack: ImageView
    /**
     * Request code used when starting CaptureActivity; onActivityResult checks it to pick out the
     * scan result from other results.
     */
    private val SCAN_VIN_REQUEST = 111

    private lateinit var ll_content: ConstraintLayout
    private lateinit var lvContent: ListView
    private lateinit var spRepositoryArea: Spinner
    private lateinit var btn_search: Button
    private lateinit var btn_scan: Button
    private lateinit var tvOutRepository: TextView
    private lateinit var tvDriverName: TextView
    private lateinit var tvDriverPhone: TextView
    private lateinit var tvCarriersName: TextView
    private lateinit var tvSumNumber: TextView
    private lateinit var tvSelfNumber: TextView
    private lateinit var tv_create_time: TextView
    private lateinit var tvCarName: TextView
    private lateinit var tvOutRepositoryLeft: TextView
    private lateinit var tvDriverNameLeft: TextView
    private lateinit var tvDriverPhoneLeft: TextView
    private lateinit var tvCarriersNameLeft: TextView
    private lateinit var tvSumNumberLeft: TextView
    private lateinit var tvSelfNumberLeft: TextView
    private lateinit var tv_create_time_left: TextView
    private lateinit var tvCarNameLeft: TextView
    private lateinit var passCardScanResponseBean: PassCardScanResponseBean
    /**
     * Starts as an empty list, so the size check in intoEpass still works when a reply has no
     * vins. Each successful reply replaces it wholesale.
     */
    private lateinit var vinList: List<PassCardScanResponseBean.EntityBean.VinsBean>
    /**
     * Starts empty and is only replaced when intoEpass gets storages. An empty list leads
     * intoEpass to skip the spinner message.
     */
    private lateinit var storageList: List<String>
    private lateinit var aClass: AccessClass

    /**
     * Set from the spinner's listener, and sent as the scan code when search is pressed. It holds
     * whatever was last reported, or the initial value if nothing was.
     */
    private var selectStorage = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_pass_card
    }

    override fun initView() {
        btnBack = findViewById(R.id.btn_Back)

        ll_content = findViewById(R.id.ll_content)
        spRepositoryArea = findViewById(R.id.sp_repository_area)
        btn_search = findViewById(R.id.btn_search)
        btn_scan = findViewById(R.id.btn_scan)

        btnBack.setOnClickListener(this)
        btn_search.setOnClickListener(this)
        btn_scan.setOnClickListener(this)

        lvContent = findViewById(R.id.lv_content)
        tvOutRepository = findViewById(R.id.tv_out_repository)
        tvDriverName = findViewById(R.id.tv_driver_name)
        tvDriverPhone = findViewById(R.id.tv_driver_phone)

        tvOutRepositoryLeft = findViewById(R.id.tv_out_repository_left)
        tvDriverNameLeft = findViewById(R.id.tv_driver_name_left)
        tvDriverPhoneLeft = findViewById(R.id.tv_driver_phone_left)
        tvCarriersNameLeft = findViewById(R.id.tv_carriers_name_left)
        tvSumNumberLeft = findViewById(R.id.tv_sum_number_left)
        tvSumNumber = findViewById(R.id.tv_sum_number)
        tvSelfNumberLeft = findViewById(R.id.tv_self_number_left)
        tvSelfNumber = findViewById(R.id.tv_self_number)
        tv_create_time_left = findViewById(R.id.tv_create_time_left)
        tv_create_time = findViewById(R.id.tv_create_time)

        tvCarriersName = findViewById(R.id.tv_carriers_name)
        tvCarNameLeft = findViewById(R.id.tv_car_name_left)
        tvCarName = findViewById(R.id.tv_car_name)
    }

    override fun initData() {

        vinList = ArrayList()
        this.storageList = ArrayList()

        aClass = AccessClass(this)
        // onClick stores the same value again before every scan.
        aClass.saveScanMore("false")
        // A pass scanned from the home screen arrives under "list" and is shown instead of loading one.
        if (intent.hasExtra("list")) getTheIntent() else loadData()
    }

    private fun loadData() {
        // The request runs on its own thread because okHttp_postFromParameters returns the body
        // directly and so blocks until the reply arrives.
        Thread { this.intoEpass() }.start()
    }

    private fun getTheIntent() {
        val intent = intent
        val bean = intent
            .getSerializableExtra("list") as PassCardScanResponseBean
        passCardScanResponseBean = bean
        val entity = bean.entity
        // An extra with no entity or no vins throws here, and nothing on this path catches it.
        vinList = entity?.vins!!
        setAdapter()
    }

    fun intoEpass() {
        val mobile = aClass.userAccount
        // goType is always "1". For example, guid g1 and mobile m give
        // {"guid":"g1","goType":"1","mobile":"m"}.
        val json = "{\"guid\":\"" + aClass.guid + "\"," +
                "\"goType\":\"1\"," + "\"mobile\":\"" + mobile + "\"" + "}"
        val jsonStr = OkhttpUtils.okHttp_postFromParameters("epass/intoEpass", json)
        try {
            // An error page, an empty body or other non-JSON text throws here or yields null; the
            // catch below shows the load error instead.
            val bean = Gson()
                .fromJson<PassCardScanResponseBean>(jsonStr, PassCardScanResponseBean::class.java)
            this.passCardScanResponseBean = bean
            // A flag of 0 takes the error branch and toasts errorMessage; any other value is
            // treated as success.
            if (this.passCardScanResponseBean.flag != 0) {
                if (this.passCardScanResponseBean.entity?.vins!=null) {

                    val entity = this.passCardScanResponseBean.entity
                    this.vinList = entity?.vins!!
                }
                if (this.passCardScanResponseBean.entity?.storages!=null) {

                    val entity = this.passCardScanResponseBean.entity
                    this.storageList = entity?.storages!!
                }

                // Only one message is sent. Vins win over storages: 4 vins sends code 2, while 0
                // vins and 3 storages sends code 5. If both lists are empty, no message is sent
                // and the screen stays as it was.
                if (this.vinList.size != 0) {
                    val message = mHandler.obtainMessage()
                    message.what = 2
                    mHandler.sendMessage(message)

                } else if (this.storageList.size != 0) {
                    val message = mHandler.obtainMessage()
                    message.what = 5
                    mHandler.sendMessage(message)
                }
            } else {
                val message = mHandler.obtainMessage()
                message.what = 3
                // The toast in mHandler shows msg.obj.
                message.obj = this.passCardScanResponseBean.errorMessage
                mHandler.sendMessage(message)
            }
        } catch (e: Exception) {
            // obtainMessage(what, obj) sets the same two fields that the branch above sets by
            // hand.
            mHandler.obtainMessage(3, "加载出错了").sendToTarget()
            e.printStackTrace()
        }

    }

    /**
     * Must run on the main thread; intoEpass reaches it through handler code 5. The adapter is
     * built from a copy of storageList, so the listener's position indexes the same entries.
     */
    internal fun setSpinnerData() {
        val adapter = ArrayAdapter(
                this, android.R.layout.simple_list_item_1, this.storageList
                .toTypedArray())
        spRepositoryArea.adapter = adapter
        spRepositoryArea.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position maps straight into storageList because the spinner's entries were
                // copied from it in the same order.
                selectStorage = storageList[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Runs on a worker thread, from search, from handler code 1, or from a scan. On success it
     * replaces vinList and sends code 2, so setAdapter shows the new card. It leaves storageList
     * and the spinner untouched.
     */
    fun scanQRcode(scanCode: String) {
        val jsonStr = OkhttpUtils.okHttp_postFromParameters("epass/scanQRcode", scanQRcodeJson(aClass, scanCode))
        try {
            val bean = Gson()
                .fromJson<PassCardScanResponseBean>(jsonStr, PassCardScanResponseBean::class.java)
            this.passCardScanResponseBean = bean
            if (this.passCardScanResponseBean.flag != 0) {
                val entity = this.passCardScanResponseBean.entity
                // On success vins must be present, or the !! throws and the load error is shown.
                this.vinList = entity?.vins!!

                val message = mHandler.obtainMessage()
                message.what = 2
                mHandler.sendMessage(message)

            } else {
                val message = mHandler.obtainMessage()
                message.what = 3
                message.obj = this.passCardScanResponseBean.errorMessage
                mHandler.sendMessage(message)

            }
        } catch (e: Exception) {
            mHandler.obtainMessage(3, "加载出错了").sendToTarget()
            e.printStackTrace()
        }

    }

    override fun onClick(v: View) {
        if (v.id == R.id.btn_Back) {
            finish()

        }
        if (v.id == R.id.btn_search) {
            // Search reuses the scan lookup, sending the chosen storage name as the code.
            Thread { this.scanQRcode(selectStorage) }.start()

        }
        if (v.id == R.id.btn_scan) {
            aClass.saveScanMore("false")
            startActivityForResult(
                Intent(
                    this@PassCardActivity,
                    CaptureActivity::class.java
                ), SCAN_VIN_REQUEST
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SCAN_VIN_REQUEST) {
            if (data != null) {
                // Only the presence of data is checked, not resultCode. A returned Intent with no
                // extras throws at the !!.
                val scanCode = data.extras!!.getString("result")
                // The code is passed to the handler as code 1, which starts a worker thread for
                // the lookup rather than blocking here.
                val message = mHandler.obtainMessage()
                message.what = 1
                message.obj = scanCode
                mHandler.sendMessage(message)
            }
        }
    }

    /**
     * Reveals the content area and labels, copies the entity fields into the text views, and
     * builds a new PassCardAdapter around the current vinList. It is called on the main thread,
     * from getTheIntent or through handler codes 2 and 4.
     */
    internal fun setAdapter() {
        ll_content.visibility = View.VISIBLE
        tvOutRepositoryLeft.visibility = View.VISIBLE
        tvDriverNameLeft.visibility = View.VISIBLE
        tvDriverPhoneLeft.visibility = View.VISIBLE
        tvCarNameLeft.visibility = View.VISIBLE
        tvCarriersNameLeft.visibility = View.VISIBLE
        tvSumNumberLeft.visibility = View.VISIBLE
        tvSelfNumberLeft.visibility = View.VISIBLE
        tv_create_time_left.visibility = View.VISIBLE
        tv_create_time.visibility = View.VISIBLE

        // The safe call on a null entity gives null, and its toString is "null", so the view shows
        // "null台". A sumNum of 12 shows "12台".
        tvSumNumber.text = this.passCardScanResponseBean.entity?.sumNum.toString() + "台"
        tvSelfNumber.text = this.passCardScanResponseBean.entity?.selfNum.toString() + "台"
        this.tvCarriersName.text = this.passCardScanResponseBean.entity?.carriersName
        this.tvOutRepository.text = this.passCardScanResponseBean.entity?.storageName
        this.tvDriverName.text = this.passCardScanResponseBean.entity?.driverName
        this.tvDriverPhone.text = this.passCardScanResponseBean.entity?.driverTelphone
        this.tvCarName.text = this.passCardScanResponseBean.entity?.carName
        this.tv_create_time.text = this.passCardScanResponseBean.entity?.createTime

        val adapter = PassCardAdapter(this@PassCardActivity, vinList)
        lvContent.adapter = adapter
    }

    override fun bindEvent() {
    }

    companion object {
        /** The epass/scanQRcode body; CaptureActivity sends it too for a code scanned from the home screen. */
        @JvmStatic
        fun scanQRcodeJson(aClass: AccessClass, scanCode: String): String {
            // JSONObject.quote adds the surrounding quotes and escapes the code, so A"1 is written
            // as "A\"1" and cannot break the body.
            val mobile = aClass.userAccount
            return "{\"guid\":\"" + aClass.guid + "\"," +
                    "\"goType\":\"1\"," + "\"storageName\":" + JSONObject.quote(scanCode) + "," +
                    "\"mobile\":\"" + mobile + "\"" + "}"
        }
    }

    /**
     * Built on the main thread during construction, so this Handler uses the main looper. That
     * makes it the single path from worker threads to the views. Codes: 1 is a scanned code to
     * look up, 2 and 4 refresh the details and vin list, 3 shows the error text in obj, and 5 fills the
     * storage spinner.
     */
    private val mHandler = object : Handler() {

        // Runs on the main looper, so every case here may touch views.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    val scanCode = msg.obj.toString()
                    // Code 1 leaves the main thread again, because scanQRcode blocks on the
                    // network.
                    Thread { this@PassCardActivity.scanQRcode(scanCode) }.start()
                }
                2 -> setAdapter()
                // obj holds either the server's errorMessage or the fixed load-error text, hence
                // the nullable String cast.
                3 -> Toast.makeText(this@PassCardActivity, msg.obj as String?, Toast.LENGTH_SHORT).show()
                4 -> setAdapter()
                5 -> setSpinnerData()
            }
        }
    }
}
