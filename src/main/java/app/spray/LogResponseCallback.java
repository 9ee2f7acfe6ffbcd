package app.spray;

import android.util.Log;

import f.E;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the reply to the app counter post; a failed call is dropped without any log.
 */
public final class LogResponseCallback implements f.d_2<Object> {
    @Override
    public void a(f.b_2<Object> call, E<Object> response) {
        if (response.a.i()) {
            try {
                // A reply without a "Message" key throws JSONException, which is caught below.
                // Only the value "1" is logged.
                JSONObject js1 = new JSONObject((new b.c.a.p()).a(response.b));

                if (js1.getString("Message").equals("1")) {
                    Log.e("ClsCommon", "" + js1.getString("Message").toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Failures are ignored, so a missing connection leaves no trace here.
     */
    @Override
    public void a(f.b_2<Object> call, Throwable t) {
    }

}
