/*
 * Checks network connectivity once when the view is created and reports the result as a toast.
 */
package lorredor.vpn

import lorredor.vpn.utils.ConnectionUtils

import com.lorredor.vpnv2.R

class TestActivity : BaseActivity() {

    override fun getLayoutId(): Int {

        return R.layout.activity_test

    }

    override fun createView() {

        // The check runs on a worker thread, and each branch posts its toast back through
        // runOnUiThread because toasts must be shown from the main thread.
        Thread(object : Runnable{

            override fun run() {

                if(ConnectionUtils.isConnected(this@TestActivity)) {

                    runOnUiThread(object : Runnable{

                        override fun run() {

                            makeToast("Connected")

                        }

                    })

                } else {

                    runOnUiThread(object : Runnable {

                        override fun run() {

                            makeToast("Not connected")

                        }

                    })

                }

            }

        }).start()

    }
}
