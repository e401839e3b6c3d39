package app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.velrilin.docvilla.common.request.BaseRequest;
import com.velrilin.docvilla.common.response.BaseResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of the service clients: the Gson they encode and decode with, and the calls that do not
 * depend on the service.
 */
public abstract class BaseApiClient {
    protected Gson gson;

    public abstract <T extends BaseResponse> T sendRequest(String methodName, BaseRequest request, Class<T> responseType);

    protected String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    /**
     * Posts the request's JSON to url and decodes the image that comes back, scaled down by powers
     * of two to about width by height. Any failure gives null.
     */
    public Bitmap loadBitmap(String url, BaseRequest request, int width, int height) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream os = conn.getOutputStream();
            os.write(gson.toJson(request).getBytes("UTF-8"));
            os.close();

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            InputStream is = conn.getInputStream();
            CommonUtils.copyStream(is, bytes);
            is.close();
            conn.disconnect();
            byte[] data = bytes.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int scale = 1;
            while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
                scale *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception ex) {
            return null;
        }
    }
}
