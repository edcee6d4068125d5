/*
 * Sends HTTP POST requests either as URL-encoded forms or as multipart bodies with optional
 * compressed file parts, and reads back the response text. Both post methods open a connection
 * through openConnection2, write the whole body, close the output stream and return the still-open
 * connection, or null after disconnecting if anything failed. The caller then hands that
 * connection to readResponse; nothing here disconnects a returned connection. The multipart writer
 * and its Content-Type header share the static boundary string, so they stay in step.
 */
package com.baidu.matt.reflect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;

public class HttpUploader {

    /**
     * Both timeouts are 10 seconds; chunked streaming in 256 KB chunks sends the body as it is
     * written instead of buffering it all to compute Content-Length. These settings must precede
     * getOutputStream, which connects.
     */
    private static HttpURLConnection openConnection2(String url)
            throws Exception {
        URL httpurl = new URL(url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) httpurl
                .openConnection();
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setReadTimeout(10000);
        httpURLConnection.setChunkedStreamingMode(1024 * 256);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("Charsert", "UTF-8");
        return httpURLConnection;
    }


    /**
     * 以表单形式发送请求，失败时返回null
     */
    public static HttpURLConnection postForm(String urlStr, Map<String, String> params) {
        OutputStream out = null;
        HttpURLConnection connection = null;
        //发送请求
        try {

            connection = openConnection2(urlStr);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");

            // getOutputStream starts the request; closing out ends the body before any response is
            // read.
            out = connection.getOutputStream();
            writeFormFields(params, out);
            out.close();

        } catch (Exception e) {
            // On any failure the connection is dropped and null returned, so callers must
            // null-check before reading.
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if(out != null){
                try {
                    out.close();
                } catch (IOException e1) {
                }
            }
        }
        return connection;
    }

    /**
     * Marks part edges in the body and is repeated in the Content-Type header; part content that
     * contains this text would split a part.
     */
    static String boundary = "0xKhTmLbOuNdArYA4DEC0C5F90D5B9F9F4EF963FE250F39";
    static String newline = "\r\n";
    static String dashes = "--";

