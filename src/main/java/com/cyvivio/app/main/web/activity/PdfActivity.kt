/*
 * Displays a PDF whose URL, title and start page arrive in the launching intent. readBundle stores
 * those extras, initContentView shows either a spinner or an error text and makes the error text a
 * tap-to-retry control, and initContentData either downloads or asks for write-storage permission.
 * With permission, the bytes are written to a file under a "/pdf" directory and shown from that
 * file; without it, the downloaded stream is shown directly. View changes are posted with
 * runOnUiThread, and any failure replaces the spinner with an error text.
 */
package com.cyvivio.app.main.web.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.cyvivio.R
import com.cyvivio.app.base.AppBaseActivity
import com.cyvivio.app.main.stats.StatisticsPresenter
import com.cyvivio.common.PermissionUtils
import com.cyvivio.common.ThemeUtil
import com.cyvivio.common.listener.Callback
import com.velvono.util.FileUtils
import com.velvono.util.IOUtil
import com.velvono.util.LogUtils
import com.velvono.util.UIUtils
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Locale

class PdfActivity : AppBaseActivity() {

    // 接收的url
    private var pdfUrl: String? = null
    /**
     * Page opened first, passed to defaultPage; read from the "currentBtnIndex" extra, default 0.
     */
    private var pagerNum = 0
    // 接收的标题
    private var pdfTitle: String? = null
    // 是繁体字？
    private var isTW = true

