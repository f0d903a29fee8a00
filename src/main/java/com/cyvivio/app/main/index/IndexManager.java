/*
 * Singleton that loads and stores the index-definition XML. getGroup picks a source through
 * openIndexFile, either the per-account cached file or the bundled sys_index.xml asset. It parses
 * that source with a namespace-aware SAX parser into a Group via XMLContentHandler. putGroup
 * serializes a Group back to XML and overwrites the cache file, reporting the result through a
 * Callback status code. The cache file name depends on login state, so a guest and each account
 * read and write separate files.
 */
package com.cyvivio.app.main.index;

import android.app.Activity;
import android.content.Context;

import com.cyvivio.app.main.index.entity.Group;
import com.cyvivio.common.AccountUtil;
import com.cyvivio.common.AppUtil;
import com.cyvivio.common.listener.Callback;
import com.velvono.util.FileUtils;
import com.velvono.util.LogUtils;
import com.velvono.util.NumberUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 管理类，提供与指标文件相关的便利方法
 */
public class IndexManager {
    private static IndexManager manager = null;

    /**
     * Synchronized so that two concurrent first calls cannot create two instances.
     */
    public static synchronized IndexManager getManager() {
        if (manager == null) {
            manager = new IndexManager();
        }
        return manager;
    }

    private IndexManager() {

    }

    /**
     * 获取指标组数据实体
     */
    public Group getGroup(Activity context) {
        // Any failure, including a missing asset or malformed XML, is printed and turns into an
        // empty new Group rather than null. getGroupFromAssets returns null in the same case.
        try {
            //取得指标xml文件流
            InputStream indexInput = openIndexFile(context);
            //新建解析工厂以获取解析器
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // XMLContentHandler matches elements by localName, which only a namespace-aware parser fills in.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            //新建解析处理器
            //解析xml得到实体
            XMLContentHandler xmlHandler = new XMLContentHandler(context);
            //进行解析
            parser.parse(indexInput, xmlHandler);
            //关闭资源
            indexInput.close();
            //释放handler资源
            xmlHandler.release();
            return xmlHandler.getGroup();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new Group();
    }

    public Group getGroupFromAssets(Activity context) {
        // Always parses the bundled asset and ignores any cached file and the version check.
        try {
            //取得指标xml文件流
            InputStream indexInput = openDefaultIndex(context);
            //新建解析工厂以获取解析器
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // XMLContentHandler matches elements by localName, which only a namespace-aware parser fills in.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            //新建解析处理器
            //解析xml得到实体
            XMLContentHandler xmlHandler = new XMLContentHandler(context);
            //进行解析
            parser.parse(indexInput, xmlHandler);
            //释放handler资源
            xmlHandler.release();
            return xmlHandler.getGroup();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 更新Index文件
     */
    public void putGroup(Context context, Group data, Callback cb) {
        // A null group writes nothing, and the callback is never called.
        if (data != null) {
            // The XML is passed through TRANSFER_TOCN before it is written. XMLContentHandler
            // applies its own transfer again when the file is read.
            String indexStr = LanguageTransfer.TRANSFER_TOCN.formatValue(data.toXmlString());
            //写入
            writeIndexFile(FileUtils.getFileDir(context, getFileName(context)), indexStr, cb);
        }
    }

    /**
     * 重新保存指标缓存文件
     */
    private void writeIndexFile(File file, String content, Callback callback) {
        // If creation fails, the error is only logged. The FileOutputStream below still tries to
        // open the file and reports 404 or 501 through the callback if that also fails.
        if (!file.exists()) {
            try {
                //不存在则直接创建
                if (!file.createNewFile()) {
                    throw new IOException("createNewFile()接口返回false");
                }
            } catch (IOException e) {
                LogUtils.ERROR.loge("创建指标缓存文件失败，无法更新缓存指标文件。", e);
            }
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
            fos.write(bytes, 0, bytes.length);
            fos.flush();
            fos.close();
            if (callback != null) {
                // Status codes: 200 on success, 404 when the file cannot be opened, and 501 on any
                // other write error.
                callback.nextStep(200, "Success");
                LogUtils.ERROR.logi("完成更新缓存指标文件\n" + content);
            }
        } catch (FileNotFoundException e) {
            LogUtils.ERROR.loge("无法找到缓存文件，无法更新缓存指标文件。", e);
            if (callback != null) {
                callback.nextStep(404, e.getMessage());
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.nextStep(501, e.getMessage());
            }
            LogUtils.ERROR.loge("写入缓存文件异常，无法更新缓存指标文件。", e);
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                LogUtils.ERROR.loge("关闭输出流异常，", e);
            }
        }
    }


    /**
     * 打开指标文件，提供数据源
     * @throws IOException
     */
    public InputStream openIndexFile(Activity context) throws IOException {
        //取得缓存的指标文件
        File indexFile = FileUtils.getFileDir(context, getFileName(context));
        double cachedVersion = NumberUtils.toDouble(IndexCacheUtils.readIndexFileVersion(context));

        //当前版本
        double currentVersion = NumberUtils.toDouble("2.0");
        LogUtils.DEBUG.d("IndexManager", "打包版本：" + currentVersion + ", 缓存版本：" + cachedVersion);

        //返回合适的InputStream
        if (!indexFile.exists() || cachedVersion != currentVersion) {
            LogUtils.DEBUG.d("IndexManager", "使用默认指标文件");
            return openDefaultIndex(context);
        } else {
            LogUtils.DEBUG.d("IndexManager", "使用缓存的指标文件！>>" + indexFile.getAbsolutePath());
            return new FileInputStream(indexFile);
        }
    }

    /**
     * 打开默认的assets目录下的sys_index.xml文件
     */
    private InputStream openDefaultIndex(Activity context) {
        // Returns null when the asset cannot be opened. Callers then fail inside SAXParser.parse
        // and fall into their catch blocks.
        InputStream is = null;
        try {
            is = context.getAssets().open("sys_index.xml");
        } catch (IOException e) {
            is = null;
            LogUtils.ERROR.loge("读取系统默认指标文件失败。", e);
        }
        return is;
    }

    private String getFileName(Context context) {
        // A logged-in account abc maps to sys_index_abc.xml, while every logged-out user shares
        // sys_index_guest.xml.
        return AppUtil.isLogin(context) ? "sys_index_" + AccountUtil.getAccount(context) + ".xml"
                : "sys_index_guest.xml";
    }
}