    /**
     * 以multipart形式发送参数和文件，失败时返回null
     */
    public static HttpURLConnection postMultipart(String urlStr,
                                                  Map<String, String> params, Map<String, File> files, boolean zip) {
        OutputStream out = null;
        HttpURLConnection connection = null;


        //发送请求
        try {

            connection = openConnection2(urlStr);
            // Asks the server to close the socket after the response instead of keeping it for
            // reuse.
            connection.setRequestProperty("Connection", "Close");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);
            // zip compresses only the file parts, each labelled in its own headers; the body as a
            // whole is plain multipart, so the request itself declares no encoding.

            out = connection.getOutputStream();

            writeMultipartBody(params, files,  out, zip);
            // flush before close pushes out any last buffered chunk; an exception here also
            // reaches the catch and yields null.
            out.flush();
            out.close();

        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if(out != null){
                try {
                    out.close();
                } catch (IOException e1) {
                }
            }
        }
        return connection;
    }

    /**
     * Joins pairs as name=value with &, both URL-encoded as UTF-8: {a="x y", b=null} gives
     * "a=x+y&b=", in the map's iteration order. The writer is flushed but not closed, leaving out
     * for postForm to close.
     */
    private static void writeFormFields(Map<String, String> params,
                                        OutputStream out) throws IOException {

        StringBuilder sb = new StringBuilder();

        Iterator<Entry<String, String>> entries = params.entrySet().iterator();
        while (entries.hasNext()) {
            Entry<String, String> entry = entries.next();
            // 把请求参数名经过URL编码后用“=”分割
            String encodedNameStr = URLEncoder.encode(entry.getKey(), "UTF-8");
            // 得到参数值
            String valueStr = entry.getValue();
            String encodedValueStr = valueStr != null ? URLEncoder.encode(
                    valueStr, "UTF-8") : "";
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(encodedNameStr).append("=").append(encodedValueStr);
        }
        String str = sb.toString();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out,
                "UTF-8"));
        writer.write(str);
        writer.flush();
    }

    private static void writeMultipartBody(Map<String, String> params,
                                           Map<String, File> files, OutputStream out, boolean zip) throws IOException {
        StringBuilder sb = new StringBuilder();

        // 首先从请求参数开始，转化为multipart
        Set<Entry<String, String>> param = params.entrySet();
        Iterator<Entry<String, String>> i = param.iterator();
        while (i.hasNext()) {
            Entry<String, String> e = i.next();
            // 每个参数边界符
            sb.append(dashes).append(boundary).append(newline);

            // 参数名
            sb.append("Content-Disposition: form-data; name=\"").append(
                    e.getKey() + "\"");
            sb.append(newline).append(newline);
            // A null value is written as the text "null" by the string concatenation.
            sb.append(e.getValue() + "").append(newline);
        }

        String str = sb.toString();
        // getBytes uses the platform default charset, so non-ASCII names and values follow that
        // encoding.
        out.write(str.getBytes());

        // 写入文件
        if (files != null && files.size() > 0) {
            // Each file part carries its field name and the file's own name, typed
            // application/octet-stream, with an extra Content-Encoding header when zip is set.
            for (Entry<String, File> entry : files.entrySet()) {
                // 得到表单字段名
                String inputName = entry.getKey();
                // 根据字段名得到文件
                File file = entry.getValue();
                sb = new StringBuilder();
                // 处理文件边界符
                sb.append(dashes).append(boundary).append(newline);
                sb.append(
                        "Content-Disposition: form-data; name=\"").append(
                        inputName).append("\"; filename=\"").append(
                        file.getName()).append("\"").append(newline);
                // 表单类型
                sb.append("Content-Type: application/octet-stream").append(
                        newline);
                if(zip) sb.append("Content-Encoding: gzip").append(newline);
                // 空行
                sb.append(newline);

                out.write(sb.toString().getBytes());
                //out gzip data stream.
                if(zip){
                    // nowrap true makes the Deflater emit raw deflate data with no zlib header or
                    // checksum; BEST_COMPRESSION favours size over speed.
                    Deflater compressor = new Deflater(Deflater.BEST_COMPRESSION, true);
                    try {
                        DeflaterOutputStream zipos = new DeflaterOutputStream(out, compressor);
                        copyFile(file, zipos);
                        // finish writes the remaining compressed bytes without closing zipos,
                        // since closing it would also close out and cut off later parts and the
                        // closing boundary.
                        zipos.finish();
                        zipos.flush();
                    } finally {
                        // end frees the Deflater's native memory; being in finally, it runs even
                        // when the copy fails.
                        compressor.end();
                    }
                }else{
                    copyFile(file, out);
                }
                // 处理换行符,一个文件POST结束,也就是一个字段的数据结束,所以下面需要加换行符标示,继续下一个文件域
                out.write(newline.getBytes());
            }
        }

        // 最后的请求结尾 --xxx-- 标示请求数据结束
        byte[] end_data = (dashes + boundary + dashes + newline).getBytes();
        // The closing delimiter --boundary-- ends the body; with no params and no files the body
        // is only this line.
        out.write(end_data);
    }



    /**
     * Streams the file in 1 KB reads. A read error is held until the input is closed and then
     * rethrown, so a failed close never hides it, and close errors alone are ignored.
     */
    private static void copyFile(File file, OutputStream out) throws IOException{
        FileInputStream fos = null;
        IOException exNew = null;

        try {
            fos = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = fos.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException ex) {
            exNew = ex;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

       if(exNew != null){
           throw exNew;
       }
    }
    /**
     * 读取响应,
     */
    public static String readResponse(HttpURLConnection connection)
            throws IOException {
        String inputLine = "";
        // HttpURLConnection's getInputStream throws for HTTP error statuses, so such responses
        // arrive as an IOException, not as text.
        InputStream in = connection.getInputStream();
        String enc = connection.getContentEncoding();
        // Any Content-Encoding that mentions gzip gets the stream unwrapped through
        // GZIPInputStream.
        if(enc != null && enc.indexOf("gzip") != -1){
            in = new GZIPInputStream(in);
        }
        // InputStreamReader here uses the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        try {
            while ((inputLine = br.readLine()) != null){
                // Every line, the last included, gets "\n", so CRLF endings become "\n"; an empty
                // body yields "".
                sb.append(inputLine + "\n");
            }
        } catch (IOException ex) {
            // An error mid-read is printed and rethrown, so no partial text is returned.
            ex.printStackTrace();
            throw ex;
        }finally {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

}