    companion object {
        const val TAG = "PdfActivity"

        /**
         * The bundle keys here must match the ones read in readBundle; FLAG_ACTIVITY_NEW_TASK lets
         * a non-activity context start this screen.
         */
        fun start(context: Context, pdfUrl: String?, title: String?, pager: Int = 0) {
            val intent = Intent()
            intent.setClass(context, PdfActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val bundle = Bundle()
            bundle.putString("url", pdfUrl)
            bundle.putString("title", title)
            bundle.putInt("currentBtnIndex", pager)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

        const val REQUEST_CODE = 12345

        // 判断是否为合法的pdf文件地址
        fun isPdfUrl(url:String):Boolean{
            return FileUtils.getFileName(url)?.toLowerCase(Locale.CHINA)!!.contains(".pdf")
                    || url.toLowerCase(Locale.CHINA).endsWith(".pdf")
        }
    }

    override fun getContentLayoutResource(): Int {
        return R.layout.activity_pdf
    }

    override fun readBundle(bundle: Bundle?) {
        // A null bundle leaves pdfUrl null, so initContentView shows the bad-URL error and no
        // download starts.
        if (bundle != null) {
            pdfUrl = bundle.getString("url")
            pdfTitle = bundle.getString("title")
            pagerNum = bundle.getInt("currentBtnIndex")
        }
    }

    override fun initContentView(contentView: View?) {
        if (TextUtils.isEmpty(pdfUrl)){
            findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.GONE
            findViewById<TextView>(R.id.pdf_error_id).visibility = View.VISIBLE
            // Appends the raw URL, which here is either empty or the text "null".
            findViewById<TextView>(R.id.pdf_error_id).text = UIUtils.getString(mActivity,R.string.err_bad_url) +" URL="+pdfUrl
        }else {
            findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.VISIBLE
            findViewById<TextView>(R.id.pdf_error_id).visibility = View.GONE
        }
        // Retry only acts when a URL exists, and it always takes the streamed path, never the
        // file-caching one.
        findViewById<TextView>(R.id.pdf_error_id).setOnClickListener {
            if (!TextUtils.isEmpty(pdfUrl)){
                LogUtils.DEBUG.d(TAG,"重新下载pdf文件")
                findViewById<TextView>(R.id.pdf_error_id).visibility = View.GONE
                findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.VISIBLE
                downloadAndShowPdfView()
            }
        }

        title = pdfTitle

        UIUtils.setProgressBarAnimation(this,findViewById<ProgressBar>(R.id.progress_bar_id),R.drawable.loading_anim)
    }

    override fun initContentData() {
        // Set before any download starts, so every error text built later uses this value.
        isTW = ThemeUtil.isTW(mActivity)
        if (!TextUtils.isEmpty(pdfUrl)) {
            if (PermissionUtils.hasWriteStoragePermission(mActivity)) {
                download()
            } else {
                // The answer comes back in onRequestPermissionsResult under REQUEST_CODE.
                PermissionUtils.requestWriteStoragePermission(mActivity,REQUEST_CODE)
            }
        }
    }

    private fun download() {
        // lastIndex is -1 only for an empty string; a null URL gives null here and does not
        // return.
        if (pdfUrl?.lastIndex == -1) {
            return
        }
        // The file name comes from the URL, so opening the same URL again writes to the same path.
        val file = createFile(FileUtils.getFileName(pdfUrl))
        LogUtils.DEBUG.d(TAG,"（下载）pdf地址>>${file.absolutePath}")
        FileUtils.download(pdfUrl) { inputStream, _, message ->
            if (inputStream != null) {
                try {
                    // Write first, then show from the file; if either throws, the catch shows the
                    // same stream instead and leaves closing it to the stream path's load
                    // callback.
                    FileUtils.writeFile(file,inputStream)
                    this@PdfActivity.showPdfView(file)
                    IOUtil.closeSafely(inputStream)
                }catch (e:Exception){
                    StatisticsPresenter.statisticsMessage(mActivity,"(无缓存时)写缓存or展示PDF失败，原因>>$message，$e")
                    this@PdfActivity.showPdfView(inputStream)
                }
            }else {
                StatisticsPresenter.statisticsMessage(mActivity,"(无缓存时)下载PDF失败，原因>>$message")
                // An empty message gets the generic download-failed text; otherwise the message
                // goes through a RuntimeException, which lands in the last branch of
                // showErrorMessage and is printed as the reason.
                if (TextUtils.isEmpty(message)) {
                    this@PdfActivity.showErrorMessage(Exception(if (isTW) "下載失敗" else "下载失败"))
                } else {
                    this@PdfActivity.showErrorMessage(RuntimeException(message))
                }
            }
        }
    }

    /**
     * Used after a permission denial and by tap-to-retry; nothing is written to disk here.
     */
    private fun downloadAndShowPdfView() {
        LogUtils.DEBUG.d(TAG,"（下载并展示）pdf地址>>$pdfUrl")
        FileUtils.download(pdfUrl) { inputStream, _, message ->
            if (inputStream != null) {
                try {
                    this@PdfActivity.showPdfView(inputStream)
                }catch (e:Exception){
                    this@PdfActivity.showErrorMessage(e)
                }
            }else {
                StatisticsPresenter.statisticsMessage(mActivity,"（在线查看）下载PDF失败，原因>>$message")
                if (TextUtils.isEmpty(message)) {
                    this@PdfActivity.showErrorMessage(Exception(if (isTW) "下載失敗" else "下载失败"))
                } else {
                    this@PdfActivity.showErrorMessage(RuntimeException(message))
                }
            }
        }
    }

    /**
     * No callback is needed because the view opens the file itself.
     */
    private fun showPdfView(file: File) {
        runOnUiThread {
            val configurator = findViewById<PDFView>(R.id.pdf_view_id).fromFile(file)
            showPdfViewBy(configurator, null)
        }
    }

    private fun showPdfView(inputStream: InputStream) {
        runOnUiThread {
            val configurator = findViewById<PDFView>(R.id.pdf_view_id).fromStream(inputStream)
            // 加载完成后关闭输入流
            showPdfViewBy(configurator, object : Callback {
                // nextStep is invoked only from onLoad, so the stream stays open until the view
                // has finished reading it.
                override fun nextStep(i: Int, s: String?) {
                    IOUtil.closeSafely(inputStream)
                }
            })
        }
    }

    private fun showPdfViewBy(
        config: PDFView.Configurator,
        callback: Callback?
    ) {
        // All options must be set before load(), which starts rendering with them.
        config
            .enableAnnotationRendering(true)
            .scrollHandle(DefaultScrollHandle(this@PdfActivity))
            .onLoad {
                // A successful load hides both the error text and the spinner, then runs the
                // optional callback.
                runOnUiThread {
                    findViewById<TextView>(R.id.pdf_error_id).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.GONE
                    callback?.nextStep(0,"")
                }
            }
            .onError {
                // The throwable from the view picks the message branch in showErrorMessage.
                this@PdfActivity.showErrorMessage(it)
                StatisticsPresenter.statisticsMessage(mActivity,"展示PDF内容失败，原因>>$it")
            }.spacing(10)
            .defaultPage(pagerNum)
            .load()
    }

    private fun showErrorMessage(e: Throwable?) {
        runOnUiThread {
            // FileNotFoundException is a subclass of IOException, so it must be checked first or
            // the generic read-failed text would be shown.
            if (e is FileNotFoundException) {
                findViewById<TextView>(R.id.pdf_error_id).text =
                    (if (isTW) "無法讀取文件，文件不存在" else "无法读取文件，文件不存在") + "\n\n${
                    if (isTW) "點擊重試" else "点击重试"
                }"
            } else if (e is IOException) {
                findViewById<TextView>(R.id.pdf_error_id).text =
                    (if (isTW) "讀取文件失敗" else "读取文件失败") + "\n\n${
                    if (isTW) "點擊重試" else "点击重试"
                }"
            } else if (e is SecurityException) {
                findViewById<TextView>(R.id.pdf_error_id).text =
                    (if (isTW) "無讀寫文件權限" else "无读写文件权限") + "\n\n${
                    if (isTW) "點擊重試" else "点击重试"
                }"
            } else {
                // Fallback text includes e.message; a null argument reaching this branch makes e!!
                // throw.
                findViewById<TextView>(R.id.pdf_error_id).text = if (isTW) "加載失敗，原因：" + e!!.message + "\n\n點擊重試" else "加载失败，原因：" + e!!.message + "\n\n点击重试"
            }
            findViewById<TextView>(R.id.pdf_error_id).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progress_bar_id).visibility = View.GONE
        }
    }

    /**
     * Example: if getFileDir returns "/data/x/pdf" and the name is "a.pdf", the result is
     * "/data/x/pdf/a.pdf".
     */
    private fun createFile(fileName: String): File {
        val fileDir = FileUtils.getFileDir(mActivity,"/pdf")
        return File("$fileDir/$fileName")
    }

    /**
     * Empty default; the real title is set from pdfTitle in initContentView.
     */
    override fun getDefaultAppTitle(): String {
        return ""
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_CODE) {
            // Granted means cache to a file; a denial or an empty result array (request cancelled)
            // still shows the PDF by streaming it.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                download()
            }else {
                downloadAndShowPdfView()
            }
        }
        // The base class still receives every result, including ones for other request codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
