/*
 * Builds a Volley POST whose multipart body is assembled in memory from parallel arrays of field
 * names and file paths, one part per file. Both constructors wire the caller's listener into
 * Volley's success and error callbacks, passing null as the request. Only the UploadStateListener
 * form also stores the listener, so getBody can report progress and file errors to it. Each
 * request gets a 30-second timeout with no retries.
 */
package com.briretix.global.mimic.network.http.upload;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.network.http.BaseRequest;
import com.briretix.global.mimic.network.http.MimicRequestListener;
import com.briretix.global.mimic.network.http.bean.ResponseBean;
import com.briretix.global.mimic.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 上传请求
 * 
 */
public class UploadRequest<T extends ResponseBean> extends BaseRequest {
	private static final String BOUNDARY = "--------------";
	private static final String MULTIPART_FORM_DATA = "multipart/form-data";
	private static final String TAG = "UploadRequest";
	private String[] mFileKey;
	private String[] mPath;
	private UploadStateListener mListener;
	private static final int TIME_OUT = 30 * 1000;

	public UploadRequest(String url, String[] fileKey, String[] path, Class<T> clazz,
			final UploadStateListener listener) {
		super(Method.POST, url, clazz, null, new Response.Listener<T>() {
			@Override
			public void onResponse(T response) {
				if (listener != null) {
					listener.onResponse(null, response);
				}
				Console.v(TAG, new Gson().toJson(response));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onErrorResponse(null, error);
				}
				Console.v(TAG, "error = " + error.getMessage());
			}
		});
		configure();
		this.mFileKey = fileKey;
		this.mPath = path;
		this.mListener = listener;
	}

    /**
     * Leaves mListener null, so getBody reports neither progress nor read failures to this
     * listener.
     */
    public UploadRequest(String url, String[] fileKey, String[] filePath, Class<T> clazz,
                         final MimicRequestListener listener) {
        super(Method.POST, url, clazz, null, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (listener != null) {
                    listener.onResponse(null, response);
                }
                Console.d(TAG, "success = " + new Gson().toJson(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onErrorResponse(null, error);
                }
                Console.e(TAG, "error = " + error.getMessage());
            }
        });
        configure();
        this.mFileKey = fileKey;
        this.mPath = filePath;
    }

    public void configure() {
        // Zero retries means a timed-out upload fails once instead of rebuilding and resending the
        // whole body.
        setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1.0f));
    }

    /**
     * Index i of mFileKey pairs with mPath[i], so mPath needs at least as many entries as
     * mFileKey. Each part is a dash line, a Content-Disposition header with the field name and the
     * file's base name, a Content-Type header, a blank line, the raw bytes and a CRLF.
     */
    @Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			for (int i = 0, size = mFileKey.length; i < size; i++) {
				FileInputStream fStream = null;
				try {
					fStream = new FileInputStream(mPath[i]);
				} catch (FileNotFoundException e) {
					Console.printThrowable(e);
					if (mListener != null) {
						mListener.onErrorResponse(this, new VolleyError("file is no exist"));
					}
					// A missing file drops the parts built so far, notifies the listener and
					// returns the base class body instead.
					return super.getBody();
				}
				StringBuffer sb = new StringBuffer();
				sb.append("----------------");
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data;");
				sb.append(" name=\"");
				sb.append(mFileKey[i]);
				sb.append("\"");
				sb.append("; filename=\"");
				File file = new File(mPath[i]);
				sb.append(file.getName());
				sb.append("\"");
				sb.append("\r\n");
				sb.append("Content-Type: ");
				// An unknown extension gives null, which is appended as the text null.
				sb.append(FileUtil.getMimeType(mPath[i]));
				sb.append("\r\n");
				sb.append("\r\n");

				int len = 1024;
				byte[] buffer = new byte[len];
				int length;
				long fileSize = file.length();
				long sendSize = 0L;
				try {
					bos.write(sb.toString().getBytes("utf-8"));
					while ((length = fStream.read(buffer)) != -1) {
						bos.write(buffer, 0, length);
						// Progress covers only the first file and counts bytes copied into memory;
						// e.g. 2048 bytes read in 1024-byte chunks reports 50, then 100.
						if (i == 0) {
							sendSize += length;
							if (mListener != null) {
								int p = (int) (((float) sendSize / fileSize) * 100f);
								if (p > 100) {
									p = 100;
								}
								mListener.onLoad(p);
							}
						}
					}
				} finally {
					fStream.close();
				}
				bos.write("\r\n".getBytes("utf-8"));
				bos.flush();
			}
			String endLine = "------------------\r\n";
			bos.write((endLine.toString()).getBytes("utf-8"));

			Console.v(TAG, "=====formImage====\n" + bos.toString());
		} catch (Exception e) {
			Console.printThrowable(e);
			if (mListener != null) {
				mListener.onErrorResponse(this, new VolleyError("error"));
			}
			return super.getBody();
		}
		return bos.toByteArray();
	}

	/**
	 * 重写getBodyContentType
	 */
	@Override
	public String getBodyContentType() {
		return MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY;
	}
}
