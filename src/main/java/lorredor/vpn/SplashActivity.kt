/*
 * Runs the splash screen: it animates the background, fetches remote settings, and on resume
 * either opens MainActivity at once or first downloads the server and country lists into dbHelper.
 * getDataAll starts the download and parseListVPNData stores it on a worker thread, then opens
 * MainActivity after a countdown that pads the splash to 2.5 seconds. isLoadingData stops a second
 * download while one is in flight or being stored, and isInBackground, set by onPause and
 * onResume, suppresses dialogs and navigation while hidden. Failed config requests retry by
 * themselves; failed data requests retry through a dialog.
 */
package lorredor.vpn

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.CountDownTimer
import android.support.v7.app.AlertDialog
import android.widget.RelativeLayout

import lorredor.vpn.utils.ConnectionUtils
import lorredor.vpn.utils.LogUtils
import lorredor.vpn.utils.PreferenceUtils

import com.loopj.android.http.JsonHttpResponseHandler
import com.vasilkoff.easyvpnfree.R

import cz.msebera.android.httpclient.Header

import org.json.JSONArray
import org.json.JSONObject

class SplashActivity : BaseActivity() {


    /**
     * Holds the request start time set in getDataAll, then is overwritten in parseListVPNData with
     * the elapsed milliseconds.
     */
    var executeTime : Long = 0

    /**
     * Pending countdown that opens MainActivity; cancelled by releaseTimer in onPause and before a
     * new one is created.
     */
    var timerStart : CountDownTimer? = null

    /**
     * True between onPause and onResume; the dialogs and both navigation paths check it so nothing
     * is shown or started while the screen is hidden.
     */
    var isInBackground : Boolean = false

    /**
     * Volatile because it is set on the UI thread in getDataAll, cleared on the parse worker
     * thread, and read on the UI thread.
     */
    @Volatile var isLoadingData : Boolean = false

    override fun getLayoutId(): Int {

        return com.lorredor.vpnv2.R.layout.activity_splash

    }

    override fun createView() {

        val layout = findViewById<RelativeLayout>(R.id.bgSplash)

        // The layout background must be an AnimationDrawable; any other drawable makes this cast
        // throw.
        val frameAnimation : AnimationDrawable = layout.background as AnimationDrawable

        frameAnimation.setEnterFadeDuration(1000)

        frameAnimation.setExitFadeDuration(2000)

        frameAnimation.start()

        getConfig()

    }

    override fun onPause() {

        super.onPause()

        isInBackground = true

        // Cancelling here means a countdown does not fire while the screen is hidden; on return,
        // onResume sees the filled tables and opens MainActivity itself.
        releaseTimer()

    }

    override fun onResume() {

        super.onResume()

        isInBackground = false

        // An empty country or server table triggers a full download; while one is loading or being
        // saved, getDataAll returns at once and that load opens MainActivity. If dbHelper is null,
        // both comparisons are null == 0, which is false, so the app goes straight to MainActivity.
        if(isLoadingData || dbHelper?.countryCount()?.toInt() == 0 || dbHelper?.serverCount()?.toInt() == 0) getDataAll()

        else {

            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()

        }

    }


    /**
     * Requests remote settings and stores the JSON through PreferenceUtils on success; every
     * failure overload bumps configFailCount and reissues the request at once, with no limit set
     * here, handing the count to ConnectionUtils.
     */
    private fun getConfig() {

        ConnectionUtils.getConfig(object : JsonHttpResponseHandler(){

                override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {

                    super.onSuccess(statusCode, headers, response)

                    LogUtils.d("Config: " + response?.toString())

                    PreferenceUtils.saveConfig(this@SplashActivity, response!!)

                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {

                    super.onFailure(statusCode, headers, responseString, throwable)

                    configFailCount++

                    getConfig()

                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONArray?) {

                    super.onFailure(statusCode, headers, throwable, errorResponse)

                    configFailCount++

                    getConfig()

                }

                override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {

                    super.onFailure(statusCode, headers, throwable, errorResponse)

                    configFailCount++

                    getConfig()

                }

            }, configFailCount)

    }


    /**
     * Returns early if a download is already running, or shows the no-connection dialog when
     * offline; otherwise it stamps the start time and raises isLoadingData before the request, so
     * onResume or the retry dialog cannot start a second one.
     */
    private fun getDataAll() {

        if(isLoadingData) return

        if(!ConnectionUtils.isConnected(this)) {

            showDialogNoConnection()

            return
        }

        executeTime = System.currentTimeMillis()

        isLoadingData = true

        ConnectionUtils.getListAllData(object : JsonHttpResponseHandler() {

            override fun onSuccess(statusCode: Int, headers: Array<out Header>?, response: JSONObject?) {

                super.onSuccess(statusCode, headers, response)

                LogUtils.d("onSuccess:" + response.toString())

                // Assumes a non-null body. isLoadingData is cleared once the parsed data is saved.
                parseListVPNData(response!!)

            }

            // Each failure overload clears isLoadingData first so the retry dialog's Yes can start
            // a fresh request, then counts the failure for the next call and asks the user.
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseString: String?, throwable: Throwable?) {

                super.onFailure(statusCode, headers, responseString, throwable)

                LogUtils.d("onFailure " + throwable.toString())

                isLoadingData = false

                dataAllFailCount++

                showDialogTry()

            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {

                super.onFailure(statusCode, headers, throwable, errorResponse)

                LogUtils.d("onFailure " + throwable.toString())

                isLoadingData = false

                dataAllFailCount++

                showDialogTry()

            }

            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONArray?) {

                super.onFailure(statusCode, headers, throwable, errorResponse)

                LogUtils.d("onFailure " + throwable.toString())

                isLoadingData = false

                dataAllFailCount++

                showDialogTry()

            }

        }, dataAllFailCount)

    }

