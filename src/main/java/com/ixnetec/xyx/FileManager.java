/*
 * Serves WebView resource requests from a cache directory, bundled assets or the server, and keeps
 * an index that maps each cached relative path to a version string. The constructor loads the
 * index from the cache directory, or from the embedded asset index if that is absent. setup,
 * called from JavaScript, starts a background check that fetches the server index, drops stale
 * local entries and then sets ready. loadFile holds back requests other than .js and .html until
 * ready, and returns downloads wrapped in FileDownloadStream. That stream copies the bytes as the
 * WebView reads them and, once read to the end, saves them to the cache and updates the index.
 * Index changes are written to disk by a delayed background save.
 */
package com.ixnetec.xyx;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnetec.util.Downloader;
import com.ixnetec.util.FileUtil;
import com.ixnetec.util.GZIP;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class FileManager {
    private static final String INDEX_FILE = "cache_file_index.dat";

    // 主Activity
    protected Activity mainActivity;
    // 本地文件缓存目录
    protected File cacheDir;
    /**
     * Volatile because the version-check thread sets it while loadFile polls it from request
     * threads.
     */
    protected volatile boolean ready;

    // 中央服务器返回的资源文件根目录
    protected String baseURL;
    // 客户端纹理格式
    protected String textureFormat;
    // 中央服务器返回的文件索引
    protected Map<String,String> serverFileIndex;
    // 本地文件索引
    protected Map<String,String> localFileIndex = new Hashtable<>();

    /**
     * True while a delayed index save is pending; read and written under the FileManager monitor.
     */
    protected boolean indexDirty;

    public FileManager(Activity activity, File cacheDir) {
        mainActivity = activity;
        this.cacheDir = cacheDir;
        ready = false;
        try {
            File cacheIndexFile = new File(cacheDir, INDEX_FILE);
            if (cacheIndexFile.exists()) {
                localFileIndex = parseIndexFile(FileUtil.loadFileData(cacheIndexFile));
            } else {
                // If this load or parse fails, the exception is printed and localFileIndex stays
                // the empty Hashtable from its initializer.
                localFileIndex = parseIndexFile(FileUtil.loadFileData(mainActivity.getAssets().open("embed_file_index.dat")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setup(String baseURL, String textureFormat) {
        this.baseURL = baseURL;
        this.textureFormat = textureFormat;
        Log.i("WebGame", "resourceURL = " + baseURL + ", textureFormat = " + textureFormat);
        // Network I/O runs on a new thread; each call to setup starts another check.
        new Thread(this::checkVersion).start();
    }

    private void checkVersion() {
        String fileName = "md5list.dat";
        if (textureFormat != null && !textureFormat.isEmpty()) {
            // For example, textureFormat "etc" gives "md5list_etc.dat", appended directly to
            // baseURL.
            fileName = "md5list_" + textureFormat + ".dat";
        }
        String md5ListURL = baseURL + fileName;
        Log.i("WebGame", "Check version from " + md5ListURL);
        try {
            // Going through the timestamp check lets a cached index be reused; loadFileData closes
            // the stream, which caches a fresh download.
            InputStream input = loadResourceWithTimeCheck(md5ListURL);
            serverFileIndex = parseIndexFile(FileUtil.loadFileData(input));
            Log.i("WebGame", "found " + serverFileIndex.size() + " server files");
            // 检查本地文件是否有变，有变则删除
            boolean hasDirty = false;
            // Holding the Hashtable lock keeps saveIndex from iterating at the same time; removal
            // goes through the iterator to avoid ConcurrentModificationException.
            synchronized (localFileIndex) {
                Iterator<String> it = localFileIndex.keySet().iterator();
                while (it.hasNext()) {
                    String localFile = it.next();
                    // These entries hold Last-Modified values and are rechecked on each request by
                    // loadResourceWithTimeCheck instead.
                    if (localFile.endsWith(".js") || localFile.endsWith(".html") || localFile.startsWith("md5list"))
                        continue; // 此类文件不检查
                    String localVer = localFileIndex.get(localFile);
                    String serverVer = serverFileIndex.get(localFile);
                    // A file missing from the server index gives a null serverVer, so it is
                    // deleted too; localVer is never null because Hashtable rejects null values.
                    if (localVer.equals(serverVer)) continue; // 版本无变
                    it.remove();
                    File cacheFile = resolveCacheFile(localFile);
                    // resolveCacheFile returns null for paths outside the cache directory; the
                    // index entry is removed either way.
                    if (cacheFile != null) cacheFile.delete();
                    hasDirty = true;
                    Log.i("WebGame", "delete local file " + localFile);
                }
            }
            if (hasDirty) {
                setIndexDirty();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 不做处理，会用过期的本地缓存
        }
        Log.i("WebGame", "version check over, remain " + localFileIndex.size() + " local files");
        ready = true;
    }

    // 取得URL相对于baseURL的本地路径
    private String getLocalFilePath(String url) {
        String relativePath;
        // With baseURL B, the URL B + "img/a.png" maps to "img/a.png"; any other URL keeps only
        // the text after its last slash, query string included.
        if (baseURL != null && url.startsWith(baseURL)) {
            relativePath = url.substring(baseURL.length());
        } else {
            int lastSlash = url.lastIndexOf('/');
            relativePath = url.substring(lastSlash + 1);
        }
        return relativePath;
    }

    // 取得缓存目录下的本地文件，路径超出缓存目录时返回null
    private File resolveCacheFile(String path) {
        try {
            // Canonical forms resolve ".." and symbolic links. Requiring the separator after the
            // base rejects the directory itself and any sibling whose name starts with the same
            // text.
            File base = cacheDir.getCanonicalFile();
            File file = new File(base, path).getCanonicalFile();
            if (file.getPath().startsWith(base.getPath() + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private InputStream loadLocalFile(String path) {
        File localFile = resolveCacheFile(path);
        try {
            if (localFile != null && localFile.exists()) {
                Log.i("WebGame", "load from cache " + path);
                // The caller owns the returned stream; when no cache file exists, the same
                // relative path is tried in assets.
                return new FileInputStream(localFile);
            } else {
                Log.i("WebGame", "load from assets " + path);
                return mainActivity.getAssets().open(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Dropping the entry makes the next request for this path download it again.
            localFileIndex.remove(path);
            return null;
        }
    }

    private InputStream loadResourceWithTimeCheck(String url) {
        String path = getLocalFilePath(url);
        // For files reaching this method, the index value is the server's Last-Modified string.
        String localLastModified = localFileIndex.get(path);
        if (localLastModified != null) {
            Log.i("WebGame", "check modify time " + url);
            Downloader d = new Downloader(url, null, null);
            String serverLastModified = d.getLastModifed();
            // A null result from getLastModifed never equals the cached value, so a failed HEAD
            // leads to a fresh download.
            if (localLastModified.equals(serverLastModified)) {
                InputStream ins = loadLocalFile(path);
                if (ins != null) return ins;
            }
        }
        // 下载服务器最新文件，并且缓存下来
        Log.i("WebGame", "download " + url);
        // A null version makes the stream record the response's Last-Modified header as the index
        // value.
        return new FileDownloadStream(url, null);
    }

    private void onFileDownloaded(String url, byte[] content, String lastModified) {
        // Nothing is cached without a version, meaning neither the server index nor the response
        // supplied one.
        if (lastModified == null) return;
        String path = getLocalFilePath(url);
        File localFile = resolveCacheFile(path);
        if (localFile == null) return;
        // 子线程保存下载的文件
        new Thread(() -> {
            try {
                Log.i("WebGame", "try save " + localFile);
                long t = System.currentTimeMillis();
                localFile.getParentFile().mkdirs();
                FileUtil.saveFileData(localFile, content);
                Log.i("WebGame", "save " + localFile + " over, " + (System.currentTimeMillis() - t) + "ms");
                // 加入到本地索引
                localFileIndex.put(path, lastModified);
                setIndexDirty();
            } catch (Exception e) {
            }
        }).start();
    }

    private InputStream loadResource(String url) {
        String path = getLocalFilePath(url);
        // Presence in the index is enough here because checkVersion has already removed entries
        // whose version changed.
        String localMD5 = localFileIndex.get(path);
        if (localMD5 != null) {
            InputStream ins = loadLocalFile(path);
            if (ins != null) return ins;
        }
        // 下载服务器最新文件，并且缓存下来
        Log.i("WebGame", "download " + url);
        // Passing the server version makes the saved index entry match what the next checkVersion
        // compares.
        return new FileDownloadStream(url, serverFileIndex != null ? serverFileIndex.get(path) : null);
    }

    /**
     * Connects lazily on first read or available, and copies every byte it returns into dataBuf
     * for caching on close.
     */
    private class FileDownloadStream extends InputStream {

        protected String url;
        protected String version;
        protected ByteArrayOutputStream dataBuf;
        protected HttpURLConnection connection;
        protected InputStream input;
        // 是否已读到响应末尾
        protected boolean complete;

        public FileDownloadStream(String url, String version) {
            this.url = url;
            this.version = version;
        }

        private void connect() throws IOException {
            // Opens the connection once; a non-200 status surfaces to the reader as an
            // IOException.
            if (connection != null) return;
            URL urlObj = new URL(url);
            connection = (HttpURLConnection) urlObj.openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code == 200) {
                input = connection.getInputStream();
            } else {
                throw new IOException("HTTP " + code);
            }
            dataBuf = new ByteArrayOutputStream();
            if (version == null) {
                version = connection.getHeaderField("Last-Modified");
            }
        }

        public int read() throws IOException {
            connect();
            int c = input.read();
            // Only reaching -1 marks the body complete, which is what allows close to cache it.
            if (c != -1)
                dataBuf.write(c);
            else
                complete = true;
            return c;
        }

        public int read(byte b[]) throws IOException {
            return read(b, 0, b.length);
        }

        /**
         * A zero count neither records data nor marks completion.
         */
        public int read(byte b[], int off, int len) throws IOException {
            connect();
            int cnt = input.read(b, off, len);
            if (cnt > 0) {
                dataBuf.write(b, off, cnt);
            } else if (cnt == -1) {
                complete = true;
            }
            return cnt;
        }

        /**
         * InputStream.skip reads through read(byte[], int, int), so skipped bytes still reach
         * dataBuf and the cached copy stays whole.
         */
        public long skip(long n) throws IOException {
            // 跳过的字节也经由read写入缓存
            return super.skip(n);
        }

        public int available() throws IOException {
            connect();
            return input.available();
        }

        /**
         * Setting dataBuf to null makes a second close do nothing, so onFileDownloaded runs at
         * most once per stream.
         */
        public void close() throws IOException {
            if (connection != null) {
                try { input.close(); } catch (Exception e1) { }
                try { connection.disconnect(); } catch (Exception e2) { }
                input = null;
                connection = null;
            }
            if (dataBuf != null) {
                // 只缓存完整读完的文件
                if (complete) onFileDownloaded(url, dataBuf.toByteArray(), version);
                dataBuf = null;
            }
        }

        /**
         * Before the first read input is null, so mark and reset do nothing and markSupported
         * reports false.
         */
        public synchronized void mark(int readlimit) {
            if (input != null) {
                input.mark(readlimit);
            }
        }

        public synchronized void reset() throws IOException {
            if (input != null) {
                input.reset();
            }
        }

        public boolean markSupported() {
            if (input != null) {
                return input.markSupported();
            }
            return false;
        }
    }

    public boolean isValidURL(String url) {
        // Only .js and .html URLs pass until setup has set baseURL.
        return url.endsWith(".js") || url.endsWith(".html") || (baseURL != null && url.startsWith(baseURL));
    }

    private static String getMimeType(String url) {
        // Takes the text after the last dot, lower-cased: "b.PNG" gives "png" and so "image/png";
        // no dot gives "application/octet-stream".
        int index = url.lastIndexOf('.');
        if (index == -1) {
            return "application/octet-stream";
        }
        String ext = url.substring(index + 1).toLowerCase();
        switch (ext) {
            case "html":
            case "htm":
                return "text/html";
            case "txt":
                return "text/plain";
            case "js":
                return "application/x-javascript";
            case "json":
                return "application/json";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "mp3":
                return "audio/mpeg";
            default:
                return "application/octet-stream";
        }
    }

    private static String getEncoding(String url) {
        int index = url.lastIndexOf('.');
        // Text types are declared UTF-8; others get a null encoding.
        if (index == -1) {
            return null;
        }
        String ext = url.substring(index + 1).toLowerCase();
        switch (ext) {
            case "js":
            case "html":
            case "htm":
            case "txt":
            case "json":
                return "utf-8";
            default:
                return null;
        }
    }

    public WebResourceResponse loadFile(String url) {
        // ready is only set at the end of checkVersion, so these requests poll every 10 ms until
        // setup's check finishes.
        while (!ready && !url.endsWith(".js") && !url.endsWith(".html")) { // 等待版本检查完成在加载（js、html文件忽略）
            try { Thread.sleep(10); } catch (Exception e) { }
        }
        InputStream ins;
        if (url.endsWith(".js") || url.endsWith(".html")) {
            ins = loadResourceWithTimeCheck(url);
        } else {
            ins = loadResource(url);
        }
        if (ins == null) return null;
        // From API 21 the longer constructor can set the status and headers; it adds a header that
        // allows any origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Map<String,String> headers = new HashMap<>();
            headers.put("Access-Control-Allow-Origin", "*");
            return new WebResourceResponse(getMimeType(url), getEncoding(url), 200, "OK", headers, ins);
        }
        return new WebResourceResponse(getMimeType(url), getEncoding(url), ins);
    }

    private Map<String,String> parseIndexFile(byte[] content) throws IOException {
        // 解压GZIP
        if (GZIP.isGZIP(content)) {
            content = GZIP.decomppress(content);
        }
        // 解析JSON
        JsonObject json = new JsonParser().parse(new String(content, "UTF-8")).getAsJsonObject();
        Map<String,String> result = new Hashtable<>();
        for (String key : json.keySet()) {
            String value = json.get(key).getAsString();
            result.put(key, value);
        }
        return result;
    }

    private synchronized void setIndexDirty() {
        // Changes made before the pending save runs share that one write three seconds later.
        if (indexDirty) return;
        indexDirty = true;
        // 延后3秒钟再保存
        new Thread(() -> {
            try { Thread.sleep(3000); } catch (Exception e) { }
            // setIndexDirty waits on this monitor during the save, then sees the flag cleared and
            // schedules another save.
            synchronized (FileManager.this) {
                saveIndex();
                indexDirty = false;
            }
        }).start();
    }

    private void saveIndex() {
        Log.i("WebGame", "try save index");
        long t = System.currentTimeMillis();
        File indexFile = new File(cacheDir, INDEX_FILE);
        JsonObject json = new JsonObject();
        // Entries are copied under the Hashtable lock; the file is written uncompressed, which
        // parseIndexFile also accepts.
        synchronized (localFileIndex) {
            for (String key : localFileIndex.keySet()) {
                json.addProperty(key, localFileIndex.get(key));
            }
        }
        try {
            FileUtil.saveFileData(indexFile, json.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("WebGame", "save index over, " + (System.currentTimeMillis() - t) + "ms");
    }

}
