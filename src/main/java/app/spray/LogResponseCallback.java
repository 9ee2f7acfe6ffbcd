/*
 * Retrofit callback for the counter request. On an HTTP 2xx reply it turns the Gson-decoded body
 * back into JSON and logs Message when it equals "1". Failures are ignored.
 */
package app.spray;

import android.util.Log;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LogResponseCallback implements Callback<Object> {
    @Override
    public void onResponse(Call<Object> call, Response<Object> response) {
        if (response.raw().isSuccessful()) {
            try {
                // A null body becomes the JSON text null, and a missing Message key also throws.
                // Both cases end in the catch.
                JSONObject reply = new JSONObject(new Gson().toJson(response.body()));

                if (reply.getString("Message").equals("1")) {
                    Log.e("ClsCommon", reply.getString("Message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<Object> call, Throwable t) {
    }

}
