/*
 * Wraps the video upload server calls: the static methods and finishUpload, fetchBlockUrl and
 * refreshUploadId each build an HttpRequest (form POST or query GET) and hand it, with its URL,
 * method, start time and parameters, to a response object. uploadWholeFile and uploadPart instead
 * stream file bytes themselves with an HTTP PUT over HttpURLConnection. For each PUT, headers are
 * staged in requestConfig and query values in formParams, copied into the ApiResponse, applied to
 * the connection, and then cleared by resetParams before the body is written. uploadPart takes the
 * ResumeResponse type that fetchBlockUrl builds and reports speed and overall percent through
 * notifyProgress to the optional DetailedProgressListener.
 */
package com.yixia.upload.strategy;

import com.yixia.upload.VUpload;
import com.yixia.upload.model.ApiResponse;
import com.yixia.upload.model.ChunkParams;
import com.yixia.upload.model.ImageUploadResponse;
import com.yixia.upload.model.MissionResponse;
import com.yixia.upload.model.PutObjectRequest;
import com.yixia.upload.model.ResumeResponse;
import com.yixia.upload.model.UploadSessionResponse;
import com.yixia.upload.util.DeviceInfo;
import com.yixia.upload.util.FileUtils;
import com.github.kevinsawicki.http.HttpRequest;
import com.yixia.upload.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;

/***
 * 视频上传相关接口封装
 */
public class UploadApi {
	/**
	 * Shared by every instance; sent as the "os" field by createVideo, modifyVideo and
	 * finishUpload, so setPlatform changes it for all later calls.
	 */
	private static String		platform = "android";
	/**
	 * Headers for the next PUT connection; applyTo copies them onto it and resetParams clears them
	 * right after.
	 */
	protected RequestConfig		requestConfig = new RequestConfig();
	/**
	 * reset maps DELETE to 204.
	 */
	protected HashMap<String, Integer> expectedCodes = new HashMap<String, Integer>();
	/**
	 * Parameters of the current PUT, recorded in its ApiResponse; resetParams swaps in a new map
	 * rather than clearing this one, so a map already passed to appendParams is not emptied
	 * afterwards.
	 */
	protected HashMap<String, String> formParams = new HashMap<String, String>();
	/**
	 * When null, notifyProgress drops all progress events.
	 */
	private DetailedProgressListener progressListener;
	public static interface ProgressListener {
		/**
		 * @param progressId The identifier of this progress of the operation
		 */
		boolean onProgress(int progressId, long percent);
	}

	/**
	 * Receives uploadPart's events: progressId 101 carries a percent of the whole file and 102 a
	 * speed in bytes per millisecond; notifyProgress passes null for unit and context and ignores
	 * the returned boolean.
	 */
	public static interface DetailedProgressListener {
		/**
		 * @param progressId The identifier of this progress of the operation
		 */
		boolean onProgressDetail(int progressId, long percent, Object unit, Object context);
	}

	public static String getPlatform() {
		return platform;
	}

	public static void setPlatform(String platform) {
		UploadApi.platform = platform;
	}

	/**
	 * Starts from the same state reset gives: no staged headers or parameters and the DELETE code
	 * mapped.
	 */
	public UploadApi() {
		reset();
	}