    /**
     * Non-cancelable, so the user must press OK, which closes the splash without opening
     * MainActivity; skipped entirely while hidden.
     */
    fun showDialogNoConnection() {

        if(isInBackground) return

        val builder : AlertDialog.Builder = AlertDialog.Builder(this)
                    .setTitle("No connection")
                    .setMessage("You are not connected to internet. Please try again later!")
                    .setPositiveButton("OK", object : DialogInterface.OnClickListener {

                        override fun onClick(di: DialogInterface?, i: Int) {

                            finish()

                        }

                    })
            .setCancelable(false)

        builder.show()

    }

    /**
     * Yes calls getDataAll again, which proceeds because the failure handler already cleared
     * isLoadingData; Quit closes the splash.
     */
    fun showDialogTry() {

        if(isInBackground) return

        var builder : AlertDialog.Builder = AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("An error occurred while loading data. Do you want to try again?")
                .setPositiveButton("Yes", object : DialogInterface.OnClickListener {

                    override fun onClick(di: DialogInterface?, i: Int) {

                        getDataAll()

                    }

                })
                .setNegativeButton("Quit!", object : DialogInterface.OnClickListener {

                    override fun onClick(di: DialogInterface?, i: Int) {

                        finish()
                        
                    }

                }).setCancelable(false)

        builder.show()

    }


    /**
     * Runs on a new thread so the database clears and inserts stay off the UI thread; both tables
     * are cleared before any insert.
     */
    private fun parseListVPNData(data: JSONObject) {

        Thread(object : Runnable{

            override fun run() {

               dbHelper?.clearListCountry()
                dbHelper?.clearListServer()

                val lastUpdate: String = data.optString("lastUpdate")

                PreferenceUtils.saveLastUpdate(this@SplashActivity, lastUpdate)

                // Groups are read in this order and a missing group is only logged. Each present
                // group is an object whose values are arrays of server objects, so {"vpn": {"k":
                // [s1, s2]}} calls saveServer for s1 then s2.
                val listVpn : List<String> = listOf("backupVpn", "vipVPN", "vpn", "superVipVpn")

                for(vpnType in listVpn ) {

                    if(data.has(vpnType)) {

                        LogUtils.d("data has " + vpnType)

                        val jsonVPN : JSONObject? = data.optJSONObject(vpnType)

                        if(jsonVPN != null) {

                            val keys = jsonVPN.keys()

                            while (keys.hasNext()) {

                                val servers : JSONArray? = jsonVPN.optJSONArray(keys.next())

                                // Each value under a group is expected to be an array of server
                                // objects, as the !! requires.
                                for(i in 0..servers!!.length() - 1) {

                                    // vipVPN and superVipVpn go to their own save methods;
                                    // backupVpn and vpn both fall through to saveServer.
                                    if(vpnType.equals("vipVPN", true)) {

                                        val result : Long? = dbHelper?.saveServerVip(servers.getJSONObject(i))

                                        LogUtils.d("save VIP " + servers.getJSONObject(i).optString("IP") + " result = " + result)

                                    } else if(vpnType.equals("superVipVpn", true)) {

                                        val result : Long? = dbHelper?.saveServerSuperVip(servers.getJSONObject(i))

                                        LogUtils.d("save SUPERVIP " + servers.getJSONObject(i).optString("IP") + " result = " + result)

                                    } else {

                                        val result : Long? = dbHelper?.saveServer(servers.getJSONObject(i))

                                        LogUtils.d("save NORMAL " + servers.getJSONObject(i).optString("IP") + " result = " + result)

                                    }

                                }

                            }

                        }

                    } else {

                        LogUtils.d("data not has " + vpnType)

                    }

                }

                // Countries are saved after the servers, and isLoadingData is cleared only after
                // this, so a resume during storage cannot start another download.
                dbHelper?.saveListCountry(data.optJSONArray("country"))

                isLoadingData = false



                // executeTime becomes the elapsed time of request plus storage. Example: 900 ms
                // elapsed gives a 1600 ms countdown; 3000 ms skips the countdown and opens
                // MainActivity at once if visible.
                executeTime = System.currentTimeMillis() - executeTime

                // Keep the splash screen up for at least 2.5 seconds in total.
                if(executeTime < 2500) {

                    runOnUiThread(object : Runnable {

                        override fun run() {

                         releaseTimer()
                            // The 500 ms tick interval has no effect because onTick is empty; only
                            // onFinish acts.
                            timerStart = object : CountDownTimer(2500 - executeTime, 500){

                                override fun onFinish() {

                                    if(!isInBackground) {

                                        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                                        finish()

                                    }

                                }

                                override fun onTick(millisUntilFinished: Long) {

                                }

                            }
                         timerStart?.start()

                        }

                    })

                } else if(!isInBackground){

                    // Reached when storage took 2.5 seconds or more and the screen is visible;
                    // when hidden, neither branch navigates and onResume does it instead.
                    runOnUiThread(object : Runnable {

                        override fun run() {

                            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                            finish()

                        }

                    })

                }

            }

        }).start()

    }

    /**
     * Only cancels; timerStart keeps its reference, and cancelling a finished or already cancelled
     * timer has no effect.
     */
    fun releaseTimer() {

        timerStart?.cancel()

    }

}