	public void setProgressListener(DetailedProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Builds the create-session POST; every field below becomes a form field, and the request is
	 * not sent here but passed on to UploadSessionResponse with the start time and the parameter
	 * map.
	 */
	public static UploadSessionResponse createVideo(PutObjectRequest request, String accessToken)
			throws Exception {
		long ts = System.currentTimeMillis();
		String url = String.format("%s/video/create.json?source=%s&access_token=%s", ApiConstants.BASE_URL, VUpload.getSinaConsumerKey(), VUpload.getSinaAccessToken());

		HashMap<String, Object> params = new HashMap<String, Object>(15);
		// Joins version name, version code, model, OS version, brand and package name with
		// underscores after an "android" prefix.
		params.put("device_name", String.format("android_%s_%s_%s_%s_%s_%s", VUpload.getAppVersionName(), VUpload.getAppVersionCode(), DeviceInfo.getDeviceModel(), DeviceInfo.getOsVersion(),
				DeviceInfo.getDeviceBrand(), VUpload.getPackageName()));
		params.put("status", request.getStatus());
		params.put("file_name", request.getFileName());
		params.put("title", request.getTitle());
		params.put("width", request.getWidth());
		params.put("token", VUpload.getUserToken());
		params.put("height", request.getHeight());
		params.put("ext", FileUtils.getFileExtension(request.getFileName()));
		params.put("location", request.getLocation());
		params.put("topic", request.getTopic());
		params.put("locationText", request.getLocationText());
		int len = request.getVideoLength();
		params.put("srwid", request.getVideoId());
		params.put("video_len", len);
		params.put("offset_time", request.getOffsetTime());
		params.put("vend", VUpload.getPackageName());

		// File.length returns 0 for a missing file, so file_size is then 0.
		File fl = new File(request.getFilePath());
		params.put("file_size", fl.length());
		params.put("file_md5", FileUtils.computeMd5(fl));

		// These two optional fields are omitted entirely when null or empty rather than sent
		// blank.
		if (request.getChannelFormatJson() != null && !request.getChannelFormatJson().equals("")) {
			params.put("channelformatjson", request.getChannelFormatJson());
		}
		if (request.getXindongfang() != null && !request.getXindongfang().equals("")) {
			params.put("xindongfang", request.getXindongfang());
		}
		String source = request.getSourceFilePath();
		// The source file's MD5 is only computed, which reads the whole file, when a path is
		// given, the file exists and the request enables it.
		if (source != null && !"".equals(source)) {
			File file = new File(source);
			if (file.exists() && request.isSourceMd5Enabled())
				params.put("source_file_md5", FileUtils.computeMd5(file));
		}
		params.put("mime_type", FileUtils.getMimeType(request.getFilePath()));
		params.put("network", NetworkUtil.getNetworkType(VUpload.getContext()));
		params.put("up_type", "qiniu");
		params.put("version", VUpload.getAppVersionName());
		params.put("os", platform);
		// Only a 10 s connect timeout is set here; modifyVideo and finishUpload also set a 10 s
		// read timeout.
		HttpRequest httpRequest = HttpRequest.post(url).connectTimeout(10000)
				.contentType(accessToken);
		// HashMap iteration order decides the order of the form fields, not the order of the put
		// calls above.
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();

			httpRequest.form(name, params.get(name));
		}

		UploadSessionResponse uploadSessionResponse = new UploadSessionResponse(httpRequest, url, "POST", ts, params);

		return uploadSessionResponse;
	}

	public static MissionResponse modifyVideo(String videoId, String scid, int feed,
			String title, String location, String locationText, String topic,
			String channelformatjson, String xindongfang, String info) throws HttpRequest.HttpRequestException {
		long ts = System.currentTimeMillis();
		String url = String.format("%s/video/modify.json?source=%s&access_token=%s&channel=%s", ApiConstants.BASE_URL, VUpload.getSinaConsumerKey(), VUpload.getSinaAccessToken(), VUpload.getUmengChannel());
		HttpRequest httpRequest = HttpRequest.post(
				url).connectTimeout(10000).readTimeout(10000);

		HashMap<String, Object> params = new HashMap<String, Object>(10);
		params.put("srwid", videoId);
		params.put("scid", scid);
		// Sent as the constant 1, and status as the constant 2, whatever is passed in.
		params.put("feed", 1);
		params.put("title", title);
		params.put("desc", info);
		params.put("token", VUpload.getUserToken());
		params.put("channelformatjson", channelformatjson);
		params.put("xindongfang", xindongfang);
		params.put("status", 2);
		params.put("location", location);
		params.put("topic", topic);
		params.put("locationText", locationText);
		params.put("os", platform);
		params.put("version", VUpload.getAppVersionName());

		// Adds the whole map as form fields in one call instead of looping as createVideo does.
		httpRequest.form(params);
		MissionResponse response = new MissionResponse(httpRequest, url, "POST", ts, params);
		return response;
	}

	/**
	 * A GET whose identifiers all go in the query string; videoId fills the scid parameter.
	 */
	public UploadSessionResponse refreshUploadId(String videoId,
			UploadSessionResponse session) throws Exception {
		long ts = System.currentTimeMillis();
		String url = String.format("%s/video/refresh_uploadid.json?source=%s&access_token=%s&scid=%s&token=%s&channel=%s", ApiConstants.BASE_URL,
				VUpload.getSinaConsumerKey(), VUpload.getSinaAccessToken(), videoId, VUpload.getUserToken(), VUpload.getUmengChannel());

		HttpRequest httpRequest = HttpRequest.get(url);
		UploadSessionResponse response = new UploadSessionResponse(httpRequest, url, "GET", ts, null);
		return response;
	}

	public static UploadSessionResponse refreshToken(String scid,
			UploadSessionResponse session) throws Exception {
		long ts = System.currentTimeMillis();
		String url = String.format("%s/video/refresh_token.json?scid=%s&token=%s&mimeType=%s", ApiConstants.BASE_URL, scid, VUpload.getUserToken(), "");
		// With no session the Authorization header is the empty string instead of a media token.
		String uploadToken = session != null ? session.mediaToken : "";

		HttpRequest httpRequest = HttpRequest.get(url).authorization(uploadToken);
		UploadSessionResponse uploadSessionResponse = new UploadSessionResponse(httpRequest, url, "GET", ts);
		return uploadSessionResponse;
	}

	/**
	 * Posts the completion report; firstUpload goes in the query, and srwid and the MD5 of the
	 * file at the request's path go in the form.
	 */
	public ImageUploadResponse finishUpload(String scid, int videoId,
			long originalFileSize, float uploadTime,
			PutObjectRequest request) throws JSONException {
		long ts = System.currentTimeMillis();
		String url = String.format("%s/video/finish_upload.json?source=%s&access_token=%s&firstUpload=%s&channel=%s", ApiConstants.BASE_URL, VUpload.getSinaConsumerKey(),
				VUpload.getSinaAccessToken(), String.valueOf(request.getFirstUpload()), VUpload.getUmengChannel());

		HttpRequest httpRequest = HttpRequest.post(url).connectTimeout(10000).readTimeout(10000);

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("scid", scid);
		params.put("file_size", originalFileSize);
		params.put("token", VUpload.getUserToken());
		params.put("upload_time", uploadTime);
		params.put("os", platform);
		params.put("version", VUpload.getAppVersionName());
		params.put("srwid", request.getVideoId());
		File fl = new File(request.getFilePath());
		// The MD5 is recomputed from the file, so this reads the whole file again before the
		// request is built.
		params.put("file_md5", FileUtils.computeMd5(fl));
		Iterator<String> iterator = params.keySet().iterator();
		while (iterator.hasNext()) {
			String name = iterator.next();

			httpRequest.form(name, params.get(name));
		}

		ImageUploadResponse imageUploadResponse = new ImageUploadResponse(httpRequest, url, "POST", ts, params);
		return imageUploadResponse;
	}

	/**
	 * Asks for the target of one part: nextBlock is sent as the number parameter, and the
	 * ResumeResponse built here is what uploadPart reads uploadId, host and url2 from.
	 */
	public ResumeResponse fetchBlockUrl(ChunkParams params, String scid, int nextBlock)
			throws HttpRequest.HttpRequestException, JSONException {
		long ts = System.currentTimeMillis();
		String url = String.format("%s/video/block_url.json?source=%s&access_token=%s&scid=%s&number=%d&token=%s&channel=%s", ApiConstants.BASE_URL, VUpload.getSinaConsumerKey(),
				VUpload.getSinaAccessToken(), scid, nextBlock, VUpload.getUserToken(), VUpload.getUmengChannel());

		HttpRequest httpRequest = HttpRequest.get(url);

		ResumeResponse resumeResponse = new ResumeResponse(httpRequest, url, "GET", ts, null, "");
		return resumeResponse;
	}

	public ApiResponse uploadWholeFile(String uploadId, String uri, String file,
			String host) throws Exception {
		long ts = System.currentTimeMillis();

		BufferedReader br = null;
		StringBuffer sb;
		InputStream input = null;

		// The connection goes straight to uri with the upload parameters recorded only in the
		// response.
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		ApiResponse response = new ApiResponse(uri, "PUT", ts);

		requestConfig.setHeader("Content-Type", "");
		// Declares the full file length, so the body written below is meant to be the whole file.
		requestConfig.setHeader("Content-Length", String.valueOf(FileUtils.getFileLength(file)));

		formParams.put("source", VUpload.getSinaConsumerKey());
		formParams.put("access_token", VUpload.getSinaAccessToken());
		formParams.put("token", VUpload.getUserToken());
		formParams.put("uploadId", uploadId);

		// The parameters are recorded before resetParams replaces the map two steps later.
		response.appendParams(formParams);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("PUT");
		// applyTo must run before resetParams, since resetParams clears the staged headers.
		requestConfig.applyTo(conn);
		resetParams();
		OutputStream output = conn.getOutputStream();
		{
			int read = 0;
			byte[] data = new byte[1024];


			try {
				input = new FileInputStream(file);
				// Copies 1 KB at a time; an interrupt ends the loop quietly without an exception,
				// and the response code is still read afterwards.
				while ((read = input.read(data)) != -1 && !Thread.currentThread().isInterrupted()) {
					output.write(data, 0, read);
				}
				output.flush();
			} catch (Exception e) {
				throw e;
			} finally {
				if (null != input) try {
					input.close();
				} catch (IOException e) {
				}
			}
			// getResponseCode completes the request and waits for the reply; responseBody starts
			// as the status message, such as "OK".
			response.httpCode = conn.getResponseCode();
			response.responseBody = conn.getResponseMessage();
			response.etag = conn.getHeaderField("ETag");
			// For non-200 codes the body is appended to the message, but for 4xx and 5xx codes
			// getInputStream throws, so the catch leaves only the status message.
			if (response.httpCode != 200) {
				try {
					br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line = null;
					sb = new StringBuffer();
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					response.responseBody += sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return response;
	}



	/**
	 * Uploads one part: the target is host plus url2 from the ResumeResponse, and the body is
	 * partSize bytes of the file starting at its block position.
	 */
	public ApiResponse uploadPart(ResumeResponse url, ChunkParams params,
			String boundary, String end) throws Exception {
		long ts = System.currentTimeMillis();
		String uploadId = url.uploadId;
		String uri = url.host + url.url2;
		int partNumber = params.getPartNumber();
		String filePath = params.getFilePath();
		long partOffset = params.getBlockPosition();
		// The block length is narrowed to int, so one part must stay below 2 GB.
		int partSize = (int) params.getBlockLength();

		ApiResponse response = new ApiResponse(uri, "PUT", ts);

		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();


		requestConfig.setHeader("Content-Type", "");
		requestConfig.setHeader("Content-Length", String.valueOf(partSize));

		formParams.put("uploadId", uploadId);
		formParams.put("partNumber", partNumber + "");
		formParams.put("source", VUpload.getSinaConsumerKey());
		formParams.put("access_token", VUpload.getSinaAccessToken());
		formParams.put("token", VUpload.getUserToken());
		formParams.put("partSize", String.valueOf(partSize));

		response.appendParams(formParams);
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("PUT");
		requestConfig.applyTo(conn);
		resetParams();
		OutputStream output = conn.getOutputStream();
		{
			InputStream input = null;
			int read = 0;
			byte[] data = new byte[16384];

			// totalBits holds the whole file's length in bytes and totalReadBits the bytes of this
			// part written so far.
			long totalBits = 0;
			int totalReadBits = 0;
			try {
				input = new FileInputStream(filePath);
				totalBits = FileUtils.getFileLength(filePath);
				input.skip(partOffset);
				// Stops at end of file, on interrupt, or once partSize bytes are sent.
				while ((read = input.read(data)) != -1 && !Thread.currentThread().isInterrupted()
						&& totalReadBits < partSize) {
					// Trims the last read to the part's end: with partSize 20000 and 16384-byte
					// reads, the second write is 3616 bytes.
					read = Math.min(read, partSize - totalReadBits);
					output.write(data, 0, read);
					// Each chunk is flushed before its progress is reported.
					output.flush();
					totalReadBits += read;
					long current = System.currentTimeMillis() - ts;
					// 上传速度 已上传字节数 / 已用毫秒数
					if (current > 0) {
						// Bytes per millisecond since the call began, truncated: 32768 bytes after
						// 200 ms gives 163.
						long bandwidth = (long) (((totalReadBits) * 1.0f / (current)));
						notifyProgress(102, bandwidth);
					}
					// 上传进度 当前上传的字多 / 总字数（小数）＊100
					if (totalBits > 0) {
						// Percent of the whole file, counting earlier parts through the offset:
						// offset 4194304 plus 1048576 written of 10485760 bytes gives 50.
						notifyProgress(101, (totalReadBits + partOffset) * 100 / totalBits);
					}
				}
			} catch (Exception e) {
				// Logged and rethrown after the finally block closes the file.
				e.printStackTrace();
				throw e;
			} finally {
				if (null != input) try {
					input.close();
				} catch (IOException e) {
				}
			}
			response.httpCode = conn.getResponseCode();
			response.responseBody = conn.getResponseMessage();
			response.etag = conn.getHeaderField("ETag");
			// As in uploadWholeFile, 4xx and 5xx codes make getInputStream throw, leaving just the
			// status message.
			if (response.httpCode != 200) {
				BufferedReader br = null;
				StringBuffer sb = null;
				try {
					br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line = null;
					sb = new StringBuffer();
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					response.responseBody += sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// This opens and closes the input stream once more after the code check, for success
			// responses only.
			if (response.httpCode == 200) {
				conn.getInputStream().close();
			}
		}

		return response;
	}

	/**
	 * Does nothing in this class.
	 */
	public void onUploadStart(PutObjectRequest request) {

	}

	/**
	 * Does nothing in this class.
	 */
	public void onComplete() {
	}

	/**
	 * Clears headers and parameters and maps DELETE to 204; the constructor calls it.
	 */
	public void reset() {
		requestConfig.reset();
		resetParams();
		expectedCodes.put("DELETE", 204);
	}

	/**
	 * Called by both PUT methods right after the headers are applied to the connection.
	 */
	protected void resetParams() {
		formParams = new HashMap<String, String>();
		requestConfig.clearHeaders();
	}

	/**
	 * The first argument is the event id passed to the listener and the second its value, a
	 * percent or a speed depending on the id.
	 */
	public void notifyProgress(int status, long bandwidth) {
		if (null != progressListener) {
			progressListener.onProgressDetail(status, bandwidth, null, null);
		}
	}

	/**
	 * The length bytes of the file that start at position, as one block for a part upload.
	 */
	protected static byte[] readBlock(String filePath, long position, int length) throws IOException {
		// The whole block is allocated up front; a negative length throws before the file is
		// opened.
		byte[] block = new byte[length];
		RandomAccessFile file = new RandomAccessFile(filePath, "r");
		try {
			file.seek(position);
			// readFully throws EOFException if fewer than length bytes remain after position; the
			// file is closed either way.
			file.readFully(block);
		} finally {
			file.close();
		}
		return block;
	}

	/** Hands on the bytes of the request body written since its last call. */
	protected abstract static class SentBytes implements HttpRequest.UploadProgress {
		/**
		 * Running total already passed to onSent; starts at 0.
		 */
		private long sent;

		@Override
		public void onUpload(long uploaded, long total) {
			// Turns the cumulative count into a delta: calls with 8192 and then 20000 give
			// onSent(8192) and then onSent(11808).
			onSent((int) (uploaded - sent));
			sent = uploaded;
		}

		/**
		 * Gets only the new bytes since the previous callback.
		 */
		protected abstract void onSent(int bytes);
	}

}
